/*
 * Builds, entirely in code, the view tree for a message dialog with one confirm button and returns
 * it for a caller to show. A full-size FrameLayout holds a white vertical LinearLayout whose
 * children stack top to bottom: a wrapped TitleBar, the message text, a 1dp divider and the
 * confirm button. Views that callers need are given ids looked up by name through ResourceLoader
 * ("titlebar", "dlg_tv", "dlg_sure"). The message text and any button listener are set through
 * those ids, not here. Only the box width reads the shared Constants2.isLandscape flag, and it is
 * read once per call.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.drawable.ButtonBackground;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;

/**
 * Builds a dialog view with a message and a single confirm button.
 */
public class SingleButtonDialog {

    /**
     * Each call creates a new, unattached tree. The returned view is the outer FrameLayout, not
     * the white box, so callers find children by id rather than by position.
     */
    public static View getView(Activity context) {
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams fLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(fLayoutParams);

        // The box's FrameLayout params set no gravity, so it sits at the frame's top-left corner.
        LinearLayout rootLy = new LinearLayout(context);
        frameLayout.addView(rootLy);
        int width = DisplayUtil2.dip2px(320, context);
        int widthMin = DisplayUtil2.dip2px(280, context);
        FrameLayout.LayoutParams rootlp;
        // Landscape gets a 320dp box and portrait a 280dp box; both keep a 280dp minimum
        // width set below.
        if (Constants2.isLandscape) {
            rootlp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            rootlp = new FrameLayout.LayoutParams(widthMin, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootLy.setLayoutParams(rootlp);
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setBackgroundColor(0xffffffff);
        rootLy.setMinimumWidth(widthMin);
        // 加入titlebar
        FrameLayout titlebarLy = new FrameLayout(context);
        // The title bar is wrapped in its own FrameLayout that carries the "titlebar" id, and
        // MATCH_PARENT width makes it span the whole box.
        titlebarLy.setId(ResourceLoader.getInstance(context).getId("titlebar"));
        LinearLayout.LayoutParams titlebarlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlebarLy.setLayoutParams(titlebarlp);
        titlebarLy.addView(TitleBar.getView(context));
        rootLy.addView(titlebarLy);
        // 加入dlg_tv
        TextView dlgTv = new TextView(context);
        dlgTv.setId(ResourceLoader.getInstance(context).getId("dlg_tv"));
        LinearLayout.LayoutParams dlgtvlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlgTv.setLayoutParams(dlgtvlp);
        int dlgTvLeftRightMargin = DisplayUtil2.dip2px(10, context);
        int dlgTvLeftRightPadding = DisplayUtil2.dip2px(20, context);
        int dlgTvTopBottomMargin = DisplayUtil2.dip2px(15, context);
        // The bottom margin reuses the left/right value, giving 15dp above the text and 10dp below
        // it. With 20dp side padding, a line of text gets 320 - 2*10 - 2*20 = 260dp in the
        // landscape box and 280 - 20 - 40 = 220dp in the portrait box.
        dlgtvlp.setMargins(dlgTvLeftRightMargin, dlgTvTopBottomMargin, dlgTvLeftRightMargin, dlgTvLeftRightMargin);
        dlgTv.setTextColor(Color.parseColor("#333333"));
        dlgTv.setPadding(dlgTvLeftRightPadding, 0, dlgTvLeftRightPadding, 0);
        dlgTv.setTextSize(16);
        rootLy.addView(dlgTv);
        // 加入lineView
        View lineView = new View(context);
        int lineHeight = DisplayUtil2.dip2px(1, context) ;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        // Reusing the 15dp value as the divider's top margin puts it 10dp (the text's bottom
        // margin) + 15dp = 25dp below the message.
        lineLp.topMargin = dlgTvTopBottomMargin;
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        rootLy.addView(lineView);

        // 加入dlg_sure_tv
        Button dlgSureBtn = new Button(context);
        dlgSureBtn.setId(ResourceLoader.getInstance(context).getId("dlg_sure"));

        int dlgSureBtnWidth = DisplayUtil2.dip2px(150, context);
        int dlgSureBtnHeight = DisplayUtil2.dip2px(50, context);
        // MATCH_PARENT width makes the 50dp-tall button span the whole box directly under the
        // divider. Its label comes from the "pay_btn_sure" string resource.
        LinearLayout.LayoutParams dlgSureBtnlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dlgSureBtnHeight);
        dlgSureBtnlp.gravity = Gravity.CENTER_HORIZONTAL;
        dlgSureBtn.setLayoutParams(dlgSureBtnlp);
        dlgSureBtn.setText(ResourceLoader.getInstance(context).getString("pay_btn_sure"));
        dlgSureBtn.setBackgroundDrawable(ButtonBackground.getBackground(context));
        dlgSureBtn.setTextColor(Color.parseColor("#515151"));
        int dlgSureBtnPadding = DisplayUtil2.dip2px(7, context);
        dlgSureBtnlp.gravity = Gravity.CENTER;
        dlgSureBtn.setTextSize(16);
        rootLy.addView(dlgSureBtn);
        return frameLayout;
    }

}
