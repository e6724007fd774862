// Stand-in for the Mobile-Ads AdRequest with its Builder (nested a_2).
package b.c.b.a.a;

public class d {
    d() {
    }

    /** AdRequest.Builder */
    public static class a_2 {
        public a_2() {
        }

        /** build */
        public d a() {
            return new d();
        }
    }
}
