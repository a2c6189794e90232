/*
 * Shows a header row titled with the first entry of model.options above a vertical option list
 * that starts hidden. Tapping the header goes through CollapsibleToggleListener to toggleList,
 * which flips the list and passes it to onListToggled. Tapping a list row reaches onItemClick,
 * which forwards the index to onOptionSelected. The caller can then set the header text with
 * updateTitle.
 */
package com.unionpay.mpay.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.DrawableUtils;
import com.unionpay.mpay.views.ViewUtils;

public final class CollapsibleOptionView extends LinearLayout implements OnItemActionListener {

    private OptionRowView headerView;
    private OptionListView listView;
    private com.unionpay.uppay.PayData model;
    private OptionSelectionCallback callback;

    public CollapsibleOptionView(Context context, com.unionpay.uppay.PayData model, OptionSelectionCallback callback) {
        super(context);
        headerView = null;
        listView = null;
        this.model = null;
        this.callback = null;
        this.model = model;
        this.callback = callback;
        ResourceManager resources = ResourceManager.getInstance(context);
        Drawable drawable = DrawableUtils.stateBackground(DrawableUtils.roundedBackground(true), DrawableUtils.roundedBackground(false));
        int i = Dimens.imageSize;
        resources.getDrawable(1016, i, i);
        Drawable drawable1 = resources.getDrawable(1011);
        setOrientation(LinearLayout.VERTICAL);
        // The header gets the pressed and normal rounded background, resource 1031 as its icon and
        // resource 1011 as the image placed before it.
        headerView = new OptionRowView(context, drawable, resources.getDrawable(1031), drawable1);
        // The header's id is also what getId reports for this whole view.
        headerView.setId(headerView.hashCode());
        headerView.setTitle(ViewUtils.getItemText(model.options, 0));
        headerView.setOnClickListener(new CollapsibleToggleListener(this));
        android.view.ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-1, Dimens.itemHeight);
        addView(headerView, layoutparams);
        listView = new OptionListView(context, model.options, this);
        // Null clears the icon, row background and accessory, so list rows are built without an
        // icon view and never get an icon click listener.
        listView.setIconDrawable(null);
        // populate must follow setIconDrawable because rows read those drawables when they are
        // built.
        listView.populate();
        // 8 is View.GONE, so the list takes no space until the header is tapped.
        listView.setVisibility(8);
        addView(listView);
    }

    public final void updateTitle(int i) {
        String s = ViewUtils.getItemText(model.options, i);
        headerView.setTitle(s);
    }

    public final void toggleList() {
        if (listView != null)
        {
            int i;
            // GONE (8) becomes VISIBLE (0), and any other state becomes GONE, so an INVISIBLE list
            // is hidden too.
            if (listView.getVisibility() == 8)
                i = 0;
            else
                i = 8;
            Log.e("uppay", (new StringBuilder("visible = ")).append(i).toString());
            listView.setVisibility(i);
            if (callback != null)
                callback.onListToggled(listView);
            // Only showing the list changes the header, by clearing it; hiding leaves the text for
            // updateTitle to set.
            if (i != 8)
                headerView.setTitle("");
        }
    }

    @Override
    public final void onItemClick(int i) {
        if (callback != null)
            callback.onOptionSelected(i);
    }

    @Override
    public final void onItemIconClick(int i) {
    }

    @Override
    public final int getId() {
        return headerView.getId();
    }
}
