/*
 * Publishes ad data to observers. Once ad details with an image URL arrive, it posts them and asks
 * the API layer for the image, which comes back through onImageGenerated into imageLiveData. Both
 * updates use postValue, so these callbacks may arrive off the main thread.
 */
package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageDetails
import com.payu.ui.SdkUiInitializer

class AdsImageViewModel : ViewModel(), OnFetchAdsInformationListener, OnFetchImageListener {
    val adsInfoLiveData = MutableLiveData<AdsInformation>()
    val imageLiveData = MutableLiveData<ImageDetails>()

    override fun showProgressDialog(showDialog: Boolean) {
    }
    override fun onAdsDetailsReceived(adsInformation: AdsInformation) {
        // Details without an image URL are dropped and fetch nothing.
        adsInformation.imageUrl?.let {
            adsInfoLiveData.postValue(adsInformation)
            SdkUiInitializer.apiLayer?.getBitmapImageFormURL(it, this)
        }
    }

    override fun onError(errorResponse: ErrorResponse) {
    }

    override fun onImageGenerated(result: ImageDetails) {
        imageLiveData.postValue(result)
    }
}
