/*
 * Declares an operation that combines two objects into one result.
 */
package app.functional;

import ops.BaseOp;

public interface BinaryOp extends BaseOp {

    Object combine(Object obj1, Object obj2);

}
