/*
 * Builds a stacked machine image for one view model. Each layer is a drawable whose resource name
 * is built from the lowercased model name. Layers go in the order they are added: a red background
 * when the machine is unavailable, then the body, then one overlay per display. Names that resolve
 * to no drawable are left out, so the result can have fewer layers than expected.
 */
package app.dashboard.async

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import app.privetec.machine.Display
import app.utils.getDrawable
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel

class LayerDrawableBuilder(private val outer: DashboardRefreshCoroutine, private val viewModel: MachineViewModel) {

    fun build(): LayerDrawable {

        val activity = outer.activity
        val drawables = mutableListOf<Drawable>()

        // The red background is added first so that it lies under every later layer.
        if (!viewModel.isAvailable) {
            val res = "img_${viewModel.model.name.toLowerCase()}_red_background"
            activity.getDrawable(res)?.let {
                drawables.add(it)
            }
        }

        run {
            val res = "img_${viewModel.model.name.toLowerCase()}_body"
            activity.getDrawable(res)?.let {
                drawables.add(it)
            }
        }

        for ((index, state) in viewModel.displayStates.withIndex()) {
            val pos = when (index) { 0 -> "left"; 1 -> "right"; else -> TODO("not supported") }
            // Only OrderedProduct and Blocked get an overlay. For example, Blocked at index 1
            // gives img_<model>_display_right_out_of_service.
            val action = when (state) {
                Display.State.OrderedProduct -> "payment"
                Display.State.Blocked -> "out_of_service"
                else -> null
            }
            if (action != null) {
                val res = "img_${viewModel.model.name.toLowerCase()}_display_${pos}_$action"
                activity.getDrawable(res)?.let {
                    drawables.add(it)
                }
            }
        }

        return LayerDrawable(drawables.toTypedArray())
    }
}
