// Stand-in for the Mobile-Ads OnInitializationCompleteListener (the app overrides nothing in it).
package b.c.b.a.a.u;

public interface c {
}
