package com.baidu.android.pay.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.android.pay.SafePay;

/**
 * Input field typed through SafeKeyboard. Once a keyboard is set, focus or a tap opens it instead
 * of the system input method. A field with a type (setmType) never holds its text: SafeKeyboard
 * hands each character to SafePay, and the field only shows one mask character per character kept
 * there.
 */
public class SafeEditText extends EditText {

    private static final char MASK = '*';
    private static final char BACKSPACE = 8;

    private SafeKeyboard mKeyboard;
    private int mType;
    private int mMaxLen;

    public SafeEditText(Context context) {
        super(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboard(SafeKeyboard keyboard) {
        mKeyboard = keyboard;
    }

    /**
     * @param type the SafePay field type (1 pay password, 2 CVV2); 0 keeps the text in the field
     * @param maxLen how many characters the field takes
     */
    public void setmType(int type, int maxLen) {
        mType = type;
        mMaxLen = maxLen;
    }

    public int getmType() {
        return mType;
    }

    public int getMaxLen() {
        return mMaxLen;
    }

    /**
     * Whether the key may be typed: a printable character while the field is not full.
     */
    public boolean checkInput(int keyCode) {
        return keyCode > ' ' && keyCode < 127 && length() < mMaxLen;
    }

    /**
     * Shows len mask characters, the length SafePay holds for this field.
     */
    public void setJniText(int len) {
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < len; i++) {
            mask.append(MASK);
        }
        setText(mask);
        Selection.setSelection(getText(), len);
    }

    /**
     * Empties the field, and the characters SafePay holds for its type.
     */
    public void clear() {
        if (mType != 0) {
            for (int i = mMaxLen; i > 0; i--) {
                SafePay.getInstance().inputKeyboardChar(mType, BACKSPACE, mMaxLen);
            }
        }
        setText("");
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mKeyboard != null) {
            if (focused) {
                // An empty field starts afresh: a field of the same type on another screen may have
                // left characters in SafePay.
                if (length() == 0) {
                    clear();
                }
                mKeyboard.showCustomKeyboard(this);
            } else {
                mKeyboard.hideCustomKeyboard();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (mKeyboard != null && event.getAction() == MotionEvent.ACTION_UP) {
            mKeyboard.showCustomKeyboard(this);
        }
        return handled;
    }
}
