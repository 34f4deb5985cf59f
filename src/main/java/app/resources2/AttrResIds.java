/*
 * Exposes one integer resource id, fixed once when the class loads.
 */
package app.resources2;

public abstract class AttrResIds {
    public static final int attrId;

    static {
        attrId = 2130969722;
    }
}
