/*
 * Interface for callbacks that combine two objects into one result and can open a Scope.
 */
package callbacks;

import callbacks.d_2;
import callbacks.g_2;
import app.functional.p_2;

public interface PairCombiner extends g_2, p_2 {
    Scope openScope();

    Object combine(Object first, Object second);

    interface Scope extends d_2, p_2 {
    }
}
