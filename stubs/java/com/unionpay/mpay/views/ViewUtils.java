// Stand-in for the UnionPay payment plugin's list helpers (com.unionpay.mpay.views.ViewUtils).
package com.unionpay.mpay.views;

import java.util.List;

public class ViewUtils {

    /** The text of the item at index, or "" when there is none. */
    public static String getItemText(List items, int index) {
        if (!hasItems(items) || index < 0 || index >= items.size() || items.get(index) == null) {
            return "";
        }
        return items.get(index).toString();
    }

    public static boolean hasItems(List items) {
        return items != null && !items.isEmpty();
    }
}
