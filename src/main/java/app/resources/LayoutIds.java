package app.resources;

public abstract class LayoutIds {

  /**
   * Set in a static block, so callers read it, never inline it.
   */
  public static final int resourceId;

  static {
    final int value = 2131558673;
    resourceId = value;
  }
}
