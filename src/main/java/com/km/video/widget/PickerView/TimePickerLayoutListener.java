package com.km.video.widget.PickerView;

import android.view.View;

/**
 * 自定义时间选择器头部布局，v 为 setLayoutRes 传入布局填充后的 View
 */
public interface TimePickerLayoutListener {
    void customLayout(View v);
}
