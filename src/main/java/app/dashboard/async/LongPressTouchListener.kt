package app.dashboard.async

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max

internal class LongPressTouchListener (private val handler: Handler, private val longPressTask: Runnable) : View.OnTouchListener
{
	// Raw screen coordinates of the last ACTION_DOWN. Later move distances are measured from this
	// fixed point, not from the previous move.
	var lastX = 0
	var lastY = 0

	override fun onTouch(view: View?, event: MotionEvent?): Boolean
	{
		if (event == null)
		{
			return false
		}

		when (event.getAction())
		{
			MotionEvent.ACTION_DOWN ->
				{
					lastX = event.getRawX().toInt()
					lastY = event.getRawY().toInt()
					// The task runs only if the finger stays down for 10 seconds
					handler.postDelayed(longPressTask, 10000)
					// Returning true claims the gesture, so the MOVE, UP and CANCEL events keep
					// arriving here.
					return true
				}

			MotionEvent.ACTION_MOVE ->
				{
					val deltaX = abs(event.getRawX().toInt() - lastX)
					val deltaY = abs(event.getRawY().toInt() - lastY)
					// Moving more than 20 pixels away from the press point cancels the long press
					return if (max(deltaX, deltaY) > 20)
					{
						// This clears every pending callback and message on this handler, not only
						// the long-press task.
						handler.removeCallbacksAndMessages(null)
						false
					}
					else
					{
						true
					}
				}

			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
				{
					handler.removeCallbacksAndMessages(null)
					return false
				}
		}

		return true
	}
}
