/*
 * Supplies one shared glyph built from a fixed table of thirteen x,y pairs. The constructor passes
 * this table to AbstractGlyph, and getInstance returns the instance created at class load.
 */
package digits;

import glyph.AbstractGlyph;

public class SixGlyph extends AbstractGlyph {
    /**
     * Rows are x,y pairs, and rows 0 to 3 are the same point. Two y values, 1.1301713 and
     * 1.0607735, go past 1.
     */
    private static final float[][] points = {

            {0.6077348F, 0.110497236F},
            {0.6077348F, 0.110497236F},
            {0.6077348F, 0.110497236F},
            {0.6077348F, 0.110497236F},
            {0.3922652F, 0.4364641F},
            {0.26519337F, 0.5082873F},
            {0.25414366F, 0.6961326F},
            {0.2872928F, 1.1301713F},
            {0.8729282F, 1.0607735F},
            {0.8453039F, 0.6961326F},
            {0.80662984F, 0.3646409F},
            {0.4198895F, 0.35359117F},
            {0.29558012F, 0.5524862F},
    };

    private static SixGlyph instance;

    static {
        // Must follow the assignment of points, since static fields initialize in textual order.
        instance = new SixGlyph();
    }

    protected SixGlyph() {
        super(points);
    }

    public static SixGlyph getInstance() {
        return instance;
    }
}
