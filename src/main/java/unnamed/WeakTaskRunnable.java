package unnamed;

import app.privetec.machine.PrivetecMachine;

import java.lang.ref.WeakReference;

public final class WeakTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            PrivetecMachine machine = (PrivetecMachine) ((WeakReference) target).get();
            if (machine != null) {
                machine.synchronizeStatus();
            }
            return;
        }
        Object value;
        try {
            // Never runs; only lets the InterruptedException handler compile.
            if (false) {
                throw (InterruptedException) null;
            }
            value = target;
        } catch (InterruptedException e) {
            return;
        }
        WeakReference reference = (WeakReference) value;
        try {
            // Never runs; only lets the InterruptedException handler compile.
            if (false) {
                throw (InterruptedException) null;
            }
            PrivetecMachine machine = (PrivetecMachine) reference.get();
            if (machine != null) {
                machine.initialize();
            }
        } catch (InterruptedException e) {
            // Nothing to do when interrupted.
        }
    }

    public WeakTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
