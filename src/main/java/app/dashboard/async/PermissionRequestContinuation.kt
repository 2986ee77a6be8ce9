/*
 * Initialises Device with the application, then asks for the required permissions only if some are
 * missing, using request code 1.
 */
package app.dashboard.async

import androidx.core.app.ActivityCompat
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import app.core.AppInstance
import app.device.Device

suspend fun PrivetecDashboardActivity.permissionRequestContinuation() {
    Device.init(application)

    if (!AppInstance.hasPermissions()) {
        ActivityCompat.requestPermissions(
            this,
            AppInstance.requiredPermissions(), 1
        )
    }
}
