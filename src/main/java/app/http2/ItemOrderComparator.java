/*
 * Orders menu category records ascending by their count field, for sorting the category list in
 * HttpRequestTask.
 */
package app.http2;

import java.util.Comparator;

import app.model.MenuCategoryRecord;

public final class ItemOrderComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = ((MenuCategoryRecord) obj).count;
        int i2 = ((MenuCategoryRecord) obj2).count;
        if (i > i2) {
            return 1;
        }
        return i == i2 ? 0 : -1;
    }
}
