/*
 * Declares an operation that maps one object to another object.
 */
package app.functional;

import ops.BaseOp;

public interface UnaryOp extends BaseOp {

    Object transform(Object obj);

}
