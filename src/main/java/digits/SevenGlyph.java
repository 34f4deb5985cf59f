/*
 * Supplies one shared glyph built from a fixed table of thirteen x,y pairs. The constructor passes
 * this table to AbstractGlyph, and getInstance returns the instance created at class load.
 */
package digits;

import glyph.AbstractGlyph;

public class SevenGlyph extends AbstractGlyph {
    /**
     * Rows are x,y pairs that repeat in runs of 0–1, 2–4, 5–7, 8–10 and 11–12. The last point
     * reaches y of exactly 1.0.
     */
    private static final float[][] points = {

            {0.2596685F, 0.1160221F},
            {0.2596685F, 0.1160221F},
            {0.8729282F, 0.1160221F},
            {0.8729282F, 0.1160221F},
            {0.8729282F, 0.1160221F},
            {0.7F, 0.42209944F},
            {0.7F, 0.42209944F},
            {0.7F, 0.42209944F},
            {0.47734806F, 0.7331492F},
            {0.47734806F, 0.7331492F},
            {0.47734806F, 0.7331492F},
            {0.25414366F, 1.0F},
            {0.25414366F, 1.0F},


    };

    private static SevenGlyph instance;

    static {
        // Must follow the assignment of points, since static fields initialize in textual order.
        instance = new SevenGlyph();
    }

    protected SevenGlyph() {
        super(points);
    }

    public static SevenGlyph getInstance() {
        return instance;
    }

}
