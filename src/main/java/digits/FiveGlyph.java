/*
 * Supplies one shared glyph built from a fixed table of thirteen x,y pairs. The constructor hands
 * this table to AbstractGlyph, and getInstance returns the instance created at class load.
 */
package digits;

import glyph.AbstractGlyph;

public class FiveGlyph extends AbstractGlyph {
    /**
     * Rows are x,y pairs. Rows 1 to 3 repeat one point and rows 4 to 6 repeat another. Two y
     * values, 1.0110497 and 1.0939226, go past 1.
     */
    private static final float[][] points = {

            {0.80662984F, 0.110497236F},
            {0.50276244F, 0.110497236F},
            {0.50276244F, 0.110497236F},
            {0.50276244F, 0.110497236F},
            {0.39779004F, 0.43093923F},
            {0.39779004F, 0.43093923F},
            {0.39779004F, 0.43093923F},
            {0.5359116F, 0.3646409F},
            {0.80110496F, 0.46961325F},
            {0.80110496F, 0.71270716F},
            {0.77348065F, 1.0110497F},
            {0.3756906F, 1.0939226F},
            {0.24861878F, 0.8508287F},


    };

    private static FiveGlyph instance;

    static {
        // Must follow the assignment of points, since static fields initialize in textual order.
        instance = new FiveGlyph();
    }

    protected FiveGlyph() {
        super(points);
    }

    public static FiveGlyph getInstance() {
        return instance;
    }

}
