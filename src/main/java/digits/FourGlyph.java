/*
 * Supplies one shared glyph built from a fixed table of thirteen x,y pairs. The constructor passes
 * this table to AbstractGlyph, and getInstance returns the instance created at class load.
 */
package digits;

import glyph.AbstractGlyph;

public class FourGlyph extends AbstractGlyph {
    /**
     * Rows are x,y pairs within 0 to 1. Consecutive rows repeat in runs: 0–1, 2–4, 5–7, 8–10 and
     * 11–12.
     */
    private static final float[][] points = {

            {0.8563536F, 0.80662984F},
            {0.8563536F, 0.80662984F},
            {0.23756906F, 0.80662984F},
            {0.23756906F, 0.80662984F},
            {0.23756906F, 0.80662984F},
            {0.71270716F, 0.13812155F},
            {0.71270716F, 0.13812155F},
            {0.71270716F, 0.13812155F},
            {0.71270716F, 0.80662984F},
            {0.71270716F, 0.80662984F},
            {0.71270716F, 0.80662984F},
            {0.71270716F, 0.98895025F},
            {0.71270716F, 0.98895025F},

    };

    private static FourGlyph instance;

    static {
        // Must follow the assignment of points, since static fields initialize in textual order.
        instance = new FourGlyph();
    }

    protected FourGlyph() {
        super(points);
    }

    public static FourGlyph getInstance() {
        return instance;
    }

}
