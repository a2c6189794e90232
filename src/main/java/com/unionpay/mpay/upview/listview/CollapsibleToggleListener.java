/*
 * Forwards a click on the collapsible header to its owner's toggleList and ignores which view was
 * clicked.
 */
package com.unionpay.mpay.upview.listview;

import android.view.View;

final class CollapsibleToggleListener implements android.view.View.OnClickListener {

    final CollapsibleOptionView owner;

    CollapsibleToggleListener(CollapsibleOptionView collapsibleoptionview) {
        super();
        owner = collapsibleoptionview;
    }

    public final void onClick(View view) {
        owner.toggleList();
    }
}
