/*
 * Builds in code, without XML, the content view for the enter-app dialog: a fixed-width vertical
 * panel inside a full-size FrameLayout. From top to bottom it holds a title bar with the greeting
 * and a switch-user button, a divider, and a 100dp scrolling notice row. Below that come an
 * account list and an add-sub-account row that both start GONE, a second divider and an enter-app
 * button. Views that IntoAppDialog looks up get their IDs from the constants here, so each set ID
 * must stay unique within this tree. All sizes are dp values turned into pixels by
 * DisplayUtil2.dip2px.
 */
package com.pelsanex.openid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;

public class into_app_dialog_ui {
    /**
     * These values are passed to setId here and to findViewById in IntoAppDialog; changing one
     * without the other makes the lookup return null.
     */
    public static final int ID_MODIFY_BTN = 36;
    public static final int ID_NOTICE_IMAGE  = 35;
    public static final int ID_LISTVIW       = 34;
    public static final int ID_CHANGE_BTN    = 25;
    public static final int ID_NAME_TEXT     = 24;
    public static final int ID_NOTICE_TEXT   = 32;
    public static final int ID_INTO_APP_BTN  = 33;
    public static final int ID_INTO_BTN      = 37;

    /**
     * Returns a new view tree on every call, so each dialog gets its own views; the caller
     * attaches the returned FrameLayout as dialog content.
     */
    public static View getView(Activity activity) {
        int line = DisplayUtil2.dip2px(1, activity);
        int blankLine = DisplayUtil2.dip2px(2, activity);
        int blank = DisplayUtil2.dip2px(5, activity);
        // The names do not match every use: maxHeight (100dp) sets both the notice scroller's
        // height and the panel's minimum width, and minWidth (200dp) sets both the greeting's
        // width and the list's height.
        int maxHeight = DisplayUtil2.dip2px(100, activity);
        int maxWidth = DisplayUtil2.dip2px(100, activity);
        int minWidth = DisplayUtil2.dip2px(200, activity);
        int titleHeight = DisplayUtil2.dip2px(45, activity);

        int noticeImageWidth = DisplayUtil2.dip2px(300, activity);
        int clickWidth = DisplayUtil2.dip2px(10, activity);
        int padding = DisplayUtil2.dip2px(15, activity);


        int imageWidth = DisplayUtil2.dip2px(20, activity);

        int portraitWidth = DisplayUtil2.dip2px(280, activity);

        int landscapeWidth = DisplayUtil2.dip2px(320, activity);

        FrameLayout fr1 = new FrameLayout(activity);

        LayoutParams fl = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fr1.setLayoutParams(fl);

        LinearLayout root = new LinearLayout(activity);
        FrameLayout.LayoutParams flp1;
        // The panel width is fixed at 280dp in portrait and 320dp when Constants2.isLandscape is
        // set, with height wrapping its content.
        if (!Constants2.isLandscape) {
            flp1 = new FrameLayout.LayoutParams(portraitWidth, LayoutParams.WRAP_CONTENT);
        } else {
            flp1 = new FrameLayout.LayoutParams(landscapeWidth, LayoutParams.WRAP_CONTENT);
        }


        root.setLayoutParams(flp1);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(maxHeight);
        // This second background call replaces the white set just above, so the panel shows
        // #f7f6ef.
        root.setBackgroundColor(Color.parseColor("#f7f6ef"));
        fr1.addView(root);

        // 标题栏
        RelativeLayout titleRL = new RelativeLayout(activity);
        // The title bar is a RelativeLayout so that the greeting can pin left and the switch
        // button right, both vertically centred in its 45dp height.
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, titleHeight);
        titleRL.setLayoutParams(titleLP);
        titleRL.setBackgroundColor(Color.parseColor("#c2e7fb"));
        root.addView(titleRL);

        // IntoAppDialog finds this view by ID_NAME_TEXT and replaces the placeholder greeting in
        // showInfo.
        AlwaysMarqueeTextView nameText = new AlwaysMarqueeTextView(activity);
        nameText.setId(ID_NAME_TEXT);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                minWidth, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = blank;
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        linearParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nameText.setLayoutParams(linearParams);
        nameText.setText("您好，****欢迎回来");
        nameText.setTextColor(Color.BLACK);
        nameText.setSingleLine(true);
        nameText.setTextSize(15);
        // Marquee ellipsizing on a single line scrolls a greeting that is wider than the 200dp
        // box.
        nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameText.setFocusable(false);
        titleRL.addView(nameText);

        // Found by ID_CHANGE_BTN and exposed as IntoAppDialog.chageButn; no click handler is set
        // here.
        Button changeUserBtn = new Button(activity);
        changeUserBtn.setId(ID_CHANGE_BTN);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // topMargin of 10dp shifts the centred button down inside the title bar.
        blp.topMargin = clickWidth;
        blp.rightMargin = blank;
        blp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        blp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        changeUserBtn.setLayoutParams(blp);
        changeUserBtn.setText("切换用户");
        changeUserBtn.setTextColor(Color.WHITE);
        changeUserBtn.setVisibility(View.VISIBLE);
        changeUserBtn.setBackgroundColor(Color.parseColor("#1c8ede"));
        titleRL.addView(changeUserBtn);

        View titleLine = new View(activity);
        LinearLayout.LayoutParams titleLineLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, line);
        titleLine.setLayoutParams(titleLineLP);
        titleLine.setBackgroundColor(Color.parseColor("#82b1ce"));
        root.addView(titleLine);


        // The ScrollView is added to root here, but its single child noticeLine is attached
        // further down; a ScrollView accepts only one direct child.
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout.LayoutParams scrollViewLp = new LinearLayout.LayoutParams(-1, -1);
        scrollViewLp.width = -1;
        // -1 is MATCH_PARENT, so the scroller fills the panel width while its height is capped at
        // 100dp, and longer notices scroll.
        scrollViewLp.height = maxHeight;
        scrollView.setLayoutParams(scrollViewLp);

        root.addView(scrollView);

        // Starts GONE, so it takes no space until the caller fills it and makes it visible.
        ListView accountListView = new ListView(activity);
        accountListView.setId(ID_LISTVIW);
        LinearLayout.LayoutParams gridlp = new LinearLayout.LayoutParams(-1, -1);
        gridlp.leftMargin = blank;
        gridlp.rightMargin = blank;
        gridlp.bottomMargin = gridlp.topMargin = blank;
        gridlp.height = minWidth;
        // This replaces the 5dp top margin set two lines earlier with 10dp, while the bottom
        // margin stays at 5dp.
        gridlp.topMargin = clickWidth ;
        accountListView.setLayoutParams(gridlp);
        // A cache colour hint of 0 is transparent, which stops the list painting a solid
        // background while scrolling.
        accountListView.setCacheColorHint(0);
        accountListView.setDividerHeight(2);
        accountListView.setVerticalScrollBarEnabled(true);
        accountListView.setFadingEdgeLength(0);
        // Pressed and selected rows are drawn with a plain red drawable.
        accountListView.setSelector(new ColorDrawable(Color.RED));
        accountListView.setVisibility(View.GONE);
        root.addView(accountListView);

        // Carries ID_INTO_APP_BTN and is exposed as IntoAppDialog.addRoleBtn; it holds the plus
        // icon and the add-sub-account label.
        LinearLayout modifyLayout = new LinearLayout(activity);
        modifyLayout.setId(ID_INTO_APP_BTN);
        LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imagelp.leftMargin = blank;
        imagelp.rightMargin = blank;
        modifyLayout.setLayoutParams(imagelp);
        modifyLayout.setGravity(Gravity.CENTER);
        modifyLayout.setOrientation(LinearLayout.HORIZONTAL);
        modifyLayout.setBackgroundColor(Color.parseColor("#c2e7fb"));
        // Hidden by default like the account list; the caller decides when adding a sub-account is
        // offered.
        modifyLayout.setVisibility(View.GONE);
        root.addView(modifyLayout);

        ImageView addImage = new ImageView(activity);
        LinearLayout.LayoutParams imagelp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imagelp3.topMargin = clickWidth;
        imagelp3.bottomMargin = clickWidth;
        addImage.setLayoutParams(imagelp3);
        addImage.setBackgroundDrawable(ResourceLoader.getInstance(activity).getDrawable("icon_add"));
        modifyLayout.addView(addImage);

        TextView modifyText = new TextView(activity);
        LinearLayout.LayoutParams modifyDelegate = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        modifyDelegate.topMargin = clickWidth;
        modifyDelegate.bottomMargin = clickWidth;
        modifyText.setLayoutParams(modifyDelegate);
        modifyText.setText("添加子账号");
        modifyText.setTextColor(Color.BLACK);
        modifyLayout.addView(modifyText);


        LinearLayout noticeLine = new LinearLayout(activity);
        LinearLayout.LayoutParams noticeImagePara = new LinearLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        noticeLine.setLayoutParams(noticeImagePara);
        noticeLine.setOrientation(LinearLayout.HORIZONTAL);
        noticeLine.setBackgroundColor(Color.parseColor("#f7f6ef"));
        // This row is the ScrollView's only child, holding the notice icon and text side by side.
        scrollView.addView(noticeLine);

        ImageView payTipIV = new ImageView(activity);
        // Found by ID_NOTICE_IMAGE; showInfo sets its background to pay_tips or pay_tips_no
        // according to whether a notice is present.
        payTipIV.setId(ID_NOTICE_IMAGE);
        LinearLayout.LayoutParams tipivlp = new LinearLayout.LayoutParams(
                imageWidth, imageWidth);
        tipivlp.leftMargin = DisplayUtil2.dip2px(5, activity);
        tipivlp.topMargin = clickWidth;
        payTipIV.setLayoutParams(tipivlp);
        // The image drawable is set here, while showInfo later changes only the background, so
        // both can be drawn.
        payTipIV.setImageDrawable(ResourceLoader.getInstance(activity).getDrawable("pay_tips"));
        noticeLine.addView(payTipIV);


        TextView noticeText = new TextView(activity);
        noticeText.setId(ID_NOTICE_TEXT);
        LinearLayout.LayoutParams noticeTextLp = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noticeTextLp.topMargin = clickWidth;
        noticeTextLp.leftMargin = blank;
        noticeTextLp.rightMargin = clickWidth;
        noticeText.setLayoutParams(noticeTextLp);
        // Placeholder content; showInfo overwrites it with the real notice as soon as the dialog
        // is constructed.
        noticeText.setText("最新公告：12222234342351351325");
        noticeText.setTextColor(Color.parseColor("#824d1a"));
        noticeText.setTextSize(15);
        noticeLine.addView(noticeText);


        // A 1dp divider between the optional rows and the enter-app button, matching the title
        // divider colour.
        View modifyLine = new View(activity);
        LinearLayout.LayoutParams modifyLineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, line);
        modifyLine.setLayoutParams(modifyLineLp);
        modifyLine.setBackgroundColor(Color.parseColor("#82b1ce"));
        root.addView(modifyLine);



        // Found by ID_INTO_BTN and exposed as IntoAppDialog.intoBtn; it spans the panel width with
        // 5dp margins on all sides.
        Button intoAppButton = new Button(activity);
        intoAppButton.setId(ID_INTO_BTN);
        LinearLayout.LayoutParams imagelp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imagelp1.leftMargin = blank;
        imagelp1.rightMargin = blank;
        imagelp1.bottomMargin = imagelp1.topMargin = blank;
        intoAppButton.setLayoutParams(imagelp1);
        intoAppButton.setText("进入应用");
        intoAppButton.setTextColor(Color.WHITE);
        intoAppButton.setBackgroundColor(Color.parseColor("#1c8ede"));
        root.addView(intoAppButton);

        // Returns the outer FrameLayout, not root, so the fixed-width panel sits at the frame's
        // top-left with FrameLayout's default gravity.
        return fr1;

    }



}
