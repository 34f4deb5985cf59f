/*
 * Declares an operation that combines three objects into one result.
 */
package app.functional;

import ops.BaseOp;

public interface TernaryOp extends BaseOp {

    Object combine3(Object obj1, Object obj2, Object obj3);

}
