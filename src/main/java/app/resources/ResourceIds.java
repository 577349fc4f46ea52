/*
 * Static one-element attribute id arrays; the first and second hold the same id.
 */
package app.resources;

public abstract class ResourceIds {
   public static final int[] androidAttrs = new int[]{16842755};
   public static final int[] androidAttrsSecond;
   public static final int[] layoutAttrs;

   static {
      layoutAttrs = new int[]{2130903432};
      androidAttrsSecond = new int[]{16842755};
   }
}
