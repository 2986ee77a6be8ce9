package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.text.StringsKt;

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity;

import com.fenletor.gobarista.R;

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
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "");
                EditText pieText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_pie);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pieText, "self.editText_privetecDashboard_pie");
                String pie = pieText.getText().toString();
                EditText miText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_mi);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(miText, "self.editText_privetecDashboard_mi");
                String mi = miText.getText().toString();
                EditText mpText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_mp);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mpText, "self.editText_privetecDashboard_mp");
                String mp = mpText.getText().toString();
                EditText dataText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_data);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dataText, "self.editText_privetecDashboard_data");
                String data = dataText.getText().toString();
                // Posts only when the first three fields are not blank.
                if (!StringsKt.isBlank(pie) && !StringsKt.isBlank(mi) && !StringsKt.isBlank(mp)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PrivetecDashboardActivity.Event.UserInput(pie, mi, mp, data));
                }
            }
            return;
        }
        PrivetecDashboardActivity activity = (PrivetecDashboardActivity) ((WeakReference) activityReference).get();
        if (activity != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "");
            EditText pieText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_pie);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pieText, "self.editText_privetecDashboard_pie");
            pieText.getText().clear();
            EditText miText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_mi);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(miText, "self.editText_privetecDashboard_mi");
            miText.getText().clear();
            EditText mpText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_mp);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mpText, "self.editText_privetecDashboard_mp");
            mpText.getText().clear();
            EditText dataText = (EditText) activity.findViewById(R.id.editText_privetecDashboard_data);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dataText, "self.editText_privetecDashboard_data");
            dataText.getText().clear();
        }
    }

    public DashboardClickListener(int kind, Object activityReference) {
        this.kind = kind;
        this.activityReference = activityReference;
    }
}
