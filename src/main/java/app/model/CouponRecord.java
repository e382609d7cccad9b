/*
 * Serializable coupon with title and subtitle text, both null until assigned.
 */
package app.model;

import java.io.Serializable;

public final class CouponRecord implements Serializable {
    public String title = null;
    public String subtitle = null;
}
