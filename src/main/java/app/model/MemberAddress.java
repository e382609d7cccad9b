package app.model;

/**
 * Serializable member address; any field may stay null when unknown.
 */
public final class MemberAddress implements java.io.Serializable {
    public String  zip        = null;
    public String  prefecture = null;
    public String  city       = null;
    public String  other      = null;
}
