/*
 * Builds the view tree for a tip dialog and returns one white, 300dp-wide vertical LinearLayout
 * with no outer frame. It stacks a title bar, a message, a check box labelled from the
 * "pay_no_tip" string, a divider and a full-width confirm button. The title bar, divider and
 * button styling match the other dialogs in this package. The orange message is left empty and is
 * filled through its "tv_msg" id. Check box state and button clicks are not handled here; callers
 * reach them through the "rb_tip" and "btn_sure" ids that ResourceLoader resolves by name.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.drawable.ButtonBackground;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;

/**
 * Builds a tip dialog view with a message, a check box and a confirm button.
 */
public class TipCheckDialog {

    /**
     * The root's own params are 300dp wide by content height, so its height is the sum of the
     * children and their margins.
     */
    public static View getView(Activity context) {
        LinearLayout linearLayout = new LinearLayout(context);
        int width = DisplayUtil2.dip2px(300, context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xffffffff);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);

        FrameLayout titlebarLy = new FrameLayout(context);
        titlebarLy.setId(ResourceLoader.getInstance(context).getId("titlebar"));
        LinearLayout.LayoutParams titlebarlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlebarLy.setLayoutParams(titlebarlp);
        titlebarLy.addView(TitleBar.getView(context));
        linearLayout.addView(titlebarLy);

        TextView textView = new TextView(context);
        textView.setId(ResourceLoader.getInstance(context).getId("tv_msg"));
        textView.setTextColor(Color.parseColor("#ff7800"));
        textView.setTextSize(16);
        // 需要设置 layoutParams
        int margin = DisplayUtil2.dip2px(20, context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(margin, margin, margin, 0);
        // Passing params to addView replaces any params already on the child. The message is
        // WRAP_CONTENT wide, so long text wraps within 300 - 2*20 = 260dp.
        linearLayout.addView(textView, params1);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(ResourceLoader.getInstance(context).getId("rb_tip"));
        checkBox.setTextColor(Color.parseColor("#000000"));
        checkBox.setTextSize(16);
        checkBox.setText(ResourceLoader.getInstance(context).getString("pay_no_tip"));

        int offset = DisplayUtil2.dip2px(10, context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(margin, offset, margin, 0);
        linearLayout.addView(checkBox, params2);

        // 加入lineView
        View lineView = new View(context);
        int lineHeight = DisplayUtil2.dip2px(1, context) ;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        int dlgTvTopBottomMargin = DisplayUtil2.dip2px(15, context);
        lineLp.topMargin = dlgTvTopBottomMargin;
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        linearLayout.addView(lineView);

        Button button = new Button(context);
        button.setId(ResourceLoader.getInstance(context).getId("btn_sure"));
        button.setBackgroundDrawable(ButtonBackground.getBackground(context));
        button.setTextColor(Color.parseColor("#515151"));
        button.setTextSize(16);
        button.setText(ResourceLoader.getInstance(context).getString("pay_btn_sure"));
        int dlgSureBtnPadding = DisplayUtil2.dip2px(7, context);
        int dlgSureBtnWidth = DisplayUtil2.dip2px(150, context);
        int dlgSureBtnHeight = DisplayUtil2.dip2px(50, context);

        // setGravity centres the label inside the button, which spans the full 300dp width and is
        // 50dp tall through params3.
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dlgSureBtnHeight);
        linearLayout.addView(button, params3);
        return linearLayout;
    }
}
