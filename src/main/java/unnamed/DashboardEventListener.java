package unnamed;

import android.view.View;

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity;

public final class DashboardEventListener implements View.OnClickListener {
    public static final DashboardEventListener FIRST_BUTTON = new DashboardEventListener(0);
    public static final DashboardEventListener SECOND_BUTTON = new DashboardEventListener(1);
    public static final DashboardEventListener THIRD_BUTTON = new DashboardEventListener(2);
    public static final DashboardEventListener FOURTH_BUTTON = new DashboardEventListener(3);
    public final int kind;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        throw null;
                    }
                    g.b.a.d_2.a().a(PrivetecDashboardActivity.Event.Command.Fourth.INSTANCE);
                    return;
                }
                g.b.a.d_2.a().a(PrivetecDashboardActivity.Event.Command.Third.INSTANCE);
                return;
            }
            g.b.a.d_2.a().a(PrivetecDashboardActivity.Event.Command.Second.INSTANCE);
            return;
        }
        g.b.a.d_2.a().a(PrivetecDashboardActivity.Event.Command.First.INSTANCE);
    }

    public DashboardEventListener(int kind) {
        this.kind = kind;
    }
}
