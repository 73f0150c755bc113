/*
 * Holds one fixed int identifier, set once in a static initializer.
 */
package app.resources;

public final class ResourceIds7f06 {
   public static final int res0055;

   static {
      res0055 = 2131099733;
   }
}
