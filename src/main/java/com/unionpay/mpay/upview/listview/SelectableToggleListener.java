/*
 * Forwards a click on the selectable header to its owner's package-private toggleList and ignores
 * the clicked view.
 */
package com.unionpay.mpay.upview.listview;

import android.view.View;

final class SelectableToggleListener implements android.view.View.OnClickListener {

    final SelectableOptionView owner;

    SelectableToggleListener(SelectableOptionView selectableoptionview) {
        super();
        owner = selectableoptionview;
    }

    public final void onClick(View view) {
        owner.toggleList();
    }
}
