/*
 * Provides shared click listeners that each post one dashboard shortcut event to the default
 * EventBus: FIRST_BUTTON posts InService, SECOND_BUTTON OutOfService, THIRD_BUTTON RestartService
 * and FOURTH_BUTTON StopService. The listeners hold no state beyond their kind, so the four static
 * instances can be attached to any number of views.
 */
package unnamed;

import android.view.View;

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity;

public final class DashboardEventListener implements View.OnClickListener {
    public static final DashboardEventListener FIRST_BUTTON = new DashboardEventListener(0);
    public static final DashboardEventListener SECOND_BUTTON = new DashboardEventListener(1);
    public static final DashboardEventListener THIRD_BUTTON = new DashboardEventListener(2);
    public static final DashboardEventListener FOURTH_BUTTON = new DashboardEventListener(3);
    /**
     * Decides which event a click posts; values outside 0 to 3 throw.
     */
    public final int kind;

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        throw null;
                    }
                    // Posts the INSTANCE object of each event type, so subscribers receive the
                    // same object on every click of a given button.
                    org.greenrobot.eventbus.EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.StopService.INSTANCE);
                    return;
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.RestartService.INSTANCE);
                return;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.OutOfService.INSTANCE);
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.InService.INSTANCE);
    }

    public DashboardEventListener(int kind) {
        this.kind = kind;
    }
}
