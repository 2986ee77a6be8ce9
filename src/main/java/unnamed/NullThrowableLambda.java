/*
 * A one-argument function with two instances that behave alike: each accepts a Throwable, rejects
 * a null argument and otherwise returns null.
 */
package unnamed;

public final class NullThrowableLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final NullThrowableLambda PRIMARY = new NullThrowableLambda(0);
    public static final NullThrowableLambda SECONDARY = new NullThrowableLambda(1);
    /**
     * Any kind other than 0 or 1 throws on invoke.
     */
    public final int kind;

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // The cast makes a non-Throwable argument fail with ClassCastException, and a null
            // argument goes to throwJavaNpe, which throws a NullPointerException.
            if ((Throwable) value == null) {
                kotlin.jvm.internal.Intrinsics.throwJavaNpe("");
                throw null;
            }
            return null;
        }
        if ((Throwable) value == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("");
            throw null;
        }
        return null;
    }

    public NullThrowableLambda(int kind) {
        super(1);
        this.kind = kind;
    }
}
