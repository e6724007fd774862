// Stand-in for the Mobile-Ads task that reports initialisation to the listener; the listener
// stand-in (b.c.b.a.a.u.c) has no method, so there is nothing to report.
package b.c.b.a.g.a;

import b.c.b.a.a.u.c;

public class xe2 implements Runnable {
    public xe2(ve2 manager, c listener) {
    }

    @Override
    public void run() {
    }
}
