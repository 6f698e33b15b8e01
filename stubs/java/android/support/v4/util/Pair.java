/*
 * Stand-in for android.support.v4.util.Pair (newer support-v4), which no package registry serves
 * (support-v4 r7 lacks it); only the members this app calls.
 */
package android.support.v4.util;

/**
 * Two values kept together.
 */
public class Pair<F, S> {

    /**
     * Unlike the support library's Pair, this one has no equals or hashCode.
     */
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
