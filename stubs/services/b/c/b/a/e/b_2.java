// Stand-in for Play-services ObjectWrapper: wraps one object.
package b.c.b.a.e;

public final class b_2<T> {
    public b_2(T wrapped) {
    }
}
