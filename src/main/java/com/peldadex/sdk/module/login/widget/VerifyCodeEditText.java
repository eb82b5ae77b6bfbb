/*
 * EditText that reports backspace presses to an OnDelKeyEventListener, including from soft
 * keyboards that delete through deleteSurroundingText instead of sending key events.
 * onCreateInputConnection wraps the framework connection so that both paths end in sendKeyEvent,
 * where a DEL key-down is handed to the listener and consumed.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class VerifyCodeEditText extends EditText {

    private OnDelKeyEventListener delKeyEventListener;


    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new VerifyCodeInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class VerifyCodeInputConnection extends InputConnectionWrapper {

        public VerifyCodeInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);

        }

        /**
         * With a listener set, the DEL key-down never reaches the wrapped connection, so the text
         * is not changed here and the listener decides what to delete. The key-up still passes
         * through. Without a listener, both events go through normally.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyEventListener != null) {
                delKeyEventListener.onDeleteClick();
                return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {

            // A one-character delete before the cursor is turned into a DEL down/up pair. Larger
            // or forward deletes keep their normal behaviour.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }


    /**
     * 监听删除按键
     */
    public interface OnDelKeyEventListener{
        void onDeleteClick();
    }

}
