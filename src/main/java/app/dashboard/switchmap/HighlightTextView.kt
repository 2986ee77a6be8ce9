/*
 * Base text view that adds R.attr.state_highlighted to its drawable state whenever a subclass
 * reports isHighlighted, so the highlight background and text color set at construction can react
 * to it. Every instance starts disabled.
 */
package app.dashboard.switchmap

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fenletor.gobarista.R

abstract class HighlightTextView : AppCompatTextView
{
	abstract val isHighlighted: Boolean

	constructor(context: Context) : super(context, null, android.R.attr.textViewStyle)

	constructor(context: Context, attrSet: AttributeSet) : super(context, attrSet, android.R.attr.textViewStyle)

	constructor(context: Context, attrSet: AttributeSet, defStyleAttr: Int) : super(context, attrSet, defStyleAttr)

	init
	{
		setEnabled(false)
		setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_privetec_highlight))
		setTextColor(ContextCompat.getColor(getContext(), R.color.textcolor_privetec_highlight))
	}

	override fun onCreateDrawableState(extraSpace: Int): IntArray
	{
		// Reserves one extra slot so mergeDrawableStates has room for the highlighted attribute.
		val drawableState = super.onCreateDrawableState(extraSpace + 1)

		if (isHighlighted)
		{
			mergeDrawableStates(drawableState, intArrayOf(R.attr.state_highlighted))
		}

		return drawableState
	}
}
