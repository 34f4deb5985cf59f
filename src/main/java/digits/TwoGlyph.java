/*
 * Supplies one shared glyph built from a fixed table of thirteen x,y pairs. The constructor passes
 * this table to AbstractGlyph, and getInstance returns the instance created at class load.
 */
package digits;

import glyph.AbstractGlyph;

public class TwoGlyph extends AbstractGlyph {
    /**
     * Rows are x,y pairs within 0 to 1. Rows 9–10 and rows 11–12 each repeat one point.
     */
    private static final float[][] points = {

            {0.30939227F, 0.3314917F},
            {0.32596686F, 0.011049724F},
            {0.7900553F, 0.022099448F},
            {0.7983425F, 0.33701658F},
            {0.7983425F, 0.43093923F},
            {0.71823204F, 0.5414365F},
            {0.5966851F, 0.67403316F},
            {0.519337F, 0.76243097F},
            {0.4088398F, 0.8563536F},
            {0.31491712F, 0.97790056F},
            {0.31491712F, 0.97790056F},
            {0.8121547F, 0.97790056F},
            {0.8121547F, 0.97790056F},
    };

    private static TwoGlyph instance;

    static {
        // Must follow the assignment of points, since static fields initialize in textual order.
        instance = new TwoGlyph();
    }

    protected TwoGlyph() {
        super(points);
    }

    public static TwoGlyph getInstance() {
        return instance;
    }
}
