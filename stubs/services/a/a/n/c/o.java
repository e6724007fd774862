// Stand-in for the obfuscated Play-services/Mobile-Ads helper class (logging and precondition checks).
package a.a.n.c;

import android.util.Log;

/**
 * Logs warnings and errors under one tag, and throws on failed null, argument or state checks.
 */
public final class o {
    private static final String TAG = "Ads";

    private o() {
    }

    public static void q3(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void P3(String msg) {
        Log.w(TAG, msg);
    }

    public static void x3(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /** checkNotNull */
    public static <T> T q(T ref, Object msg) {
        if (ref == null) {
            throw new NullPointerException(String.valueOf(msg));
        }
        return ref;
    }

    /** checkArgument */
    public static void h(boolean ok, Object msg) {
        if (!ok) {
            throw new IllegalArgumentException(String.valueOf(msg));
        }
    }

    /** checkState */
    public static void u(boolean ok, Object msg) {
        if (!ok) {
            throw new IllegalStateException(String.valueOf(msg));
        }
    }
}
