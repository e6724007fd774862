// Stand-in for Play-services GoogleApiClient.
package b.c.b.a.d.m;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class e {
    /** All clients built so far; callers synchronize on it. */
    public static final Set<e> a_5 = Collections.newSetFromMap(new WeakHashMap<e, Boolean>());

    /** connect */
    public abstract void d();

    /** The context the client was built with (read by the API calls it runs). */
    public abstract Context getContext();

    /** enqueue: the call runs when its result is asked for, so it is handed back as it is. */
    public <T> T e(T call) {
        return call;
    }
}
