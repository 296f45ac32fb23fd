/*
 * Shows a full-screen feedback popup for a video, with a list of reasons in one of two modes. In
 * MODE_SUBMIT the rows toggle "not interested" reasons whose names and ids collect in two parallel
 * lists, and the commit button sends them all in one background call. In MODE_CANCEL each row is a
 * report reason that is sent on its own as soon as it is tapped; a row with id "-1" opens the
 * suggestion screen instead, and the commit button only closes the popup. Callers chain setData
 * and setMode after construction, and TipsListener hears of submissions and selections.
 */
package com.km.video.feedback;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.detail.FavTipsOffEntity;
import com.km.video.helper.Navigator;
import com.km.video.api.VideoActionApi;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;

public class FavTipsPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private final String tag = FavTipsPopup.class.getName();
    private Context context;
    private RecyclerView tipsList;
    private TextView commitButton;
    /**
     * Replaced by reference in setData, not copied; it must be non-null because getItemCount reads
     * its size.
     */
    private ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> items = new ArrayList<>();
    /**
     * Parallel to selectedIds and kept across setData calls and dismissals, since nothing here
     * clears them.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    private ArrayList<String> selectedIds = new ArrayList<>();
    private TipsListener listener;
    private String videoId;

    /**
     * Decides both the commit button's label and which row layout and holder the adapter builds.
     */
    private int mode = MODE_SUBMIT;
    public static final int MODE_SUBMIT = 0;
    public static final int MODE_CANCEL = 1;

    public interface TipsListener {
        void onSubmit(String names);

        void onItemSelected(String title);
    }

    public FavTipsPopup(Context context) {
        this.context = context;
        // Builds and wires the whole view here, so tipsList and commitButton exist before setData
        // or setMode use them.
        init();
    }

    public void init() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.ys_fav_tips_view, null);
        // Screen width and full height, together with clipping turned off and the
        // layout-fullscreen flags below, let the content cover the whole screen, including the
        // area behind the status bar.
        setWidth(ScreenUtils.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(popupView);
        setAnimationStyle(R.style.PopupFadeAnimation);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A background drawable is needed for outside touches and the back key to dismiss a
        // PopupWindow. The fully transparent colour leaves the layout's own background visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Touches on the root that no child consumes, such as those outside the list and the
        // button, dismiss the popup.
        popupView.setOnTouchListener(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setClippingEnabled(false);
        popupView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        bindViews(popupView);
    }

    private void bindViews(View rootView) {
        tipsList = (RecyclerView) rootView.findViewById(R.id.fav_tips_recycle);
        commitButton = (TextView) rootView.findViewById(R.id.fav_tips_commit);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        tipsList.setLayoutManager(manager);
        tipsList.setAdapter(new FavTipsAdapter());
        commitButton.setOnClickListener(this);
    }

    public void setListener(TipsListener listener) {
        this.listener = listener;
    }

    public FavTipsPopup setData(String videoId, ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> items) {
        this.videoId = videoId;
        // The adapter is notified right away, so the rows are rebuilt from the new list using the
        // current mode.
        this.items = items;
        tipsList.getAdapter().notifyDataSetChanged();
        return this;
    }

    /**
     * This only relabels the button and does not notify the adapter. The adapter reads mode when
     * it creates and binds rows, so the mode has to be set before rows exist and kept while they
     * are shown.
     */
    public FavTipsPopup setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case MODE_SUBMIT:
                commitButton.setText("提交");
                break;
            case MODE_CANCEL:
                commitButton.setText("取消");

                break;
            default:
                break;
        }
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch it receives and closes the popup on the first one, including
        // ACTION_DOWN.
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav_tips_commit:
                switch (this.mode) {
                    case MODE_SUBMIT:
                        // Joined on the UI thread before the task starts, so the background call
                        // and the onSubmit callback get the same strings; an empty selection is
                        // still sent.
                        final String names = StringUtils.joinWithComma(selectedNames);
                        final String ids = StringUtils.joinWithComma(selectedIds);
                        ExecutorUtils.executeCached(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a cached executor thread. The result is only logged, and
                                // the popup closes and calls back without waiting for it.
                                String result = VideoActionApi.submitNoFavFeedback(videoId, ids, names);
                                LogUtils.log(result);
                            }
                        });
                        dismiss();
                        //回调
                        if (listener != null) {
                            listener.onSubmit(names);
                        }
                        break;
                    case MODE_CANCEL:
                        dismiss();
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    /**
     * Uses a single view type. The holder class comes from mode at creation, and onBindViewHolder
     * casts to the class for the current mode, so the two must agree.
     */
    class FavTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (mode == MODE_SUBMIT) {
                // Inflated without a parent, so the item layout's root layout params are not
                // applied.
                return new NotInterestedHolder(LayoutInflater.from(context).inflate(R.layout.ys_fav_not_item, null));
            }
            return new TipsOffHolder(LayoutInflater.from(context).inflate(R.layout.ys_tips_off_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (mode == MODE_SUBMIT) {
                ((NotInterestedHolder) holder).bind(position);
                return;
            }
            ((TipsOffHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TipsOffHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public TipsOffHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tips_off_item_title);
            }

            public void bind(final int position) {
                final FavTipsOffEntity.InfoEntity.FtDatasEntity entity = items.get(position);
                titleView.setText(entity.getName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String name;
                        final String id;
                        // An entry with id "-1" is not reported; it opens the feedback suggestion
                        // screen and closes the popup.
                        if ("-1".equals(entity.getId())) {
                            //再跳转
                            Navigator.openFeedbackSuggest(context);
                            dismiss();
                        } else {

                            // Flips the row's selected look, then reports only this one entry. The
                            // listener is told first, the request runs in the background, and the
                            // popup closes with a toast.
                            itemView.setSelected(!itemView.isSelected());
                            name = entity.getName();
                            id = entity.getId();
                            //回调选择了哪一项
                            if (listener != null) {
                                listener.onItemSelected(name);
                            }

                            ExecutorUtils.executeCached(new Runnable() {
                                @Override
                                public void run() {
                                    String result = VideoActionApi.submitErrorFeedback(videoId, id, name);
                                    LogUtils.log(result);
                                }
                            });


                            dismiss();
                            ToastUtils.showToast(context, "感谢您的反馈，我们会尽快处理");
                        }
                    }
                });

            }

        }

        class NotInterestedHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView cancelView;

            public NotInterestedHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.fav_not_title);
                cancelView = (TextView) itemView.findViewById(R.id.fav_not_cancel);
            }

            /**
             * Selection state is kept in selectedIds and mirrored in the row view's selected flag
             * on each bind. The two lists always change
             * together, and entries are added and removed by value.
             */
            public void bind(final int position) {
                titleView.setText(items.get(position).getName());
                // Recomputed on every bind from selectedIds, since a recycled row view may still
                // carry the selected flag of another position.
                itemView.setSelected(selectedIds.contains(items.get(position).getId()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag read before flipping decides the branch: a selected row is
                        // removed from both lists and an unselected one is added. Example: tapping
                        // an unselected row with id "7" adds its name and "7", and tapping it
                        // again removes both.
                        boolean isSelected = itemView.isSelected();
                        itemView.setSelected(!isSelected);
                        if (isSelected) {
                            selectedNames.remove(items.get(position).getName());
                            selectedIds.remove(items.get(position).getId());
                        } else {
                            selectedNames.add(items.get(position).getName());
                            selectedIds.add(items.get(position).getId());
                        }
                    }
                });
            }
        }
    }

}
