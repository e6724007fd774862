// Stand-in for Play-services SignIn: the sign-in client builder and the sign-in Api.
package b.c.b.a.j;

import android.content.Context;
import android.os.Looper;

import b.c.b.a.d.m.a_2.a_3;
import b.c.b.a.d.m.a_2.f;

public final class c {
    /** Sign-in client builder. No sign-in client exists here; the app never adds the sign-in Api. */
    public static final a_3<b.c.b.a.j.b.a_2, b.c.b.a.j.a_2> c = new a_3<b.c.b.a.j.b.a_2, b.c.b.a.j.a_2>() {
        @Override
        public f a(Context context, Looper looper, b.c.b.a.d.n.d settings, Object options,
                Object callbacks, Object failedListener) {
            throw new UnsupportedOperationException("Sign-in is not available");
        }
    };

    /** The sign-in Api (a key of the client's Api map). */
    public static final b.c.b.a.d.m.a_2 e = new b.c.b.a.d.m.a_2("SignIn.API", c);

    private c() {
    }
}
