/*
 * Holds one resource id, assigned at class initialization rather than as a constant.
 */
package app.resources;

public abstract class StringIds {

  public static final int resourceId;

  static {
    resourceId = 2131362726;
  }
}
