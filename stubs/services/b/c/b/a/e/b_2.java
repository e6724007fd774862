// Stand-in for Play-services ObjectWrapper: wraps one object.
package b.c.b.a.e;

public final class b_2<T> {
    private final T wrapped;

    public b_2(T wrapped) {
        this.wrapped = wrapped;
    }
}
