package com.baidu.android.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field that shows the number in groups of four, "6222 0200 1234 5678". The spaces
 * are part of the text, so readers remove them; the cursor stays behind the same digit.
 */
public class DivisionEditText extends EditText {

    private static final int GROUP = 4;

    public DivisionEditText(Context context) {
        super(context);
        init();
    }

    public DivisionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            private boolean mFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) {
                    return;
                }
                String text = s.toString();
                // Digits before the cursor, so the cursor can be put back behind the same one.
                int cursor = Selection.getSelectionEnd(s);
                int before = cursor < 0 ? text.length() : cursor;
                int digitsBefore = text.substring(0, before).replace(" ", "").length();

                String digits = text.replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % GROUP == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                if (grouped.toString().equals(text)) {
                    return;
                }
                mFormatting = true;
                s.replace(0, s.length(), grouped);
                mFormatting = false;
                int position = digitsBefore + (digitsBefore > 0 ? (digitsBefore - 1) / GROUP : 0);
                Selection.setSelection(s, Math.min(position, s.length()));
            }
        });
    }
}
