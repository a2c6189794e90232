/*
 * Turns a tap on a row's icon into onItemIconClick on the list's listener, reaching it through the
 * adapter's owner. The index comes from the tag that setIconTag put on the icon.
 */
package com.unionpay.mpay.upview.listview;

import android.view.View;

final class OptionRowClickListener implements android.view.View.OnClickListener {

    final OptionAdapter adapter;

    OptionRowClickListener(OptionAdapter optionadapter) {
        super();
        adapter = optionadapter;
    }

    public final void onClick(View view) {
        if (adapter.owner.listener != null)
        {
            // The index comes from the icon's own tag, not from the row's.
            int i = ((Integer)view.getTag()).intValue();
            adapter.owner.listener.onItemIconClick(i);
        }
    }
}
