/*
 * Builds the fixed 60dp-high white title bar that each dialog in this package places inside its
 * own "titlebar" frame. A vertical LinearLayout stacks a logo image that starts GONE, a title
 * TextView reachable by the "t_title" id, and a 2dp coloured rule. No title text is set here, so
 * the bar shows no words until other code sets them.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;

/**
 * Builds the title bar view shared by the dialogs.
 */
public class TitleBar {

    /**
     * A fixed id for the logo, set directly instead of being resolved through ResourceLoader like
     * the other ids, so the logo can be found by this constant.
     */
    public static final int LOGO_VIEW_ID = 1;

    public static View getView(Activity context) {
        LinearLayout rootLy = new LinearLayout(context);
        // The height is fixed, so the content must fit it. The title's 10dp top and bottom margins
        // plus the 2dp rule leave 60 - 22 = 38dp for the 16sp text while the logo is GONE. A
        // visible 34dp logo would take space from the same 60dp.
        int height = DisplayUtil2.dip2px(60, context);
        ViewGroup.LayoutParams rootlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        rootLy.setLayoutParams(rootlp);
        rootLy.setId(ResourceLoader.getInstance(context).getId("titlebar"));
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setBackgroundColor(Color.parseColor("#ffffff"));
        // logo的ImageView
        ImageView logImage = new ImageView(context);
        logImage.setId(LOGO_VIEW_ID);
        int titleImageHeight = DisplayUtil2.dip2px(34, context);
        int titleImageWidth = DisplayUtil2.dip2px(115, context);
        LinearLayout.LayoutParams titleImageLp = new LinearLayout.LayoutParams(titleImageWidth, titleImageHeight);
        titleImageLp.leftMargin = DisplayUtil2.dip2px(10, context);
        titleImageLp.gravity = Gravity.CENTER_VERTICAL;
        logImage.setLayoutParams(titleImageLp);
        logImage.setBackgroundDrawable(ResourceLoader.getInstance(context).getDrawable("ic_logo"));
        // GONE, unlike INVISIBLE, takes no space in the LinearLayout, so the title is laid out as
        // if it were the first child.
        logImage.setVisibility(View.GONE);
        rootLy.addView(logImage);
        // title_tv
        TextView titleTV = new TextView(context);
        titleTV.setId(ResourceLoader.getInstance(context).getId("t_title"));
        LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlelp.leftMargin = DisplayUtil2.dip2px(15, context);
        titlelp.topMargin = DisplayUtil2.dip2px(10, context);
        titlelp.bottomMargin = DisplayUtil2.dip2px(10, context);
        titleTV.setLayoutParams(titlelp);
        titleTV.setTextSize(16);
        titleTV.setTextColor(Color.parseColor("#333333"));
        rootLy.addView(titleTV);

        View lineView = new View(context);
        int lineHeight = DisplayUtil2.dip2px(2, context);
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundColor(Color.parseColor("#20A3ff"));
        rootLy.addView(lineView);
        return rootLy;
    }

}
