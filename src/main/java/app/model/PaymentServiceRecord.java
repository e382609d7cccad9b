package app.model;

/**
 * Serializable payment service entry; all text fields may stay null.
 */
public final class PaymentServiceRecord implements java.io.Serializable {
    public long    id        = 0L;
    public String  name      = null;
    public String  iconUrl   = null;
    public String  detailUrl = null;
}
