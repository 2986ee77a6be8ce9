/*
 * Runs one PrivetecMachine task through a weak reference: kind 0 calls initialize and kind 1 calls
 * synchronizeStatus; any other kind throws.
 */
package unnamed;

import app.privetec.machine.PrivetecMachine;

import java.lang.ref.WeakReference;

public final class WeakTaskRunnable implements Runnable {
    public final int kind;
    public final WeakReference<PrivetecMachine> target;

    @Override
    public final void run() {
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // Once the machine has been collected, get() returns null and the run does nothing, so
            // a queued task never keeps the machine alive.
            PrivetecMachine machine = target.get();
            if (machine != null) {
                machine.synchronizeStatus();
            }
            return;
        }
        PrivetecMachine machine = target.get();
        if (machine != null) {
            machine.initialize();
        }
    }

    public WeakTaskRunnable(int kind, WeakReference<PrivetecMachine> target) {
        this.kind = kind;
        this.target = target;
    }
}
