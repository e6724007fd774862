// Stand-in for Play-services LocationServices: the location Api.
package b.c.b.a.h;

import android.content.Context;
import android.os.Looper;

import b.c.b.a.d.m.a_2.a_3;
import b.c.b.a.d.m.a_2.f;

public final class a_2 {
    public static final b.c.b.a.d.m.a_2 c = new b.c.b.a.d.m.a_2("LocationServices.API",
            new a_3<f, Object>() {
                @Override
                public f a(Context context, Looper looper, b.c.b.a.d.n.d settings, Object options,
                        Object callbacks, Object failedListener) {
                    // The location client needs no sign-in.
                    return () -> false;
                }
            });

    private a_2() {
    }
}
