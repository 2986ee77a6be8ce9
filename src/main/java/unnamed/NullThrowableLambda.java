package unnamed;

public final class NullThrowableLambda extends c.e.b.i implements c.e.a.l {
    public static final NullThrowableLambda PRIMARY = new NullThrowableLambda(0);
    public static final NullThrowableLambda SECONDARY = new NullThrowableLambda(1);
    public final int kind;

    @Override
    public final Object a(Object value) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            if ((Throwable) value == null) {
                c.e.b.h_2.a("");
                throw null;
            }
            return null;
        }
        if ((Throwable) value == null) {
            c.e.b.h_2.a("");
            throw null;
        }
        return null;
    }

    public NullThrowableLambda(int kind) {
        super(1);
        this.kind = kind;
    }
}
