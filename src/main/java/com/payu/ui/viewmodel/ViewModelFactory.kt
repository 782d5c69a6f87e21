/*
 * Builds the view models from one Application and one parameter map; CheckoutViewModel and
 * CardViewModel are built without the map.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(val application: Application, val params:  Map<String, Any>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A branch matches when its class can be assigned to the requested type, so the first
        // listed match wins. Asking for CardViewModel builds a CardViewModel. Asking for
        // EmiViewModel skips that branch, because a CardViewModel is not an EmiViewModel. Any
        // unlisted class throws IllegalArgumentException.
        return when {
            modelClass.isAssignableFrom(CheckoutViewModel::class.java) -> {
                CheckoutViewModel(application) as T
            }
            modelClass.isAssignableFrom(SavedCardsViewModel::class.java) -> {
                SavedCardsViewModel(application,params) as T
            }
            modelClass.isAssignableFrom(PaymentViewModel::class.java) -> {
                PaymentViewModel(application,params) as T
            }
            modelClass.isAssignableFrom(BankViewModel::class.java) -> {
                BankViewModel(application,params) as T
            }
            modelClass.isAssignableFrom(CardViewModel::class.java) -> {
                CardViewModel(application) as T
            }
            modelClass.isAssignableFrom(EmiViewModel::class.java) -> {
                EmiViewModel(application,params) as T
            }
            modelClass.isAssignableFrom(EmiViewModel2::class.java) -> {
                EmiViewModel2(application, params) as T
            }
            modelClass.isAssignableFrom(CurrencyViewModel::class.java) -> {
                CurrencyViewModel(application,params) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
