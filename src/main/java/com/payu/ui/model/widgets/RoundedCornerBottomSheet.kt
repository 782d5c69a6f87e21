package com.payu.ui.model.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that shows the given layout and hands the inflated view to its host activity
 * (an OnBottomSheetListener) to bind; the host hears when it closes.
 */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    interface OnBottomSheetListener {
        fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet)

        fun handleBottomSheetClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(arguments.getInt(LAYOUT), container, false)
        (activity as? OnBottomSheetListener)?.getInflatedView(view, this)
        return view
    }

    override fun onDestroyView() {
        (activity as? OnBottomSheetListener)?.handleBottomSheetClose()
        super.onDestroyView()
    }

    companion object {
        private const val LAYOUT = "layout"

        fun newInstance(layout: Int?): RoundedCornerBottomSheet? {
            if (layout == null) return null
            val sheet = RoundedCornerBottomSheet()
            sheet.arguments = Bundle().apply { putInt(LAYOUT, layout) }
            return sheet
        }
    }
}
