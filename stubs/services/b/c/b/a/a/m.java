// Stand-in for the Mobile-Ads RequestConfiguration: two settings, -1 meaning "unspecified".
package b.c.b.a.a;

public class m {
    public int a = -1;
    public int b = -1;
}
