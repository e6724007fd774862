// Stand-in for Play-services ClientSettings; keeps the optional-API settings the app reads back.
package b.c.b.a.d.n;

import java.util.Map;
import java.util.Set;

public class d {
    /** optional-API settings */
    public final Map<?, ?> d;

    public d(Object account, Set<?> scopes, Map<?, ?> optionalApis, int gravity, Object view,
            String packageName, String className, b.c.b.a.j.a_2 signInOptions, boolean forceSignIn) {
        this.d = optionalApis;
    }
}
