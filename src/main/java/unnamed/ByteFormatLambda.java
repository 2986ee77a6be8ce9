/*
 * A one-argument function with two shared instances, PRIMARY and SECONDARY, each of which takes a
 * Number, narrows it to a byte and passes it to String.format, returning the formatted text.
 */
package unnamed;

import java.util.Arrays;

public final class ByteFormatLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ByteFormatLambda PRIMARY = new ByteFormatLambda(0);
    public static final ByteFormatLambda SECONDARY = new ByteFormatLambda(1);
    /**
     * Selects the branch taken in invoke; only 0 and 1 are handled, and any other value throws.
     */
    public final int kind;

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // byteValue keeps only the low eight bits, so 300 becomes 44 and 255 becomes -1 before
            // formatting.
            Object[] args = {((Number) value).byteValue()};
            // Arrays.copyOf copies the one-element argument array, and that copy is what is passed
            // as the varargs.
            String formatted = String.format("", Arrays.copyOf(args, args.length));
            // Kotlin's intrinsic check throws if format returned null, naming the expression in
            // the message.
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
            return formatted;
        }
        Object[] args = {((Number) value).byteValue()};
        String formatted = String.format("", Arrays.copyOf(args, args.length));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
        return formatted;
    }

    public ByteFormatLambda(int kind) {
        super(1);
        this.kind = kind;
    }
}
