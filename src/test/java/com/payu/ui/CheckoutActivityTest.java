/*
 * Runs CheckoutActivity end to end under Robolectric through Screen. Screen starts the activity
 * for an amount, records merchant callbacks in screen.merchant and answers API calls from gateway
 * JSON that tests edit through Checkout.gatewayData. setUp opens a fresh Screen and tearDown
 * closes it; a test that needs other gateway data closes the current one and builds another before
 * start. Asynchronous work is waited on with await, given suppliers that return null until the
 * condition holds and then the value to check, and with Screen.idle. Sheets are read through
 * screen.sheet() after each tap, so steps follow the order the UI presents them.
 */
package com.payu.ui;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PayUBillingCycle;
import com.payu.base.models.PayUSIParams;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SodexoCardOption;
import com.payu.checkoutpro.Checkout;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.view.activities.CheckoutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The checkout screen's jobs, from its start (Screen) over PayUbizApiLayer and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    /**
     * Tests that need other gateway data replace this field, so tearDown closes whichever Screen
     * is current.
     */
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // 1000 is the amount, which the header shows as ₹1000.00.
        screen = new Screen("1000");
    }

    @After
    public void tearDown() throws Exception {
        screen.close();
    }

    @Test
    public void headerShowsMerchantAndAmountAndCollapsesToTitleWithAmount() throws Exception {
        CheckoutActivity activity = screen.start();
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsing_toolbar);
        assertEquals("Pay Callara", toolbar.getTitle().toString());
        assertEquals("₹1000.00", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        // The more-options list shows the five payment modes in this order.
        assertEquals(List.of("CARD", "NB", "UPI", "EMI", "BNPL"), screen.texts(R.id.llMoreOptions));

        AppBarLayout appBar = activity.findViewById(R.id.appbar);
        assertTrue(appBar.getTotalScrollRange() > 0);
        // Collapsing the app bar adds the amount to the title, and expanding it brings back the
        // bare merchant title. Screen.idle lets posted UI work run before each title check.
        appBar.setExpanded(false);
        Screen.idle();
        assertEquals("Pay Callara ₹1000.00", toolbar.getTitle().toString());
        appBar.setExpanded(true);
        Screen.idle();
        assertEquals("Pay Callara", toolbar.getTitle().toString());
    }

    @Test
    public void backAsksBeforeLeavingAndOnlyYesCancelsThePayment() throws Exception {
        CheckoutActivity activity = screen.start();
        activity.onBackPressed();
        // No closes the confirmation and keeps the activity. Yes finishes it and sends
        // paymentCancel to the merchant with the value false.
        screen.sheet().findViewById(R.id.btnNo).performClick();
        Screen.idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        screen.sheet().findViewById(R.id.tvYes).performClick();
        Screen.idle();
        assertEquals(false, screen.merchant.next("paymentCancel"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyHashFromTheMerchantEndsTheScreenWithAnError() throws Exception {
        // A null salt leaves the merchant's hash empty, so start ends in an error callback whose
        // message ends with the hash check text, and the activity finishes.
        screen.merchant.salt = null;
        screen.start();
        ErrorResponse error = screen.merchant.next("error");
        assertTrue(error.getErrorMessage(), error.getErrorMessage().endsWith("hash cannot be null or empty"));
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void globalVaultOtpLoginWithItsResendLimitStoresTheTokenAndLoadsTheSavedOptions() throws Exception {
        CheckoutActivity activity = screen.start();
        // The vault section fills in asynchronously, so the test waits for its rows before
        // tapping.
        await(() -> screen.texts(R.id.llGlobalVaultOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llGlobalVaultOptions, "Unlock saved options");
        View sheet = screen.sheet();
        // Before login, the saved-options menu item is hidden.
        assertFalse(savedOptionsMenuShown(activity));
        EditText phone = sheet.findViewById(R.id.etPhoneNumberGv);
        // The phone field comes prefilled with the payer's number. A five-digit number is rejected
        // at once with the invalid-number message.
        assertEquals("9876543210", phone.getText().toString());
        phone.setText("12345");
        sheet.findViewById(R.id.btnVerifyGv).performClick();
        assertEquals(activity.getString(R.string.payu_phone_number_invalid), ((TextView) sheet.findViewById(R.id.tvOTPErrorTextGv)).getText().toString());

        phone.setText("9876543210");
        sheet.findViewById(R.id.btnVerifyGv).performClick();
        View otpStep = sheet.findViewById(R.id.llGlobalVaultOTPVerification);
        await(() -> otpStep.getVisibility() == View.VISIBLE ? true : null);
        // Three resends are allowed; the fourth shows the limit.
        TextView resend = sheet.findViewById(R.id.tvResendOtpGv);
        // Each await waits for the countdown text to appear, which confirms the resend was
        // accepted, before the next tap.
        for (int i = 0; i < 3; i++) {
            resend.performClick();
            await(() -> resend.getText().toString().startsWith("Resend OTP in") ? true : null);
        }
        resend.performClick();
        Screen.idle();
        assertEquals(activity.getString(R.string.payu_resend_otp_exceed), ((TextView) sheet.findViewById(R.id.tvResendOTPErrorGv)).getText().toString());

        EditText otp = sheet.findViewById(R.id.etOtpGv);
        // A four-digit OTP is refused right away, since the message is checked with no wait; the
        // six-digit one is sent.
        otp.setText("4829");
        sheet.findViewById(R.id.btnVerifyOTPGv).performClick();
        assertEquals(activity.getString(R.string.payu_otp_invalid), ((TextView) sheet.findViewById(R.id.tvVerifyOTPErrorGv)).getText().toString());

        otp.setText("482913");
        sheet.findViewById(R.id.btnVerifyOTPGv).performClick();
        // A successful verify stores tok-9876 on the device. await keeps polling while the stored
        // token is still empty.
        assertEquals("tok-9876", await(() -> {
            String token = Utils.INSTANCE.getGlobalVaultStoredUserToken(activity).getFirst();
            return token.isEmpty() ? null : token;
        }));
        // After login the saved option fills the quick options (UPI only), the vault modes live
        // data is null and the manage menu appears.
        assertEquals(List.of("UPI"), await(() -> screen.texts(R.id.llQuickOptions).isEmpty() ? null : screen.texts(R.id.llQuickOptions)));
        assertNull(activity.getViewModel().getGlobalVaultModesLiveData().getValue());
        assertEquals(Boolean.TRUE, await(() -> savedOptionsMenuShown(activity) ? true : null));
        // The vault's list has loaded: it is no longer loading.
        assertEquals(Boolean.FALSE, activity.getViewModel().getGlobalVaultLoading().getValue());
        assertEquals(Boolean.FALSE, activity.getViewModel().getTokenFetchingLiveData().getValue());
    }

    /** Whether the toolbar's menu shows "Saved options" (the vault's manage sheet). */
    private static boolean savedOptionsMenuShown(CheckoutActivity activity) {
        // Reads the toolbar as the framework android.widget.Toolbar and returns whether its manage
        // item is visible.
        return ((android.widget.Toolbar) activity.findViewById(R.id.anim_toolbar)).getMenu().findItem(R.id.payu_manage_menu).isVisible();
    }

    /** The merchant's data with a Sodexo card and a closed-loop wallet, and the payer's balance on the card. */
    private JSONObject foodCardAndWallet() throws Exception {
        // Starts from the default gateway data and adds two options under merchant mkey's checkout
        // options: a food card in the sodexo list and a wallet in closedLoopWallet.
        JSONObject data = Checkout.gatewayData();
        data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout").getJSONObject("paymentOptions")
                .put("sodexo", new JSONArray("[{\"bankCode\": \"SODEXO\", \"title\": \"Sodexo\", \"state\": \"FullCard\"}]"))
                .put("closedLoopWallet", new JSONArray("[{\"bankCode\": \"CLW1\", \"title\": \"Callara wallet\", \"state\": \"MobileEligibility\"}]"));
        // Only the food card gets a balance on account 9876543210. The wallet has none, which the
        // first food-card test relies on.
        data.getJSONObject("accounts").getJSONObject("9876543210").put("balances", new JSONObject().put("SODEXO", "450.00"));
        return data;
    }

    /**
     * Closes the current Screen, builds one on the given data and sets the mode order on its
     * merchant config before start(), with the food card first and the wallet second.
     */
    private void restart(JSONObject data) throws Exception {
        screen.close();
        screen = new Screen("1000", data);
        screen.merchant.config.setPaymentModesOrder(new ArrayList<>(List.of(
                new PaymentMode(PaymentType.SODEXO), new PaymentMode(PaymentType.CLOSED_LOOP_WALLET))));
        screen.start();
    }

    private SodexoCardOption quickOption(PaymentType type) {
        // Returns the first option detail of the first quick option of the given type, cast to
        // SodexoCardOption; the cast holds for the wallet too. If no such quick option exists, it
        // throws AssertionError and fails the test.
        for (PaymentMode mode : screen.activity().getViewModel().getQuickOptionsLiveData().getValue()) {
            if (mode.getType() == type) {
                return (SodexoCardOption) mode.getOptionDetail().get(0);
            }
        }
        throw new AssertionError("no quick " + type);
    }

    /** Taps the fetched food card and its sheet's Pay. */
    private View payByFoodCard() throws Exception {
        // Waits for the food card's fetched status to reach 1 before tapping, because Pay is
        // checked as enabled right after.
        await(() -> quickOption(PaymentType.SODEXO).getFetchedStatus() == 1 ? true : null);
        screen.tapRow(R.id.llQuickOptions, "SODEXO");
        View sheet = screen.sheet();
        assertTrue(Screen.enabled(sheet.findViewById(R.id.btnPay)));
        sheet.findViewById(R.id.btnPay).performClick();
        Screen.idle();
        return sheet;
    }

    @Test
    public void foodCardBalanceIsCheckedThenItsSheetPaysOnlineAndTheMerchantHearsSuccess() throws Exception {
        JSONObject data = foodCardAndWallet();
        restart(data);
        SodexoCardOption card = await(() -> quickOption(PaymentType.SODEXO).getFetchedStatus() == 1 ? quickOption(PaymentType.SODEXO) : null);
        assertEquals("450.00", card.getBalance());
        // The payer's account holds no balance for the wallet: it stays unfetched.
        assertEquals(0, quickOption(PaymentType.CLOSED_LOOP_WALLET).getFetchedStatus());
        // Once it has one, picking the unfetched wallet asks its balance again.
        data.getJSONObject("accounts").getJSONObject("9876543210").getJSONObject("balances").put("CLW1", "200.00");
        // The balance added above is seen because the gateway reads this same JSONObject.
        screen.tapRow(R.id.llQuickOptions, "CLOSED_LOOP_WALLET");
        assertEquals("200.00", await(() -> quickOption(PaymentType.CLOSED_LOOP_WALLET).getBalance()));

        // The current network is kept so it can be restored. With no active network, the Pay tap
        // closes the sheet and shows the no-internet snackbar instead of paying.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) screen.activity().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) screen.activity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        View sheet = payByFoodCard();
        // The detached sheet still shows the option as FOOD CARD with the card's 450.00 balance.
        assertEquals("FOOD CARD", ((TextView) sheet.findViewById(R.id.tvPaymentOption)).getText().toString());
        assertEquals("450.00", ((TextView) sheet.findViewById(R.id.tvAmount)).getText().toString());
        assertFalse(sheet.isAttachedToWindow());
        assertTrue(screen.snackBarShows(screen.activity().getString(R.string.payu_no_internet_connection)));

        // Back online, a second Pay goes through, and the merchant gets paymentSuccess with the
        // food card's bank code in payuResponse.
        network.setActiveNetworkInfo(online);
        payByFoodCard();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"SODEXO\""));
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void aDeclinedPaymentReachesTheMerchantAsAFailure() throws Exception {
        JSONObject data = foodCardAndWallet();
        // Listing the bank code under declinedBankCodes makes the gateway decline it, and the
        // merchant receives paymentFailure.
        data.getJSONObject("merchants").getJSONObject("mkey").put("declinedBankCodes", new JSONArray().put("SODEXO"));
        restart(data);
        payByFoodCard();
        Map<?, ?> result = screen.merchant.next("paymentFailure");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("Transaction declined by bank"));
    }

    @Test
    public void aPendingPaymentIsVerifiedAgainOnRestoreUntilItsRetriesRunOut() throws Exception {
        JSONObject data = Checkout.gatewayData();
        // Marking the transaction under Checkout.TXN as pending means verification after a restore
        // cannot settle it.
        data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("transactions")
                .put(Checkout.TXN, new JSONObject().put("status", "pending"));
        restart(data);
        // With one retry set, the first restore verifies again, shows the unknown-status snackbar
        // and uses up the retry, taking the count from 1 to 0.
        screen.merchant.layer.setRetryCount(1);
        screen.restore();
        assertTrue(await(() -> screen.snackBarShows(screen.activity().getString(R.string.unknown_status_error_message)) ? true : null));
        assertEquals(0, screen.merchant.layer.getRetryCount());

        // With no retries left, the next restore ends in paymentFailure with error code 5202 and
        // pending as the message, plus a merchantResponse entry.
        screen.restore();
        Map<?, ?> result = screen.merchant.next("paymentFailure");
        JSONObject payuResponse = (JSONObject) result.get("payuResponse");
        assertEquals("5202", payuResponse.getString("error_code"));
        assertEquals("pending", payuResponse.getString("Error_Message"));
        assertTrue(result.containsKey("merchantResponse"));
    }

    @Test
    public void orderDetailsShowTheOfferAndRemovingItOffersToPayWithoutIt() throws Exception {
        CheckoutActivity activity = screen.start();
        // Offers load asynchronously into the static InternalConfig list. The first one is applied
        // by setting InternalConfig.offerInfo before the order details open.
        OfferInfo offer = await(() -> InternalConfig.payuOfferArrayList == null || InternalConfig.payuOfferArrayList.isEmpty()
                ? null : InternalConfig.payuOfferArrayList.get(0));
        InternalConfig.offerInfo = offer;
        activity.findViewById(R.id.llOrderDetails).performClick();
        View order = screen.sheet();
        assertEquals("Txn ID: txn-1", ((TextView) order.findViewById(R.id.tvTxn)).getText().toString());
        assertEquals("₹1000.00", ((TextView) order.findViewById(R.id.tvSubtotalAmountValue)).getText().toString());
        assertEquals(View.GONE, order.findViewById(R.id.tvConvenienceFeeView).getVisibility());
        // With the offer applied, the ₹1000.00 subtotal minus the ₹50.00 discount gives ₹950.00,
        // and no convenience fee row is shown.
        assertEquals("₹50.00", ((TextView) order.findViewById(R.id.tvOfferDiscountValue)).getText().toString());
        assertEquals("₹950.00", ((TextView) order.findViewById(R.id.tvTotalAmtValue)).getText().toString());
        // Removing the offer clears InternalConfig.offerInfo and opens a sheet that offers to pay
        // without it.
        order.findViewById(R.id.tvremoveOffer).performClick();
        assertNull(InternalConfig.offerInfo);
        View useOffer = screen.sheet();
        assertEquals("Pay without offer", ((TextView) useOffer.findViewById(R.id.btnPayBy)).getText().toString());
        // "Use another offer" opens the offers sheet with its list (the order sheet closed before).
        useOffer.findViewById(R.id.tvUseAnotherOffer).performClick();
        assertEquals(List.of("Flat 50 off"), await(() -> {
            View offers = screen.activity().getSheetView();
            // Waits until the current sheet is no longer useOffer and its list has rows.
            return offers == useOffer || Screen.texts(offers, R.id.llOptions).isEmpty() ? null : Screen.texts(offers, R.id.llOptions);
        }));
    }

    @Test
    public void thePrivacyLinkOpensOnlyWhereAnAppShowsIt() throws Exception {
        CheckoutActivity activity = screen.start();
        // With no app on the device to handle the link, the tap starts no activity.
        activity.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.example/privacy-policy"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for the exact VIEW intent of the privacy URL lets the second tap
        // start it. Time moves on 1100 ms before that tap, as between the OTP taps further down.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        Screen.later(1100);
        activity.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Starts the screen of a payer whose vault (token stored on the device) holds the saved cards, and taps the card. */
    private View savedCardSheet(String savedCards, String row) throws Exception {
        return savedCardSheet(savedCards, row, null);
    }

    private View savedCardSheet(String savedCards, String row, PayUSIParams si) throws Exception {
        JSONObject data = Checkout.gatewayData();
        // Card numbers starting with 5 go under cc and others under dc. The row title also forms
        // the card's credential, ctok- followed by the row.
        data.getJSONObject("accounts").getJSONObject("9876543210").getJSONObject("savedPaymentOptions")
                .put(savedCards.startsWith("5") ? "cc" : "dc", new JSONArray().put(new JSONObject().put("pgTitle", row)
                        .put("pgDetails", savedCards).put("ibiboCode", "CC").put("userCredentials", "ctok-" + row).put("pgUP", true)));
        screen.close();
        screen = new Screen("1000", data);
        // The SI params go on the layer's payment params before start; the two-argument overload
        // passes null.
        screen.merchant.layer.getPayUPaymentParams().setPayUSIParams(si);
        // The vault token is stored before start, so the saved cards load as quick options without
        // the OTP step.
        Utils.INSTANCE.storeGlobalVaultUserToken(org.robolectric.RuntimeEnvironment.getApplication(), "tok-9876", "9876543210");
        screen.start();
        await(() -> screen.texts(R.id.llQuickOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llQuickOptions, row);
        return screen.sheet();
    }

    @Test
    public void aSavedCardOfTheVaultAsksTheCvvOfItsSchemeAndPaysByItsTokenDomesticOrAfterTheLookup() throws Exception {
        View sheet = savedCardSheet("512345XXXXXX2346", "HDFC");
        assertEquals("Credit Card", ((TextView) sheet.findViewById(R.id.tvPaymentOption)).getText().toString());
        EditText cvv = sheet.findViewById(R.id.etCvv);
        // A two-digit CVV leaves Pay disabled. For this card the field takes at most three digits,
        // so 1234 becomes 123.
        cvv.setText("12");
        assertFalse(sheet.findViewById(R.id.btnPay).isEnabled());
        cvv.setText("1234");
        assertEquals("123", cvv.getText().toString());
        assertTrue(sheet.findViewById(R.id.btnPay).isEnabled());
        sheet.findViewById(R.id.btnPay).performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"CC\""));

        // A card from abroad (the BIN is not domestic) is looked up, and pays in the currency picked.
        sheet = savedCardSheet("400000XXXXXX0002", "SBI");
        ((EditText) sheet.findViewById(R.id.etCvv)).setText("123");
        assertTrue(Screen.enabled(sheet.findViewById(R.id.btnPay)));
        sheet.findViewById(R.id.btnPay).performClick();
        // A non-domestic BIN marks the card international and starts a lookup while a
        // ProgressDialog shows. The dialog closes once the currency options appear, the first one
        // starting with USD.
        assertTrue(screen.activity().getViewModel().isInternationalCard());
        // The loader shows while the lookup runs.
        android.app.Dialog loader = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof android.app.ProgressDialog && loader.isShowing());
        assertEquals("USD", await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions).get(0).split(" ")[0]));
        assertFalse(loader.isShowing());
        // Picking USD completes the payment with paymentSuccess.
        screen.tapRow(R.id.llOptions, "USD");
        screen.merchant.next("paymentSuccess");

        // With standing instructions, a card whose BIN does not take them shows the error and the consent, and Pay stays off.
        PayUSIParams si = new PayUSIParams();
        si.setBillingCycle(PayUBillingCycle.MONTHLY);
        si.setBillingInterval(1);
        sheet = savedCardSheet("512345XXXXXX2346", "HDFC", si);
        // sheet is reassigned in this method, so an effectively final copy is needed for the
        // lambda below.
        View cardSheet = sheet;
        // The SI card error appears asynchronously. Even with the consent shown and a valid CVV
        // typed, Pay stays disabled.
        await(() -> cardSheet.findViewById(R.id.tv_card_error).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_consent_text).getVisibility());
        ((EditText) sheet.findViewById(R.id.etCvv)).setText("123");
        assertFalse(sheet.findViewById(R.id.btnPay).isEnabled());
    }


    @Test
    public void theSavedOptionsMenuManagesTheSavedCardsChangesTheVaultsNumberOrLogsOut() throws Exception {
        JSONObject data = Checkout.gatewayData();
        // The vault account gets one saved credit card, pgId 7. The manage sheet later lists it as
        // its title followed by the masked number.
        data.getJSONObject("accounts").getJSONObject("9876543210").getJSONObject("savedPaymentOptions").put("cc", new JSONArray()
                .put(new JSONObject().put("pgId", 7).put("pgTitle", "HDFC Credit").put("pgDetails", "5123XXXXXXXX2346").put("ibiboCode", "CC").put("pgUP", true)));
        screen.close();
        screen = new Screen("1000", data);
        Utils.INSTANCE.storeGlobalVaultUserToken(org.robolectric.RuntimeEnvironment.getApplication(), "tok-9876", "9876543210");
        CheckoutActivity activity = screen.start();
        await(() -> screen.texts(R.id.llQuickOptions).isEmpty() ? null : true);
        assertTrue(savedOptionsMenuShown(activity));
        // The manage menu opens a sheet; tapping its manage-payment-options row lists the saved
        // cards.
        shadowOf(activity).clickMenuItem(R.id.payu_manage_menu);
        screen.sheet().findViewById(R.id.rlManagePaymentOption).performClick();
        assertEquals(List.of("HDFC Credit 5123XXXXXXXX2346"), await(() -> screen.texts(R.id.llSavedCards).isEmpty() ? null : screen.texts(R.id.llSavedCards)));

        shadowOf(activity).clickMenuItem(R.id.payu_manage_menu);
        View manage = screen.sheet();
        manage.findViewById(R.id.rlChangePhoneNumber).performClick();
        // Changing the phone number replaces the manage sheet; the wait checks for a different
        // sheet that holds the phone field.
        await(() -> activity.getSheetView() != manage && activity.getSheetView().findViewById(R.id.etPhoneNumberGv) != null ? true : null);

        // Closing every sheet first lets the menu open a fresh manage sheet to find Logout in.
        activity.dismissSheets();
        shadowOf(activity).clickMenuItem(R.id.payu_manage_menu);
        View again = await(() -> activity.getSheetView().findViewById(R.id.rlLogout));
        again.performClick();
        // Logout clears the stored token at once, as the check right after the click shows. Later
        // the vault section returns to its unlock prompt and the manage menu hides.
        assertEquals("", Utils.INSTANCE.getGlobalVaultStoredUserToken(activity).getFirst());
        await(() -> screen.texts(R.id.llGlobalVaultOptions).stream().anyMatch(t -> t.startsWith("Unlock saved options")) ? true : null);
        assertEquals(Boolean.TRUE, await(() -> savedOptionsMenuShown(activity) ? null : true));
    }


    @Test
    public void theAdsBannerShowsTheGatewaysImageAndCountsAnImpression() throws Exception {
        // A 4×2 RGB image, encoded as PNG and then Base64, is served by the gateway under
        // /footer.png, so the banner has an image to decode.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        JSONObject data = Checkout.gatewayData().put("images", new JSONObject().put("/footer.png", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
        screen.close();
        screen = new Screen("1000", data);
        CheckoutActivity activity = screen.start();
        android.widget.ImageView banner = activity.findViewById(R.id.tv_ads_banner);
        await(() -> banner.getDrawable());
        // The ad request id from the ads view model is used to read back the events the gateway
        // recorded; the test waits until one impression appears.
        String requestId = activity.getAdsViewModel().getAdsInfoLiveData().getValue().getRequestId();
        assertEquals("[\"impression\"]", await(() -> {
            JSONArray events = screen.gateway.adRequest(requestId).optJSONArray("events");
            return events.length() == 0 ? null : events.toString();
        }));
    }


    @Test
    public void theThirdWrongOtpOfASessionEndsItAndTheScreenResetsItsAttempts() throws Exception {
        CheckoutActivity activity = screen.start();
        await(() -> screen.texts(R.id.llGlobalVaultOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llGlobalVaultOptions, "Unlock saved options");
        View sheet = screen.sheet();
        // The prefilled phone number is sent unchanged to reach the OTP step.
        sheet.findViewById(R.id.btnVerifyGv).performClick();
        await(() -> sheet.findViewById(R.id.llGlobalVaultOTPVerification).getVisibility() == View.VISIBLE ? true : null);
        ((EditText) sheet.findViewById(R.id.etOtpGv)).setText("000000");
        // Each tap sends the OTP once: the gateway refuses the first two, and the third ends the session.
        TextView error = sheet.findViewById(R.id.tvVerifyOTPErrorGv);
        String couldNot = activity.getString(R.string.payu_couldnt_fetch_details);
        // left holds the attempts remaining after each refused OTP, 2 and then 1. expected copies
        // it because the lambda needs an effectively final value, and Screen.later(1100) moves
        // time on before the next tap.
        for (int left = 2; left > 0; left--) {
            int expected = left;
            sheet.findViewById(R.id.btnVerifyOTPGv).performClick();
            assertEquals(Boolean.TRUE, await(() -> couldNot.equals(error.getText().toString()) && activity.getViewModel().getOtpAttemptsLeft() == expected ? true : null));
            Screen.later(1100);
        }
        // The third refusal sets the exceeded flag, shows the limit error and resets the attempts
        // left to 3.
        sheet.findViewById(R.id.btnVerifyOTPGv).performClick();
        assertEquals(Boolean.TRUE, await(() -> Boolean.TRUE.equals(activity.getViewModel().getOtpExceededLiveData().getValue()) ? true : null));
        assertEquals(3, activity.getViewModel().getOtpAttemptsLeft());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tvOTPVerificationLimitError).getVisibility());
        // Recreated (the resend countdown's last value still held, the OTP sheet not bound), the screen comes back.
        screen.restore();
        assertFalse(screen.activity().isFinishing());
    }

}
