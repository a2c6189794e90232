/*
 * Builds the view tree for a confirm dialog with a message and side-by-side cancel and confirm
 * buttons. A full-size FrameLayout holds a white 280dp vertical LinearLayout. That layout contains
 * a wrapped TitleBar, the message text, a 1dp divider and a horizontal row for the two buttons.
 * Unlike the single-button dialog, the width does not depend on orientation. The message text and
 * button actions are set by callers, who find the views through the "dlg_tv", "dlg_cancel" and
 * "dlg_sure" ids resolved by ResourceLoader.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.drawable.ButtonBackground;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;

/**
 * Builds a dialog view with a message and cancel / confirm buttons.
 */
public class TwoButtonDialog {


    public static View getView(Activity context) {
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams fLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(fLayoutParams);

        LinearLayout rootLy = new LinearLayout(context);
        frameLayout.addView(rootLy);
        // Width and minimum width are both 280dp, so the box's width does not follow the length of
        // the message.
        int width = DisplayUtil2.dip2px(280, context);
        int widthMin = DisplayUtil2.dip2px(280, context);
        FrameLayout.LayoutParams rootlp;
        rootlp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLy.setLayoutParams(rootlp);
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setBackgroundColor(0xffffffff);
        rootLy.setMinimumWidth(widthMin);
        // 加入titlebar
        FrameLayout titlebarLy = new FrameLayout(context);
        titlebarLy.setId(ResourceLoader.getInstance(context).getId("titlebar"));
        LinearLayout.LayoutParams titlebarlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlebarLy.setLayoutParams(titlebarlp);
        titlebarLy.addView(TitleBar.getView(context));
        rootLy.addView(titlebarLy);
        // 加入dlg_tv
        TextView dlgTv = new TextView(context);
        dlgTv.setId(ResourceLoader.getInstance(context).getId("dlg_tv"));
        // The message gets a fixed 280dp width instead of MATCH_PARENT. With 40dp side padding,
        // that leaves 280 - 2*40 = 200dp for each line of text. Top padding is 10dp (the value
        // named as a margin) and bottom padding is 20dp. There are no margins, so the divider
        // follows the bottom padding directly.
        LinearLayout.LayoutParams dlgtvlp = new LinearLayout.LayoutParams(widthMin,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dlgTv.setLayoutParams(dlgtvlp);
        int dlgTvLeftRightMargin = DisplayUtil2.dip2px(10, context);
        int dlgTvLeftRightPadding = DisplayUtil2.dip2px(40, context);
        int dlgTvTopBottomMargin = DisplayUtil2.dip2px(15, context);
        int dlgTvTopBottomMarginBottom = DisplayUtil2.dip2px(20, context);
        dlgTv.setPadding(dlgTvLeftRightPadding, dlgTvLeftRightMargin, dlgTvLeftRightPadding,
                dlgTvTopBottomMarginBottom);
        dlgTv.setTextColor(Color.parseColor("#333333"));
        dlgTv.setTextSize(16);
        rootLy.addView(dlgTv);
        // 加入lineView
        View lineView = new View(context);
        int lineHeight = DisplayUtil2.dip2px(1, context) ;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        rootLy.addView(lineView);

        // 底部按钮布局
        LinearLayout bottomLy = new LinearLayout(context);
        // The row is full width and wraps its height around the 50dp buttons.
        LinearLayout.LayoutParams bottomlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLy.setLayoutParams(bottomlp);
        bottomLy.setOrientation(LinearLayout.HORIZONTAL);
        rootLy.addView(bottomLy);

        // Both buttons use this one height, so the row stays level at 50dp.
        int dlgCancelBtnHeight = DisplayUtil2.dip2px(50, context);
        // 加入dlg_cancel_tv
        Button cancelBtn = new Button(context);
        cancelBtn.setId(ResourceLoader.getInstance(context).getId("dlg_cancel"));
        // Zero width with weight 1 on both buttons makes the row split its 280dp equally, 140dp
        // each. Cancel is added first, so it sits on the left.
        LinearLayout.LayoutParams dlgCancelBtnlp = new LinearLayout.LayoutParams(
                0, dlgCancelBtnHeight);
        dlgCancelBtnlp.weight = 1;
        cancelBtn.setLayoutParams(dlgCancelBtnlp);
        cancelBtn.setText(ResourceLoader.getInstance(context).getString("pay_btn_cancel"));
        cancelBtn.setBackgroundDrawable(ButtonBackground.getBackground(context));
        cancelBtn.setTextColor(Color.parseColor("#515151"));
        cancelBtn.setTextSize(16);
        bottomLy.addView(cancelBtn);

        // 加入dlg_sure_tv
        Button dlgSureBtn = new Button(context);
        dlgSureBtn.setId(ResourceLoader.getInstance(context).getId("dlg_sure"));
        LinearLayout.LayoutParams dlgSureBtnlp = new LinearLayout.LayoutParams(
                0, dlgCancelBtnHeight);
        dlgSureBtnlp.weight = 1;
        int pad = DisplayUtil2.dip2px(5, context);
        dlgSureBtn.setLayoutParams(dlgSureBtnlp);
        dlgSureBtn.setText(ResourceLoader.getInstance(context).getString("pay_btn_sure"));
        dlgSureBtn.setBackgroundDrawable(ButtonBackground.getBackground(context));
        dlgSureBtn.setTextColor(Color.parseColor("#515151"));
        int dlgSureBtnPadding = DisplayUtil2.dip2px(7, context);
        dlgSureBtn.setTextSize(16);
        bottomLy.addView(dlgSureBtn);
        return frameLayout;
    }


}
