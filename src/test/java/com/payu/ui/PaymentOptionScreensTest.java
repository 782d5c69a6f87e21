/*
 * Drives the checkout's payment-option screens under Robolectric through a Screen helper built for
 * an amount of 1000, sometimes over an edited copy of Checkout.gatewayData(). A test taps a mode
 * row, fills the fields and waits with await. The lambda given to await returns null until its
 * view, list or text is ready, and await hands back the value once there is one. The test then
 * takes the payment the merchant receives from screen.merchant.next("paymentSuccess") and checks
 * the fields in its payuResponse. The tests rely on the gateway reading and writing the same JSON
 * objects they hold: later edits change its later answers, and a deletion shows up in the account
 * object.
 */
package com.payu.ui;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.payu.base.models.InternalConfig;
import com.payu.checkoutpro.Checkout;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.view.activities.CheckoutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The payment-option screens that the checkout opens, tapped through from its start (Screen). */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionScreensTest {

    /**
     * The running screen: setUp and restart replace it, and tearDown and restart close it, so each
     * test ends with exactly one screen to close.
     */
    private Screen screen;

    /**
     * Each test starts from a fresh checkout for 1000; the UPI app test later finds this amount in
     * the payment link as "&am=1000".
     */
    @Before
    public void setUp() throws Exception {
        screen = new Screen("1000");
        screen.start();
    }

    /**
     * Closes whichever screen is current at the end, including one that restart or the e-mandate
     * test put in place.
     */
    @After
    public void tearDown() throws Exception {
        screen.close();
    }

    @Test
    public void netBankingListSearchesAndPaysWithThePickedBank() throws Exception {
        // tapRow is given only the leading part of a row's text in several tests ("USD", "Card2",
        // "ICICI 6"), so a mode code such as "NB" is enough to pick its row.
        screen.tapRow(R.id.llMoreOptions, "NB");
        // The bank list fills in after the tap, so the test waits for a non-empty list before
        // comparing it with the gateway's two banks.
        assertEquals(List.of("HDFC", "SBI"), await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions)));
        assertEquals("All banks", ((TextView) screen.activity().findViewById(R.id.tvListTitle)).getText().toString());
        EditText search = screen.activity().findViewById(R.id.etSearch);
        // A two-letter query still leaves both banks listed, although only one title contains it;
        // the three-letter query below narrows the list to the single match.
        search.setText("sb");
        assertEquals(List.of("HDFC", "SBI"), screen.texts(R.id.llOptions));
        search.setText("sbi");
        assertEquals(List.of("SBI"), screen.texts(R.id.llOptions));
        // The search is cleared first so the other bank's row is back in the list when it is
        // tapped.
        search.setText("");
        screen.tapRow(R.id.llOptions, "HDFC");
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        // The posted bank code differs from the tapped row's title, so the checkout evidently
        // posts the option's gateway code and not its label.
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"HDFB\""));
    }

    @Test
    public void upiCollectSuggestsHandlesRefusesAMalformedIdAndPaysWithAVerifiedOne() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "UPI");
        EditText input = await(() -> screen.activity().findViewById(R.id.etUpiInput));
        TextView message = screen.activity().findViewById(R.id.tvWalletMessage);
        View verify = screen.activity().findViewById(R.id.btnVerify);
        View pay = screen.activity().findViewById(R.id.btnWalletPay);
        // An id that ends at '@' still enables Verify, so the format is only judged on the click,
        // which shows the invalid-id message and keeps Pay off.
        input.setText("asha@");
        assertTrue(verify.isEnabled());
        verify.performClick();
        assertEquals(screen.activity().getString(R.string.payu_invalid_vpa), message.getText().toString());
        assertFalse(pay.isEnabled());

        // The option's handles are suggested for what follows the '@'; a picked one completes the id.
        input.setText("asha@ok");
        // With "ok" typed after the '@', only the handles that begin with it are suggested.
        assertEquals(List.of("@okhdfc", "@oksbi"), screen.texts(R.id.llHandles));
        input.setText("asha@");
        input.setText("asha@u");
        // The partial handle "u" is replaced by the whole picked handle, which gives the full id
        // asserted next.
        screen.tapRow(R.id.llHandles, "@upi");
        assertEquals("asha@upi", input.getText().toString());
        verify.performClick();
        // Screen.enabled is used here rather than isEnabled, since Pay turns on only after the
        // verification answer comes back.
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"mode\":\"UPI\""));
    }

    @Test
    public void upiByPhonePostsThePhoneTypedWithItsBankCode() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "UPI");
        EditText input = await(() -> screen.activity().findViewById(R.id.etUpiInput));
        View pay = screen.activity().findViewById(R.id.btnWalletPay);
        TextView message = screen.activity().findViewById(R.id.tvWalletMessage);
        // A UPI ID being checked (its handle typed in full) is replaced by the phone: the late answer leaves the phone payable.
        input.setText("asha@upi");
        input.setText("9876543211");
        // Waits until some message is shown, then checks it is not the invalid-id text that the
        // discarded id check could have left.
        assertEquals(Boolean.TRUE, await(() -> message.getText().length() > 0 ? true : null));
        assertFalse(message.getText().toString().equals(screen.activity().getString(R.string.payu_invalid_vpa)));
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        String posted = String.valueOf(((Map<?, ?>) screen.merchant.next("paymentSuccess")).get("payuResponse"));
        assertTrue(posted.contains("\"mode\":\"UPI\""));
        // Paying by phone posts a fixed bank code of its own together with the phone number
        // exactly as typed.
        assertTrue(posted.contains("\"bankcode\":\"TEZOMNI\""));
        assertTrue(posted.contains("\"phone\":\"9876543211\""));
    }

    /** A UPI app ("Bank UPI", com.upi.bank) on the device and the gateway's UPI intent; the screen restarted, its UPI list open. */
    private void openUpiApps() throws Exception {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = "com.upi.bank";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Bank UPI";
        android.content.pm.ResolveInfo pay = new android.content.pm.ResolveInfo();
        pay.activityInfo = new android.content.pm.ActivityInfo();
        pay.activityInfo.packageName = app.packageName;
        pay.activityInfo.name = "com.upi.bank.Pay";
        org.robolectric.shadows.ShadowPackageManager packages = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(app);
        packages.addResolveInfoForIntent(new android.content.Intent().setData(android.net.Uri.parse("upi://pay?")), pay);
        // Adds a generic intent option to the gateway data; its title becomes the heading of the
        // UPI list, as the next test checks.
        JSONObject data = Checkout.gatewayData();
        data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout").getJSONObject("paymentOptions")
                .put("genericIntent", new JSONObject().put("bankCode", "INTENT").put("title", "UPI apps"));
        // The checkout is restarted so that it reads the installed app and the new option.
        restart(data);
        screen.tapRow(R.id.llMoreOptions, "UPI");
    }

    @Test
    public void theDevicesUpiAppsAreListedBesideUpiCollect() throws Exception {
        openUpiApps();
        // The typed-id entry comes first, followed by the installed app under its label.
        assertEquals(List.of("Pay by UPI ID", "Bank UPI"), await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions)));
        assertEquals("UPI apps", ((TextView) screen.activity().findViewById(R.id.tvListTitle)).getText().toString());
        screen.tapRow(R.id.llOptions, "Pay by UPI ID");
        // Picking the typed-id row opens the wallet-style entry; the test waits for its input to
        // exist before reading the title.
        assertEquals(screen.activity().getString(R.string.payu_pay_by_upi_id),
                await(() -> screen.activity().findViewById(R.id.etUpiInput) == null ? null
                        : ((TextView) screen.activity().findViewById(R.id.tvWalletTitle)).getText().toString()));
    }

    @Test
    public void aUpiAppPickedIsOpenedWithTheGatewaysIntentAndThePaymentIsVerifiedWhenItReturns() throws Exception {
        openUpiApps();
        await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llOptions, "Bank UPI");
        // peekNextStartedActivityForResult stays null until the checkout launches the app, so
        // await polls until it does.
        ShadowActivity.IntentForResult opened = await(() -> org.robolectric.Shadows.shadowOf(screen.activity()).peekNextStartedActivityForResult());
        assertEquals("com.upi.bank", opened.intent.getPackage());
        String link = opened.intent.getDataString();
        // The link must be a UPI pay link carrying the checkout amount of 1000.
        assertTrue(link, link.startsWith("upi://pay?") && link.contains("&am=1000"));
        // The app pays the link, then hands its result back.
        screen.gateway.payByUpiApp(link);
        // Hands the app's SUCCESS status back to the activity, which then verifies the payment and
        // reports it to the merchant.
        org.robolectric.Shadows.shadowOf(screen.activity()).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        String paid = String.valueOf(((Map<?, ?>) screen.merchant.next("paymentSuccess")).get("payuResponse"));
        // The posted code is the generic intent option's code from the gateway data, not the app's
        // package.
        assertTrue(paid, paid.contains("\"bankcode\":\"INTENT\""));
    }

    @Test
    public void theOffersListFromTheCheckoutsOfferViewSetsThePickedOffer() throws Exception {
        // The offer line is shown only once offers have loaded, so the test waits for it to be
        // both present and visible.
        TextView offerView = await(() -> {
            TextView view = screen.activity().findViewById(R.id.tvOffer);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        });
        offerView.performClick();
        // The offer list opens in a bottom sheet, so its rows are read and tapped through the
        // sheet's view and not the activity's.
        View sheet = screen.sheet();
        assertEquals(List.of("Flat 50 off"), await(() -> Screen.texts(sheet, R.id.llOptions).isEmpty() ? null : Screen.texts(sheet, R.id.llOptions)));
        Screen.tapRow(sheet, R.id.llOptions, "Flat 50 off");
        // The picked offer's key from the gateway data is stored in the shared InternalConfig, and
        // the sheet closes afterwards.
        assertEquals("FLAT50@7", InternalConfig.offerInfo.getOfferKey());
        assertFalse(screen.activity().getBottomSheet().isVisible());
    }

    @Test
    public void aNewCardIsCheckedByLuhnAndItsBinThenPaid() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "CARD");
        EditText number = await(() -> screen.activity().findViewById(R.id.etCardNumber));
        TextView bin = screen.activity().findViewById(R.id.tvCardBin);
        View pay = screen.activity().findViewById(R.id.btnCardPay);
        ((EditText) screen.activity().findViewById(R.id.etExpiry)).setText("12/30");
        // The last digit makes this number fail the Luhn check (its digit sum comes to 69, not a
        // multiple of 10), so Pay stays off even though the BIN lookup names the card.
        number.setText("5123456789012345");
        await(() -> "HDFC MASTERCARD".equals(bin.getText().toString()) ? true : null);
        ((EditText) screen.activity().findViewById(R.id.etCardCvv)).setText("123");
        assertFalse(pay.isEnabled());

        // Changing the last digit to 6 raises the Luhn sum to 70, so the number passes.
        // Screen.idle lets the lookup finish before Pay is checked.
        number.setText("5123456789012346");
        Screen.idle();
        assertTrue(pay.isEnabled());
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"mode\":\"CC\""));
        // Cleared and typed again, the same card is looked up again and can pay.
        number.setText("");
        number.setText("5123456789012346");
        assertTrue(Screen.enabled(pay));

        // This number passes the Luhn check (its sum is 60), so Pay being off comes only from the
        // BIN answer that the mode is not allowed.
        number.setText("4000001234567899");
        await(() -> "This payment mode is not allowed".equals(bin.getText().toString()) ? true : null);
        assertFalse(pay.isEnabled());
    }

    @Test
    public void aNewCardFromAbroadIsLookedUpAndPaidInTheCurrencyPicked() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "CARD");
        EditText number = await(() -> screen.activity().findViewById(R.id.etCardNumber));
        ((EditText) screen.activity().findViewById(R.id.etExpiry)).setText("12/30");
        number.setText("4111111111111111");
        TextView bin = screen.activity().findViewById(R.id.tvCardBin);
        await(() -> "Citi VISA".equals(bin.getText().toString()) ? true : null);
        ((EditText) screen.activity().findViewById(R.id.etCardCvv)).setText("123");
        View pay = screen.activity().findViewById(R.id.btnCardPay);
        // All fields are valid, so Pay turns on. Clicking it opens a currency list instead of
        // posting at once, because the card is from abroad.
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        // The amount and the card's charge, 1002.50, at the merchant's rate of 0.012.
        assertEquals(List.of("USD 12.03"), await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions)));
        assertEquals("Available currencies", ((TextView) screen.activity().findViewById(R.id.tvListTitle)).getText().toString());
        // Tapping the currency completes the payment in that currency.
        screen.tapRow(R.id.llOptions, "USD");
        assertTrue(String.valueOf(((Map<?, ?>) screen.merchant.next("paymentSuccess")).get("payuResponse")).contains("\"mode\":\"CC\""));
    }

    @Test
    public void emiKindsListTheirBanksEachWithAllItsPlansAndTheCardPaysOnceATenureIsPicked() throws Exception {
        JSONObject data = Checkout.gatewayData();
        JSONObject options = data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout").getJSONObject("paymentOptions");
        // Two more entries share one title but have different codes. The EMI list groups them
        // under one bank, and each entry becomes one tenure plan.
        options.getJSONArray("ccEmi").put(new JSONObject().put("bankCode", "ICIC03").put("title", "ICICI").put("state", "CardTenureEligibility"))
                .put(new JSONObject().put("bankCode", "ICIC06").put("title", "ICICI").put("state", "CardTenureEligibility"));
        options.put("cardlessEmi", new JSONArray().put(new JSONObject().put("bankCode", "ZESTMON").put("title", "ZestMoney").put("state", "MobileEligibility")));
        restart(data);
        screen.tapRow(R.id.llMoreOptions, "EMI");
        // Adding cardless EMI data adds a second EMI kind beside the credit-card one.
        assertEquals(List.of("Credit Card", "Cardless EMI"), await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions)));
        screen.tapRow(R.id.llOptions, "Credit Card");
        // Waits until the added bank appears, because the list may first show only the bank
        // already in the gateway data.
        assertEquals(List.of("HDFC", "ICICI"), await(() -> screen.texts(R.id.llOptions).contains("ICICI") ? screen.texts(R.id.llOptions) : null));
        screen.tapRow(R.id.llOptions, "ICICI");
        assertEquals(List.of("ICICI 3 months", "ICICI 6 months"), await(() -> screen.texts(R.id.llTenures).isEmpty() ? null : screen.texts(R.id.llTenures)));
        ((EditText) screen.activity().findViewById(R.id.etExpiry)).setText("12/30");
        ((EditText) screen.activity().findViewById(R.id.etCardNumber)).setText("5123456789012346");
        TextView bin = screen.activity().findViewById(R.id.tvCardBin);
        await(() -> "HDFC MASTERCARD".equals(bin.getText().toString()) ? true : null);
        ((EditText) screen.activity().findViewById(R.id.etCardCvv)).setText("123");
        View pay = screen.activity().findViewById(R.id.btnCardPay);
        // A valid card alone is not enough: Pay stays off until a tenure is picked.
        assertFalse(pay.isEnabled());
        screen.tapRow(R.id.llTenures, "ICICI 6");
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        // The posted code is the picked tenure's entry code, not the bank's title.
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"ICIC06\""));
    }

    /** The screen again, over the gateway's data as the test changes it. */
    private void restart(JSONObject data) throws Exception {
        screen.close();
        screen = new Screen("1000", data);
        screen.start();
    }

    @Test
    public void savedCardsShowWhatFitsViewMoreAndLessAndDeleteOneFromTheVault() throws Exception {
        JSONObject data = Checkout.gatewayData();
        JSONArray cards = new JSONArray();
        // Four saved cards, one more than the list first shows, so View more has something to
        // reveal.
        for (int i = 1; i <= 4; i++) {
            cards.put(new JSONObject().put("pgId", i).put("pgTitle", "Card" + i).put("pgDetails", "5123XXXXXXXX234" + i).put("ibiboCode", "CC").put("userCredentials", "ctok-" + i).put("pgUP", true));
        }
        JSONObject account = data.getJSONObject("accounts").getJSONObject("9876543210");
        account.getJSONObject("savedPaymentOptions").put("cc", cards);
        // Stores a vault token for the account's phone before the restart, so the restarted
        // checkout loads that account's saved cards.
        Utils.INSTANCE.storeGlobalVaultUserToken(RuntimeEnvironment.getApplication(), "tok-9876", "9876543210");
        restart(data);
        // Waits for the quick options to hold more than one row before opening cards.
        await(() -> screen.texts(R.id.llQuickOptions).size() > 1 ? true : null);
        screen.tapRow(R.id.llMoreOptions, "CARD");
        // Only three of the four cards are shown at first, in the order they were saved.
        assertEquals(List.of("Card1 5123XXXXXXXX2341", "Card2 5123XXXXXXXX2342", "Card3 5123XXXXXXXX2343"),
                await(() -> screen.texts(R.id.llSavedCards).isEmpty() ? null : screen.texts(R.id.llSavedCards)));
        TextView viewMore = screen.activity().findViewById(R.id.tvViewMore);
        assertEquals("View more", viewMore.getText().toString());
        viewMore.performClick();
        // View more shows all four and switches its label, and View less goes back to three.
        assertEquals(4, screen.texts(R.id.llSavedCards).size());
        assertEquals("View less", viewMore.getText().toString());
        viewMore.performClick();
        assertEquals(3, screen.texts(R.id.llSavedCards).size());

        screen.tapRow(R.id.llSavedCards, "Card2");
        // Deletes the selected second card; the list then closes up and shows cards one, three and
        // four.
        screen.activity().findViewById(R.id.btnDeleteCard).performClick();
        assertEquals(List.of("Card1 5123XXXXXXXX2341", "Card3 5123XXXXXXXX2343", "Card4 5123XXXXXXXX2344"),
                await(() -> screen.texts(R.id.llSavedCards).size() == 3 && screen.texts(R.id.llSavedCards).get(1).startsWith("Card3") ? screen.texts(R.id.llSavedCards) : null));
        // The gateway's account keeps the other three.
        JSONArray left = account.getJSONObject("savedPaymentOptions").getJSONArray("cc");
        assertEquals(3, left.length());
        // The account object is read again after the delete. The second card is gone from it,
        // which moves the card with pgId 3 to index 1.
        assertEquals(3, left.getJSONObject(1).getInt("pgId"));
    }

    @Test
    public void anEnforcedEnachBankShowsItsBankDetailsThenPays() throws Exception {
        JSONObject data = Checkout.gatewayData();
        JSONObject checkout = data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout");
        // Removing the merchant config and leaving one net-banking option makes the enforced bank
        // the only thing the checkout can show.
        checkout.getJSONObject("merchantInfo").remove("config");
        checkout.put("paymentOptions", new JSONObject().put("netBanking", new JSONArray()
                .put(new JSONObject().put("bankCode", "HDFCENCC").put("title", "HDFC e-mandate").put("state", "BankDetails"))));
        screen.close();
        screen = new Screen("1000", data);
        HashMap<String, String> enforced = new HashMap<>();
        enforced.put("payment_type", "NB");
        enforced.put("enforce_ibiboCode", "HDFCENCC");
        // The enforcement must be set after the Screen is built but before the activity is set up.
        // That is why the activity is built here instead of through start().
        screen.merchant.config.setEnforcePaymentList(new ArrayList<>(List.of(enforced)));
        screen.controller = Robolectric.buildActivity(CheckoutActivity.class).setup();
        // Lets pending work run before the bank screen is looked up.
        Screen.later(200);
        TextView bank = await(() -> screen.activity().findViewById(R.id.tvNbBankName));
        assertEquals("HDFC e-mandate", bank.getText().toString());
        // An enforced bank-details option needs no input, so Pay is on as soon as the bank's name
        // is shown.
        assertTrue(Screen.enabled(screen.activity().findViewById(R.id.btnNbPay)));
        screen.activity().findViewById(R.id.btnNbPay).performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"HDFCENCC\""));
    }

    /** Restarts with one option of the kind (its gateway detail) and picks it from its mode's list: the phone entry. */
    private EditText openPhoneEntry(String kind, String mode, JSONObject detail) throws Exception {
        JSONObject data = Checkout.gatewayData();
        // Replaces the whole list for the given kind, so the detail passed in is its only option.
        data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout").getJSONObject("paymentOptions")
                .put(kind, new JSONArray().put(detail));
        restart(data);
        screen.tapRow(R.id.llMoreOptions, mode);
        await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llOptions, detail.getString("title"));
        return await(() -> screen.activity().findViewById(R.id.etUpiInput));
    }

    @Test
    public void aWalletAsksForThePhoneChecksItsEligibilityThenPays() throws Exception {
        EditText phone = openPhoneEntry("wallet", "WALLET", new JSONObject().put("bankCode", "OLAM").put("title", "Ola Money").put("state", "MobileEligibility"));
        TextView message = screen.activity().findViewById(R.id.tvWalletMessage);
        View pay = screen.activity().findViewById(R.id.btnWalletPay);
        phone.setText("9876543211");
        screen.activity().findViewById(R.id.btnVerify).performClick();
        // This number has no account in the gateway data, so the wallet's own not-found message is
        // shown and Pay stays off.
        assertEquals("No Ola Money account found with this number", await(() -> message.getText().length() > 0 ? message.getText().toString() : null));
        assertFalse(pay.isEnabled());

        // The number of the account in the gateway data passes the check once Verify is clicked.
        phone.setText("9876543210");
        screen.activity().findViewById(R.id.btnVerify).performClick();
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"OLAM\""));
    }

    @Test
    public void aBnplOptionTakesItsEligibilityFromTheGatewayChecksAnotherNumberAndPostsIt() throws Exception {
        EditText phone = openPhoneEntry("bnpl", "BNPL", new JSONObject().put("bankCode", "LAZYPAY").put("title", "LazyPay")
                .put("state", "MobileEligibility").put("eligible", false));
        TextView message = screen.activity().findViewById(R.id.tvWalletMessage);
        View pay = screen.activity().findViewById(R.id.btnWalletPay);
        // The gateway's answer did not find the payer eligible: the number typed shows so.
        phone.setText("9876543211");
        assertEquals(screen.activity().getString(R.string.mobile_not_eligibile_error), message.getText().toString());
        assertFalse(pay.isEnabled());
        // A later number is checked again through the eligibility API, and is the one posted.
        phone.setText("9876543212");
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        String posted = String.valueOf(((Map<?, ?>) screen.merchant.next("paymentSuccess")).get("payuResponse"));
        assertTrue(posted.contains("\"bankcode\":\"LAZYPAY\""));
        assertTrue(posted.contains("\"phone\":\"9876543212\""));
    }

    @Test
    public void aCardlessEmiAsksForThePhoneShowsItIsNotEligibleThenPaysWithAnEligibleOne() throws Exception {
        JSONObject data = Checkout.gatewayData();
        JSONObject options = data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout").getJSONObject("paymentOptions");
        // Removing the credit-card EMI data leaves cardless EMI as the only EMI kind.
        options.remove("ccEmi");
        options.put("cardlessEmi", new JSONArray().put(new JSONObject().put("bankCode", "ZESTMON").put("title", "ZestMoney").put("state", "MobileEligibility")));
        // Gives the gateway an eligibility entry for just one number, so the other number is
        // refused and this one passes.
        data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("eligibility").put("ZESTMON", new JSONObject().put("9876543211", 5000));
        restart(data);
        screen.tapRow(R.id.llMoreOptions, "EMI");
        await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llOptions, "ZestMoney");
        EditText phone = await(() -> screen.activity().findViewById(R.id.etUpiInput));
        TextView message = screen.activity().findViewById(R.id.tvWalletMessage);
        View pay = screen.activity().findViewById(R.id.btnWalletPay);
        // The option is not known eligible: the number entered shows so.
        phone.setText("9876543210");
        assertEquals(screen.activity().getString(R.string.mobile_not_eligibile_error), message.getText().toString());
        assertFalse(pay.isEnabled());
        // Another number is checked by the gateway, and pays the EMI without a card.
        phone.setText("9876543211");
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"ZESTMON\""));
    }

    @Test
    public void aDebitCardEmiCheckedByPhoneShowsTheGatewaysIneligibleAnswerAndPaysWhenEligible() throws Exception {
        JSONObject data = Checkout.gatewayData();
        JSONObject options = data.getJSONObject("merchants").getJSONObject("mkey").getJSONObject("checkout").getJSONObject("paymentOptions");
        options.remove("ccEmi");
        // The test keeps this object and edits it after the restart; the gateway reads the same
        // object, so each edit changes its next answer.
        JSONObject bank = new JSONObject().put("bankCode", "HDFCD").put("title", "HDFC Debit").put("state", "CardnumMobileTenureEligibility");
        options.put("dcEmi", new JSONArray().put(bank));
        restart(data);
        screen.tapRow(R.id.llMoreOptions, "EMI");
        await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llOptions, "HDFC Debit");
        EditText phone = await(() -> screen.activity().findViewById(R.id.etEmiPhone));
        TextView message = screen.activity().findViewById(R.id.tvEmiMessage);
        String notEligible = screen.activity().getString(R.string.payu_emi_not_eligible_error);
        // Not known eligible until the gateway answers for the number entered.
        assertEquals(notEligible, message.getText().toString());
        phone.setText("9876543210");
        // An eligible number clears the message once the gateway answers.
        assertEquals("", await(() -> message.getText().length() == 0 ? "" : null));
        // The bank goes down at the gateway: the next check is answered not eligible.
        bank.put("up", false);
        phone.setText("9876543211");
        assertEquals(notEligible, await(() -> notEligible.equals(message.getText().toString()) ? notEligible : null));

        // Up again: the eligible number's tenure and the card pay the EMI.
        bank.put("up", true);
        phone.setText("9876543210");
        // With the bank up again, the eligible number brings back its tenures; the first one is
        // picked.
        String tenure = await(() -> screen.texts(R.id.llTenures).isEmpty() ? null : screen.texts(R.id.llTenures).get(0));
        screen.tapRow(R.id.llTenures, tenure);
        ((EditText) screen.activity().findViewById(R.id.etExpiry)).setText("12/30");
        ((EditText) screen.activity().findViewById(R.id.etCardNumber)).setText("5123456789012346");
        View pay = screen.activity().findViewById(R.id.btnCardPay);
        ((EditText) screen.activity().findViewById(R.id.etCardCvv)).setText("123");
        // Pay needs the tenure, a valid card and the CVV; the card number passes the Luhn check
        // with a digit sum of 70.
        assertTrue(Screen.enabled(pay));
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"HDFCD\""));
    }
}
