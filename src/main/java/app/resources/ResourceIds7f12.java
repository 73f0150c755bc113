/*
 * Holds one fixed int identifier, set once in a static initializer.
 */
package app.resources;

public final class ResourceIds7f12 {
   public static final int res00f3;

   static {
      res00f3 = 2131886323;
   }
}
