/*
 * A two-argument function with two shared instances that walks a state object one slot at a time.
 * STORE (kind 1) gets a value from each za element and writes it into the state's next slot, and
 * RESTORE (kind 0) takes the next stored value and hands it back to the element. Both return the
 * same state object so it can be passed into the next call, and both skip elements that are not
 * za. Because each matched element advances the shared index b by one, a restore pass only lines
 * up with a store pass when it visits the za elements in the same order.
 */
package unnamed;

import c.e.a.p;

import d.b.c.A;
import coroutine.za;

public final class FoldStateLambda extends c.e.b.i implements p {
    public static final FoldStateLambda RESTORE = new FoldStateLambda(0);
    public static final FoldStateLambda STORE = new FoldStateLambda(1);
    public final int kind;

    @Override
    public final Object a(Object first, Object second) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            A state = (A) first;
            c.b.f_2.a_2 element = (c.b.f_2.a_2) second;
            // A null state or element always ends in a throw, after c.e.b.h_2.a receives the
            // parameter's name.
            if (state == null) {
                c.e.b.h_2.a("state");
                throw null;
            }
            if (element == null) {
                c.e.b.h_2.a("element");
                throw null;
            }
            // Stores the element's value in the next slot of the state.
            if (element instanceof za) {
                c.b.f_2 context = state.a();
                Object value = ((coroutine.A) element).a(context);
                // The post-increment writes to the current slot and then advances b: with b at 2
                // the value lands in a[2] and b becomes 3. The array must have room for every
                // matched element, or indexing throws.
                state.a[state.b++] = value;
            }
            return state;
        }
        A state = (A) first;
        c.b.f_2.a_2 element = (c.b.f_2.a_2) second;
        if (state == null) {
            c.e.b.h_2.a("state");
            throw null;
        }
        if (element == null) {
            c.e.b.h_2.a("element");
            throw null;
        }
        // Hands the next stored value of the state back to the element.
        if (element instanceof za) {
            c.b.f_2 context = state.a();
            // Reads slot b and then advances it, so values come back in the same order they were
            // stored.
            Object value = state.a[state.b++];
            ((coroutine.A) element).a(context, value);
        }
        return state;
    }

    public FoldStateLambda(int kind) {
        super(2);
        this.kind = kind;
    }
}
