// Stand-in for the Mobile-Ads AdListener. Must not declare a member type named "b" nor a field named
// "interstitialAd" (MainActivity subclasses it anonymously).
package b.c.b.a.a;

public abstract class b_2 {
    /** onAdClosed */
    public void a() {
    }
}
