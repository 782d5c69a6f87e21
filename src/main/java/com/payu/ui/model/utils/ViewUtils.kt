/*
 * Process-wide view helpers. This object keeps three pieces of UI state: the one snack bar view,
 * the one tooltip popup, and the last progress dialog passed in. Showing a snack bar or a tooltip
 * first removes the previous one, and each hide call clears its reference. Most colour setters go
 * through colorOf, which falls back to a resource colour. The content-scrim, button-text and
 * progress-dialog setters instead leave the view unchanged when the colour is invalid.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel

/**
 * The checkout's view helpers: the merchant's colours (a valid hex colour, else the resource
 * colour), the snack bar, the tooltip, the keyboard, and the device's network and SIM state.
 */
object ViewUtils {

    private var snackBar: View? = null
    private var toolTip: PopupWindow? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * validate accepts only #RRGGBB and #AARRGGBB, forms parseColor also takes, so parsing cannot
     * throw here. "#FF0000" gives red; "red" or "#F00" falls back to the defaultColor resource.
     */
    private fun colorOf(context: Context, color: String?, defaultColor: Int): Int =
        if (!color.isNullOrEmpty() && HexColorValidator.validate(color)) Color.parseColor(color)
        else ContextCompat.getColor(context, defaultColor)

    /**
     * color is a resource id, not a colour int. The view gets a new unfilled background with an
     * 8-pixel corner radius and a 2-pixel stroke, replacing any background it had.
     */
    fun updateStrokeColor(context: Context, view: View?, color: Int) {
        val background = GradientDrawable()
        background.cornerRadius = 8f
        background.setStroke(2, ContextCompat.getColor(context, color))
        view?.background = background
    }

    fun updateSVGColor(context: Context, drawable: Drawable, color: String?, defaultColor: Int) {
        // SRC_IN keeps the drawable's shape and alpha but paints it entirely in the chosen colour.
        drawable.setColorFilter(colorOf(context, color, defaultColor), PorterDuff.Mode.SRC_IN)
    }

    fun updateSVGColor(context: Context, imageView: ImageView?, color: String?, defaultColor: Int) {
        imageView?.setColorFilter(colorOf(context, color, defaultColor), PorterDuff.Mode.SRC_IN)
    }

    fun updateBackgroundColor(context: Context, view: View?, color: String?, defaultColor: Int) {
        view?.setBackgroundColor(colorOf(context, color, defaultColor))
    }

    fun updateContentScrimColor(layout: CollapsingToolbarLayout?, color: String?) {
        if (!color.isNullOrEmpty() && HexColorValidator.validate(color)) {
            layout?.setContentScrimColor(Color.parseColor(color))
        }
    }

    fun updateTextColor(context: Context, textView: TextView?, color: String?, defaultColor: Int) {
        textView?.setTextColor(colorOf(context, color, defaultColor))
    }

    fun updateButtonTextColor(button: Button?, color: String?) {
        if (!color.isNullOrEmpty() && HexColorValidator.validate(color)) {
            button?.setTextColor(Color.parseColor(color))
        }
    }

    /** Dark when its luminance is under half, so white text reads on it. */
    fun isDarkColor(color: Int): Boolean =
        (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5

    /** The merchant's primary colour if it is set and valid, else the resource colour. */
    fun getComputedColor(context: Context, defaultColor: Int): Int =
        colorOf(context, SdkUiInitializer.getApiLayer()?.config?.primaryColor, defaultColor)

    /** The toolbar the payment page shows: the amount to pay with the additional charge. */
    fun getToolbar(context: Context, additionalCharge: Double?): Toolbar {
        val toolbar = Toolbar(context)
        val amount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull()
        // An amount that does not parse gives null, shown as 0.00. For example, amount "100" with
        // charge 2.5 shows 102.50 in the amount_with_rupee_symbol string.
        toolbar.title = Utils.getFormattedAmount(amount?.plus(additionalCharge ?: 0.0), context)
        return toolbar
    }

    fun dismissSnackBar() {
        // The view is removed from whatever parent holds it; a view already detached is just
        // dropped.
        snackBar?.let { (it.parent as? ViewGroup)?.removeView(it) }
        snackBar = null
    }

    /** Shows the message with its icon at the bottom of the activity until the next one or a dismiss. */
    fun showSnackBar(message: String?, icon: Int, activity: Activity) {
        // Removing the old bar first keeps at most one on screen.
        dismissSnackBar()
        // Without a content frame, nothing is shown, and the earlier bar is already gone.
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val text = TextView(activity)
        text.text = message
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        text.compoundDrawablePadding = 16
        text.setPadding(32, 24, 32, 24)
        text.setTextColor(ContextCompat.getColor(activity, R.color.payu_color_ffffff))
        text.setBackgroundColor(ContextCompat.getColor(activity, R.color.payu_color_000000))
        // Bottom gravity in the content FrameLayout lays the bar over the bottom of the screen's
        // views.
        content.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        snackBar = text
    }

    fun isSimSupport(context: Context): Boolean {
        // Only SIM_STATE_READY counts. An absent, locked or unknown SIM, or a null manager, gives
        // false.
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return manager?.simState == TelephonyManager.SIM_STATE_READY
    }

    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean {
        // A null activeNetworkInfo, meaning no default network, gives false. A connected network
        // counts even if it has no working internet.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        // Restores full opacity after disableView's half-transparent look.
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun clearFocusFromSearchView(activity: Activity) {
        activity.currentFocus?.clearFocus()
    }

    fun hideSoftKeyboardFromToken(activity: Activity, view: View?) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        view?.let { manager?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun hideSoftKeyboard(activity: Activity) {
        // Falls back to the decor view when nothing has focus, because hideSoftInputFromWindow
        // needs some window token.
        hideSoftKeyboardFromToken(activity, activity.currentFocus ?: activity.window?.decorView)
    }

    /** Shows the overlay while the keyboard takes part of the sheet's height. */
    fun attachViewTreeListener(sheet: View?, overlay: View?): ViewTreeObserver.OnGlobalLayoutListener? {
        if (sheet == null) return null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val root = sheet.rootView
            // The keyboard counts as shown when the sheet is more than a quarter of the root's
            // height shorter. Root 2000 with sheet 1400 gives 600 > 500, so the overlay shows;
            // sheet 1600 gives 400, so it is gone.
            val keyboardShown = root.height - sheet.height > root.height / 4
            overlay?.visibility = if (keyboardShown) View.VISIBLE else View.GONE
        }
        sheet.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Pass the returned listener to removeViewTreeListener, or it stays attached to the
        // sheet's observer.
        return listener
    }

    fun removeViewTreeListener(listener: ViewTreeObserver.OnGlobalLayoutListener?, view: View?) {
        if (listener != null) {
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }

    /** Shows the tooltip (title, text, image) below the icon, over the parent. */
    fun showImageToolTip(activity: Activity, anchor: ImageView?, parent: View?, model: ToolTipModel) {
        hideToolTip()
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.payu_color_ffffff))
        layout.addView(TextView(activity).apply { text = model.title })
        layout.addView(TextView(activity).apply { text = model.text })
        layout.addView(ImageView(activity).apply { setImageResource(model.image) })
        // WRAP_CONTENT sizes the popup to the title, text and image.
        val popup = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (anchor ?: parent)?.let { popup.showAsDropDown(it) }
        toolTip = popup
    }

    fun hideToolTip() {
        toolTip?.dismiss()
        toolTip = null
    }

    /** Tints the dialog's spinner with the merchant's accent colour, if one is valid. */
    fun changeProgressDialog(dialog: ProgressDialog?, color: String?) {
        // Stored even when the colour is invalid, so hideProgressDialog can still dismiss this
        // dialog.
        progressDialog = dialog
        if (!color.isNullOrEmpty() && HexColorValidator.validate(color)) {
            // If the dialog has no view with that id, nothing is tinted.
            dialog?.findViewById<ProgressBar>(android.R.id.progress)?.indeterminateTintList =
                ColorStateList.valueOf(Color.parseColor(color))
        }
    }

    fun hideProgressDialog() {
        // Dismisses only a dialog that is showing; the reference is cleared either way.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        progressDialog = null
    }
}
