/*
 * Orders menu item records ascending by their total field, for sorting menu items in
 * HttpRequestTask.
 */
package app.http2;

import java.util.Comparator;

import app.model.MenuItemRecord;

public final class SectionOrderComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = ((MenuItemRecord) obj).total;
        int i2 = ((MenuItemRecord) obj2).total;
        if (i > i2) {
            return 1;
        }
        return i == i2 ? 0 : -1;
    }
}
