/*
 * Wraps a 3-D Secure SDK in a process-wide singleton whose mutable fields hold the started
 * service, the last activity and the current transaction. initialise starts the service once,
 * using settings from buildSdkConfig. generatePArq must run only after a successful initialise,
 * because it dereferences sdk and activity. It creates a transaction for the card scheme and
 * repackages the SDK's authentication request as AuthRequestData. Both public steps report through
 * ThreeDsResult, with code 0 and data on success or code 1 and a message on failure, and log each
 * outcome to analytics.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import com.payu.threeDS2.config.ThreeDsConfig
import com.payu.threeDS2.config.ThreeDsDefaults
import com.payu.threedsbase.data.AuthRequestData
import com.payu.threedsbase.data.ThreeDsResult
import com.payu.threedsbase.enums.CardScheme
import com.elvevio.threeds2.sdk.RequestFactory
import com.elvevio.threeds2.sdk.ThreeDsService
import com.elvevio.threeds2.sdk.Transaction
import com.elvevio.threeds2.sdk.cfg.SdkSettings
import com.elvevio.threeds2.sdk.error.AlreadyInitializedException
import com.elvevio.threeds2.sdk.error.InvalidInputException
import com.elvevio.threeds2.sdk.error.SdkException
import com.elvevio.threeds2.sdk.impl.ThreeDsServiceImpl
import java.util.Date

internal object ElvevioSdkManager {

    /**
     * Null until initialise succeeds, and set back to null whenever start throws, so a later
     * initialise call tries again from scratch.
     */
    @JvmField
    var sdk: ThreeDsService? = null
    /**
     * Overwritten on every generatePArq call, and null when the scheme is neither VISA nor
     * MASTERCARD.
     */
    @JvmField
    var transaction: Transaction? = null
    /**
     * Updated on every initialise call, including failing ones, and used by generatePArq for its
     * logging calls.
     */
    @JvmField
    var activity: Activity? = null

    fun initialise(activity: Activity, config: ThreeDsConfig?): ThreeDsResult {
        this.activity = activity
        // A repeat call reports success with the existing instance's current warnings and does not
        // restart it, so the config passed this time has no effect.
        if (sdk != null) {
            PayUAnalyticsLogger.logEvent(activity, "ThreeDS SDK", "Elvevio SDK already initialised, returned same instance")
            return ThreeDsResult(
                0,
                null,
                SdkHelper.mapWarnings(sdk!!.warnings)
            )
        }
        PayUAnalyticsLogger.logEvent(activity, "ThreeDS SDK", "ThreeDS SDK initialisation Started")
        // Assigned before start so that each catch block can drop it and leave no partly started
        // instance behind.
        sdk = ThreeDsServiceImpl()
        try {
            // A UI customisation in the config is handed to the SDK.
            sdk!!.start(activity, buildSdkConfig(config!!), "en_us", config.uiConfig)
            PayUAnalyticsLogger.logEvent(activity, "ThreeDS SDK", "ThreeDS SDK successfully initialised")
            return ThreeDsResult(
                0,
                null,
                SdkHelper.mapWarnings(sdk!!.warnings)
            )
        } catch (e: InvalidInputException) {
            PayUAnalyticsLogger.logEvent(activity, "ThreeDS SDK", "ThreeDS SDK initialisation failed ${e.message}")
            sdk = null
            return ThreeDsResult(
                1,
                e.message,
                null
            )
        } catch (e: AlreadyInitializedException) {
            // The service itself reports it was already started; the reference is still cleared
            // and a fixed message replaces the exception text.
            PayUAnalyticsLogger.logEvent(activity, "ThreeDS SDK", "SDK already initialised ${e.message}")
            sdk = null
            return ThreeDsResult(
                1,
                "SDK already initialised.",
                null
            )
        } catch (e: SdkException) {
            PayUAnalyticsLogger.logEvent(activity, "ThreeDS SDK", "Elvevio initialization RunTimeException ${e.message}")
            sdk = null
            return ThreeDsResult(
                1,
                e.message,
                null
            )
        }
    }

    fun generatePArq(scheme: CardScheme): ThreeDsResult {
        transaction = when (scheme) {
            // The ids m0001 and v0001 are the same ones buildSdkConfig registers certificates
            // under, and both transactions use protocol version 2.1.0.
            CardScheme.MASTERCARD -> sdk!!.createTransaction("m0001", "2.1.0")
            CardScheme.VISA -> sdk!!.createTransaction("v0001", "2.1.0")
            else -> null
        }

        // A null transaction means an unsupported scheme, so the else branch returns code 1
        // without calling the SDK again.
        return if (transaction != null) {
            try {
                // Builds the device authentication request from the transaction's config and the
                // current Date. Its ephemeral public key is then split into curve, key type and x
                // and y coordinates for AuthRequestData.
                val authRequest = RequestFactory.buildRequest(transaction!!.config, Date())
                val pubKey = authRequest.sdkEphemPubKey
                PayUAnalyticsLogger.logEvent(activity!!, "ThreeDS SDK", "pArq response - SDK Trans ID:${authRequest.sdkTransId}")
                AnalyticsReporter.trackEvent(activity!!, "3DS_DEVICE_COLLECTION", "success")
                ThreeDsResult(
                    0,
                    null,
                    AuthRequestData(
                        authRequest.sdkAppId,
                        authRequest.sdkEncData,
                        pubKey.curve,
                        pubKey.keyType,
                        pubKey.xCoordinate,
                        pubKey.yCoordinate,
                        authRequest.sdkTransId,
                        authRequest.sdkReferenceNumber
                    )
                )
            } catch (e: SdkException) {
                PayUAnalyticsLogger.logEvent(activity!!, "ThreeDS SDK", "Exception occurred while generating pArq ${e.message}")
                AnalyticsReporter.trackEvent(activity!!, "3DS_DEVICE_COLLECTION", "failure")
                ThreeDsResult(
                    1,
                    e.message,
                    null
                )
            }
        } else {
            ThreeDsResult(
                1,
                "Scheme not recognised, please try with VISA or MASTERCARD.",
                null
            )
        }
    }

    /**
     * Creates new settings on each call. Only the production and debug flags come from config;
     * everything else is fixed.
     */
    fun buildSdkConfig(config: ThreeDsConfig): SdkSettings {
        val settings = SdkSettings()
        // SDK licence token
        settings.setAppName("<ELVEVIO_SDK_LICENSE_PLACEHOLDER>")
        // Directory server public keys per scheme
        settings.addCertificate("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAst+HGfPPsX3p6HHEQ9YzourlQj16Nscmm13Cp7cZe4dZB2oWnJqZ7oh/pEoEoOAxBw1x4NFgXKTKdHAeu3VBNVw8SwMTdIC+X16VV+3VIyPbUvJXFp3QoR8WUwPB3F1Lb9SMFNS95boYDZKIOdPW0cP1dRi7pFugsBUZDCP/H3nFfBFHMCBoga+P3AHGj5y8RVpv0hS9jaIsYjX+i58B61OGCB7D0AiADNZJuFzw2+xpNkt6NJJF66FPO8qIh8xR2xGVDf7TtCbss/CugLRgSqKab9YRB8/TBTcy5bxj6O8HD6aL2zGLcMY9dCobXxCodLEtMjJdVL8N+iZrsI2gtwIDAQAB.RSA", "v0001")
        settings.addCertificate("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxhfEFuMQfwKcHwSm1rbHmT82eKSCmgpf+8QZwuIBCofl62Y5XDli5eOQeo5+iToJKKgEroMLrIjvvXDSp5MHu0mDmTChD4hiy9s4cAkJokBObgU9HorCOsjSwqNuFovO3jXMp4lgeCTFsF5iAJTZBPN0Nyg2mVZ4kjyAc/4V5oaKEmCgA+Kbi0UNum9n2wN/UYpNiZktk+lr0XrCoOs7KKxGQ2upI7Lr3pO0unIput0IcGQCcehQM4UYvd31x5u8harrun7c6H3jmpPoqEy3DqojvxR05B7zlkqUdbYGu579pCMRijXMyyRfrWEip44pEzJLz1kNCUcvPV8G3ltP3QIDAQAB.RSA", "m0001")
        settings.setAppVersion(ThreeDsDefaults.appVersion)
        settings.setProduction(config.production)
        settings.setDebug(config.debug)
        return settings
    }
}
