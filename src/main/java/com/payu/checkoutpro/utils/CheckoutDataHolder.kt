package com.payu.checkoutpro.utils

import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.PayuResponse
import org.json.JSONObject

/**
 * What the checkout details gave: the payment modes, split into the quick ones (the modes the
 * merchant's paymentModesOrder names, in that order) and the more options (the rest), and the
 * merchant's and the card lookup's data. Each option keeps its detail's state (otherParams
 * "paymentState"), the step the payment takes before it is paid.
 */
object CheckoutDataHolder {
    var rawCardBinInfo: JSONObject? = null
    var checkoutInfo: JSONObject? = null
    var checkoutDetailsPending: Boolean = true
    var merchantDetail: JSONObject? = null
    var quickOptionsList: ArrayList<PaymentMode>? = null
    var moreOptionsList: ArrayList<PaymentMode>? = null
    var enccEnabled: Boolean = false
    /** The checkout details response the payment modes were last built from. */
    var payuResponse: PayuResponse? = null

    fun processCheckoutResponse(apiLayer: PayUbizApiLayer, response: PayuResponse) {
        PaymentDataHolder.paymentDetails = response.cards
        PaymentDataHolder.netBankingDetails = response.netBanking
        enccEnabled = response.netBanking?.any { it.bankCode?.endsWith("ENCC") == true } == true
        val emiGroups = listOfNotNull(
            response.ccEmi?.let { emiGroup(EmiType.CC, "Credit Card", it) },
            response.dcEmi?.let { emiGroup(null, "Debit Card", it) },
            response.cardlessEmi?.let { emiGroup(EmiType.CARD_LESS, "Cardless EMI", it) })
        PaymentDataHolder.emiList = ArrayList(emiGroups)
        val bnpl = options(PaymentType.BNPL, "bnpl", response.bnpl) { BnplOption() }
        ParserUtils.bnplOptionList = bnpl
        val upi = ArrayList(listOfNotNull(response.googlePay, response.phonePe))
            .apply { addAll(response.upi ?: emptyList()) }
        // The gateway's UPI intent is offered as the UPI apps of the device, each paid by the intent's code.
        val intentApps = response.genericIntent?.let { intent ->
            UpiAppsHelper.getUpiAppOptions(apiLayer.context).orEmpty().onEach { app ->
                app.paymentType = PaymentType.UPI
                app.otherParams = ConfigUtils.buildOtherParams("upi", intent.bankCode)
                PaymentOptionsStore.put(app)
            }
        }.orEmpty()
        val modes = listOf(
            mode(PaymentType.CARD, options(PaymentType.CARD, "cc", response.cards) { CardOption() }),
            mode(PaymentType.NB, options(PaymentType.NB, "nb", response.netBanking) { PaymentOption() }),
            mode(PaymentType.UPI, options(PaymentType.UPI, "upi", upi) { UPIOption() }.apply { addAll(0, intentApps) }),
            mode(PaymentType.WALLET, options(PaymentType.WALLET, "cashcard", response.wallet) { WalletOption() }),
            mode(PaymentType.EMI, ArrayList(emiGroups)),
            mode(PaymentType.BNPL, bnpl),
            mode(PaymentType.SODEXO, options(PaymentType.SODEXO, "cashcard", response.sodexo) { SodexoCardOption() }),
            mode(PaymentType.CLOSED_LOOP_WALLET,
                options(PaymentType.CLOSED_LOOP_WALLET, "cashcard", response.closedLoopWallet) { SodexoCardOption() })
        ).filterNotNull()
        val order = apiLayer.payUCheckoutProConfig?.paymentModesOrder?.mapNotNull { it.type } ?: emptyList()
        quickOptionsList = order.mapNotNullTo(ArrayList()) { type -> modes.firstOrNull { it.type == type } }
        moreOptionsList = modes.filterTo(ArrayList()) { it.type !in order }
    }

    fun updatePaymentModel(response: PayuResponse?) {
        payuResponse = response
    }

    private fun options(
        type: PaymentType, pg: String, details: List<PaymentProductDetails>?, create: () -> PaymentOption
    ): ArrayList<PaymentOption> = details.orEmpty().mapTo(ArrayList()) { detail ->
        create().apply {
            bankName = detail.title
            paymentType = type
            otherParams = ConfigUtils.buildOtherParams(pg, detail.bankCode).apply { put("paymentState", detail.paymentState) }
            isBankDown = !detail.isUp
            (this as? BnplOption)?.isEligible = detail.isEligible
            detail.handles?.let { (this as? UPIOption)?.upiHandles = it }
            PaymentOptionsStore.put(this)
        }
    }

    /**
     * One kind of EMI, named as the EMI list shows it: its banks, each holding its plans (a plan is
     * an entry of the gateway, named by the months that its bank code ends in, as BAJFIN03).
     */
    private fun emiGroup(emiType: EmiType?, name: String, details: List<PaymentProductDetails>) = EMIOption().apply {
        this.emiType = emiType
        bankName = name
        paymentType = PaymentType.EMI
        val plans = options(PaymentType.EMI, "emi", details) { EMIOption() }.onEach {
            (it as EMIOption).emiType = emiType
            it.bankShortName = it.bankName
        }
        optionList = plans.groupBy { it.bankName }.values.mapTo(ArrayList()) { bankPlans ->
            bankPlans.forEach { plan ->
                val months = ((plan.otherParams as Map<*, *>)["bankCode"] as? String)?.takeLastWhile { it.isDigit() }?.toIntOrNull()
                if (months != null) plan.bankName = "${plan.bankName} $months months"
            }
            EMIOption().apply {
                this.emiType = emiType
                bankName = (bankPlans[0] as EMIOption).bankShortName
                bankShortName = bankName
                paymentType = PaymentType.EMI
                otherParams = bankPlans[0].otherParams
                isBankDown = bankPlans.all { it.isBankDown }
                optionList = ArrayList(bankPlans)
            }
        }
    }

    private fun mode(type: PaymentType, options: ArrayList<PaymentOption>): PaymentMode? =
        if (options.isEmpty()) null else PaymentMode(type).apply { optionDetail = options }
}
