/*
 * Handles clicks on the dashboard screen in two ways chosen by kind: kind 1 reads the pie, mi, mp
 * and data text fields and posts a UserInput event on the default EventBus, and kind 0 empties all
 * four fields. The activity is held through a WeakReference, so a click that arrives after the
 * activity has been collected does nothing and the listener never keeps the activity alive.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.text.StringsKt;

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity;

import com.fenletor.gobarista.R;

import java.lang.ref.WeakReference;

public final class DashboardClickListener implements View.OnClickListener {
    /**
     * Value 0 clears the fields and 1 submits them; any other value throws on click.
     */
    public final int kind;
    public final WeakReference<PrivetecDashboardActivity> activityReference;

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // get() returns null once the activity has been collected, and the null check then
            // makes the click a no-op.
            PrivetecDashboardActivity activity = activityReference.get();
            if (activity != null) {
                EditText pieText = activity.findViewById(R.id.editText_privetecDashboard_pie);
                String pie = pieText.getText().toString();
                EditText miText = activity.findViewById(R.id.editText_privetecDashboard_mi);
                String mi = miText.getText().toString();
                EditText mpText = activity.findViewById(R.id.editText_privetecDashboard_mp);
                String mp = mpText.getText().toString();
                EditText dataText = activity.findViewById(R.id.editText_privetecDashboard_data);
                // The data field is sent exactly as read, even when it is empty.
                String data = dataText.getText().toString();
                // Posts only when the first three fields are not blank.
                if (!StringsKt.isBlank(pie) && !StringsKt.isBlank(mi) && !StringsKt.isBlank(mp)) {
                    // Because isBlank also counts whitespace-only text as blank, an entry of only
                    // spaces in pie, mi or mp suppresses the event.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PrivetecDashboardActivity.Event.UserInput(pie, mi, mp, data));
                }
            }
            return;
        }
        PrivetecDashboardActivity activity = activityReference.get();
        if (activity != null) {
            EditText pieText = activity.findViewById(R.id.editText_privetecDashboard_pie);
            // Each field's Editable is cleared in place, so the EditText keeps its existing text
            // object.
            pieText.getText().clear();
            EditText miText = activity.findViewById(R.id.editText_privetecDashboard_mi);
            miText.getText().clear();
            EditText mpText = activity.findViewById(R.id.editText_privetecDashboard_mp);
            mpText.getText().clear();
            EditText dataText = activity.findViewById(R.id.editText_privetecDashboard_data);
            dataText.getText().clear();
        }
    }

    public DashboardClickListener(int kind, WeakReference<PrivetecDashboardActivity> activityReference) {
        this.kind = kind;
        this.activityReference = activityReference;
    }
}
