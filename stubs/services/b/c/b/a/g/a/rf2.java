// Stand-in for the Mobile-Ads request-configuration parcel.
package b.c.b.a.g.a;

import b.c.b.a.a.m;

public class rf2 {
    public rf2(m configuration) {
    }
}
