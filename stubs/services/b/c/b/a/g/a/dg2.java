// Stand-in for a Mobile-Ads feature flag with its default value.
package b.c.b.a.g.a;

public class dg2<T> {
    final T defaultValue;

    public dg2(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
