/*
 * A ValueSupplier whose getValue returns the string passed to its constructor.
 */
package iid;

public final class ConstantValueSupplier implements ValueSupplier {
   public final String value;

   public ConstantValueSupplier(String value) {
      this.value = value;
   }

   @Override
   public final String getValue() {
      return this.value;
   }
}
