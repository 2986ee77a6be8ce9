/*
 * Renders a dashboard button whose state-list background is recolored from a styled color
 * attribute. The init block installs a private copy of the background first. The constructors that
 * take attributes then read the color and paint the pressed, selected and default layers from it.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.fenletor.gobarista.R

class ShortcutButton : AppCompatButton {

    constructor(context: Context) : super(context)

    /**
     * Uses the standard button style as the default, and calls applyStyleAttributes only after the
     * init block has set the background.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, androidx.appcompat.R.attr.buttonStyle) {
        applyStyleAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStyleAttributes(attrs)
    }

    private var buttonColor: Int = Color.WHITE //default value

    init {
        setTextColor(ContextCompat.getColor(context, R.color.privetecButtonTextColorPrimary))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.privetec_button_textSize))
        // mutate() gives this button its own drawable state, so the recoloring below does not
        // reach other views loading the same resource.
        background = ContextCompat.getDrawable(context, R.drawable.background_privetec_button)?.mutate()
    }

    private fun applyStyleAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShortcutButton, 0, 0)

        try {
            buttonColor = a.getColor(R.styleable.ShortcutButton_buttonColor, Color.WHITE)
        } finally {
            a.recycle()
        }

        // Requires background_privetec_button to be a state list whose first three children are
        // GradientDrawables in pressed, selected, default order; any other shape fails these casts
        // during construction.
        val stateListDrawable = background as StateListDrawable
        val stateListDrawableState = stateListDrawable.constantState as DrawableContainer.DrawableContainerState
        //this order is defined by when stateListDrawable item is defined
        val gradientDrawables = stateListDrawableState.children
        val gradientDrawablePressed = gradientDrawables[0] as GradientDrawable
        val gradientDrawableSelected = gradientDrawables[1] as GradientDrawable
        val gradientDrawableDefault = gradientDrawables[2] as GradientDrawable
        // Mixes 20% black into each channel: white 0xFFFFFFFF becomes 0xFFCCCCCC (255 × 0.8 =
        // 204), so pressed and selected show a darker shade.
        val darkenedBase = ColorUtils.blendARGB(buttonColor, Color.BLACK, 0.2f)
        gradientDrawablePressed.setColor(darkenedBase)
        gradientDrawableSelected.setColor(darkenedBase)
        gradientDrawableDefault.setColor(buttonColor)
    }

}
