/*
 * Acts as a suspend block over a CoroutineScope: invoking it passes the value of phoneCup.a() to
 * PrivetecDashboardActivity.updateMQTTStatus for the held activity, ignoring the scope.
 */
package app.dashboard.async

import com.kevincheng.papercupphone.BribeRoPhone
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import kotlinx.coroutines.CoroutineScope

class MessageEventCoroutine (private val activity: PrivetecDashboardActivity, private val phoneCup: BribeRoPhone.c_2.a_2) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(it: CoroutineScope) {
        return invokeSuspend()

    }

    suspend fun invokeSuspend (){
        PrivetecDashboardActivity.updateMQTTStatus(activity, phoneCup.a())
    }
}
