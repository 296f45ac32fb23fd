/*
 * Wraps a video list with a title bar (back, title, share and follow buttons) and a back-to-top
 * button, all inflated from one layout into this RelativeLayout. Back, share and follow taps pass
 * through ClickThrottle to a single TitleClickListener. A double tap on the title, or a tap on
 * back-to-top, jumps the list to its start and pauses playback. The list's scroll callback does
 * three things: it pauses the playing item once that item leaves the visible range, moves the
 * floating player view between the list header root and the content container, and shows or hides
 * back-to-top. The list also reports an alpha value that fades the title. The float view moves
 * only after both setmFloatView and setmListRoot have been called.
 */
package com.km.video.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.ClickThrottle;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.ScreenUtils;

/**
 * Implements IXAlphaListener so the list, once registered in initViews, can push its alpha into
 * onAlphaChanged.
 */
public class ListTitleBarLayout extends RelativeLayout implements XListView.IXAlphaListener {
    //内容主体
    private ViewGroup containerLayout;
    //视频列表
    private XListView listView = null;
    //悬浮播放视图
    private View floatView = null;
    //悬浮播放视图的父布局
    private ViewGroup listRoot;
    //返回按钮
    private ImageView backIv = null;
    //标题
    protected TextView titleTv = null;
    //分享按钮
    private ImageView shareIv = null;
    //订阅按钮
    protected LoadingTextView loadingTextView = null;
    private View headerView = null;

    //记录当前的第一条显示的item的位置
    private int firstVisibleItem = -1;
    //标题双击判断用的点击时间
    private long previousClickTime;
    private long lastClickTime;
    //listview的marginTop
    private int listViewMarginTop;
    private boolean fullyShown;
    //回到顶部按钮
    private ImageView backTopView;
    //标题透明度是否跟随alpha变化
    private boolean titleAlphaEnabled = true;
    private TitleClickListener titleClickListener = null;

    public ListTitleBarLayout(Context context) {
        super(context);
        initViews();
    }

    public ListTitleBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ListTitleBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor; the layout is inflated into this view first, so each
     * findViewById below depends on ids from that layout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ys_coordinator_layout, this);
        containerLayout = (ViewGroup) findViewById(R.id.ys_contain);
        //标题
        titleTv = (TextView) findViewById(R.id.comm_title_txt);
        titleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //双击标题栏返回列表顶部
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                // Two taps under 300 ms apart count as a double tap: taps at 1000 and 1250 ms give
                // 250 and scroll to top, while 1000 and 1400 give 400 and do not.
                if((lastClickTime - previousClickTime) < 300){
                    // Both times are reset so a third quick tap starts a new pair instead of
                    // firing again.
                    lastClickTime = 0;
                    previousClickTime = 0;
                    scrollToTop();
                }
            }
        });
        //返回按钮
        backIv = (ImageView) findViewById(R.id.comm_title_back);
        backIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reaches the listener only if ClickThrottle allows it and a listener is
                // set; otherwise it is dropped.
                if (ClickThrottle.isClickAllowed() && titleClickListener != null)
                    titleClickListener.onBackClick();
            }
        });
        //分享按钮
        shareIv = (ImageView) findViewById(R.id.comm_title_share);
        shareIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed() && titleClickListener != null)
                    titleClickListener.onShareClick();
            }
        });
        //订阅按钮
        loadingTextView = (LoadingTextView) findViewById(R.id.comm_title_follow);
        loadingTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed() && titleClickListener != null)
                    titleClickListener.onFollowClick();
            }
        });
        //回到顶部按钮
        backTopView = (ImageView) findViewById(R.id.ys_back_top);
        backTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        listView = (XListView) findViewById(R.id.ys_listview);
        // The list is set up for load-more only: pull-to-refresh off, footer hidden, and alpha
        // reporting on so onAlphaChanged fires while scrolling.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        listView.setAlphaEnable(true);
        listView.setIXAlphaListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Back-to-top is dimmed to 0.5 while the list moves and returns to 0.9 when it
                // settles.
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (backTopView != null)
                        backTopView.setAlpha(0.5f);
                } else {
                    if (backTopView != null)
                        backTopView.setAlpha(0.9f);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断当滑动列表时，播放的列表项是否在屏幕中，控制是否暂停播放
                int curPos = VideoPlayerHelper.getInstance().getCurPos();
                // Subtracting header rows turns the adapter position into a data position
                // comparable with the player's: with 2 headers, firstVisibleItem 5 and 4 visible
                // rows, viewPos is 3, the visible data range is 3..6, and a curPos of 8 pauses
                // playback.
                int viewPos = firstVisibleItem - listView.getHeaderViewsCount();
                // The check is skipped while header rows are still at the top (viewPos negative).
                if (viewPos >= 0 && (curPos < viewPos || curPos > viewPos + visibleItemCount - 1)) {
                    // The pause is keyed by the simple class name of the hosting context.
                    VideoPlayerHelper.getInstance().pauseByVid(getContext().getClass().getSimpleName());
                }
                ListTitleBarLayout.this.firstVisibleItem = firstVisibleItem;

                // The float view moves only when both it and its header root have been set.
                if (floatView != null && listRoot != null) {
                    // From the third adapter row on, the float view is taken from its current
                    // parent and added to the container; this removal and re-adding happens on
                    // every scroll event in that range.
                    if (firstVisibleItem >= 2) {
                        ((ViewGroup) floatView.getParent()).removeView(floatView);
                        containerLayout.addView(floatView);
                    } else {
                        // Near the top, it is moved back into listRoot only when listRoot holds
                        // exactly one child.
                        if (listRoot.getChildCount() == 1) {
                            ((ViewGroup) floatView.getParent()).removeView(floatView);
                            listRoot.addView(floatView);
                        }
                    }
                }
                // Back-to-top shows once the first visible adapter position passes 6, header rows
                // counted.
                if(firstVisibleItem > 6){
                    backTopView.setVisibility(VISIBLE);
                }else{
                    backTopView.setVisibility(GONE);
                }
            }
        });
    }

    public XListView getmListView() {
        return listView;
    }

    /**
     * Adds at most one header through this method; later calls are ignored until release() clears
     * headerView.
     */
    public void addHeaderView2(View headerView){
        if (this.headerView == null) {
            this.headerView = headerView;
            listView.addHeaderView(headerView);
        }
    }

    public void setAdapter(ListAdapter adapter){
        listView.setAdapter(adapter);
    }

    public View getmFloatView() {
        return floatView;
    }

    /**
     * The root becomes a list header; together with setmFloatView it enables moving the float view
     * while scrolling.
     */
    public void setmListRoot(ViewGroup listRoot) {
        this.listRoot = listRoot;
        listView.addHeaderView(this.listRoot);
    }

    /**
     * With listRoot null, the scroll callback no longer moves the float view.
     */
    public void removeListRoot() {
        listView.removeHeaderView(listRoot);
        listRoot = null;
    }

    /**
     * 手动点击滚动到顶部
     */
    public void scrollToTop() {
        // smoothScrollBy(0, 0) halts any fling in progress so setSelection(0) is not overridden by
        // leftover motion.
        if (listView != null) {
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            //点击回到列表顶部，暂停播放视频
            VideoPlayerHelper.getInstance().pauseByVid(getContext().getClass().getSimpleName());
        }
    }

    public void setmFloatView(View floatView) {
        this.floatView = floatView;
    }

    public ImageView getmBackIv() {
        return backIv;
    }

    public TextView getmTitleTv() {
        return titleTv;
    }

    public ImageView getmShareIv() {
        return shareIv;
    }

    public LoadingTextView getmLoadingTextView() {
        return loadingTextView;
    }

    public void setmListViewMarginTop(int listViewMarginTop) {
        this.listViewMarginTop = listViewMarginTop;
    }

    public interface TitleClickListener{
        void onBackClick();
        void onShareClick();
        void onFollowClick();
    }

    /**
     * 设置标题透明度是否跟随列表滚动发生变化
     */
    public void setTitleAlpha(boolean titleAlphaEnabled){
        this.titleAlphaEnabled = titleAlphaEnabled;
    }

    /**
     * 设置订阅按钮的右边margin
     */
    public void setLoadingTextViewMarginRight(int rightMargin){
        // The cast requires the follow button's parent to be a RelativeLayout; left and top
        // margins become 0 and the bottom margin is fixed at 16 dp.
        LayoutParams layoutParams = (LayoutParams) loadingTextView.getLayoutParams();
        layoutParams.setMargins(0,0,rightMargin, ScreenUtils.dpToPx(getContext(), 16));
        loadingTextView.setLayoutParams(layoutParams);
    }

    public void setmOnTitleClickListener(TitleClickListener titleClickListener){
        this.titleClickListener = titleClickListener;
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // Maps the 0-255 alpha onto 0..1, for example 128 gives about 0.50; the title follows only
        // while titleAlphaEnabled is true.
        float alphaPercent = ((float) alpha) / 255;
        if (titleAlphaEnabled) {
            titleTv.setAlpha(alphaPercent);
        }

    }

    /**
     * Removes the header added by addHeaderView2 and drops the container, list root and header
     * references; with listRoot null the float view stops moving.
     */
    public void release(){
        if (listView != null && headerView != null){
            listView.removeHeaderView(headerView);
        }
        containerLayout = null;
        listRoot = null;
        headerView = null;
    }
}
