/*
 * Logs the class, method and line of whoever calls log().
 */
package unnamed;

import android.util.Log;

public class DebugUtil {

    /** Logs the calling method and line. */
    public static void log() {
        // Element 0 is log itself, so element 1 is the calling method.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d("DebugUtil", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }
}
