/*
 * Exposes three consecutive integer resource ids, each assigned once when the class loads.
 */
package app.resources2;

public abstract class DimenResIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131165365;
        secondId = 2131165366;
        thirdId = 2131165367;
    }
}
