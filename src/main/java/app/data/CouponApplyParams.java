/*
 * Parameters from a code, with couponId always set to zero.
 */
package app.data;

public final class CouponApplyParams extends BaseRecord {

    public final long couponId;

    public CouponApplyParams(String code) {
        super("00008138", code);
        this.couponId = 0L;
    }
}
