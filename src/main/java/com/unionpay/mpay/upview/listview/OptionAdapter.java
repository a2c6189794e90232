/*
 * Supplies one OptionRowView per entry of the owning OptionListView's options, and rebuild asks
 * for them one at a time. Each row is tagged with its position, and its icon gets the same
 * position, so the click listeners can report which entry was hit.
 */
package com.unionpay.mpay.upview.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.unionpay.mpay.views.ViewUtils;

final class OptionAdapter extends BaseAdapter {

    final OptionListView owner;

    OptionAdapter(OptionListView optionlistview) {
        super();
        owner = optionlistview;
    }

    public final int getCount() {
        int i;
        // Returns 0 when ViewUtils.hasItems reports no entries; otherwise returns the list size.
        if (ViewUtils.hasItems(owner.options))
            i = owner.options.size();
        else
            i = 0;
        return i;
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        // 0x60000 is FOCUS_BLOCK_DESCENDANTS
        if (viewgroup != null)
            viewgroup.setDescendantFocusability(0x60000);
        OptionRowView optionrowview;
        if (view == null)
        {
            // A new row takes the drawables the owner holds, as last set by setIconDrawable.
            optionrowview = new OptionRowView(owner.context, owner.rowBackground, owner.iconDrawable, owner.accessoryDrawable);
            optionrowview.setDescendantFocusability(0x60000);
            view = optionrowview;
        } else
        {
            optionrowview = (OptionRowView)view;
        }
        // OptionClickListener reads this tag back as the option index.
        view.setTag(Integer.valueOf(i));
        optionrowview.setTitle(ViewUtils.getItemText(owner.options, i));
        // Builds a fresh listener on each call; it reads the icon tag set next, and rows without
        // an icon view ignore both.
        optionrowview.setIconClickListener(new OptionRowClickListener(this));
        optionrowview.setIconTag(i);
        return view;
    }
}
