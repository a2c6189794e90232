/*
 * Wraps a non-cancelable YDialog whose content comes from into_app_dialog_ui.getView. It exposes
 * the account list, add-account row and buttons as public fields for the caller to wire up. The
 * constructor builds the view, finds each child by the ID constants that getView assigns, then
 * fills the notice and greeting through showInfo, which can be called again to refresh them.
 */
package com.pelsanex.openid;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.YDialog;

public class IntoAppDialog {

    private ImageView noticeImage;
    private TextView noticeText;
    public  ListView accountListView;
    public LinearLayout addRoleBtn;
    public Button chageButn;
    public Button intoBtn;
    private AlwaysMarqueeTextView nameText;

    public String accountUid = "";

    private YDialog dialog;
    private Activity activity;
    private IAccountCallback mIAccountCallback;

    private int noticeImageId = into_app_dialog_ui.ID_NOTICE_IMAGE;
    private int modifyButtonId = into_app_dialog_ui.ID_MODIFY_BTN;

    public IntoAppDialog(Activity act, String affiche, String name, IAccountCallback callback) {
        this.activity = act;
        dialog = new YDialog(act);
        mIAccountCallback = callback;
        // The content view must be set before the findViewById calls below, which return null for
        // IDs not in the built tree.
        dialog.setContentView(into_app_dialog_ui.getView(act));
        dialog.setCancelable(false);
        noticeText = (TextView) dialog.findViewById(into_app_dialog_ui.ID_NOTICE_TEXT);
        noticeImage = (ImageView) dialog.findViewById(noticeImageId);
        nameText = (AlwaysMarqueeTextView) dialog.findViewById(into_app_dialog_ui.ID_NAME_TEXT);
        accountListView = (ListView) dialog.findViewById(into_app_dialog_ui.ID_LISTVIW);
        addRoleBtn = (LinearLayout) dialog.findViewById(into_app_dialog_ui.ID_INTO_APP_BTN);
        chageButn = (Button) dialog.findViewById(into_app_dialog_ui.ID_CHANGE_BTN);
        intoBtn = (Button) dialog.findViewById(into_app_dialog_ui.ID_INTO_BTN);

        showInfo(affiche, name);
    }

    public void dialogShow() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Any Throwable from dismiss is swallowed, so a failed dismissal is silent.
     */
    public void dialogDissmiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * An empty or null notice shows only the heading in gray with the pay_tips_no image; otherwise
     * the text follows the heading in brown with pay_tips. An empty name gives a plain greeting
     * instead of the highlighted one.
     */
    public void showInfo(String affiche, String name) {
        if (!TextUtils.isEmpty(affiche)) {
            noticeText.setText("最新公告：\n" + affiche);
            noticeText.setTextColor(Color.parseColor("#824d1a"));
            noticeImage.setBackgroundDrawable(ResourceLoader.getInstance(activity).getDrawable("pay_tips"));
        } else {
            noticeText.setText("最新公告：");
            noticeText.setTextColor(Color.GRAY);
            noticeImage.setBackgroundDrawable(ResourceLoader.getInstance(activity).getDrawable("pay_tips_no"));
        }

        if (!TextUtils.isEmpty(name)) {
            // The name is placed inside the HTML markup as is, so any tags it contains are
            // interpreted by Html.fromHtml.
            nameText.setText(Html.fromHtml("您好，<font color=\"#ff9933\">" + name + "</font>欢迎回来！"));
        } else {
            nameText.setText("您好");
        }
    }
}
