/*
 * Popup shown on a long press in the edit page, offering two actions on an album or video.
 * setEditMode switches the first option between edit and move-to, changing both its label and
 * which callback it calls, onEditClick or onMoveClick. The second option always calls
 * onSecondOptionClick. Option taps close the popup before notifying, and they do nothing at all
 * when no listener is set.
 */
package com.km.video.album2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.BasePopupWindow;

import java.util.ArrayList;

/**
 * desc：编辑页长按专辑/视频的pop
 */
public class LongPressPopup extends BasePopupWindow {
    private LongPressListener listener;
    private TextView firstOption;
    private TextView secondOption;
    /**
     * Starts true, so the first option calls the edit callback until setEditMode(false) is called.
     */
    private boolean editMode = true;
    /**
     * The popup's own list, filled from the strings passed to setSelectedItems and replaced as a
     * whole on each call.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();

    public LongPressPopup(Context context) {
        // A quarter of the screen width wide, with its height wrapping the two options.
        super(context, ScreenUtils.getScreenWidth(context) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ys_product_long_press_pop;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void bindContentView(View view) {
        setClippingEnabled(false);
        firstOption = (TextView) view.findViewById(R.id.production_long_press_one);
        secondOption = (TextView) view.findViewById(R.id.production_long_press_two);

        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, option taps leave the popup open; only the root tap below
                // dismisses it then.
                if (listener != null) {
                    dismiss();
                    if (editMode) {
                        listener.onEditClick();
                    }  else {
                        listener.onMoveClick();
                    }
                }
            }
        });

        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dismiss();
                    listener.onSecondOptionClick();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void initViews() {

    }

    /**
     * Touches firstOption, so it must be called after bindContentView has run.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (this.editMode) {
            firstOption.setText("编辑");
        } else {
            firstOption.setText("移动到");
        }
    }

    /**
     * Enable state is set only by the caller; the click listeners here do not check it.
     */
    public void setFirstOptionEnabled(boolean enabled) {
        firstOption.setEnabled(enabled);
    }
    
    public void setSecondOptionEnabled(boolean enabled) {
        secondOption.setEnabled(enabled);
    }

    public void setListener(LongPressListener listener) {
        this.listener = listener;
    }

    public void setSelectedItems(ArrayList<String> list) {
        selectedItems.clear();
        selectedItems.addAll(list);
    }

    public interface LongPressListener {
        public void onEditClick();
        public void onSecondOptionClick();
        public void onMoveClick();
    }
}
