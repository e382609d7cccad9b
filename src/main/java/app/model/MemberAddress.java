package app.model;

/**
 * Serializable contact; any field may stay null when unknown.
 */
public final class MemberAddress implements java.io.Serializable {
    public String  name    = null;
    public String  phone   = null;
    public String  email   = null;
    public String  address = null;
}
