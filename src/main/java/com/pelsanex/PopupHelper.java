/*
 * Keeps one shared popup window behind a lazily created singleton and closes it on demand.
 * dismissPopup first cancels any queued dismissTask, then dismisses and clears popupWindow,
 * swallowing any error so the field is cleared even when dismissal throws. dismissTask just calls
 * dismissPopup, and cancelDismiss only removes it from the handler queue.
 */
package com.pelsanex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.bean.PageBean;

public class PopupHelper {
    private static PopupHelper instance = null;
    /**
     * The no-argument Handler binds to the looper of the thread that first builds the singleton
     * and handles no messages, so it serves only as the queue for dismissTask.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public PopupWindow popupWindow = null;

    public static PopupHelper getInstance() {
        if (instance == null)
            instance = new PopupHelper();
        return instance;
    }

    public PageBean createViewBean(View view, String title) {
        PageBean viewBean = new PageBean();
        viewBean.view = view;
        viewBean.title = title;

        return viewBean;
    }

    public void dismissPopup() {
        handler.removeCallbacks(dismissTask);
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Throwable t) {
                // expect
            }
            popupWindow = null;
        }
    }

    public void reset() {
    }

    Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            dismissPopup();
        }
    };

    public void cancelDismiss() {
        handler.removeCallbacks(dismissTask);
    }

}
