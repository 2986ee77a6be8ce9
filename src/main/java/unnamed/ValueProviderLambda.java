/*
 * A no-argument function that returns the value it was built with, cast to N; both kinds return it
 * in the same way.
 */
package unnamed;

import c.h.b.a.c.b.N;

public final class ValueProviderLambda extends c.e.b.i implements c.e.a.a_2 {
    public final int kind;
    /**
     * Must be an N, or invoke fails with ClassCastException.
     */
    public final Object value;

    @Override
    public final Object invoke() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            return (N) value;
        }
        return (N) value;
    }

    public ValueProviderLambda(int kind, Object value) {
        super(0);
        this.kind = kind;
        this.value = value;
    }
}
