/*
 * Holds four fixed int identifiers, each set once in a static initializer.
 */
package app.resources;

public final class ResourceIds7f05 {
   public static final int res0081;
   public static final int res0082;
   public static final int res0083;
   public static final int res0084;

   static {
      res0081 = 2131034241;
      res0082 = 2131034242;
      res0083 = 2131034243;
      res0084 = 2131034244;
   }
}
