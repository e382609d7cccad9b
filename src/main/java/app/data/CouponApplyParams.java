package app.data;

public final class CouponApplyParams extends BaseRecord {

    public final long zero;

    public CouponApplyParams(String code) {
        super("00008138", code);
        // Always 0; no constructor argument can change it.
        this.zero = 0L;
    }
}
