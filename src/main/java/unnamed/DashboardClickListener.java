package unnamed;

import android.view.View;
import android.widget.EditText;

import c.j.q;

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity;

import project.eversys.app.ViewIds;

import java.lang.ref.WeakReference;

public final class DashboardClickListener implements View.OnClickListener {
    public final int kind;
    public final Object activityReference;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            PrivetecDashboardActivity activity = (PrivetecDashboardActivity) ((WeakReference) activityReference).get();
            if (activity != null) {
                c.e.b.h_2.a(activity, "");
                EditText pieText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_pie);
                c.e.b.h_2.a(pieText, "self.editText_privetecDashboard_pie");
                String pie = pieText.getText().toString();
                EditText miText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_mi);
                c.e.b.h_2.a(miText, "self.editText_privetecDashboard_mi");
                String mi = miText.getText().toString();
                EditText mpText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_mp);
                c.e.b.h_2.a(mpText, "self.editText_privetecDashboard_mp");
                String mp = mpText.getText().toString();
                EditText dataText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_data);
                c.e.b.h_2.a(dataText, "self.editText_privetecDashboard_data");
                String data = dataText.getText().toString();
                // Posts only when the first three fields are not blank.
                if (!q.c(pie) && !q.c(mi) && !q.c(mp)) {
                    g.b.a.d_2.a().a(new PrivetecDashboardActivity.Event.ValuesEntered(pie, mi, mp, data));
                }
            }
            return;
        }
        PrivetecDashboardActivity activity = (PrivetecDashboardActivity) ((WeakReference) activityReference).get();
        if (activity != null) {
            c.e.b.h_2.a(activity, "");
            EditText pieText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_pie);
            c.e.b.h_2.a(pieText, "self.editText_privetecDashboard_pie");
            pieText.getText().clear();
            EditText miText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_mi);
            c.e.b.h_2.a(miText, "self.editText_privetecDashboard_mi");
            miText.getText().clear();
            EditText mpText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_mp);
            c.e.b.h_2.a(mpText, "self.editText_privetecDashboard_mp");
            mpText.getText().clear();
            EditText dataText = (EditText) activity.findCachedViewById(ViewIds.editText_privetecDashboard_data);
            c.e.b.h_2.a(dataText, "self.editText_privetecDashboard_data");
            dataText.getText().clear();
        }
    }

    public DashboardClickListener(int kind, Object activityReference) {
        this.kind = kind;
        this.activityReference = activityReference;
    }
}
