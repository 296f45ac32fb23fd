/*
 * An EditText that, after every text change, turns emoticon code points in its own text into image
 * spans sized by the emoticonSize attribute. Through EmoticonTextUtils it hands out an encoded
 * copy of the text and a list of the emoticons in it. Key events seen before the input method can
 * be routed to a listener. The input connection is wrapped so that a one-character backspace
 * arrives as DEL key events.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.km.video.R;
import com.km.video.utils.LogUtils;

import java.util.List;

public class EmoticonEditText extends EditText {

    /**
     * Captured from getTextSize at construction; later text size changes do not update it.
     */
    private int textSize;
    private int emoticonSize;

    public EmoticonEditText(Context context) {
        this(context, null);
    }

    public EmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {

        textSize = (int) getTextSize();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Emoticon
        );
        // size_20 is the fallback when the layout does not set emoticonSize.
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.size_20);
        emoticonSize = typedArray.getDimensionPixelSize(
                R.styleable.Emoticon_emoticonSize,
                defaultSize
        );
        typedArray.recycle();

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener this returns false, so the key takes its normal path; a listener that
        // returns true consumes it.
        if (keyImeListener != null)
            return keyImeListener.onKey(keyCode, event);
        else
            return false;
    }

    private KeyImeChangeListener keyImeListener;

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        // Spans are rebuilt over the whole text on every change, so typed or pasted emoticons get
        // images; applySpans removes the old spans first.
        EmoticonSpans.applySpans(getContext(), getText(), emoticonSize, 1, textSize);

        LogUtils.log("xyc", EmoticonTextUtils.encodeEmoticons(getText().toString()));
    }

    public String getFilterText() {
        return EmoticonTextUtils.encodeEmoticons(getText().toString());
    }

    public List<String> getFilterList() {
        return EmoticonTextUtils.getEmoticonNames(getText().toString());
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return new DeleteInterceptConnection(connection, true);
    }

    private class DeleteInterceptConnection extends InputConnectionWrapper {

        DeleteInterceptConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result;
            // Only one character before the cursor with none after becomes DEL down and up, and
            // the result is true only if both sends succeed. Any other delete goes to the wrapped
            // connection unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace pressed simulate key event
                result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }

            return result;
        }
    }

    public interface KeyImeChangeListener {

        boolean onKey(int keyCode, KeyEvent event);
    }
}
