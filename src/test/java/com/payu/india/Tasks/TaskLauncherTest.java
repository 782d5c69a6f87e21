/*
 * Exercises TaskLauncher against the gateway from Gateway.standIn. Signed calls get their
 * signature from Gateway.merchant, made with SALT or another salt. Results arrive through
 * response::set, and next waits for each one and clears it, so the tests call one listener-based
 * method at a time. The ads impression and update take no listener, so their effect is read from
 * the gateway's ad record. Expected values follow from the standIn data, for example the amount
 * limits and payment codes of the offers.
 */
package com.payu.india.Tasks;

import static com.payu.india.Gateway.KEY;
import static com.payu.india.Gateway.MOBILE;
import static com.payu.india.Gateway.SALT;
import static com.payu.india.Gateway.await;
import static com.payu.india.Gateway.merchant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.payu.india.Gateway;
import com.payu.india.Model.OfferDetailsRequest;
import com.payu.india.Model.OfferTransactionResult;
import com.payu.india.Model.OfferValidateRequest;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PaymentDetail;
import com.payu.india.Model.QuickPay.QuickPayOption;
import com.payu.india.Model.QuickPay.QuickPayRequest;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Model.adsinformation.AdsEventRequest;
import com.payu.india.Model.adsinformation.MerchantAdsRequest;
import com.payu.india.Model.adsinformation.PaymentAdsRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import standin.PaymentGatewayStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskLauncherTest {

    private PaymentGatewayStandIn gateway;
    private StandInServer server;
    private TaskLauncher launcher;
    /**
     * Shared by every listener-based call. next clears it after each read.
     */
    private final AtomicReference<PayuResponse> response = new AtomicReference<>();

    @Before
    public void startGateway() throws Exception {
        gateway = Gateway.standIn();
        server = new StandInServer(gateway);
        PayuConfig config = new PayuConfig();
        config.setEnvironment(2);
        // The launcher is bound to the merchant key that the gateway data knows.
        launcher = new TaskLauncher(KEY, config);
    }

    @After
    public void stopGateway() {
        server.close();
    }

    private PayuResponse next() throws InterruptedException {
        PayuResponse result = await(response::get);
        // Cleared so the next call's wait does not return this result.
        response.set(null);
        return result;
    }

    private OfferValidateRequest validate(String amount, String offerKey, String paymentCode) {
        // Every validation is for the creditcard category. Only the payment code, amount and offer
        // key vary.
        return new OfferValidateRequest.Builder().setAmount(amount).setOfferKey(offerKey)
                .setPaymentDetail(new PaymentDetail.Builder().setCategory("creditcard").setPaymentCode(paymentCode).build())
                .build();
    }

    private QuickPayRequest quickPay(String userToken) {
        // Amount 2000 with the account's mobile number. The token decides whether the gateway
        // knows the user.
        return new QuickPayRequest.Builder().setAmount(2000.0).setMobile(MOBILE).setUserToken(userToken)
                .setRequestId("123122323").setRequestType("quickpay").build();
    }

    @Test
    public void fetchOfferDetailsSignsAndListsTheOffersForTheAmount() throws Exception {
        // At amount 300, FLAT50@7 is below its minTxnAmount of 500, while TENPC@9 fits its range
        // of 100 to 5000, so exactly one offer is listed.
        launcher.fetchOfferDetails(new OfferDetailsRequest.Builder().setAmount(300.0).setUserToken("tok-9876").build(),
                merchant("get_all_offer_details", SALT), response::set);
        PayuResponse offers = next();
        assertEquals("SUCCESS", offers.getResponseStatus().getStatus());
        assertEquals(1, offers.getOfferDetails().size());
        assertEquals("TENPC@9", offers.getOfferDetails().get(0).getOfferKey());
        assertEquals(5000.0, offers.getOfferDetails().get(0).getMaxTxnAmount(), 0);
        assertTrue(offers.getOfferDetails().get(0).isNce());
        assertEquals("sandbox.gateway.example", server.requests().get(0).host);
    }

    @Test
    public void validateOfferGivesTheTransactionResult() throws Exception {
        // TENPC@9 gives 10% of 2000, which is 200. Its maxDiscountPerTxn of 100 caps this, so the
        // discount is 100 and the discounted amount is 1900.
        launcher.validateOffer(validate("2000", "TENPC@9", "CC"), merchant("validate_offer_details", SALT), response::set);
        OfferTransactionResult result = next().getOfferValidationResult();
        assertTrue(result.isValid());
        assertEquals(2000.0, result.getAmount(), 0);
        assertEquals("CC", result.getPaymentCode());
        // The mid comes from the merchant's entry in the gateway data.
        assertEquals("M-1", result.getMid());
        assertEquals(100.0, result.getOfferDiscount().getDiscount(), 0);
        assertEquals(1900.0, result.getOfferDiscount().getDiscountedAmount(), 0);
        assertEquals("10% back", result.getOfferDetail().getTitle());
    }

    @Test
    public void fetchQuickPayOptionsGivesSavedOptionsAndTiles() throws Exception {
        launcher.fetchQuickPayOptions(quickPay("tok-9876"), merchant("quickPayEvent", SALT), response::set);
        PayuResponse quickPay = next();
        assertEquals(0, quickPay.getResponseStatus().getCode());
        List<SavedPaymentOption> saved = quickPay.getQuickPaySavedOptions();
        // The saved options come back in the order of the data, cc then upi, and pgId becomes the
        // string 7.
        assertEquals(2, saved.size());
        assertEquals("cc", saved.get(0).getPaymentMode());
        assertEquals("7", saved.get(0).getPgId());
        assertTrue(saved.get(0).isPgUp());
        assertEquals("upi", saved.get(1).getPaymentMode());
        List<QuickPayOption> tiles = quickPay.getQuickPayOptions();
        // The CASHCARD tile is reported as wallet without an eligibility check. The BNPL tile is
        // reported as bnpl with one.
        assertEquals("wallet", tiles.get(0).getPaymentType());
        assertFalse(tiles.get(0).isEligibilityCheck());
        assertEquals("bnpl", tiles.get(1).getPaymentType());
        assertTrue(tiles.get(1).isEligibilityCheck());
    }

    @Test
    public void adsInformationImpressionAndPayuIdUpdateReachTheGateway() throws Exception {
        launcher.fetchAdsInformation(new MerchantAdsRequest.Builder().setMerchantKey(KEY)
                .setSource(new JSONArray().put("mobile_footer")).build(), response::set);
        PayuResponse ads = next();
        assertEquals("SUCCESS", ads.getResponseStatus().getStatus());
        assertEquals("https://cdn.gateway.example/footer.png", ads.getAdsInformation().getImageUrl());
        // The request id from this answer ties the later impression and update to the same ad
        // record.
        String requestId = ads.getAdsInformation().getRequestId();

        // Both calls are made while a task ahead holds AsyncTask's serial executor: each task still sends its own body.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.execute(() -> { try { held.await(); } catch (InterruptedException ignored) { } });
        launcher.submitAdsImpression(new AdsEventRequest.Builder().setEvent("impression").setRequestId(requestId).build());
        launcher.submitAdsUpdate(new PaymentAdsRequest.Builder().setSource("mobile_footer").setPayuId("403993715")
                .setRequestId(requestId).build());
        // Released only after both tasks are queued behind the blocking one.
        held.countDown();
        // Polls until the record's events are no longer empty. Exactly one impression must be
        // recorded.
        assertEquals("[\"impression\"]", await(() -> {
            String events = gateway.adRequest(requestId).optJSONArray("events").toString();
            return events.equals("[]") ? null : events;
        }));
        // optString with a null default returns null until the update lands, so await keeps
        // polling until then.
        assertEquals("403993715", await(() -> gateway.adRequest(requestId).optString("payuId", null)));
    }

    @Test
    public void gatewayErrorsReachTheListenersWithTheirCodes() throws Exception {
        // A signature made with another salt: refused, the offers task reads the reason, quick pay fails on I/O.
        launcher.fetchOfferDetails(new OfferDetailsRequest.Builder().setAmount(300.0).build(),
                merchant("get_all_offer_details", "other-salt"), response::set);
        PayuResponse refused = next();
        // The offers task reads the gateway's reason from the refusal: code 5019 with a
        // signature-mismatch message.
        assertEquals(5019, refused.getResponseStatus().getCode());
        assertEquals("Signature mismatched", refused.getResponseStatus().getResult());
        launcher.fetchQuickPayOptions(quickPay("tok-9876"), merchant("quickPayEvent", "other-salt"), response::set);
        assertEquals(5016, next().getResponseStatus().getCode());

        // The gateway's own "no" answers.
        launcher.fetchOfferDetails(new OfferDetailsRequest.Builder().setAmount(20000.0).build(),
                merchant("get_all_offer_details", SALT), response::set);
        assertEquals("No offers for this amount", next().getResponseStatus().getResult());
        launcher.fetchQuickPayOptions(quickPay("stale-token"), merchant("quickPayEvent", SALT), response::set);
        PayuResponse noUser = next();
        assertEquals(5019, noUser.getResponseStatus().getCode());
        assertEquals("Invalid user token", noUser.getResponseStatus().getResult());
        // For a token the gateway does not know, the saved options are an empty list, not null.
        assertTrue(noUser.getQuickPaySavedOptions().isEmpty());
        // checkout_header is not an ads source in the gateway data, so the answer has status
        // ERROR.
        launcher.fetchAdsInformation(new MerchantAdsRequest.Builder().setMerchantKey(KEY)
                .setSource(new JSONArray().put("checkout_header")).build(), response::set);
        assertEquals("ERROR", next().getResponseStatus().getStatus());

        // An offer that does not apply to the payment option: not valid, with the reason and no discount.
        launcher.validateOffer(validate("1000", "FLAT50@7", "UPI"), merchant("validate_offer_details", SALT), response::set);
        OfferTransactionResult notValid = next().getOfferValidationResult();
        assertFalse(notValid.isValid());
        assertEquals("Offer not valid for this payment option", notValid.getFailureReason());
        assertEquals(1000.0, notValid.getOfferDiscount().getDiscountedAmount(), 0);
        // An unknown offer: no offer detail is attached.
        launcher.validateOffer(validate("1000", "GONE@1", "CC"), merchant("validate_offer_details", SALT), response::set);
        assertNull(next().getOfferValidationResult().getOfferDetail());
    }
}
