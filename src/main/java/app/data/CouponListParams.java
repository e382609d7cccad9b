/*
 * Parameters built from the fixed code and a code; ids stays null.
 */
package app.data;

import java.util.Set;

public final class CouponListParams extends BaseRecord {

    public final Set<Long> ids = null;

    public CouponListParams(String code) {
        super("00008138", code);
    }
}
