// Stand-in for Play-services Api (an API a client can be built with), with its client builder
// (nested a_3, AbstractClientBuilder) and client (nested f, Api.Client).
package b.c.b.a.d.m;

import android.content.Context;
import android.os.Looper;

public class a_2 {
    /** client builder */
    public final a_3<?, ?> a_5;
    /** API name */
    public final String c;
    private final Object key = new Object();

    public a_2(String name, a_3<?, ?> builder) {
        this.c = name;
        this.a_5 = builder;
    }

    /** The key under which a client of this API is kept. */
    public Object a() {
        return key;
    }

    public static abstract class a_3<T, O> {
        /** buildClient */
        public abstract f a(Context context, Looper looper, b.c.b.a.d.n.d settings, Object options,
                Object callbacks, Object failedListener);
    }

    public interface f {
        /** requiresSignIn */
        boolean j();
    }
}
