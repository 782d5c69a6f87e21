/*
 * Finds installed apps that can handle a UPI pay URI and represents each one as a UPIOption.
 * getUpiAppOptions queries the package manager with an intent whose data is CP_UPI_INTENT_PREFIX
 * and records each resolving app's label and package name. isPackageInstalled runs that same query
 * and checks the results for a package name. Nothing is cached, so every call queries the package
 * manager again.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.UPIOption

object UpiAppsHelper {
    /**
     * The context must not be null; the !! throws otherwise. An app with several matching
     * activities appears once per activity, and an app whose package lookup fails is skipped.
     */
    fun getUpiAppOptions(context: Context?): ArrayList<PaymentOption>? {
        val upiAppOptions: ArrayList<PaymentOption> = ArrayList()
        val uri = Uri.parse(PayUCheckoutProConstants.CP_UPI_INTENT_PREFIX)
        val sendIntent = Intent()
        sendIntent.data = uri
        val activityList =
            context!!.packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)

        for (resolveInfo in activityList) {
            try {
                val packageInfo: PackageInfo =
                    context.packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                context.packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                val applicationLabel =
                    context.packageManager.getApplicationLabel(packageInfo.applicationInfo!!) as String
                val upiOption = UPIOption()
                upiOption.bankName = applicationLabel
                upiOption.packageName = packageInfo.packageName

                upiAppOptions.add(upiOption)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return upiAppOptions
    }

    fun isPackageInstalled(context: Context?, intentPackageName: String): Boolean {
        // A null context returns false before getUpiAppOptions, and its !!, is reached.
        if (context == null) {
            return false
        }

        val upiIntentApps: ArrayList<PaymentOption>? = getUpiAppOptions(context)
        upiIntentApps?.let {
            for (paymentOption: PaymentOption in it) {
                val packageName: String? = (paymentOption as? UPIOption)?.packageName
                // A null package name compares unequal, and case is ignored, so "com.Example.App"
                // matches "com.example.app".
                if (packageName.equals(other = intentPackageName, ignoreCase = true)) {
                    return true
                }
            }
        }

        return false
    }
}
