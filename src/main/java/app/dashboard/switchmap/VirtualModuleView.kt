/*
 * Lays out one virtual module whose look follows its severity: setting state swaps the status icon
 * and header background and refreshes the drawable state, which merges state_normal, state_warning
 * or state_error. The constructor inflates the children and loads the drawables once, then posts
 * VirtualModuleRunnable so alignActionTitle runs after layout and places the action text to the
 * right of the widest title.
 */
package app.dashboard.switchmap

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel
import java.lang.ref.WeakReference

class VirtualModuleView : RelativeLayout
{
	// One-element state sets, built once and merged in onCreateDrawableState for the current
	// severity.
	private val stateNormal: IntArray
	private val stateWarning: IntArray
	private val stateError: IntArray
	// Loaded once in the constructor so updateIcons only swaps references.
	private val normalBackground: Drawable?
	private val warningBackground: Drawable?
	private val errorBackground: Drawable?
	private val tickIcon: Drawable?
	private val warningIcon: Drawable?

	var state: VirtualModuleViewModel.VirtualModuleSeverity = VirtualModuleViewModel.VirtualModuleSeverity.ERROR
		set(value)
	{
		// Only a real change triggers the icon swap and drawable-state refresh; assigning the same
		// severity again just stores it.
		val stateChanged = field != value
		field = value

		if (stateChanged)
		{
			updateIcons()
			refreshDrawableState()
		}
	}

	constructor(context: Context) : super(context)
	{
		stateNormal = intArrayOf(R.attr.state_normal)
		stateWarning = intArrayOf(R.attr.state_warning)
		stateError = intArrayOf(R.attr.state_error)
		normalBackground = ContextCompat.getDrawable(context, R.drawable.background_privetec_virtualmodule_normal)
		warningBackground = ContextCompat.getDrawable(context, R.drawable.background_privetec_virtualmodule_warning)
		errorBackground = ContextCompat.getDrawable(context, R.drawable.background_privetec_virtualmodule_error)
		tickIcon = ContextCompat.getDrawable(context, R.drawable.ico_tick)
		warningIcon = ContextCompat.getDrawable(context, R.drawable.ico_exclamation_mark)
		setBackground(ContextCompat.getDrawable(context, R.drawable.background_privetec_virtualmodule_border))
		// Inflation must come before updateIcons, which looks up the state image and header views
		// among the inflated children.
		LayoutInflater.from(context).inflate(R.layout.viewgroup_privetec_virtualmodule, this, true)
		updateIcons()
		// Title widths are only known after layout, so the alignment runs once the view is posted
		post(VirtualModuleRunnable(WeakReference(this)))
	}

	fun updateIcons ()
	{
		val stateImageView = findViewById<ImageView>(R.id.imageView_privetec_virtualModule_state)
		// NORMAL shows the tick; WARNING and ERROR share the exclamation icon and differ only by
		// header background.
		stateImageView!!.setImageDrawable(
			when (state)
			{
				VirtualModuleViewModel.VirtualModuleSeverity.NORMAL -> tickIcon
				VirtualModuleViewModel.VirtualModuleSeverity.WARNING, VirtualModuleViewModel.VirtualModuleSeverity.ERROR -> warningIcon
			}
		)

		val headerGroup = findViewById<LinearLayout>(R.id.viewGroup_privetec_virtualModule_header)
		headerGroup!!.background = when (state)
		{
			VirtualModuleViewModel.VirtualModuleSeverity.NORMAL -> normalBackground
			VirtualModuleViewModel.VirtualModuleSeverity.WARNING -> warningBackground
			VirtualModuleViewModel.VirtualModuleSeverity.ERROR -> errorBackground
		}
	}

	override fun onCreateDrawableState(extraSpace: Int): IntArray
	{
		// Asks for one extra slot, enough for the single severity attribute merged below.
		val drawableState = super.onCreateDrawableState(extraSpace + 1)

		when (state)
		{
			VirtualModuleViewModel.VirtualModuleSeverity.NORMAL -> mergeDrawableStates(drawableState, stateNormal)
			VirtualModuleViewModel.VirtualModuleSeverity.WARNING -> mergeDrawableStates(drawableState, stateWarning)
			VirtualModuleViewModel.VirtualModuleSeverity.ERROR -> mergeDrawableStates(drawableState, stateError)
			else -> {}
		}

		return drawableState
	}

	fun alignActionTitle ()
	{
		val actionTitleView = findViewById<TextView>(R.id.textView_privetec_virtualModule_action_title)
		val statusTitleView = findViewById<TextView>(R.id.textView_privetec_virtualModule_status_title)
		val processTitleView = findViewById<TextView>(R.id.textView_privetec_virtualModule_process_title)

		var longestTitleView: TextView? = null
		// Keeps the first view with the greatest width; ties go to the earlier view because the
		// comparison is strict, so widths 80, 120, 120 pick the status title.
		for (titleView in arrayOf<TextView?>(actionTitleView, statusTitleView, processTitleView))
		{
			if (longestTitleView == null || titleView!!.getWidth() > longestTitleView.getWidth())
			{
				longestTitleView = titleView
			}
		}

		val actionView = findViewById<TextView>(R.id.textView_privetec_virtualModule_action)
		// The rule is added only when the action view's params are RelativeLayout params.
		val layoutParams = actionView!!.getLayoutParams() as? LayoutParams
		if (layoutParams != null && longestTitleView != null)
		{
			layoutParams.addRule(RelativeLayout.RIGHT_OF, longestTitleView.id)
		}

		// Requests a new layout so the added RIGHT_OF rule takes effect.
		requestLayout()
	}

	companion object
	{
		@JvmStatic
		fun alignOnPost (view: VirtualModuleView)
		{
			view.alignActionTitle()
		}
	}
}
