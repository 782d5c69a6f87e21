package com.payu.threeDS2.utils

import android.app.Activity
import com.payu.threeDS2.config.ThreeDsConfig
import com.payu.threeDS2.config.ThreeDsDefaults
import com.payu.threedsbase.data.AuthRequestData
import com.payu.threedsbase.data.ThreeDsResult
import com.payu.threedsbase.enums.CardScheme
import java.util.Date

/**
 * Process-wide state: one SDK instance, the latest transaction and the last activity passed in,
 * shared by every call.
 */
internal object ElvevioSdkManager {

    @JvmField
    var sdk: com.elvevio.threeds2.sdk.c? = null
    @JvmField
    var transaction: com.elvevio.threeds2.sdk.d? = null
    @JvmField
    var activity: Activity? = null

    fun initialise(activity: Activity, config: ThreeDsConfig?): ThreeDsResult {
        this.activity = activity
        if (sdk != null) {
            ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "Elvevio SDK already initialised, returned same instance")
            return ThreeDsResult(
                0,
                null,
                SdkHelper.mapWarnings(sdk!!.warnings)
            )
        }
        ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "ThreeDS SDK initialisation Started")
        sdk = com.elvevio.threeds2.sdk.impl.a()
        // A UI customisation in the config is not applied; the call fails instead
        if (config!!.uiConfig != null) {
            com.elvevio.threeds2.sdk.cfg.m()
            throw NullPointerException()
        }
        try {
            sdk!!.a(activity, buildSdkConfig(config), "en_us", null)
            ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "ThreeDS SDK successfully initialised")
            // Status 0 marks success and 1 failure in every result built here.
            return ThreeDsResult(
                0,
                null,
                SdkHelper.mapWarnings(sdk!!.warnings)
            )
        } catch (e: com.elvevio.threeds2.sdk.error.a) {
            ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "ThreeDS SDK initialisation failed ${e.message}")
            return ThreeDsResult(
                1,
                e.message,
                null
            )
        } catch (e: com.elvevio.threeds2.sdk.error.b) {
            // The SDK's own message is only logged; the caller always gets this fixed text.
            ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "SDK already initialised ${e.message}")
            return ThreeDsResult(
                1,
                "SDK already initialised.",
                null
            )
        } catch (e: com.elvevio.threeds2.sdk.error.d) {
            ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "Elvevio initialization RunTimeException ${e.message}")
            return ThreeDsResult(
                1,
                e.message,
                null
            )
        }
    }

    fun generatePArq(scheme: CardScheme): ThreeDsResult {
        // Only Mastercard and Visa map to a directory server ID, and these IDs must match the ones
        // keyed in buildSdkConfig. Any other scheme sets transaction to null, dropping the
        // previous one.
        transaction = when (scheme) {
            CardScheme.MASTERCARD -> sdk!!.createTransaction("m0001", "2.1.0")
            CardScheme.VISA -> sdk!!.createTransaction("v0001", "2.1.0")
            else -> null
        }

        return if (transaction != null) {
            try {
                // The request is stamped with the current time.
                val authRequest = com.elvevio.threeds2.sdk.b.b(transaction!!.b(), Date())
                val pubKey = authRequest.c()
                ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "pArq response - SDK Trans ID:${authRequest.e()}")
                AnalyticsReporter.instance.trackEvent(activity, "3DS_DEVICE_COLLECTION", "success")
                ThreeDsResult(
                    0,
                    null,
                    AuthRequestData(
                        authRequest.a(),
                        authRequest.b(),
                        pubKey.a(),
                        pubKey.b(),
                        pubKey.c(),
                        pubKey.d(),
                        authRequest.e(),
                        authRequest.d()
                    )
                )
            } catch (e: com.elvevio.threeds2.sdk.error.d) {
                ThreeDsEventLogger.instance.logEvent(activity, "ThreeDS SDK", "Exception occurred while generating pArq ${e.message}")
                AnalyticsReporter.instance.trackEvent(activity, "3DS_DEVICE_COLLECTION", "failure")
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
     * Each public key is registered under the directory server ID that generatePArq passes to
     * createTransaction, so changing one side means changing both.
     */
    fun buildSdkConfig(config: ThreeDsConfig): com.elvevio.threeds2.sdk.cfg.f {
        val settings = com.elvevio.threeds2.sdk.cfg.f()
        // SDK licence token
        settings.i("<ELVEVIO_SDK_LICENSE_PLACEHOLDER>")
        // Directory server public keys per scheme
        settings.a("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAst+HGfPPsX3p6HHEQ9YzourlQj16Nscmm13Cp7cZe4dZB2oWnJqZ7oh/pEoEoOAxBw1x4NFgXKTKdHAeu3VBNVw8SwMTdIC+X16VV+3VIyPbUvJXFp3QoR8WUwPB3F1Lb9SMFNS95boYDZKIOdPW0cP1dRi7pFugsBUZDCP/H3nFfBFHMCBoga+P3AHGj5y8RVpv0hS9jaIsYjX+i58B61OGCB7D0AiADNZJuFzw2+xpNkt6NJJF66FPO8qIh8xR2xGVDf7TtCbss/CugLRgSqKab9YRB8/TBTcy5bxj6O8HD6aL2zGLcMY9dCobXxCodLEtMjJdVL8N+iZrsI2gtwIDAQAB.RSA", "v0001")
        settings.a("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxhfEFuMQfwKcHwSm1rbHmT82eKSCmgpf+8QZwuIBCofl62Y5XDli5eOQeo5+iToJKKgEroMLrIjvvXDSp5MHu0mDmTChD4hiy9s4cAkJokBObgU9HorCOsjSwqNuFovO3jXMp4lgeCTFsF5iAJTZBPN0Nyg2mVZ4kjyAc/4V5oaKEmCgA+Kbi0UNum9n2wN/UYpNiZktk+lr0XrCoOs7KKxGQ2upI7Lr3pO0unIput0IcGQCcehQM4UYvd31x5u8harrun7c6H3jmpPoqEy3DqojvxR05B7zlkqUdbYGu579pCMRijXMyyRfrWEip44pEzJLz1kNCUcvPV8G3ltP3QIDAQAB.RSA", "m0001")
        settings.j(ThreeDsDefaults.appVersion)
        // The production and debug flags come from the caller's config, while the app version
        // comes from the defaults.
        settings.g(config.production)
        settings.h(config.debug)
        return settings
    }
}
