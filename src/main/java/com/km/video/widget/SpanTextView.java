/*
 * Lets a TextView's clickable spans take taps without also firing the view's own click listener.
 * SpanMovementMethod finds the span under a down or up touch, selects or clicks it, and sets
 * handledClick when the widget is a SpanTextView. onTouchEvent clears that flag at the start of
 * every touch event, and performClick skips the normal click while it is set.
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

public class SpanTextView extends TextView{
	// 点击落在链接上时置为true，屏蔽普通点击
	public boolean handledClick;

	public SpanTextView(Context context)
	{
		super(context);
	}

	public SpanTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SpanTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		// While the flag is set, the click is reported as handled without running the view's own
		// listeners.
		if(handledClick) return true;
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before the superclass runs, since TextView passes the event on to its movement
		// method, so only a link hit in this same event can set it again.
		handledClick = false;
		return super.onTouchEvent(event);
	}

	public static class SpanMovementMethod extends LinkMovementMethod {
		static SpanMovementMethod instance;

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch point to layout coordinates, e.g. x 50 with 10 px total left
				// padding and scrollX 0 gives 40.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range returns the spans covering the offset; when spans overlap,
				// only the first one returned is used.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}

					if(widget instanceof SpanTextView)
							((SpanTextView) widget).handledClick = true;
					return true;
				}else {
					// Off any link the selection is dropped and LinkMovementMethod still sees the
					// event, but false is returned.
					Selection.removeSelection(buffer);
					super.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// Other actions, such as moves, go to Touch, which handles scrolling.
			return Touch.onTouchEvent(widget, buffer, event);
		}

		/**
		 * Creates one shared instance on the first call and returns the same one afterwards.
		 */
		public static SpanMovementMethod getInstance() {
			if (instance == null)
				instance = new SpanMovementMethod();
			return instance;
		}
	}

}
