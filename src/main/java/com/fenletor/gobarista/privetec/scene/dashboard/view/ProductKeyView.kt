package com.fenletor.gobarista.privetec.scene.dashboard.view

import android.content.Context
import android.util.AttributeSet
import app.dashboard.switchmap.HighlightTextView
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel

/**
 * One product key of one display (coffee, steam or hot water key), highlighted while a product is
 * chosen with it.
 */
class ProductKeyView(context: Context, attrs: AttributeSet) : HighlightTextView(context, attrs) {
    private val display: Int
    private val keyIndex: Int

    override var isHighlighted = false
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ProductKeyView)
        try {
            display = a.getInt(R.styleable.ProductKeyView_display, 0)
            keyIndex = a.getInt(R.styleable.ProductKeyView_keyIndex, 0)
        } finally {
            a.recycle()
        }
        setPadding(12, 6, 12, 6)
        show("00")
    }

    /** The machine's keys alternate between the displays: left 0, 2, 4 and right 1, 3, 5. */
    fun update(viewModel: MachineViewModel) {
        show(viewModel.productKeys.getOrNull(keyIndex * 2 + display) ?: "00")
    }

    private fun show(key: String) {
        text = "${if (display == 0) "L" else "R"}${keyIndex + 1}: $key"
        isHighlighted = key != "00"
        refreshDrawableState()
    }
}
