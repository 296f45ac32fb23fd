/*
 * Popup offering three orderings plus cancel, with the active ordering marked by comparing the
 * label passed in against the text of each row. The three rows and cancel share one onClick. It
 * reports the tapped row's displayed label together with its SORT_ constant to the listener, then
 * dismisses. The label a caller receives can therefore be passed back in as currentSort the next
 * time. The custom choice also shows a toast saying it can only be managed on PC, but it still
 * reports the selection.
 */
package com.km.video.album2;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.BasePopupWindow;

public class SortPopup extends BasePopupWindow implements View.OnClickListener {
    /**
     * Type codes passed to onSortSelected; top-new is 1 and bottom-new is 0, which does not follow
     * the row order.
     */
    public static final int SORT_BOTTOM_NEW = 0;
    public static final int SORT_TOP_NEW = 1;
    public static final int SORT_CUSTOM = 2;
    private RelativeLayout topNewLayout;
    private TextView topNewText;
    private ImageView topNewIcon;
    private RelativeLayout bottomNewLayout;
    private TextView bottomNewText;
    private ImageView bottomNewIcon;
    private RelativeLayout customLayout;
    private TextView customText;
    private ImageView customIcon;
    private TextView cancelText;
    private SortListener listener;
    /**
     * Label text of the active ordering, not one of the SORT_ codes; initViews matches it against
     * the row texts.
     */
    private String currentSort;

    /**
     * initViews runs here after super and reads the row views, so bindContentView must already
     * have bound them.
     */
    public SortPopup(Context context, String currentSort) {
        super(context);
        this.currentSort = currentSort;
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ys_ablum_sort_pop;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void bindContentView(View view) {
        topNewLayout = (RelativeLayout) view.findViewById(R.id.ablum_sort_top_new);
        topNewText = (TextView) view.findViewById(R.id.ablum_sort_top_new_tv);
        topNewIcon = (ImageView) view.findViewById(R.id.ablum_sort_top_new_iv);
        bottomNewLayout = (RelativeLayout) view.findViewById(R.id.ablum_sort_bottom_new);
        bottomNewText = (TextView) view.findViewById(R.id.ablum_sort_bottom_new_tv);
        bottomNewIcon = (ImageView) view.findViewById(R.id.ablum_sort_bottom_new_iv);
        customLayout = (RelativeLayout) view.findViewById(R.id.ablum_sort_custom);
        customText = (TextView) view.findViewById(R.id.ablum_sort_custom_tv);
        customIcon = (ImageView) view.findViewById(R.id.ablum_sort_custom_iv);
        cancelText = (TextView) view.findViewById(R.id.ablum_sort_cancle);

        topNewLayout.setOnClickListener(this);
        bottomNewLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setClippingEnabled(false);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // A tap on the root outside the rows closes the popup without reporting; this listener is
        // separate from the shared onClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        // An empty or null currentSort, or one that matches no label, leaves the check icons as
        // the layout defines them. For example, passing the text shown in the bottom-new row shows
        // only its icon and hides the other two.
        if (!StringUtils.isEmptySequence(currentSort)) {
            // The comparison uses the displayed text, so changing the strings in the layout
            // changes which values match.
            if (currentSort.equals(topNewText.getText().toString())) {
                topNewIcon.setVisibility(View.VISIBLE);
                bottomNewIcon.setVisibility(View.GONE);
                customIcon.setVisibility(View.GONE);
            } else if (currentSort.equals(bottomNewText.getText().toString())) {
                topNewIcon.setVisibility(View.GONE);
                bottomNewIcon.setVisibility(View.VISIBLE);
                customIcon.setVisibility(View.GONE);
            } else if (currentSort.equals(customText.getText().toString())) {
                topNewIcon.setVisibility(View.GONE);
                bottomNewIcon.setVisibility(View.GONE);
                customIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Cancel falls through to default. Every branch, including a tap with no listener set, ends in
     * dismiss.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ablum_sort_top_new://最新顶置
                if (listener != null) {
                    listener.onSortSelected(topNewText.getText().toString(), SORT_TOP_NEW);
                }
                break;
            case R.id.ablum_sort_bottom_new://最新在后
                if (listener != null) {
                    listener.onSortSelected(bottomNewText.getText().toString(), SORT_BOTTOM_NEW);
                }
                break;
            case R.id.ablum_sort_custom://自定义
                // The toast uses the application-wide context rather than the popup's context.
                ToastUtils.showToast(KmApplicationLike.mContext, "PC端才能管理自定义排序");
                if (listener != null) {
                    listener.onSortSelected(customText.getText().toString(), SORT_CUSTOM);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    public interface SortListener {
        public void onSortSelected(String sort, int sortType);
    }
}
