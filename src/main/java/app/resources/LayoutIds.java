/*
 * Holds one resource id, set in a static block, so it is not inlined.
 */
package app.resources;

public abstract class LayoutIds {

  public static final int resourceId;

  static {
    resourceId = 2131558673;
  }
}
