// Stand-in for the Mobile-Ads settings manager behind MobileAds.initialize (one shared instance).
package b.c.b.a.g.a;

import b.c.b.a.a.m;

public class ve2 {
    /** Lock guarding the setup of the shared instance. */
    public static final Object f = new Object();
    private static ve2 instance;

    /** The ads client, null until set up. */
    public qd2 a_5;
    /** Request configuration; -1 in both fields means nothing to send. */
    public final m c = new m();
    /** Fallback status, set when initialisation is unavailable. */
    public bf2 d;

    private ve2() {
    }

    public static ve2 b() {
        synchronized (f) {
            if (instance == null) {
                instance = new ve2();
            }
            return instance;
        }
    }

    /** Version string of this stand-in ads library. */
    public String a() {
        return "0.0.1";
    }
}
