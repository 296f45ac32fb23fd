/*
 * A bottom dialog of six NumberPicker wheels (year, month, day, hour, minute, second), configured
 * through Builder. The constructor can inflate a header layout for the caller. It then creates the
 * wheels, showing those allowed by the type mask, and seeds them from the start date. updateRanges
 * narrows the month and day wheels, and it runs again on every wheel change. submit turns the
 * wheel values into a Date for the listener without dismissing; build fills a missing range with
 * 1900–2100.
 */
package com.km.video.widget.PickerView;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的时间选择器：年/月/日/时/分/秒 滚轮，按 setType 决定显示哪几列，
 * 可选值限制在 setRangeDate 的范围内。
 */
public class TimePickerView {

    /**
     * The dialog is created in the constructor; show and dismiss just pass through to it.
     */
    private Dialog dialog;
    private View contentView;
    private OnTimeSelectListener listener;
    /**
     * Neither bound is null, because build fills any missing one before the constructor runs.
     */
    private Calendar startDate;
    private Calendar endDate;
    // 年 月 日 时 分 秒
    private NumberPicker[] wheels = new NumberPicker[6];

    /**
     * The constructor is private, so instances come only from Builder.build.
     */
    private TimePickerView(Builder builder) {
        this.listener = builder.listener;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        Context context = builder.context;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        // A layoutRes of 0 means there is no header. Otherwise the inflated header is placed above
        // the wheels and handed to the layout listener.
        if (builder.layoutRes != 0) {
            View header = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(header);
            if (builder.layoutListener != null) {
                builder.layoutListener.customLayout(header);
            }
        }

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            // Blocking descendants keeps the picker's inner text field from taking focus or
            // keyboard input.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker.setTextColor needs API level 29, so older devices keep the default
            // colour.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(builder.textColorCenter);
            }
            // Any wheel change recomputes the month and day ranges, even though only the year and
            // month affect them.
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    updateRanges();
                }
            });
            // A null type shows every wheel, and indices past the array's end are hidden. Example:
            // {true, true, true} shows only year, month and day; hidden wheels still keep values
            // that submit reads.
            boolean shown = builder.type == null || (i < builder.type.length && builder.type[i]);
            picker.setVisibility(shown ? View.VISIBLE : View.GONE);
            wheels[i] = picker;
            wheelRow.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheelRow);
        contentView = root;

        // Without a date set on the Builder, the wheels start at the current time.
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        wheels[0].setMinValue(startDate.get(Calendar.YEAR));
        wheels[0].setMaxValue(endDate.get(Calendar.YEAR));
        wheels[0].setValue(date.get(Calendar.YEAR));
        // Calendar months are 0-based, so 1 is added for the 1–12 wheel.
        setWheel(1, 1, 12, date.get(Calendar.MONTH) + 1);
        setWheel(2, 1, 31, date.get(Calendar.DAY_OF_MONTH));
        setWheel(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        setWheel(4, 0, 59, date.get(Calendar.MINUTE));
        setWheel(5, 0, 59, date.get(Calendar.SECOND));
        // The day wheel starts at 1–31 and is narrowed here to the real month length and the range
        // ends.
        updateRanges();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * The minimum is set before the maximum, then the value is clamped. Example: a day of 31 with
     * a new maximum of 30 becomes 30.
     */
    private void setWheel(int index, int min, int max, int value) {
        NumberPicker picker = wheels[index];
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    // 月、日的可选范围随年、月以及起止日期变化
    private void updateRanges() {
        int year = wheels[0].getValue();
        int minMonth = year == startDate.get(Calendar.YEAR) ? startDate.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
        setWheel(1, minMonth, maxMonth, wheels[1].getValue());
        int month = wheels[1].getValue();

        // The calendar is cleared so the month length depends only on the year and month; February
        // of a leap year gives 29.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int minDay = 1;
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1) {
            minDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1) {
            maxDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
        setWheel(2, minDay, maxDay, wheels[2].getValue());
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 读取滚轮当前值并回调 onTimeSelect
     */
    public void submit() {
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                    wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
            // The listener also gets the root content view, the one holding the optional header.
            listener.onTimeSelect(c.getTime(), contentView);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private Context context;
        private OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private TimePickerLayoutListener layoutListener;
        private boolean[] type;
        /**
         * By default a tap outside the dialog closes it.
         */
        private boolean outSideCancelable = true;
        private float lineSpacing = 1.6f;
        private int textColorCenter = 0xff2a2a2a;
        private int textColorOut = 0xffa8a8a8;
        private int dividerColor = 0xffd5d5d5;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            this.textColorOut = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * Either bound may be left null; build then supplies the matching default.
         */
        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * The listener receives the inflated header once, while the picker is being constructed.
         */
        public Builder setLayoutRes(int layoutRes, TimePickerLayoutListener listener) {
            this.layoutRes = layoutRes;
            this.layoutListener = listener;
            return this;
        }

        /**
         * Index order is year, month, day, hour, minute, second.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /**
         * Missing bounds default to the first day of 1900 and the last day of 2100; a missing
         * start value is handled later, in the constructor.
         */
        public TimePickerView build() {
            if (startDate == null) {
                startDate = Calendar.getInstance();
                startDate.set(1900, 0, 1);
            }
            if (endDate == null) {
                endDate = Calendar.getInstance();
                endDate.set(2100, 11, 31);
            }
            return new TimePickerView(this);
        }
    }
}
