/*
 * A no-argument function that, depending on kind, takes two values from its data object and passes
 * them to c.a.i.a, returning that call's result.
 */
package unnamed;

import c.h.b.a.A;
import c.h.b.a.Ia;

import java.util.Collection;

public final class CombinedMembersLambda extends c.e.b.i implements c.e.a.a_2 {
    /**
     * Selects one of four pairings in invoke, numbered 0 to 3; any other value throws.
     */
    public final int kind;
    public final Object data;

    @Override
    public final Object invoke() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        throw null;
                    }
                    // The argument order differs by kind: kind 3 passes b() then A.a_2.a(data),
                    // kind 2 passes A.a_2.a(data) then A.a_2.c(data), and kind 1 passes b() then
                    // A.a_2.b(data).
                    return c.a.i.a(((A.a_2) data).b(), (Iterable) A.a_2.a((A.a_2) data));
                }
                return c.a.i.a(A.a_2.a((A.a_2) data), (Iterable) A.a_2.c((A.a_2) data));
            }
            return c.a.i.a(((A.a_2) data).b(), (Iterable) A.a_2.b((A.a_2) data));
        }
        // Kind 0 reads data's l and m fields and passes their a() results, cast to Collection, in
        // that order.
        Ia firstValue = ((A.a_2) data).l;
        c.h.l firstProperty = A.a_2.d[14];
        Collection first = (Collection) firstValue.a();
        Ia secondValue = ((A.a_2) data).m;
        c.h.l secondProperty = A.a_2.d[15];
        return c.a.i.a(first, (Iterable) (Collection) secondValue.a());
    }

    public CombinedMembersLambda(int kind, Object data) {
        super(0);
        this.kind = kind;
        this.data = data;
    }
}
