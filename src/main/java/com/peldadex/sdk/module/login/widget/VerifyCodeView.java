/*
 * Six-cell verification-code input built on a single VerifyCodeEditText. Each typed or pasted text
 * is moved into stringBuffer, the edit text is cleared again, and the buffer is redrawn one
 * character per TextView cell, with the next empty cell highlighted. The delete callback removes
 * the last buffered character and moves the highlight back. stringBuffer, inputContent and
 * mFocusIndex are shared by the watcher, delete and focus handlers, and InputCompleteListener is
 * told when the buffer fills and after each deletion.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

/**
 * 6位验证码输入框
 *
 */
public class VerifyCodeView extends FrameLayout {

    private static final String TV_RES_ID = "mp_verifycode_iv";
    private TextView[] mTextViews;
    private VerifyCodeEditText editText;
    private int editNorBackId;
    private int editSelBackId;
    /**
     * Characters entered so far, 0 to CODE_SIZE long; cells and inputContent are always rebuilt
     * from it.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private InputCompleteListener inputCompleteListener;
    /**
     * Stays null until the first input, deletion or clearEditText, so getEditContent can return
     * null.
     */
    private String inputContent;
    private int CODE_SIZE = 6;
    /**
     * Index of the cell most recently highlighted as next, read by the focus listener to pick
     * which cell to restyle.
     */
    private int mFocusIndex;

    /**
     * Field initializers run before the constructor body, so this watcher and the other listeners
     * already exist when initViews registers them.
     */
    private TextWatcher text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // textChanged clears the edit text, which calls this watcher again with empty text;
            // textChanged skips empty text, so that call does nothing.
            textChanged(s);

        }
    };
    private View.OnKeyListener onkey_listener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.e("textChanged","onKey:"+keyCode);
            // Acting only on ACTION_DOWN keeps one DEL press from deleting twice through its
            // ACTION_UP event; other keys return false and pass through.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (onKeyDelete()) {
                }
                return true;
            }
            return false;
        }
    };

    private VerifyCodeEditText.OnDelKeyEventListener del_listener = new VerifyCodeEditText.OnDelKeyEventListener() {
        @Override
        public void onDeleteClick() {
            onKeyDelete();
        }
    };

    private OnFocusChangeListener focuschange_listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            
            Log.e("textChanged","onFocusChange:"+hasFocus);
            if (hasFocus) {
                // Highlights the current cell only while an empty cell remains; with all six
                // filled, no cell is highlighted on focus.
                if (mFocusIndex <= CODE_SIZE - 1 && stringBuffer.length()<CODE_SIZE) {
                    mTextViews[mFocusIndex].setBackgroundResource(editSelBackId);
                }
            } else {
                mTextViews[mFocusIndex].setBackgroundResource(editNorBackId);
            }
        }
    };


    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VerifyCodeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated layout directly under this FrameLayout.
        View view = inflater.inflate(ResouceUtils.getLayoutId(getContext(),"mp_layout_verify_code"), this);
        mTextViews = new TextView[CODE_SIZE];
        editText = (VerifyCodeEditText) view.findViewById(R.id.mp_verifycode_edit);
        for (int i = 0; i < CODE_SIZE; i++) {
            // Cells are looked up by resource name with the index appended, mp_verifycode_iv0 to
            // mp_verifycode_iv5.
            mTextViews[i] = (TextView) view.findViewById(ResouceUtils.getViewId(getContext(),TV_RES_ID + i));
        }
        editText.addTextChangedListener(text_watcher);
        editText.setOnFocusChangeListener(focuschange_listener);
        editText.setDelKeyEventListener(del_listener);
        editNorBackId = ResouceUtils.getDrawable(getContext(), "mp_shape_btn_arc_black4");
        editSelBackId = ResouceUtils.getDrawable(getContext(), "mp_shape_btn_arc_blue4");

    }

    /**
     * Example: buffer "1234" becomes "123", cell 3 is emptied and highlighted, mFocusIndex becomes
     * 3, and cell 4 goes back to normal. From six characters, cell 5 is highlighted and the 5 < 5
     * test skips the cell after it. Returns false in every case.
     */
    private boolean onKeyDelete() {
        
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            inputContent = stringBuffer.toString();
            mTextViews[stringBuffer.length()].setText("");
            mTextViews[stringBuffer.length()].setBackgroundResource(editSelBackId);
            mFocusIndex = stringBuffer.length();
            if(stringBuffer.length()>=0 && stringBuffer.length()<(CODE_SIZE - 1)){
                mTextViews[stringBuffer.length() +1].setBackgroundResource(editNorBackId);
            }
            if (inputCompleteListener!=null){
                inputCompleteListener.deleteContent(true);
            }

        }
        return false;
    }

    private void textChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString())) {
            
            // A full buffer takes no more input; the new text is only cleared.
            if (stringBuffer.length() > CODE_SIZE - 1) {
                editText.setText("");
            } else {
                // Takes only as many characters as there are free cells: with "1234" buffered,
                // pasting "789" appends min(3, 2) = 2 characters, giving "123478".
                stringBuffer.append(s, 0, Math.min(s.length(), CODE_SIZE - stringBuffer.length()));
                editText.setText("");
                // 更新输入框中的内容信息
                inputContent = stringBuffer.toString();
                // The listener runs before the cells are redrawn, and it can read the full code
                // through getEditContent.
                if (stringBuffer.length() == CODE_SIZE && inputCompleteListener != null) {
                    inputCompleteListener.inputComplete();
                }
                // Each pass sets cell i to normal and highlights cell i+1, so only the cell after
                // the last character stays highlighted. Example: length 3 leaves cell 3
                // highlighted and mFocusIndex at 3; at length 6 no cell is highlighted and
                // mFocusIndex stays 5.
                for (int i = 0; i < stringBuffer.length(); i++) {
                    mTextViews[i].setText(String.valueOf(inputContent.charAt(i)));
                    mTextViews[i].setBackgroundResource(editNorBackId);
                    Log.e("textChanged", "stringBuffer is " + stringBuffer + "  index:" + i);
                    if (i + 1 < CODE_SIZE) {
                        mTextViews[i + 1].setBackgroundResource(editSelBackId);
                        mFocusIndex = i + 1;
                    }
                }
            }
        }

    }

    /**
     * Resets the buffer and every cell to the normal background without calling the listener.
     */
    public void clearEditText() {
        stringBuffer.delete(0, stringBuffer.length());
        inputContent = stringBuffer.toString();
        mFocusIndex = 0;
        for (int i = 0; i < mTextViews.length; i++) {
            mTextViews[i].setText("");
            mTextViews[i].setBackgroundResource(editNorBackId);
        }

    }

    public String getEditContent() {
        return inputContent;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * inputComplete fires when the buffer reaches CODE_SIZE; deleteContent(true) fires after each
     * removed character.
     */
    public interface InputCompleteListener {

        void inputComplete();

        void deleteContent(boolean isDelete);
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

}
