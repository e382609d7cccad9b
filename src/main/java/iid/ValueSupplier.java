package iid;

/**
 * Supplies one string value (the token of a finished request).
 */
public interface ValueSupplier {
   String getValue();
}
