/*
 * Holds fixed tables of resource attribute ids as int arrays, plus named index constants giving an
 * entry's position within its array. Each constant equals its element's position, so
 * thirtySixAttrsIndex35 is 35, the last slot of that 36-element array. Several tables overlap:
 * baseAttrsExtended is baseAttrs with singleAttr's one id appended, and the two Copy arrays match
 * their originals element for element. tenAttrs also contains all six sixAttrs ids. All values are
 * set in one static initializer when the class is first used.
 */
package app.resources;

public abstract class AttrIds {

  /**
   * Two ids with no index constants, so callers use positions 0 and 1 directly.
   */
  public static final int[] pairAttrs;

  /**
   * Its ids also sit in tenAttrs, at positions 0, 1, 2, 5, 6 and 7. sixAttrsIndex3 is 3 here, but
   * the same id is at 5 in tenAttrs, so an index constant only fits the array it is named after.
   */
  public static final int[] sixAttrs;
  /**
   * These six constants cover every position of sixAttrs, 0 to 5.
   */
  public static final int sixAttrsIndex0;
  public static final int sixAttrsIndex1;
  public static final int sixAttrsIndex2;
  public static final int sixAttrsIndex3;
  public static final int sixAttrsIndex4;
  public static final int sixAttrsIndex5;

  /**
   * Twelve ids, with a constant for each position from 0 to 11.
   */
  public static final int[] twelveAttrs;
  public static final int twelveAttrsIndex0;
  public static final int twelveAttrsIndex1;
  public static final int twelveAttrsIndex2;
  public static final int twelveAttrsIndex3;
  public static final int twelveAttrsIndex4;
  public static final int twelveAttrsIndex5;
  public static final int twelveAttrsIndex6;
  public static final int twelveAttrsIndex7;
  public static final int twelveAttrsIndex8;
  public static final int twelveAttrsIndex9;
  public static final int twelveAttrsIndex10;
  public static final int twelveAttrsIndex11;

  /**
   * One id, the same value as the last element of baseAttrsExtended.
   */
  public static final int[] singleAttr;
  public static final int singleAttrIndex0;

  /**
   * baseAttrsExtendedIndex0 to 3 point at the same ids as baseAttrsIndex0 to 3. Only index 4, the
   * id also held by singleAttr, is unique to this array.
   */
  public static final int[] baseAttrsExtended;
  public static final int baseAttrsExtendedIndex0;
  public static final int baseAttrsExtendedIndex1;
  public static final int baseAttrsExtendedIndex2;
  public static final int baseAttrsExtendedIndex3;
  public static final int baseAttrsExtendedIndex4;

  public static final int[] baseAttrs;
  public static final int baseAttrsIndex0;
  public static final int baseAttrsIndex1;
  public static final int baseAttrsIndex2;
  public static final int baseAttrsIndex3;

  /**
   * The largest table: 36 ids with one constant per position.
   */
  public static final int[] thirtySixAttrs;
  public static final int thirtySixAttrsIndex0;
  public static final int thirtySixAttrsIndex1;
  public static final int thirtySixAttrsIndex2;
  public static final int thirtySixAttrsIndex3;
  public static final int thirtySixAttrsIndex4;
  public static final int thirtySixAttrsIndex5;
  public static final int thirtySixAttrsIndex6;
  public static final int thirtySixAttrsIndex7;
  public static final int thirtySixAttrsIndex8;
  public static final int thirtySixAttrsIndex9;
  public static final int thirtySixAttrsIndex10;
  public static final int thirtySixAttrsIndex11;
  public static final int thirtySixAttrsIndex12;
  public static final int thirtySixAttrsIndex13;
  public static final int thirtySixAttrsIndex14;
  public static final int thirtySixAttrsIndex15;
  public static final int thirtySixAttrsIndex16;
  public static final int thirtySixAttrsIndex17;
  public static final int thirtySixAttrsIndex18;
  public static final int thirtySixAttrsIndex19;
  public static final int thirtySixAttrsIndex20;
  public static final int thirtySixAttrsIndex21;
  public static final int thirtySixAttrsIndex22;
  public static final int thirtySixAttrsIndex23;
  public static final int thirtySixAttrsIndex24;
  public static final int thirtySixAttrsIndex25;
  public static final int thirtySixAttrsIndex26;
  public static final int thirtySixAttrsIndex27;
  public static final int thirtySixAttrsIndex28;
  public static final int thirtySixAttrsIndex29;
  public static final int thirtySixAttrsIndex30;
  public static final int thirtySixAttrsIndex31;
  public static final int thirtySixAttrsIndex32;
  public static final int thirtySixAttrsIndex33;
  public static final int thirtySixAttrsIndex34;
  public static final int thirtySixAttrsIndex35;

  /**
   * Four ids without index constants; the first also appears at position 3 of thirtySixAttrs and
   * at position 0 of sevenAttrs.
   */
  public static final int[] fourAttrs;

  /**
   * Holds the same values as fourAttrs but is a separate array object, so writing into one leaves
   * the other unchanged.
   */
  public static final int[] fourAttrsCopy;

  /**
   * Constants exist for positions 1 and 2 only; position 0 has no named constant.
   */
  public static final int[] threeAttrs;
  public static final int threeAttrsIndex1;
  public static final int threeAttrsIndex2;

  /**
   * Four ids, with named constants for positions 2 and 3 only.
   */
  public static final int[] indexedFourAttrs;
  public static final int indexedFourAttrsIndex2;
  public static final int indexedFourAttrsIndex3;

  /**
   * Seventeen ids and no index constants.
   */
  public static final int[] appOnlyAttrs;

  /**
   * Seven ids; the constants cover positions 1 to 6 but not 0.
   */
  public static final int[] sevenAttrs;
  public static final int sevenAttrsIndex1;
  public static final int sevenAttrsIndex2;
  public static final int sevenAttrsIndex3;
  public static final int sevenAttrsIndex4;
  public static final int sevenAttrsIndex5;
  public static final int sevenAttrsIndex6;

  /**
   * Ten ids with constants 0 to 9; positions 3, 4, 8 and 9 hold the ids that sixAttrs lacks.
   */
  public static final int[] tenAttrs;
  public static final int tenAttrsIndex0;
  public static final int tenAttrsIndex1;
  public static final int tenAttrsIndex2;
  public static final int tenAttrsIndex3;
  public static final int tenAttrsIndex4;
  public static final int tenAttrsIndex5;
  public static final int tenAttrsIndex6;
  public static final int tenAttrsIndex7;
  public static final int tenAttrsIndex8;
  public static final int tenAttrsIndex9;

  /**
   * Equal to tenAttrs element for element, but a separate array with its own set of constants
   * holding the same numbers.
   */
  public static final int[] tenAttrsCopy;
  public static final int tenAttrsCopyIndex0;
  public static final int tenAttrsCopyIndex1;
  public static final int tenAttrsCopyIndex2;
  public static final int tenAttrsCopyIndex3;
  public static final int tenAttrsCopyIndex4;
  public static final int tenAttrsCopyIndex5;
  public static final int tenAttrsCopyIndex6;
  public static final int tenAttrsCopyIndex7;
  public static final int tenAttrsCopyIndex8;
  public static final int tenAttrsCopyIndex9;

  static {
    // These fields get no initializer where they are declared, so they are not compile-time
    // constants. The compiler does not inline them into other classes, and they cannot serve as
    // switch case labels. Nothing in this block reads them, so the order of the assignments does
    // not matter.
    sixAttrsIndex0 = 0;
    sixAttrsIndex1 = 1;
    sixAttrsIndex2 = 2;
    sixAttrsIndex3 = 3;
    sixAttrsIndex4 = 4;
    sixAttrsIndex5 = 5;

    twelveAttrsIndex0 = 0;
    twelveAttrsIndex1 = 1;
    twelveAttrsIndex2 = 2;
    twelveAttrsIndex3 = 3;
    twelveAttrsIndex4 = 4;
    twelveAttrsIndex5 = 5;
    twelveAttrsIndex6 = 6;
    twelveAttrsIndex7 = 7;
    twelveAttrsIndex8 = 8;
    twelveAttrsIndex9 = 9;
    twelveAttrsIndex10 = 10;
    twelveAttrsIndex11 = 11;

    singleAttrIndex0 = 0;

    baseAttrsExtendedIndex0 = 0;
    baseAttrsExtendedIndex1 = 1;
    baseAttrsExtendedIndex2 = 2;
    baseAttrsExtendedIndex3 = 3;
    baseAttrsExtendedIndex4 = 4;

    baseAttrsIndex0 = 0;
    baseAttrsIndex1 = 1;
    baseAttrsIndex2 = 2;
    baseAttrsIndex3 = 3;

    thirtySixAttrsIndex0 = 0;
    thirtySixAttrsIndex1 = 1;
    thirtySixAttrsIndex2 = 2;
    thirtySixAttrsIndex3 = 3;
    thirtySixAttrsIndex4 = 4;
    thirtySixAttrsIndex5 = 5;
    thirtySixAttrsIndex6 = 6;
    thirtySixAttrsIndex7 = 7;
    thirtySixAttrsIndex8 = 8;
    thirtySixAttrsIndex9 = 9;
    thirtySixAttrsIndex10 = 10;
    thirtySixAttrsIndex11 = 11;
    thirtySixAttrsIndex12 = 12;
    thirtySixAttrsIndex13 = 13;
    thirtySixAttrsIndex14 = 14;
    thirtySixAttrsIndex15 = 15;
    thirtySixAttrsIndex16 = 16;
    thirtySixAttrsIndex17 = 17;
    thirtySixAttrsIndex18 = 18;
    thirtySixAttrsIndex19 = 19;
    thirtySixAttrsIndex20 = 20;
    thirtySixAttrsIndex21 = 21;
    thirtySixAttrsIndex22 = 22;
    thirtySixAttrsIndex23 = 23;
    thirtySixAttrsIndex24 = 24;
    thirtySixAttrsIndex25 = 25;
    thirtySixAttrsIndex26 = 26;
    thirtySixAttrsIndex27 = 27;
    thirtySixAttrsIndex28 = 28;
    thirtySixAttrsIndex29 = 29;
    thirtySixAttrsIndex30 = 30;
    thirtySixAttrsIndex31 = 31;
    thirtySixAttrsIndex32 = 32;
    thirtySixAttrsIndex33 = 33;
    thirtySixAttrsIndex34 = 34;
    thirtySixAttrsIndex35 = 35;

    threeAttrsIndex1 = 1;
    threeAttrsIndex2 = 2;

    indexedFourAttrsIndex2 = 2;
    indexedFourAttrsIndex3 = 3;

    sevenAttrsIndex1 = 1;
    sevenAttrsIndex2 = 2;
    sevenAttrsIndex3 = 3;
    sevenAttrsIndex4 = 4;
    sevenAttrsIndex5 = 5;
    sevenAttrsIndex6 = 6;

    tenAttrsIndex0 = 0;
    tenAttrsIndex1 = 1;
    tenAttrsIndex2 = 2;
    tenAttrsIndex3 = 3;
    tenAttrsIndex4 = 4;
    tenAttrsIndex5 = 5;
    tenAttrsIndex6 = 6;
    tenAttrsIndex7 = 7;
    tenAttrsIndex8 = 8;
    tenAttrsIndex9 = 9;

    tenAttrsCopyIndex0 = 0;
    tenAttrsCopyIndex1 = 1;
    tenAttrsCopyIndex2 = 2;
    tenAttrsCopyIndex3 = 3;
    tenAttrsCopyIndex4 = 4;
    tenAttrsCopyIndex5 = 5;
    tenAttrsCopyIndex6 = 6;
    tenAttrsCopyIndex7 = 7;
    tenAttrsCopyIndex8 = 8;
    tenAttrsCopyIndex9 = 9;

    // Every array lists its ids in ascending numeric order. Inserting an id anywhere but at the
    // end shifts the entries after it, so each index constant for a later position must grow by
    // one to keep pointing at the same id. The final modifier fixes only the array references;
    // elements can still be written, and such writes are seen by every user of the class.
    pairAttrs = new int[]{16843534, 2130969750};
    sixAttrs = new int[]{16843247, 16843248, 16843249, 2130969043, 2130969876, 2130969877};
    twelveAttrs = new int[]{
            16843250, 16843251, 16843252, 16843253, 16843254, 16843255,
            2130969036, 2130969037, 2130969038, 2130969042, 2130969598, 2130969665
    };
    singleAttr = new int[]{2130970075};
    baseAttrsExtended = new int[]{16842930, 16843256, 2130969109, 2130969110, 2130970075};
    baseAttrs = new int[]{16842930, 16843256, 2130969109, 2130969110};
    thirtySixAttrs = new int[]{
            16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
            16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
            2130968625, 2130968627, 2130969029, 2130969033, 2130969093, 2130969096, 2130969218,
            2130969264, 2130969269, 2130969299, 2130969330, 2130969341, 2130969617, 2130969648,
            2130969749, 2130969769, 2130969799, 2130969875, 2130970018, 2130970095
    };
    fourAttrs = new int[]{16842994, 16843049, 16843050, 2130968626};
    fourAttrsCopy = new int[]{16842994, 16843049, 16843050, 2130968626};
    threeAttrs = new int[]{16843239, 2130969291, 2130969618};
    indexedFourAttrs = new int[]{16843039, 16843040, 2130969519, 2130969525};
    appOnlyAttrs = new int[]{
            2130968767, 2130969039, 2130969081, 2130969086, 2130969666, 2130969667, 2130969668,
            2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675,
            2130969747, 2130969880, 2130969881
    };
    // The first id here, which is also first in fourAttrs, has no named constant in this table.
    sevenAttrs = new int[]{16842994, 16843062, 2130968619, 2130969532, 2130969746, 2130969785, 2130970071};
    tenAttrs = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130969043, 2130969876, 2130969877, 2130969884, 2130969885};
    tenAttrsCopy = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130969043, 2130969876, 2130969877, 2130969884, 2130969885};
  }
}
