/*
 * Builds a horizontal row of share targets from ShareManager.replayShareTargets and keeps only
 * those whose type passes the support flags read from XML attributes at construction. Each kept
 * target is inflated as a logo plus title child and appended to items in the same order, so child
 * i and items.get(i) always describe the same target. Logo clicks go to the registered
 * OnShareItemClickListener, with type 8 routed to onCollectClick and all others to onItemClick.
 * setTextVisible and refreshItems rebind the existing children in place, without filtering or
 * inflating again.
 */
package com.km.video.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.ShareManager;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ScreenUtils;

import java.util.ArrayList;

public class KmShareHorizontalView extends LinearLayout {
    /**
     * Decides whether titles are shown; it is applied when children are inflated and again on
     * every refreshItems call.
     */
    boolean textVisible;
    private OnShareItemClickListener listener;
    private int logoWidth = 0, logoHeight = 0;
    /**
     * These defaults are overwritten from the attributes in the three-argument constructor, which
     * keeps the same defaults: true for all except supportInnerReplay.
     */
    private boolean supportWX = true, supportWxCircle = true, supportQQ = true, supportQZone = true, supportWeibo = true, supportInnerReplay = false;

    /**
     * Holds only the targets that passed the filter, in child order; refreshItems depends on this
     * index alignment.
     */
    ArrayList<ShareContent> items = new ArrayList<>();

    public KmShareHorizontalView(Context context) {
        this(context, null);
    }

    public KmShareHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KmShareHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Flags are read once here, and filtering happens only in addItems during construction, so
        // the row is not filtered again when flags change later.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KmShareHorizontalView);
        textVisible = ta.getBoolean(R.styleable.KmShareHorizontalView_textVisible, false);
        supportInnerReplay = ta.getBoolean(R.styleable.KmShareHorizontalView_supportInnerReplay, false);
        supportQQ = ta.getBoolean(R.styleable.KmShareHorizontalView_supportQQ, true);
        supportQZone = ta.getBoolean(R.styleable.KmShareHorizontalView_supportQQZone, true);
        supportWX = ta.getBoolean(R.styleable.KmShareHorizontalView_supportWX, true);
        supportWxCircle = ta.getBoolean(R.styleable.KmShareHorizontalView_supportWxCircle, true);
        supportWeibo = ta.getBoolean(R.styleable.KmShareHorizontalView_supportWeiBo, true);
        // A missing logo size attribute yields 0, which addItems treats as "use wrap content".
        logoWidth = ta.getDimensionPixelSize(R.styleable.KmShareHorizontalView_logoWidth, 0);
        logoHeight = ta.getDimensionPixelSize(R.styleable.KmShareHorizontalView_logoHeight, 0);
        ta.recycle();
        initView(context);
    }

    public void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        refreshItems();
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        addItems(context);
    }

    private void addItems(Context context) {
        // 分享平台
        ArrayList<ShareContent> srcItems = ShareManager.replayShareTargets;
        int size = srcItems.size();
        // item的布局
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance serves every child: 5dp margins on each side, and weight 1 so
        // each item gets an equal share of spare row width.
        llp.leftMargin = ScreenUtils.dpToPx(context, 5);
        llp.rightMargin = ScreenUtils.dpToPx(context, 5);
        llp.weight = 1;
        // item的logo宽高
        RelativeLayout.LayoutParams rlp;
        // Both sizes must be non-zero; for example, width 40px with height 0 falls back to wrap
        // content for both.
        if (logoWidth != 0 && logoHeight != 0) {
            rlp = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        } else {
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The same rlp object is given to every logo, so all logos share one size and horizontal
        // centering.
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ShareContent content;
        for (int i = 0; i < size; i++) {
            content = srcItems.get(i);
            // 按属性过滤不支持的平台
            if ((content.type == 8) && !supportInnerReplay) {
                continue;
            }
            if ((content.type == 2) && !supportWX) {
                continue;
            }
            if ((content.type == 3) && !supportWxCircle) {
                continue;
            }
            if ((content.type == 0) && !supportQQ) {
                continue;
            }
            if ((content.type == 1) && !supportQZone) {
                continue;
            }
            if ((content.type == 7) && !supportWeibo) {
                continue;
            }
            // Added before the view is created, so items and children stay index-aligned.
            items.add(content);
            // Inflated with no parent, so llp is passed explicitly in addView instead of relying
            // on the layout root's params.
            View item = LayoutInflater.from(context).inflate(R.layout.ys_share_hor_item, null);
            ImageView logo = (ImageView) item.findViewById(R.id.ys_share_hor_item_logo);
            TextView title = (TextView) item.findViewById(R.id.ys_share_hor_item_title);
            title.setText(content.payload);
            // payloadType is used as a drawable resource id, and payload as the title text.
            logo.setImageResource(content.payloadType);
            logo.setLayoutParams(rlp);
            final ShareContent shareItem = content;
            // Type 8 reports through onCollectClick, every other logo through onItemClick.
            // The listener field is read at click time, so it may be set after construction.
            logo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (shareItem.type == 8) {
                            listener.onCollectClick(shareItem);
                        } else {
                            listener.onItemClick(shareItem);
                        }
                    }
                }
            });
            title.setVisibility(textVisible ? View.VISIBLE : View.GONE);
            addView(item, llp);
        }
    }

    /**
     * Rebinds child i from items.get(i); a child with no matching entry only gets its title
     * visibility updated.
     */
    public void refreshItems() {
        View parent;
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            parent = getChildAt(i);
            ImageView logo = (ImageView) parent.findViewById(R.id.ys_share_hor_item_logo);
            TextView title = (TextView) parent.findViewById(R.id.ys_share_hor_item_title);
            if (i < items.size()) {
                final ShareContent content = items.get(i);
                title.setText(content.payload);
                logo.setImageResource(content.payloadType);
                // Replaces the listener that addItems set, keeping the same routing: type 8 goes
                // to onCollectClick.
                logo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if (content.type == 8) {
                                listener.onCollectClick(content);
                            } else {
                                listener.onItemClick(content);
                            }
                        }
                    }
                });
            }
            title.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void reset() {
    }


    public void setOnItemClickCallBack(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Never intercepts, so touches always reach the logo children and their click listeners.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    public interface OnShareItemClickListener {
        public void onItemClick(ShareContent content);

        public void onCollectClick(ShareContent content);
    }

}
