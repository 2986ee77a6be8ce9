/*
 * A no-argument function that, depending on kind, calls a on the owning A object with h() or i()
 * and with DECLARED or INHERITED, and returns the result: kind 0 uses h with DECLARED, 1 uses i
 * with DECLARED, 2 uses h with INHERITED and 3 uses i with INHERITED.
 */
package unnamed;

import c.h.b.a.A;
import c.h.b.a.F;

public final class MemberDeclarationsLambda extends c.e.b.i implements c.e.a.a_2 {
    /**
     * Any value above 3 throws when invoked.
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
                    // The owner is reached through data's this$0$ field, so data must be an A.a_2.
                    A owner = ((A.a_2) data).this$0$;
                    return owner.a(owner.i(), F.c_2.INHERITED);
                }
                A owner = ((A.a_2) data).this$0$;
                return owner.a(owner.h(), F.c_2.INHERITED);
            }
            A owner = ((A.a_2) data).this$0$;
            return owner.a(owner.i(), F.c_2.DECLARED);
        }
        A owner = ((A.a_2) data).this$0$;
        return owner.a(owner.h(), F.c_2.DECLARED);
    }

    public MemberDeclarationsLambda(int kind, Object data) {
        super(0);
        this.kind = kind;
        this.data = data;
    }
}
