/*
 * Interface for a callback that supplies an object each time get is called.
 */
package callbacks;

import callbacks.g_2;
import app.functional.a_2;

public interface ValueProvider extends g_2, a_2 {
    Object get();
}
