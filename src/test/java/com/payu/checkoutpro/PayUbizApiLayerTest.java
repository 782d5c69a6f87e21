/*
 * Runs each checkout API-layer job against the local gateway that StandInServer serves: payment
 * options, card BIN and lookup, offers, eligibility, payment verification, quick-pay OTP, ads,
 * merchant config and payment posting. Every test starts a call on checkout.layer and then takes
 * its outcome from checkout.next under a named key, so the call has to come before the matching
 * next. Some outcomes are read from static holders (InternalConfig, CheckoutDataHolder.INSTANCE)
 * rather than from next. A server is opened before each test and closed after it. Tests that need
 * other gateway data, or no gateway at all, replace or close the server themselves.
 */
package com.payu.checkoutpro;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.payu.base.models.AdsInformation;
import com.payu.base.models.AdsPayuIdDetailsModel;
import com.payu.base.models.ApiResponse;
import com.payu.base.models.BnplOption;
import com.payu.base.models.CardBinInfo;
import com.payu.base.models.CardOption;
import com.payu.base.models.CardScheme;
import com.payu.base.models.EMIOption;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.GlobalVaultAPIsCommand;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.base.models.UPIOption;
import com.payu.base.models.ValidateOfferInfo;
import com.payu.base.models.WalletOption;
import com.payu.checkoutpro.utils.CheckoutDataHolder;
import com.payu.checkoutpro.utils.ConfigUtils;
import com.payu.ui.model.models.QuickOptionsModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PaymentGatewayStandIn;
import standin.StandInServer;

/** Each job of the API layer as the checkout screen calls it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayUbizApiLayerTest {

    /**
     * Kept so the ads test can read the gateway's stored ad record directly through adRequest.
     */
    private PaymentGatewayStandIn gateway;
    private StandInServer server;
    /**
     * JUnit builds a new test instance for each test method, so salt or config changes made to
     * this Checkout in one test do not reach another.
     */
    private final Checkout checkout = new Checkout("1000");

    @Before
    public void startGateway() throws Exception {
        // The server is built around the gateway before any test calls the layer; every layer call
        // goes to this server.
        gateway = Checkout.gateway();
        server = new StandInServer(gateway);
    }

    @After
    public void stopGateway() {
        server.close();
    }

    /**
     * Keeps the order of the modes, so assertions on the result check the order as well as the
     * set.
     */
    private static List<PaymentType> types(List<PaymentMode> modes) {
        return modes.stream().map(PaymentMode::getType).toList();
    }

    private static PaymentMode mode(List<PaymentMode> modes, PaymentType type) {
        // Takes the first mode of that type. orElseThrow raises NoSuchElementException when none
        // matches, which fails the calling test.
        return modes.stream().filter(mode -> mode.getType() == type).findFirst().orElseThrow();
    }

    /**
     * Builds a net-banking PaymentModel whose other params come from
     * ConfigUtils.buildOtherParams("nb", bankCode). A null bankCode is used later to get the
     * missing-bankcode error.
     */
    private static PaymentModel netBanking(String bankCode) {
        PaymentOption option = new PaymentOption();
        option.setOtherParams(ConfigUtils.INSTANCE.buildOtherParams("nb", bankCode));
        option.setPaymentType(PaymentType.NB);
        PaymentModel model = new PaymentModel();
        model.setPaymentOption(option);
        return model;
    }

    @Test
    public void checkoutDetailsSplitIntoQuickAndMoreOptionsAndSetTheMerchantFlags() throws Exception {
        // Only UPI is named in the modes order, so UPI alone goes to quick options and the
        // remaining modes come back under moreOptions in the order CARD, NB, EMI, BNPL.
        checkout.config.setPaymentModesOrder(new ArrayList<>(List.of(new PaymentMode(PaymentType.UPI))));
        checkout.layer.fetchPaymentOptions(checkout);
        assertEquals(List.of(PaymentType.UPI), types(checkout.next("quickOptions")));
        List<PaymentMode> more = checkout.next("moreOptions");
        assertEquals(List.of(PaymentType.CARD, PaymentType.NB, PaymentType.EMI, PaymentType.BNPL), types(more));
        // The net banking option in the FullCard state is not allowed there; SBI stays, but down.
        List<PaymentOption> banks = mode(more, PaymentType.NB).getOptionDetail();
        assertEquals(List.of("HDFC", "SBI"), banks.stream().map(PaymentOption::getBankName).toList());
        // Index 1 is SBI. It is listed but flagged down rather than dropped.
        assertTrue(banks.get(1).isBankDown());
        // These static flags and the wallet identifier are set as a side effect of
        // fetchPaymentOptions, so they can only be checked after the fetch has been consumed.
        assertTrue(InternalConfig.adsEnabled && InternalConfig.quickPayEnabled);
        assertEquals("CLW1", InternalConfig.getWalletIdentifier());
        assertTrue(checkout.layer.getCheckoutAPICompleted());
    }

    @Test
    public void binInfoAndMcpLookup() throws Exception {
        // Options are fetched and their result is taken first, so the next value read under
        // cardBinInfo is the BIN answer and not a leftover.
        checkout.layer.fetchPaymentOptions(checkout);
        checkout.next("moreOptions");
        // For this BIN the gateway data gives a Mastercard with a 2.5 additional charge, no
        // message and an HDFC EMI option.
        checkout.layer.getCardBinInfo("5123456789", checkout);
        CardBinInfo card = checkout.next("cardBinInfo");
        assertEquals(CardScheme.MASTERCARD, card.getCardScheme());
        assertEquals(2.5, card.getAdditionalCharge(), 0);
        assertNull(card.getMessage());
        assertEquals("HDFC", card.getEmiOption().getBankShortName());
        checkout.layer.getCardBinInfo("4000001234", checkout);
        assertEquals("This payment mode is not allowed", ((CardBinInfo) checkout.next("cardBinInfo")).getMessage());
        // A request that cannot be built (no merchant key) is answered with no BIN information.
        checkout.layer.getPayuBizparams().setKey("");
        checkout.layer.getCardBinInfo("5123456789", checkout);
        assertNull(checkout.next("cardBinInfo"));
        // The key has to be restored before callLookupApi below, or that request could not be
        // built either.
        checkout.layer.getPayuBizparams().setKey(Checkout.KEY);

        CardOption option = new CardOption();
        option.setCardNumber("5123456789012346");
        option.setCardBinInfo(card);
        // The lookup sends the full card number together with the BIN info taken above. Its result
        // is not on the value from next but in CheckoutDataHolder's raw card BIN JSON.
        checkout.layer.callLookupApi(option, checkout);
        checkout.next("lookup");
        // The first mcpConversionBeans entry holds the converted amount, 12.03 to three decimal
        // places.
        JSONObject conversion = CheckoutDataHolder.INSTANCE.getRawCardBinInfo().getJSONArray("mcpConversionBeans").getJSONObject(0);
        assertEquals(12.03, conversion.getDouble("offerAmount"), 0.001);
        // With a different salt the lookup signature no longer matches, and the gateway answer
        // arrives under error with code 18.
        checkout.salt = "other";
        checkout.layer.callLookupApi(option, checkout);
        ErrorResponse mismatch = checkout.next("error");
        assertEquals("Signature Mismatched", mismatch.getErrorMessage());
        assertEquals(18, (int) mismatch.getErrorCode());
    }

    @Test
    public void offersListAndOfferValidation() throws Exception {
        // The data object is kept, so removing an offer from it later changes what the gateway
        // answers within this test.
        JSONObject data = Checkout.gatewayData();
        server.close();
        server = new StandInServer(new PaymentGatewayStandIn(data));
        checkout.layer.fetchOfferDetails(checkout);
        checkout.next("offers");
        // fetchOfferDetails stores the offers in InternalConfig.payuOfferArrayList. The first one
        // is FLAT50@7 with one credit-card option.
        OfferInfo offer = InternalConfig.payuOfferArrayList.get(0);
        assertEquals("FLAT50@7", offer.getOfferKey());
        assertEquals(950, offer.getDiscountDetailsofOffers().getDiscountedAmount(), 0);
        assertEquals(1, offer.getCreditCardOptions().size());
        // Both validation calls below validate the offer set here, once for a credit card (CC,
        // valid) and once for a debit card (DC, refused with a reason).
        InternalConfig.offerInfo = offer;
        checkout.layer.validateOfferDetails("creditcard", "5123456789012346", "CC", null, checkout);
        ValidateOfferInfo valid = checkout.next("validateOffer");
        assertTrue(valid.isValid());
        assertEquals(950, valid.getOfferDiscount().getDiscountedAmount(), 0);
        checkout.layer.validateOfferDetails("debitcard", "4000001234567899", "DC", null, checkout);
        ValidateOfferInfo invalid = checkout.next("validateOffer");
        assertFalse(invalid.isValid());
        assertEquals("Offer not valid for this payment option", invalid.getFailureReason());
        // An offer the gateway no longer knows is answered without its detail, and still reaches the screen.
        data.getJSONObject("merchants").getJSONObject("mkey").getJSONArray("offers").remove(0);
        checkout.layer.validateOfferDetails("creditcard", "5123456789012346", "CC", null, checkout);
        ValidateOfferInfo unknown = checkout.next("validateOffer");
        assertFalse(unknown.isValid());
        assertEquals("Offer not found", unknown.getFailureReason());
    }

    @Test
    public void eligibilityOfWalletUpiEmiAndBnpl() throws Exception {
        // The EMI and BNPL options checked below are taken from this fetched list, so the fetch
        // must come first.
        checkout.layer.fetchPaymentOptions(checkout);
        List<PaymentMode> more = checkout.next("moreOptions");
        WalletOption wallet = new WalletOption();
        wallet.setPaymentType(PaymentType.WALLET);
        wallet.setPhoneNumber("9876543210");
        // The wallet check depends on the phone number: the first number has an account and gives
        // status true, the second gives an error message.
        checkout.layer.verifyEligibilityAPI(wallet, checkout);
        assertTrue(((ApiResponse) checkout.next("eligibility")).getStatus());
        wallet.setPhoneNumber("9000000000");
        checkout.layer.verifyEligibilityAPI(wallet, checkout);
        assertEquals("No Ola Money account found with this number", ((ApiResponse) checkout.next("eligibility")).getErrorMessage());
        UPIOption upi = new UPIOption();
        upi.setPaymentType(PaymentType.UPI);
        upi.setVpa("asha@upi");
        // A known VPA returns the account holder's name as the success message. An unknown VPA
        // returns Invalid VPA.
        checkout.layer.verifyEligibilityAPI(upi, checkout);
        assertEquals("Asha R", ((ApiResponse) checkout.next("eligibility")).getSuccessMessage());
        upi.setVpa("nobody@upi");
        checkout.layer.verifyEligibilityAPI(upi, checkout);
        assertEquals("Invalid VPA", ((ApiResponse) checkout.next("eligibility")).getErrorMessage());
        EMIOption emi = (EMIOption) mode(more, PaymentType.EMI).getOptionDetail().get(0);
        // The EMI check returns one eligible payment option. The BNPL check returns status false
        // with the reason.
        checkout.layer.verifyEligibilityAPI(emi, checkout);
        assertEquals(1, ((ApiResponse) checkout.next("eligibility")).getPaymentOptionList().size());
        BnplOption bnpl = (BnplOption) mode(more, PaymentType.BNPL).getOptionDetail().get(0);
        checkout.layer.verifyEligibilityAPI(bnpl, checkout);
        ApiResponse notEligible = checkout.next("eligibility");
        assertFalse(notEligible.getStatus());
        assertEquals("You are not eligible for EMI on this option", notEligible.getErrorMessage());
    }

    @Test
    public void paymentVerificationSuccessFailureAndPending() throws Exception {
        // Each pair is a transaction id and the key its outcome arrives under. The id is set on
        // the biz params before verifyPayment, which uses it.
        for (String[] txn : new String[][]{{"txn-paid", "verified"}, {"txn-failed", "verifiedFailed"}}) {
            checkout.layer.getPayuBizparams().setTxnId(txn[0]);
            checkout.layer.verifyPayment(checkout);
            Map<String, Object> response = checkout.next(txn[1]);
            // A paid transaction reports status success and a failed one reports failure, in the
            // payuResponse JSON of the result map.
            assertEquals(txn[0].equals("txn-paid") ? "success" : "failure", ((JSONObject) response.get("payuResponse")).getString("status"));
        }
        checkout.layer.getPayuBizparams().setTxnId("txn-wait");
        // A pending transaction does not come as a map. It comes as an ErrorResponse with code
        // 5202 and the message pending.
        checkout.layer.verifyPayment(checkout);
        ErrorResponse pending = checkout.next("verifiedPending");
        assertEquals(5202, (int) pending.getErrorCode());
        assertEquals("pending", pending.getErrorMessage());
    }

    @Test
    public void quickPayOtpAndSavedOptions() throws Exception {
        HashMap<String, String> params = new HashMap<>(Map.of("mobileNumber", "9876543210"));
        // SEND_OTP returns the session uuid. It is put into params so the resend and both verify
        // calls run in the same session.
        checkout.layer.fetchQuickPay(GlobalVaultAPIsCommand.SEND_OTP, params, checkout);
        String uuid = checkout.next("quickPay");
        params.put("uuid", uuid);
        checkout.layer.fetchQuickPay(GlobalVaultAPIsCommand.RESEND_OTP, params, checkout);
        assertEquals(uuid, checkout.next("quickPay"));
        params.put("otp", "000000");
        // A wrong OTP is answered under error with code 1003. The right OTP then yields the user
        // token.
        checkout.layer.fetchQuickPay(GlobalVaultAPIsCommand.VERIFY_OTP, params, checkout);
        assertEquals(1003, (int) ((ErrorResponse) checkout.next("error")).getErrorCode());
        params.put("otp", "482913");
        checkout.layer.fetchQuickPay(GlobalVaultAPIsCommand.VERIFY_OTP, params, checkout);
        String token = checkout.next("quickPay");
        assertEquals("tok-9876", token);
        // Listing saved options needs both the mobile number and the token from the verify step.
        // It returns a QuickOptionsModel whose first mode is UPI.
        checkout.layer.fetchQuickPay(GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST, new HashMap<>(Map.of("mobileNumber", "9876543210", "userToken", token)), checkout);
        QuickOptionsModel saved = checkout.next("quickPay");
        PaymentMode upi = saved.getQuickOptionsList().get(0);
        assertEquals(PaymentType.UPI, upi.getType());
        assertEquals("asha@upi", ((UPIOption) upi.getOptionDetail().get(0)).getVpa());
    }

    @Test
    public void adsInformationImpressionAndPayuId() throws Exception {
        checkout.layer.fetchAdsInformation(checkout);
        AdsInformation ads = checkout.next("ads");
        assertEquals("https://cdn.gateway.example/footer.png", ads.getImageUrl());
        // Neither the impression nor the payu-id update delivers anything to checkout, so their
        // effect is checked on the gateway's record for the request id.
        checkout.layer.saveAdsImpression(ads.getRequestId());
        checkout.layer.updateAdsPayUId(new AdsPayuIdDetailsModel(ads.getRequestId(), "payu-77", ads.getSource()));
        // Polls until the record carries payuId payu-77, then returns the record, whose first
        // event is the impression.
        JSONObject ad = await(() -> "payu-77".equals(gateway.adRequest(ads.getRequestId()).optString("payuId"))
                ? gateway.adRequest(ads.getRequestId()) : null);
        assertEquals("impression", ad.getJSONArray("events").getString(0));
    }

    @Test
    public void fetchedMerchantConfigIsStoredAndAppliesWhileTheAppVersionMatches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // fetchConfig delivers nothing through next, so the test waits until the merchant name
        // appears in the config.
        checkout.layer.fetchConfig();
        await(() -> checkout.config.getMerchantName());
        assertEquals(15000, checkout.config.getWaitingTime());

        // A new Checkout with the same app version takes the stored config during its options
        // fetch, so the fetched merchant name is present without calling fetchConfig.
        Checkout sameVersion = new Checkout("1000");
        sameVersion.layer.fetchPaymentOptions(sameVersion);
        sameVersion.next("moreOptions");
        assertEquals("Callara", sameVersion.config.getMerchantName());

        // Changing the versionName through Robolectric's package-manager shadow makes the next
        // Checkout see a different app version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.1";
        Checkout updated = new Checkout("1000");
        updated.layer.fetchPaymentOptions(updated);
        updated.next("moreOptions");
        // With a different version the stored config is not applied, and its checkoutpro_config
        // entry is no longer in CheckoutProPreference.
        assertNull(updated.config.getMerchantName());
        assertFalse(context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE).contains("checkoutpro_config"));
    }

    @Test
    public void paymentIsPostedAndEndsInSuccessFailureOrTheNextState() throws Exception {
        PaymentModel model = netBanking("HDFB");
        // The HDFB bank code is answered with success, and the bankcode is echoed in payuResponse.
        // The verifyPayment that follows then reports verified.
        checkout.layer.updatePaymentState(model, null);
        Map<String, Object> paid = checkout.next("paymentSuccess");
        assertEquals("HDFB", ((JSONObject) paid.get("payuResponse")).getString("bankcode"));
        checkout.layer.verifyPayment(checkout);
        checkout.next("verified");

        model.setPaymentOption(netBanking("SBIB").getPaymentOption());
        // Only the payment option is swapped. The SBIB code is declined, and the bank's reason
        // arrives in error_Message under paymentFailure.
        checkout.layer.updatePaymentState(model, null);
        Map<String, Object> declined = checkout.next("paymentFailure");
        assertEquals("Transaction declined by bank", ((JSONObject) declined.get("payuResponse")).getString("error_Message"));

        PaymentFlowState state = new PaymentFlowState();
        state.setPaymentState(PaymentState.BankDetails);
        model.setPaymentFlowState(state);
        // With a BankDetails flow state set on the model, the same model comes back under
        // nextState.
        checkout.layer.updatePaymentState(model, null);
        assertEquals(model, checkout.next("nextState"));
    }

    @Test
    public void refusalsMissingParamsAndAnUnreachableGatewayReachTheScreen() throws Exception {
        // A wrong salt makes the options fetch fail with Invalid Hash, code 5019. The payment post
        // also fails with Invalid Hash, as a paymentFailure map.
        checkout.salt = "other";
        checkout.layer.fetchPaymentOptions(checkout);
        ErrorResponse refused = checkout.next("error");
        assertEquals("Invalid Hash", refused.getErrorMessage());
        assertEquals(5019, (int) refused.getErrorCode());
        PaymentModel model = netBanking("HDFB");
        checkout.layer.updatePaymentState(model, null);
        Map<String, Object> unsigned = checkout.next("paymentFailure");
        assertEquals("Invalid Hash", ((JSONObject) unsigned.get("payuResponse")).getString("error_Message"));
        // The salt is restored so the next refusal comes from the null bank code alone.
        checkout.salt = "msalt";
        model.setPaymentOption(netBanking(null).getPaymentOption());
        checkout.layer.updatePaymentState(model, null);
        assertEquals("Mandatory param bankcode is missing", ((ErrorResponse) checkout.next("error")).getErrorMessage());
        checkout.layer.fetchQuickPay(GlobalVaultAPIsCommand.SEND_OTP, new HashMap<>(Map.of("mobileNumber", "9000000000")), checkout);
        // An unknown mobile number is refused with code 1001.
        assertEquals(1001, (int) ((ErrorResponse) checkout.next("error")).getErrorCode());
        server.close();
        // With the server closed the gateway cannot be reached, and the fetch ends in error code
        // 5016.
        checkout.layer.fetchPaymentOptions(checkout);
        assertEquals(5016, (int) ((ErrorResponse) checkout.next("error")).getErrorCode());
    }
}
