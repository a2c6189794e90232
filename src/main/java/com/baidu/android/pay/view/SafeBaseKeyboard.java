package com.baidu.android.pay.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.baidu.android.pay.res.Res;

/**
 * A page of SafeKeyboard, read from a keyboard XML. Its Enter key (code 10) is labelled after the
 * action of the field being typed into.
 */
public class SafeBaseKeyboard extends Keyboard {

    private static final int CODE_ENTER = 10;

    private Context mContext;
    private Key mEnterKey;

    public SafeBaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        mContext = context;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = super.createKeyFromXml(res, parent, x, y, parser);
        if (key.codes.length > 0 && key.codes[0] == CODE_ENTER) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * "Next" for a field whose action moves on to the next field, "confirm" for any other.
     */
    public void setImeOptions(Resources res, int imeOptions) {
        if (mEnterKey == null) {
            return;
        }
        String name = (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT
                ? "ebpay_pay_next" : "ebpay_confirm";
        mEnterKey.icon = null;
        mEnterKey.label = res.getText(Res.string(mContext, name));
    }
}
