/*
 * Posted task aligning a VirtualModuleView's action title, unless the weakly held view is gone.
 */
package app.dashboard.switchmap

import java.lang.ref.WeakReference

internal class VirtualModuleRunnable (private val viewRef: WeakReference<VirtualModuleView>) : Runnable
{
	override fun run()
	{
		val view = viewRef.get()
		if (view != null)
		{
			VirtualModuleView.alignOnPost(view)
		}
	}
}
