package app.model;

/**
 * Serializable review entry; all text fields may stay null.
 */
public final class PaymentServiceRecord implements java.io.Serializable {
    public long    timestamp = 0L;
    public String  author    = null;
    public String  text      = null;
    public String  source    = null;
}
