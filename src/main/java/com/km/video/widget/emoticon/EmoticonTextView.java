/*
 * A TextView that runs every non-empty text through EmoticonSpans before showing it, so emoticon
 * code points display as images of emoticonSize. It also reports line counts and line end offsets
 * from its layout. Its nested movement method fires ClickableSpans on touch and sets the view's
 * spanClicked flag when one is hit.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.km.video.R;

public class EmoticonTextView extends TextView {

    private int textSize;
    private int emoticonSize;
    /**
     * Set to true by EmoticonMovementMethod when a touch lands on a ClickableSpan; nothing here
     * clears it.
     */
    public boolean spanClicked;

    public EmoticonTextView(Context context) {
        this(context, null);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        textSize = (int) getTextSize();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Emoticon
        );
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.size_25);
        emoticonSize = typedArray.getDimensionPixelSize(
                R.styleable.Emoticon_emoticonSize,
                defaultSize
        );
        typedArray.recycle();

        // 重新设值
        setText(getText());

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            // Spans go on a SpannableStringBuilder copy, so the caller's CharSequence is left as
            // it was. Null or empty text is passed through unchanged.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            EmoticonSpans.applySpans(getContext(), ssb, emoticonSize, 1, textSize);
            text = ssb;
        }

        super.setText(text, type);
    }

    public void setEmoticonSize(int size) {
        emoticonSize = size;
    }

    public int getLineEndOffset(int line) {
        // Returns 0 for a line at or past the line count, including before any layout exists.
        return line >= getLineNum() ? 0 : getLayout().getLineEnd(line);
    }

    public int getLineNum() {
        Layout layout = getLayout();
        // Stays 0 until the view has a layout.
        return layout == null ? 0 : layout.getLineCount();
    }

    public static class EmoticonMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                // Turns the touch point into a text offset: subtract padding, add scroll, then
                // find the line and the character offset on it.
                int x = (int)event.getX();
                int y = (int)event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                // DOWN selects the span's text and UP runs its click. Both return true, so the
                // view keeps the gesture.
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof EmoticonTextView) {
                        ((EmoticonTextView) widget).spanClicked = true;
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                    super.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Moves and other actions go to Touch, which handles scrolling.
            return Touch.onTouchEvent(widget, buffer, event);
        }

        /**
         * One shared instance, created on first use.
         */
        public static EmoticonMovementMethod getInstance() {
            if (instance == null)
                instance = new EmoticonMovementMethod();

            return instance;
        }

        static EmoticonMovementMethod instance;
    }

}
