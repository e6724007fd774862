// Stand-in for the Play-services per-API connection callbacks of a client (ClientCallbacks).
package b.c.b.a.d.m.k;

import b.c.b.a.d.m.a_2;

public class t1 {
    public t1(a_2 api, boolean optional) {
    }
}
