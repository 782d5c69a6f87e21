/*
 * Watches a WalletFragment's UPI text field and forwards each edit to the fragment's view model.
 * For UPI payments it also restyles the container and hands the new text to handleUpiInput along
 * with the text saved before the edit.
 */
package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.model.utils.ViewUtils

class UpiInputWatcher(val fragment: WalletFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // This runs before the edit, so previousText still holds the old value when
        // afterTextChanged reads it.
        fragment.previousText = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.viewModel?.onInputChanged(s.toString())

        if (fragment.viewModel?.paymentType == PaymentType.UPI) {
            fragment.upiContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            ViewUtils.updateStrokeColor(
                fragment.requireContext(),
                fragment.upiContainer,
                R.color.payu_color_338f9dbd
            )
            fragment.viewModel?.handleUpiInput(s.toString(), fragment.previousText)
        }

        // Adding one character at the end, such as "ab" to "abc", moves the cursor to the end.
        if (s.toString().isNotEmpty()) {
            val newString = s.toString().substring(0, s.toString().length - 1)
            if (newString == fragment.previousText) {
                fragment.upiInput?.setSelection(s.toString().length)
            }
        }
    }
}
