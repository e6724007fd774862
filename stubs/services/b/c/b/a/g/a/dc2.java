// Stand-in for the Mobile-Ads client factory handed to jc2.
package b.c.b.a.g.a;

public class dc2 {
}
