/*
 * Receives the index of a tapped option, and the list view each time CollapsibleOptionView shows
 * or hides it.
 */
package com.unionpay.mpay.upview.listview;

import android.view.View;

public interface OptionSelectionCallback {

	public abstract void onOptionSelected(int i);

	public abstract void onListToggled(View view);
}
