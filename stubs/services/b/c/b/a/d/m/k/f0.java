// Stand-in for the Play-services GoogleApiClient implementation (GoogleApiClientImpl).
package b.c.b.a.d.m.k;

import android.content.Context;
import android.os.Looper;

import b.c.b.a.d.m.a_2;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class f0 extends b.c.b.a.d.m.e {
    private final Context context;

    public f0(Context context, Lock lock, Looper looper, b.c.b.a.d.n.d settings, b.c.b.a.d.e availability,
            a_2.a_3<?, ?> signInBuilder, Map<?, ?> optionalFlags, List<?> connectionCallbacks,
            List<?> failedListeners, Map<?, ?> clients, int clientId, int signInMode, List<?> apiCallbacks) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Sign-in mode for a set of clients: 0 when none requires sign-in, otherwise 1 when sign-in
     * may be used and 2 when it may not.
     */
    public static int i(Collection<?> clients, boolean useSignIn) {
        for (Object client : clients) {
            if (((a_2.f) client).j()) {
                return useSignIn ? 1 : 2;
            }
        }
        return 0;
    }

    /** connect: there is no Play-services process to bind to, so the client is usable at once. */
    @Override
    public void d() {
    }

    @Override
    public Context getContext() {
        return context;
    }
}
