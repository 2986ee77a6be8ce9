/*
 * Deferred task calling InfoMessageSetView.update on the view, skipped once the weakly referenced
 * view has been collected.
 */
package app.dashboard.switchmap

import com.fenletor.gobarista.privetec.scene.dashboard.view.InfoMessageSetView
import java.lang.ref.WeakReference

internal class InfoMessageSetRunnable (private val viewRef: WeakReference<InfoMessageSetView>) : Runnable
{
	override fun run()
	{
		val view = viewRef.get()
		if (view != null)
		{
			InfoMessageSetView.update(view)
		}
	}
}
