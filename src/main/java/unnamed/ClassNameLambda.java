/*
 * A no-argument function that returns a name string or null depending on kind; both kinds return
 * null when e.isAnonymousClass() is true on the owner reached through data.
 */
package unnamed;

import c.h.b.a.A;

public final class ClassNameLambda extends c.e.b.i implements c.e.a.a_2 {
    /**
     * Value 0 or 1 selects the branch in invoke; any other value throws.
     */
    public final int kind;
    /**
     * Cast to A.a_2 on every use, so an object of another type fails with ClassCastException when
     * invoked.
     */
    public final Object data;

    @Override
    public final Object invoke() {
        int kind = this.kind;
        String name = null;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            if (!((A.a_2) this.data).this$0$.e.isAnonymousClass()) {
                c.h.b.a.c.f.a_2 classId = A.a(((A.a_2) this.data).this$0$);
                // With c_4 set, the name comes from A.a_2.a applied to data and the owner's e;
                // otherwise it comes from classId.f().a().
                if (classId.c_4) {
                    A.a_2 data = (A.a_2) this.data;
                    name = A.a_2.a(data, data.this$0$.e);
                } else {
                    name = classId.f().a();
                    c.e.b.h_2.a(name, "classId.shortClassName.asString()");
                }
            }
            return name;
        }
        if (!((A.a_2) this.data).this$0$.e.isAnonymousClass()) {
            c.h.b.a.c.f.a_2 classId = A.a(((A.a_2) this.data).this$0$);
            // Kind 0 only yields a name when c_4 is false; otherwise it returns null.
            if (!classId.c_4) {
                name = classId.a().a();
            }
        }
        return name;
    }

    public ClassNameLambda(int kind, Object data) {
        super(0);
        this.kind = kind;
        this.data = data;
    }
}
