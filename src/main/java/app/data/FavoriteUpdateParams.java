/*
 * Parameters built from the fixed code and a code; ids stays null.
 */
package app.data;

import java.util.Set;

public final class FavoriteUpdateParams extends BaseRecord {

    public final Set<Long> ids = null;

    public FavoriteUpdateParams(String code) {
        super("00008138", code);
    }
}
