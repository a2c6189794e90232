/*
 * Runs an in-app KeyboardView that replaces the system input method for SafeEditText fields.
 * showCustomKeyboard hides the system keyboard, picks the letter or symbol layout from the field's
 * input class, and shows the view after a short delay. The key listener then routes each key to
 * deletion, shift, layout switching, Enter, hiding or text insertion. Layouts are created on first
 * use and cached, and each time a symbol layout is set, its first ten keys get a new random digit
 * order. For fields with a nonzero type, characters go to SafePay instead of the editable, which
 * only gets the length SafePay returns.
 */
package com.baidu.android.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 安全键盘
 * 
 */
@SuppressLint("NewApi")
public class SafeKeyboard {

    /**
     * Found in the host activity by the constructor; every show, hide and layout change goes
     * through this view.
     */
    private KeyboardView mKeyboardView;

    /**
     * Host that supplies the activity, used for view lookup, resources and focus, and the handler
     * used to delay showing.
     */
    private OnSafeKeyBoardListenter mSafeKeyBoardListenter;

    public interface OnSafeKeyBoardListenter {
        public Activity getUiActivity();

        public Handler getUiHandler();
    }

    private SafeBaseKeyboard mQwertyKeyboard;

    private SafeBaseKeyboard mSymbolsKeyboard;

    private SafeBaseKeyboard mSymbolsShiftedKeyboard;

    /**
     * Layout most recently set on the view; showCustomKeyboard applies the field's IME options to
     * it.
     */
    private SafeBaseKeyboard mCurKeyboard;

    /**
     * Delay in milliseconds between hiding the system keyboard and making this view visible.
     */
    private static final int SHOW_KB_DELAY = 200;

    public SafeKeyboard(OnSafeKeyBoardListenter host, int viewid) {
        mSafeKeyBoardListenter  = host;
        mKeyboardView = (KeyboardView) mSafeKeyBoardListenter.getUiActivity().findViewById(viewid);
        // Key previews are off, so pressed keys show no popup.
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    /**
     * Key codes found here count as separators; onKey sends them straight to sendKey, skipping the
     * uppercase conversion used for other keys.
     */
    private String mSeparators = "~!@#$%^&*()+`-=[]\\{}|;_':\",./<>?";

    /**
     * Backspace character code, passed to SafePay after a deletion in a field with a nonzero type.
     */
    private static final int CHAR_8 = 8;

    /**
     * Reset to false on every show; while it is true, the shift key keeps the letter layout
     * shifted.
     */
    private boolean mCapsLock = false;
    
    /**
     * True selects the unshifted symbol layout and false the shifted one; reset to true on every
     * show.
     */
    private boolean commonSymbol = true;
    
    public boolean isCustomKeyboardVisible() {
        Log.i("key", "isCustomKeyboardVisible="
                + (mKeyboardView.getVisibility() == View.VISIBLE));
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void invalidate() {
        if (mKeyboardView != null) {
            mKeyboardView.invalidateAllKeys();
        }
    }

    public void showCustomKeyboard(SafeEditText editText) {
        LogUtil.logd("key", "showCustomKeyboard1111");

        if (null != editText) {
            InputMethodManager imm = (InputMethodManager) mSafeKeyBoardListenter
                    .getUiActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // With no field, falls back to the text class, which gives the letter layout.
        int inputtype = null != editText ? editText.getInputType()
                : InputType.TYPE_CLASS_TEXT;
        mCapsLock = false;
        commonSymbol = true;
        LogUtil.logd("cf", "inputtype=" + inputtype + "#"
                + (inputtype & 0x0000000f));
        // Masking with 0xF keeps only the input class bits, so variations and flags do not affect
        // the choice. For example, a number password field (0x12) masks to 2, TYPE_CLASS_NUMBER,
        // and gets the symbol layout.
        switch (inputtype & 0x0000000f) {
            case InputType.TYPE_CLASS_TEXT:
                updateQwertyKeyboard();
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                updateSymbolKeyboard();
                break;
            default:
                updateQwertyKeyboard();
        }
        if (null != editText) {
            mCurKeyboard.setImeOptions(mSafeKeyBoardListenter.getUiActivity()
                    .getResources(), editText.getImeOptions());
        }
        // Visibility is changed later on the host's UI handler, so isCustomKeyboardVisible still
        // returns false for SHOW_KB_DELAY milliseconds after this call.
        mSafeKeyBoardListenter.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyboardView.setVisibility(View.VISIBLE);
                mKeyboardView.setEnabled(true);
            }
        }, SHOW_KB_DELAY);
    }
    
    private void updateSymbolKeyboard() {
        if (commonSymbol) {
            if (null == mSymbolsKeyboard) {
                mSymbolsKeyboard = new SafeBaseKeyboard(
                        mSafeKeyBoardListenter.getUiActivity(),
                        Res.xml(mSafeKeyBoardListenter.getUiActivity(),
                                "symbols"));
            }
            mSymbolsKeyboard.setShifted(false);
            mCurKeyboard = mSymbolsKeyboard;
        } else {
            if (null == mSymbolsShiftedKeyboard) {
                mSymbolsShiftedKeyboard = new SafeBaseKeyboard(
                        mSafeKeyBoardListenter.getUiActivity(),
                        Res.xml(mSafeKeyBoardListenter.getUiActivity(),
                                "symbols_shift"));
            }
            mSymbolsShiftedKeyboard.setShifted(true);
            mCurKeyboard = mSymbolsShiftedKeyboard;
        }
        // Only the first KEY_NUM_OF_FIRST_ROW keys are rewritten. Each key's label and first code
        // change together, so the key labelled "7" sends code '7' (55).
        List<Keyboard.Key> key = mCurKeyboard.getKeys();
        int[] nums = getRandomNum();
        for (int i = 0; i < key.size(); i++) {
            if (i < KEY_NUM_OF_FIRST_ROW) {
                key.get(i).label = "" + nums[i];
                key.get(i).codes[0] = nums[i] + '0';
            }
        }
        mKeyboardView.setKeyboard(mCurKeyboard);
        LogUtil.logd("key with=" + mCurKeyboard.getKeys().get(0).width + "#"
                + (mKeyboardView.getMeasuredWidth()));
    }

    /**
     * Builds a random permutation of 0 to 9 by drawing without replacement. At step i, a
     * SecureRandom index below i picks one of the remaining digits, which is stored at nums[i-1]
     * and removed from the list. For example, drawing 3 with ten digits left puts 3 in nums[9] and
     * leaves 0, 1, 2, 4 through 9.
     */
    private int[] getRandomNum() {
        int[] nums = new int[KEY_NUM_OF_FIRST_ROW];
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (int i = 0; i < KEY_NUM_OF_FIRST_ROW; i++) {
            tmp.add(i);
        }

        Random random = new SecureRandom();
        for (int i = KEY_NUM_OF_FIRST_ROW; i > 0; i--) {
            int ran = random.nextInt(i);
            Log.i("key", "ran len=" + tmp.size());
            nums[i - 1] = tmp.get(ran);
            tmp.remove(ran);
        }
        return nums;
    }

    private void updateQwertyKeyboard() {
        if (null == mQwertyKeyboard) {
            mQwertyKeyboard = new SafeBaseKeyboard(
                    mSafeKeyBoardListenter.getUiActivity(), Res.xml(
                            mSafeKeyBoardListenter.getUiActivity(), "qwerty"));
        }
        mCurKeyboard = mQwertyKeyboard;
        // The letter layout starts shifted only when caps lock is on.
        mKeyboardView.setShifted(mCapsLock);
        mKeyboardView.setKeyboard(mCurKeyboard);
        LogUtil.logd("key with=" + mCurKeyboard.getKeys().get(0).width + "#"
                + (mKeyboardView.getMeasuredWidth()));
    }

    /**
     * Number of keys that get random digits; also the length of the permutation made by
     * getRandomNum.
     */
    private static final int KEY_NUM_OF_FIRST_ROW = 10;

    /**
     * Unlike showing, hiding happens at once, and the view is also disabled.
     */
    public void hideCustomKeyboard() {
        Log.i("key", "hideCustomKeyboard");
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Casts the code to a char and checks whether mSeparators contains it.
     */
    public boolean isWordSeparator(int code) {
        return mSeparators.contains(String.valueOf((char) code));
    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        /*****************KEY CODE INFO********************/
        /*** MY_CODE_ENTER OR SURE = 10;                ***/
        /*** MY_CODE_ALPHBET = -1;                      ***/
        /*** MY_CODE_BACK OR DELETE = -5;               ***/
        /*** MY_CODE_SY_TO_QF OR -2                     ***/
        /*************************************************/
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            LogUtil.logd("onKey");

            // Keys apply only to the focused view, and only when its class is exactly
            // SafeEditText; subclasses are ignored too.
            View focusCurrent = mSafeKeyBoardListenter.getUiActivity()
                    .getWindow().getCurrentFocus();
            if (focusCurrent == null
                    || focusCurrent.getClass() != SafeEditText.class)
                return;

            SafeEditText edittext = (SafeEditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            if (isWordSeparator(primaryCode)) {
                sendKey(primaryCode);
            } else if (primaryCode == -5) { // 键盘覆盖按钮（删除）
                if (editable != null && start > 0) {
                    editable.delete(start - 1, start);
                    // 判断删除的字符是否需要传入jni层供加密数据使用
                    if (edittext.getmType() != 0) {
                        SafePay.getInstance().inputKeyboardChar(
                                edittext.getmType(), (char) CHAR_8,
                                edittext.getMaxLen());
                    }
                }
            } else if (primaryCode == -1) {
                handleShift();
            } else if (primaryCode == 10) {
                // Enter is dispatched to the activity as a down and up key pair instead of being
                // inserted as text.
                keyDownUp(KeyEvent.KEYCODE_ENTER); // 回车
            } else if (primaryCode == -3) {
                hideCustomKeyboard();
            } else if (primaryCode == -2) {
                // Code -2 toggles between letters and symbols; switching to symbols always picks
                // the unshifted layout because commonSymbol is set to true first.
                if (null != mKeyboardView) {
                    Keyboard current = mKeyboardView.getKeyboard();
                    if (current == mSymbolsKeyboard
                            || current == mSymbolsShiftedKeyboard) {
                        commonSymbol = true;
                        updateQwertyKeyboard();
                    } else {
                        commonSymbol = true;
                        updateSymbolKeyboard();
                    }
                    // current still holds the layout that was just left, so this clears shift on
                    // the unshifted symbol layout after leaving it.
                    if (current == mSymbolsKeyboard) {
                        current.setShifted(false);
                    }
                }
            } else {
                // Letters are uppercased while the view is shifted; separators took the earlier
                // branch and are never converted.
                int i = mKeyboardView.isShifted() ? Character
                        .toUpperCase(primaryCode) : primaryCode;
                sendKey(i);
            }
        }
    };

    /**
     * 把按键字符写入当前获得焦点的SafeEditText；需加密的输入框将字符交给SafePay处理。
     */
    private void sendKey(int keyCode) {
        LogUtil.logd("sendKey");
        View focusCurrent = mSafeKeyBoardListenter.getUiActivity().getWindow()
                .getCurrentFocus();
        if (focusCurrent != null
                && focusCurrent.getClass() != SafeEditText.class)
            return;

        // Only a SafeEditText gets past the class check above.
        SafeEditText sft = (SafeEditText) focusCurrent;
        Editable editable = sft.getText();
        int start = sft.getSelectionStart();

        // 若输入框需要给JNI字符存入
        if (sft.getmType() != 0) {
            // 判断数据字符是否合规
            if (sft.checkInput(keyCode)) {
                // 传入字符，返回当前输入长度
                int len = SafePay.getInstance().inputKeyboardChar(sft.getmType(),
                        (char) keyCode, sft.getMaxLen());
                // For typed fields, SafePay keeps the characters and the field is only told the
                // length to display; characters that checkInput rejects are dropped.
                sft.setJniText(len);
            }
        } else {
            // Plain fields insert at the selection start, so any selected text stays in place.
            editable.insert(start, Character.toString((char) keyCode));
        }
    }

    private void handleShift() {
        if (mKeyboardView == null) {
            return;
        }

        Keyboard currentKeyboard = mKeyboardView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard) {
            // Alphabet keyboard
            mKeyboardView.setShifted(mCapsLock || !mKeyboardView.isShifted());
        } else if (currentKeyboard == mSymbolsKeyboard) {
            // On symbols, shift swaps between the two symbol layouts, and each swap randomizes the
            // digit row again.
            commonSymbol = false;
            updateSymbolKeyboard();
            
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            commonSymbol = true;
            updateSymbolKeyboard();
        }
    }

    /**
     * Sends the key as a down event then an up event through the host activity; any exception
     * thrown while dispatching is ignored.
     */
    private void keyDownUp(int keyEventCode) {
        try {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                    keyEventCode);
            mSafeKeyBoardListenter.getUiActivity().dispatchKeyEvent(keyEventDown);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyEventCode);
            mSafeKeyBoardListenter.getUiActivity().dispatchKeyEvent(keyEventUp);
        } catch (Exception e) {
        }
    }
}
