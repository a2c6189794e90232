/*
 * Shows a header row titled with the selected entry of model.savedOptions above a hidden list of
 * those entries, each with an icon. Tapping the header flips the list through
 * SelectableToggleListener. Tapping a row stores its index in model.selectedIndex, closes the list
 * and retitles the header. Tapping a row's icon passes the index to OptionRemovalCallback.
 * removeOption deletes an entry, moves selectedIndex so it follows the same entry or resets it,
 * then rebuilds the rows.
 */
package com.unionpay.mpay.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.DrawableUtils;
import com.unionpay.mpay.views.ViewUtils;

public final class SelectableOptionView extends LinearLayout implements OnItemActionListener {

    private OptionRowView headerView;
    private OptionListView listView;
    private com.unionpay.uppay.PayData model;
    private OptionRemovalCallback callback;

    public SelectableOptionView(Context context, com.unionpay.uppay.PayData model, OptionRemovalCallback callback) {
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
        // Construction resets the selection to the first saved option, which matches the title set
        // below.
        this.model.selectedIndex = 0;
        headerView = new OptionRowView(context, drawable, resources.getDrawable(1031), drawable1);
        headerView.setTitle(ViewUtils.getItemText(model.savedOptions, 0));
        headerView.setOnClickListener(new SelectableToggleListener(this));
        // The header uses headerHeight rather than itemHeight.
        android.view.ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-1, Dimens.headerHeight);
        addView(headerView, layoutparams);
        listView = new OptionListView(context, model.savedOptions, this);
        // Rows get this drawable as their icon, which gives each row a tappable icon that reports
        // removal.
        Drawable drawable2 = resources.getDrawable(1016, i, i);
        listView.setIconDrawable(drawable2);
        listView.populate();
        // The list stays GONE until the header is tapped.
        listView.setVisibility(8);
        addView(listView);
    }

    final void toggleList() {
        if (listView != null)
        {
            int i;
            if (listView.getVisibility() == 8)
                i = 0;
            else
                i = 8;
            listView.setVisibility(i);
            // Hiding the list puts the selected option's text in the header, and showing it clears
            // the header.
            if (i == 8) {
                String s = ViewUtils.getItemText(model.savedOptions, model.selectedIndex);
                headerView.setTitle(s);
            } else {
                headerView.setTitle("");
            }
        }
    }

    public final void removeOption(int i) {
        com.unionpay.uppay.PayData data = model;
        // An index at or past the end removes nothing.
        if (data.savedOptions != null && i < data.savedOptions.size())
            data.savedOptions.remove(i);
        if (ViewUtils.hasItems(model.savedOptions)) {
            // Keeps the same entry selected: removing the selected one falls back to 0, and
            // removing an earlier one shifts the index down. With 4 options and index 2 selected,
            // removing 0 gives 1, while removing 3 leaves 2.
            if (i == model.selectedIndex)
                model.selectedIndex = 0;
            else
            if (i < model.selectedIndex) {
                model.selectedIndex--;
            }
            listView.rebuild();
        } else {
            // -1 marks an empty list; the list rows are rebuilt so none remain.
            model.selectedIndex = -1;
            listView.rebuild();
        }
    }

    @Override
    public final void onItemClick(int i) {
        // The selection is stored before toggleList, so closing an open list titles the header
        // from the new index.
        model.selectedIndex = i;
        toggleList();
        String s = ViewUtils.getItemText(model.savedOptions, i);
        // Sets the title again, so the header shows the choice even if toggleList has just opened
        // the list and cleared it.
        headerView.setTitle(s);
    }

    @Override
    public final void onItemIconClick(int i) {
        // Only reports the index; removal itself is done by the separate removeOption call.
        if (callback != null)
            callback.onOptionRemoved(i);
    }
}
