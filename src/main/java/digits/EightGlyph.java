/*
 * Supplies one shared glyph built from a fixed table of thirteen x,y pairs. The constructor hands
 * this table to AbstractGlyph, and getInstance returns the instance created at class load.
 */
package digits;

import glyph.AbstractGlyph;

public class EightGlyph extends AbstractGlyph {
    /**
     * Each row is an x,y pair with both values between 0 and 1. Rows 0, 6 and 12 are the same
     * point.
     */
    private static final float[][] points = {

            {0.55801105F, 0.53038675F},
            {0.24309392F, 0.5248619F},
            {0.24309392F, 0.10497238F},
            {0.55801105F, 0.10497238F},
            {0.8508287F, 0.10497238F},
            {0.8508287F, 0.53038675F},
            {0.55801105F, 0.53038675F},
            {0.24309392F, 0.53038675F},
            {0.19889502F, 0.98895025F},
            {0.55801105F, 0.98895025F},
            {0.8508287F, 0.98895025F},
            {0.8508287F, 0.53038675F},
            {0.55801105F, 0.53038675F},

    };

    private static EightGlyph instance;

    static {
        // This runs after points is assigned because static initializers run in textual order. If
        // it ran first, super would receive null.
        instance = new EightGlyph();
    }

    protected EightGlyph() {
        super(points);
    }

    public static EightGlyph getInstance() {
        return instance;
    }

}
