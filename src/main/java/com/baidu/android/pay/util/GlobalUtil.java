package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Dialog and keyboard helpers that are safe to call while an activity is going away.
 */
public final class GlobalUtil {

    private GlobalUtil() {
    }

    /**
     * Shows the managed dialog id, unless the activity is finishing.
     */
    public static void safeShowDialog(Activity activity, int id) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.showDialog(id);
        } catch (Exception e) {
            LogUtil.e("PaySdk", "safeShowDialog " + id, e);
        }
    }

    /**
     * Dismisses the managed dialog id; a dialog that was never shown is no error.
     */
    public static void safeDismissDialog(Activity activity, int id) {
        if (activity == null) {
            return;
        }
        try {
            activity.dismissDialog(id);
        } catch (Exception e) {
            // IllegalArgumentException: the dialog was never shown.
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
