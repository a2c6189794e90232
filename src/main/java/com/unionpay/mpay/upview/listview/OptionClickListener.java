/*
 * Turns a tap on a list row into onItemClick on the owner's listener, using the Integer position
 * that OptionAdapter stored as the row's tag.
 */
package com.unionpay.mpay.upview.listview;

import android.view.View;

final class OptionClickListener implements android.view.View.OnClickListener {

    final OptionListView owner;

    OptionClickListener(OptionListView optionlistview) {
        super();
        owner = optionlistview;
    }

    public final void onClick(View view) {
        if (owner.listener != null)
        {
            // Precondition: the clicked view carries an Integer tag, as rows from OptionAdapter
            // do.
            int i = ((Integer)view.getTag()).intValue();
            owner.listener.onItemClick(i);
        }
    }
}
