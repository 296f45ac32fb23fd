/*
 * Lets a tap on a clickable span in a text view run the span without also triggering the view's
 * own click. LinkTouchMethod, used as the view's movement method, finds the span under a touch and
 * marks the view as consumed, and LinkTextView clears that mark on each event and checks it in
 * performClick.
 */
package com.km.video.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {
    /**
     * Written by LinkTouchMethod on a span hit and reset by onTouchEvent, so it reflects only the
     * latest touch event.
     */
    public boolean consumed;

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        // A set flag returns true at once, so the view's click listener is skipped for a tap that
        // landed on a link.
        if (consumed)
            return true;
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before super runs, because super passes the event to the movement method, which
        // sets it again if a span is hit.
        consumed = false;
        return super.onTouchEvent(event);
    }

    public static class LinkTouchMethod extends LinkMovementMethod {
        static LinkTouchMethod instance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            boolean result = false;

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll; x 100 with total left padding 20 and scrollX 30 gives layout x 110.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query returns the spans touching that offset; when several overlap,
                // only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // Down only highlights the span's range; the span's click runs on up.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof LinkTextView) {
                        ((LinkTextView) widget).consumed = true;
                    }
                    result = true;
                } else {
                    // Outside any span the selection is cleared, the parent method handles the
                    // event, and false lets the view treat the touch normally.
                    Selection.removeSelection(buffer);
                    super.onTouchEvent(widget, buffer, event);
                    result = false;
                }
                return result;
            } else {
                // Moves, cancels and other actions go to Touch, which scrolls the text.
                return Touch.onTouchEvent(widget, buffer, event);
            }
        }

        public static LinkTouchMethod getInstance() {
            if (instance == null) {
                instance = new LinkTouchMethod();
            }
            return instance;
        }
    }
}
