// Stand-in for the Mobile-Ads initialisation listener wrapper handed to the settings manager.
package b.c.b.a.g.a;

import b.c.b.a.a.u.c;

public class df2 {
    public df2(ve2 manager, c listener, Object unused) {
    }
}
