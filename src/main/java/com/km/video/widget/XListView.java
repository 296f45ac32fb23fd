/*
 * ListView with a pull-to-refresh header and an automatic load-more footer. While the list is at
 * the top, finger moves grow the header by the distance divided by 1.8. Releasing past the
 * measured header height starts a refresh and calls onRefresh. A Scroller driven from
 * computeScroll then animates the header back. When scrolling stops near the end, onLoadMore is
 * called. The list also tracks scroll direction in isPullingDown and can report an alpha from 0 to
 * 255 based on how far the first row has scrolled. Callers must end each cycle with stopRefresh,
 * stopRefreshWithTips or stopLoadMore, or the flags stay set and no further refresh or load
 * starts.
 */
package com.km.video.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.km.video.R;
import com.km.video.utils.LogUtils;

/**
 * 功能详述：下拉刷新、滑到底部加载更多的XListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is being tracked. ACTION_UP and ACTION_CANCEL reset it, and the next
	 * event of any kind seeds it again, so the first move never jumps by a stale distance.
	 */
	private float lastY = -1; 
	private static final int STATE_IDLE = 0;
	private static final  int STATE_READY = 1;
	private Scroller scroller; 	
	private OnScrollListener scrollListener; 
	private IXAlphaListener alphaListener = null;  
	private XListViewListener xListViewListener; 
	private boolean pullRefreshEnabled = true; 
	private boolean isRefreshing = false; 
	private boolean footerAdded = false;
	private boolean pullLoadEnabled = false; 
	private boolean isLoadingMore; 
	private boolean alphaEnabled = false; 
	private PullRefreshHeader headerView; 
	private RelativeLayout headerContent;	
	private FooterView footerView; 
	private boolean saveFooterHeight = false;
	private int headerHeight; 
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0; 
	private int totalItemCount; 
	private int alphaValue = 0;  
	/**
	 * For example, a 90 px finger move grows the header by 50 px.
	 */
	private static final float PULL_RESISTANCE = 1.8f; 
	private static final int SCROLL_DURATION = 400; 
	/**
	 * computeScroll uses this to choose what the scroller drives: 0 animates the header height,
	 * and any other value animates the footer's bottom margin.
	 */
	private int scrollTarget; 
	/**
	 * lastFirstItem and lastTopScrollY hold the first visible position and its top offset from the
	 * previous onScroll, and are used to work out the scroll direction.
	 */
	private int lastFirstItem;    
	private int lastTopScrollY;   
	/**
	 * isPullingDown is true while the finger or the content moves downward. It blocks load-more so
	 * that scrolling back toward the top never triggers it.
	 */
	public boolean isPullingDown;  
	public boolean touchUp; 
	
	/**
	 * itemRecords holds the measured height and top of positions 0 and 1. It is filled while alpha
	 * tracking is on and summed by getScrollHeight.
	 */
	SparseArray itemRecords = new SparseArray(0);
	private OnActionListener headTouchListener = null;
	private class ItemRecord {
	    int height = 0;
	    int top = 0;
	}
	public interface IXAlphaListener {
        void onAlphaChanged(int alpha);
    }

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list registers itself with the superclass, and the overridden setOnScrollListener
		// only stores the caller's listener, which gets each event forwarded.
		super.setOnScrollListener(this);
		headerView = new PullRefreshHeader(context);
		 
		headerContent =  (RelativeLayout)headerView.findViewById(R.id.listview_header_content);
		 
		// The false makes the header row not selectable.
		addHeaderView(headerView,null,false);
	 
		footerView = new FooterView(context);
        // headerHeight is the refresh threshold. It is measured once after the first layout and
        // the listener then removes itself. Until that happens the threshold is 0.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
		// The footer starts hidden; it is added to the list later, in setAdapter.
		setPullLoadEnable(false);
	}

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure the footer view is added only once.
        if (!footerAdded) {
            footerAdded = true;
            // The footer is added before super.setAdapter, which older platform versions require.
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }
 
    public void setSaveFooterHeight(boolean saveFooterHeight) {
        this.saveFooterHeight = saveFooterHeight;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnabled = pullRefreshEnable;
        if (!this.pullRefreshEnabled) {
            headerContent.setVisibility(INVISIBLE);
        } else {
            headerContent.setVisibility(VISIBLE);
        }
    }

    public boolean isPullRefreshEnable() {
        return this.pullRefreshEnabled;
    }

    public void setPullLoadEnable(boolean pullLoadEnable) {
        this.pullLoadEnabled = pullLoadEnable;
        if (!this.pullLoadEnabled) {
            footerView.hideFooter(saveFooterHeight);
            footerView.setOnClickListener(null);

            setFooterDividersEnabled(false);
        } else {
            // Enabling the footer also clears any load-more flag that was left set, so the next
            // idle scroll can trigger a load again.
            isLoadingMore = false;
            footerView.showFooter(saveFooterHeight);
            setFooterDividersEnabled(true);

            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void setAlphaEnable(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
    }


    /**
     * Both stop methods pass their own final header state to stopWithState. stopLoadMore clears
     * the loading flag first because stopWithState does nothing unless a refresh is running.
     */
    public void stopRefresh(boolean isSucc) {
        stopWithState(isSucc, 3);
    }
    
    public void stopLoadMore(boolean isSucc) {
        isLoadingMore = false;
        stopWithState(isSucc, 5);
    }

    public void stopWithState(boolean isSucc, final int state) { 
    	
        // isRefreshing stays true until the last delayed step runs, so no new refresh starts while
        // the result is on display.
        if (isRefreshing) {
            final int dd;
             
            // On success the header switches to the given state after 800 ms and resets at 1800
            // ms. On failure it gets state 4 at once and resets at 1000 ms.
            if (isSucc) {//刷新成功
                dd = 1800;
            } else {//刷新失败
                headerView.setState(4);
                dd = 1000;
            }
            //延迟刷新state
            if (isSucc){
            	// new Handler() binds to the calling thread's Looper, so these stop methods must
            	// be called on a thread that has one, such as the UI thread.
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			headerView.setState(state);
            		}
            	}, 800);
            }
            
            // The reset clears the flag, returns the header to state 0 and animates it closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = false;
                    headerView.setState(0);
                    resetHeaderHeight();
                }
            }, dd);
        }
    }

    public void stopRefreshWithTips(String tips) {
        if (isRefreshing) {
         
            // This uses the same timing as the success path of stopWithState, with the tip text
            // put in place first.
            setRefreshTips(tips);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.setState(3);
                }
            }, 800);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = false;
                    headerView.setState(0);
                    resetHeaderHeight();
                }
            }, 1800);
        }
    }

    public void setRefreshTips(String tips) {
        headerView.setTips(tips);
    }
 
    /**
     * This clears only the flag; the header and footer are not changed.
     */
    public void stopLoadMore() {
      
        LogUtils.verbose("info", "stopLoadMore mPullLoading = " + isLoadingMore);
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    public void setRefreshTime(String time) {
    }

    private void notifyHeadScroll() {
        if (scrollListener instanceof ScrollCallback) {
            ((ScrollCallback) scrollListener).onViewScroll(this);
        }
    }

    private void onPull(float delta) {
        if(!headerView.isHintBgVisible()){
            // The second argument tells the header whether the finger is moving down.
            headerView.updateVisibleHeight(headerView.getVisiableHeight() + (int) delta, delta > 0);

            // The header shows state 1 once it is past the threshold and state 0 below it. During
            // a refresh its state is left alone.
            if (pullRefreshEnabled && !isRefreshing) {
                if (headerView.getVisiableHeight() > headerHeight) {
                    headerView.setState(1);
                } else {
                    headerView.setState(0);
                }
            }
            // Pinning the selection to position 0 keeps the list at the top while the header
            // grows.
            setSelection(0);
        }
    }

    /**
     * Chooses where the header settles. A header that is already closed is left alone. While the
     * hint background is visible, the header jumps to refreshingHeight. While refreshing at or
     * under the threshold, it stays as it is. Otherwise it animates either to the threshold or to
     * 0. For example, refreshing at 300 px with a 200 px threshold animates by -100 to 200, and a
     * 150 px pull without a refresh animates by -150 to 0.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) return;
        if ((isRefreshing && height <= headerHeight)
                || headerView.isHintBgVisible()) {
            if(headerView.isHintBgVisible()){
                headerView.setVisiableHeight(headerView.refreshingHeight);
                invalidate();
            }
             return;
        }
         
        int finalHeight = 0;
        if (isRefreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollTarget = 0;
        scroller.startScroll(0, height, 0, finalHeight - height,SCROLL_DURATION);
        invalidate();
		if (3 != headerView.getState()){
	 		headerView.resetContentHeight();
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchUp = false;
                // Stopping any running animation lets the finger take over at the header's current
                // height.
                scroller.abortAnimation();
                lastY = ev.getRawY();
                if (!isRefreshing && getFirstVisiblePosition() == 0) {
                    headerView.onRecycle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                resetHeaderHeight();
                if (headTouchListener != null) {
                    headTouchListener.onCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                lastY = -1; 
				touchUp = true;
                // startRefresh runs before resetHeaderHeight so that the reset sees isRefreshing
                // and stops at the threshold instead of closing the header.
                if (!isRefreshing && getFirstVisiblePosition() == 0
                        && pullRefreshEnabled && headerView.getVisiableHeight() > headerHeight) {
                    startRefresh();
                }
                resetHeaderHeight();
                if (headTouchListener != null) {
                    headTouchListener.onCancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:                 
                scroller.abortAnimation(); 
                // A positive delta means the finger moved down the screen.
                final float deltaY = ev.getRawY() - lastY;
				if(deltaY <0){
					isPullingDown = false; 
				}else{
				 	isPullingDown = true; 
				}
                lastY = ev.getRawY();
                // The header follows the finger only while the list is at the top and no load-more
                // is running. It also needs either a downward move or a header that is already
                // open, which lets an open header be pushed back up.
                if (pullRefreshEnabled && !isLoadingMore && (getFirstVisiblePosition()==0)
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    onPull(deltaY / PULL_RESISTANCE);
                    if (headTouchListener != null) {
                        headTouchListener.onConfirm();
                    }
                } else if (!isRefreshing && (getLastVisiblePosition() == totalItemCount - 1) &&
                        footerView.getBottomMargin() <= 0 && (deltaY< 0)) {

                } 

                break;
                default:
                    break;
        }
        // Every event is still passed on, so normal list scrolling happens alongside the header
        // handling.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // The flag is set before onRefresh, so a stop method called from inside the callback
        // already sees a refresh in progress.
        isRefreshing = true;
        headerView.setState(2);
        if (xListViewListener != null) {
        	xListViewListener.onRefresh();
        }
    }
 
    @Override
    public void computeScroll() {
        // On each frame the scroller's current value goes to the header height or the footer
        // margin. The view then asks for another frame and tells a ScrollCallback listener that it
        // moved.
        if (scroller.computeScrollOffset()) {
             if (scrollTarget == 0) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyHeadScroll();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            // totalItemCount includes the header and footer rows. For example, first 10 and
            // visible 8 against a total of 19 gives 18 >= 18, which triggers a load. Nothing
            // happens without a listener, and the flag is set before the call so that repeated
            // idle events do not start a second load.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
                    && !isLoadingMore && pullLoadEnabled && !isPullingDown ) {
            	if (xListViewListener!=null){
            		isLoadingMore = true;
            		xListViewListener.onLoadMore();
            	}
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Within the same first row, the top offset must change by more than 10 px to flip the
        // direction. For example, going from -20 to -40 means the content moved up. When the first
        // row changes, the direction comes from the change in position.
        if (totalItemCount != 0) {
            if (isSameFirstItem(firstVisibleItem)) {
                int firstItemScrollY = getTopItemScrollY();
                if (lastTopScrollY > firstItemScrollY + 10) {
                    isPullingDown = false;
                } else if (lastTopScrollY < firstItemScrollY - 10) {
                    isPullingDown = true;
                }
                lastTopScrollY = firstItemScrollY;
            } else {
                if (firstVisibleItem > lastFirstItem) {
                    isPullingDown = false;
                } else if (firstVisibleItem < lastFirstItem){
                    isPullingDown = true;
                }
                lastTopScrollY = getTopItemScrollY();
                lastFirstItem = firstVisibleItem;
            }
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Near the top, alpha grows with the distance scrolled, measured against the first row's
        // height. For example, a 400 px row with its top at -100 gives a distance of 100 and an
        // alpha of (int)(255 * 0.25) = 63. Beyond that height the alpha is 255.
        if (firstVisibleItem <= 1 && alphaEnabled) {
            View child = view.getChildAt(0);
            if (null != child) {
                ItemRecord mItemRecord = (ItemRecord) itemRecords.get(firstVisibleItem);
                if (null == mItemRecord) {
                    mItemRecord = new ItemRecord();
                }
                mItemRecord.height = child.getHeight();
                mItemRecord.top = child.getTop();
                itemRecords.append(firstVisibleItem, mItemRecord);
                int h = getScrollHeight();
                int think = 0;
                if (h <= 0) {
                    think = 0;
                } else if(h > 0 && h <= mItemRecord.height) {
                    float rate = ((float)h) / mItemRecord.height;
                    think = (int)(255 * rate);
                } else {
                    think = 255;
                }

                alphaValue = think;
                if (null != alphaListener) {
                    alphaListener.onAlphaChanged(alphaValue);
                }
            }
        } else  {
            // Once past position 1, the alpha is held at 255 and the listener hears about it only
            // once.
            if (this.alphaEnabled && alphaValue != 255) {
                alphaValue = 255;
                if (null != alphaListener) {
                    alphaListener.onAlphaChanged(alphaValue);
                }
            }
        }
    }
    private boolean isSameFirstItem(int firstItem) {
        return firstItem == lastFirstItem;
    }
    private int getTopItemScrollY() {
        if (null == getChildAt(0)) {
            return 0;
        }
        return getChildAt(0).getTop();
    }
    public void setXListViewListener(XListViewListener l) {
        this.xListViewListener = l;
    }
    
    public void setIXAlphaListener(IXAlphaListener l){
    	this.alphaListener = l;
    }

    /**
     * Opens the header from 0 to the threshold without a touch. If the list has not been laid out
     * yet, the threshold is 0 and the header does not visibly open.
     */
    public void triggerRefresh() {
        setPullRefreshEnable(true);
        startRefresh();
        scrollTarget = 0;
        scroller.startScroll(0, 0, 0, headerHeight ,SCROLL_DURATION);
        invalidate();
    }

    public void setFooterShow(boolean isShow) {
        if (isShow) {
            footerView.showFooter(saveFooterHeight);
        } else {
            footerView.hideFooter(saveFooterHeight);
        }
    }

    /**
     * Adds up the recorded heights of the rows above the first visible one and subtracts that
     * row's top offset. Rows that were never recorded count as 0, and so does the top of an
     * unrecorded first row.
     */
    private int getScrollHeight() {
        int height = 0;
        for (int i = 0; i < firstVisibleItem; i++ ) {
            ItemRecord item = (ItemRecord) itemRecords.get(i);
            if (null != item) {
                height += item.height;
            }
        }
        ItemRecord item = (ItemRecord)itemRecords.get(firstVisibleItem);
        if (null == item) {
            item = new ItemRecord();
        }
        height -= item.top;
        return height;
    }
    
    public boolean isRefreshing(){
    	return isRefreshing;
    }

    public void setOnHeadScrollListener(OnActionListener l){
    	this.headTouchListener = l;
    }

    public PullRefreshHeader getmHeaderView(){
    	return this.headerView;
    }
 
    /**
     * If the listener given to setOnScrollListener also implements this interface, it is called on
     * every frame of the header or footer animation.
     */
    public interface ScrollCallback extends OnScrollListener { 	
        void onViewScroll(View view);
    }
    
    public interface XListViewListener {
    	void onRefresh(); 
        void onLoadMore();
    }
}
