/*
 * Drives the 3DS challenge flow under Robolectric. start builds a ChallengeSession and loads the
 * directory server certificate for a dsId. AcsStandIn then signs ACS content for that session's
 * ephemeral key, and Transaction.start runs with a ChallengeResultListener around the payu
 * listener. Each result reaching payu is appended to outcomes, and tests read the first one
 * through await, which pumps the main looper while polling. Screens are built from the Intent that
 * start returns and are driven by clicks. The tests then inspect the CReqs and error messages the
 * AcsStandIn received.
 */
package com.payu.threeDS2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.webkit.WebView;

import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.Transaction;
import com.elvevio.threeds2.sdk.cfg.AuthenticationRequestParameters;
import com.elvevio.threeds2.sdk.cfg.ChallengeParameters;
import com.elvevio.threeds2.sdk.cfg.SdkSettings;
import com.elvevio.threeds2.sdk.impl.ChallengeSession;
import com.elvevio.threeds2.sdk.impl.RequestParamsLoader;
import com.elvevio.threeds2.sdk.ui.ChallengeHtmlActivity;
import com.elvevio.threeds2.sdk.ui.ChallengeNativeActivity;
import com.elvevio.threeds2.sdk.ui.UiUtil;
import com.payu.threeDS2.config.ThreeDsConfig;
import com.payu.threedsbase.interfaces.listeners.ResultListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import standin.AcsStandIn;

/**
 * The 3DS challenge from Transaction.start (behind the licence, built from test code) with PayU's
 * ChallengeResultListener, against the ACS stand-in, whose certificate the test's directory server
 * (test resource elvevio/ds/v0001.pem) issued.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeDsChallengeTest {

    /**
     * Results may be added from threads other than the test thread, so the list is synchronized.
     * Tests that run several cases clear it between them.
     */
    private final List<String> outcomes = Collections.synchronizedList(new ArrayList<>());
    private final ResultListener payu = new ResultListener() {
        @Override
        public void onSuccess(String result) {
            outcomes.add("success:" + result);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Errors are recorded as "code:message", for example "5:User Cancelled the
            // transaction".
            outcomes.add(errorCode + ":" + errorMessage);
        }
    };
    private Activity host;
    private ChallengeSession session;

    @Before
    public void setUp() {
        // The host activity is created through ThreeDsSdkTest.host, and every session and screen
        // in the test starts from it.
        host = ThreeDsSdkTest.host();
    }

    /**
     * Polls for up to 20 s, idling the main looper before each read so that posted UI work and
     * callbacks run. It returns null on timeout instead of failing, so the caller's assertion
     * reports the miss.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        T found = null;
        while (found == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            found = value.get();
            if (found == null) Thread.sleep(20);
        }
        return found;
    }

    private String outcome() throws InterruptedException {
        // Only the first outcome is returned; a later one is not seen by this method.
        return await(() -> outcomes.isEmpty() ? null : outcomes.get(0));
    }

    private static InputStream resource(String name) {
        return ThreeDsChallengeTest.class.getClassLoader().getResourceAsStream(name);
    }

    private static AcsStandIn acs(String uiType, String expected, Map<String, String> choices) throws Exception {
        X509Certificate certificate;
        try (InputStream in = resource("standin/acs.pem")) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        String pem;
        try (InputStream in = resource("standin/acs.key")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        // The PEM header and footer lines are stripped, and the MIME decoder skips the line
        // breaks. What remains is decoded as a PKCS#8 RSA private key.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        return new AcsStandIn(uiType, expected, choices, certificate, key);
    }

    /** What start and createTransaction do once the licence passed, then Transaction.start as PayU would call it. */
    private Intent start(AcsStandIn acs, String uiType, int timeoutMinutes) throws Exception {
        return start(acs, uiType, timeoutMinutes, "v0001");
    }

    private Intent start(AcsStandIn acs, String uiType, int timeoutMinutes, String dsId) throws Exception {
        // The SDK settings are built from a default ThreeDsConfig and set globally before the
        // session is created and loads the certificate.
        SdkSettings settings = ElvevioSdkManager.INSTANCE.buildSdkConfig(new ThreeDsConfig());
        com.elvevio.threeds2.sdk.impl.SdkHelper.setConfig(settings);
        UiUtil.startLooperThread(host);
        session = new ChallengeSession(host, () -> RequestParamsLoader.loadRequestParams(host), dsId);
        session.loadDsCertificate(settings);
        AuthenticationRequestParameters config = session.getConfig();

        ChallengeParameters params = new ChallengeParameters();
        params.setThreeDsServerTransactionId(UUID.randomUUID().toString());
        params.setAcsTransactionId(UUID.randomUUID().toString());
        params.setAcsUiType(uiType);
        // The signed content is built from this session's ephemeral public key and SDK reference
        // number, so it can only be made after getConfig.
        params.setAcsSignedContent(acs.signedContent(config.getSdkEphemPubKey(), config.getSdkReferenceNumber()));
        Transaction transaction = session;
        // The transaction goes into a static field of ElvevioSdkManager, so each start replaces
        // the transaction of the previous case.
        ElvevioSdkManager.transaction = transaction;
        transaction.start(host, params, new ChallengeResultListener(host, payu), timeoutMinutes);
        // The await takes whichever comes first: a started activity or an outcome. An early
        // outcome means no screen opened, and then null is returned.
        Object next = await(() -> outcomes.isEmpty() ? shadowOf(host).getNextStartedActivity() : (Object) outcomes.get(0));
        return next instanceof Intent ? (Intent) next : null;
    }

    /** Clicks until the screen sends its CReq: a click while the last exchange is still finishing sends nothing. */
    private static JSONObject send(android.view.View button, AcsStandIn acs) throws InterruptedException {
        int before = acs.cReqs().size();
        // Up to 20 clicks are made, each followed by a wait of up to 1 s for a new CReq. Exactly
        // one must have arrived afterwards.
        for (int tries = 0; tries < 20 && acs.cReqs().size() == before; tries++) {
            button.performClick();
            long deadline = System.currentTimeMillis() + 1000;
            while (acs.cReqs().size() == before && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertEquals(before + 1, acs.cReqs().size());
        return lastCReq(acs);
    }

    private static JSONObject lastCReq(AcsStandIn acs) {
        List<JSONObject> cReqs = acs.cReqs();
        // Returns the newest CReq; if none has arrived, get throws IndexOutOfBoundsException.
        return cReqs.get(cReqs.size() - 1);
    }

    @Test
    public void otpScreenRefusesAShortOtpResendsAndSucceedsWithTheRightOne() throws Exception {
        try (AcsStandIn acs = acs("01", "123456", null)) {
            Intent intent = start(acs, "01", 5);
            assertEquals(ChallengeNativeActivity.class.getName(), intent.getComponent().getClassName());
            JSONObject first = lastCReq(acs);
            // The first CReq is sent by start itself, before any screen exists, and carries
            // counter "000".
            assertEquals("000", first.getString("sdkCounterStoA"));
            assertEquals(session.getConfig().getSdkTransId(), first.getString("sdkTransID"));

            ChallengeNativeActivity screen = Robolectric.buildActivity(ChallengeNativeActivity.class, intent).setup().get();
            assertEquals("Purchase authentication", text(screen, R.id.challengeInfoHeader));
            assertEquals("Verification", text(screen, R.id.challengeInfoLabel));
            assertEquals("Enter the code we sent you", text(screen, R.id.challengeInfoText));
            assertEquals(View.GONE, screen.findViewById(R.id.challengeInfoTextIndicator).getVisibility());
            EditText otp = screen.findViewById(R.id.challengeDataEntry);
            otp.setText("123");
            screen.findViewById(R.id.submitAuthenticationButton).performClick();
            assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
            // A three-digit OTP is refused on the screen with a toast, and no CReq is sent, so the
            // count stays at the initial 1.
            assertEquals(1, acs.cReqs().size());

            assertEquals("Y", send(screen.findViewById(R.id.resendInfoButton), acs).getString("resendChallenge"));

            otp.setText("654321");
            // A wrong OTP produces no outcome; the screen shows a new info text and makes the
            // indicator visible.
            send(screen.findViewById(R.id.submitAuthenticationButton), acs);
            assertTrue(outcomes.isEmpty());
            assertEquals("That was not right; try again", await(() -> {
                String shown = text(screen, R.id.challengeInfoText);
                return shown.startsWith("That") ? shown : null;
            }));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.challengeInfoTextIndicator).getVisibility());

            otp.setText("123456");
            assertEquals("123456", send(screen.findViewById(R.id.submitAuthenticationButton), acs).getString("challengeDataEntry"));
            assertEquals("success:Y", outcome());
            // Four CReqs were sent (initial, resend, wrong OTP, right OTP), so the last counter is
            // "003".
            assertEquals("003", lastCReq(acs).getString("sdkCounterStoA"));
            assertTrue(screen.isFinishing());
            assertTrue(acs.errors().isEmpty());
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void threeWrongOtpsEndTheChallengeWithN() throws Exception {
        try (AcsStandIn acs = acs("01", "123456", null)) {
            ChallengeNativeActivity screen = nativeScreen(acs, "01");
            EditText otp = screen.findViewById(R.id.challengeDataEntry);
            // Each wrong OTP is sent as its own CReq.
            for (String wrong : new String[]{"111111", "222222", "333333"}) {
                otp.setText(wrong);
                send(screen.findViewById(R.id.submitAuthenticationButton), acs);
            }
            // After the third wrong OTP the challenge ends with status N, which reaches payu as
            // success:N rather than as an error.
            assertEquals("success:N", outcome());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void withoutTheDirectoryServersCertificateNoChallengeStarts() throws Exception {
        try (AcsStandIn acs = acs("01", "123456", null)) {
            // No certificate exists for m0001, so no screen starts, payu gets code 4 and no CReq
            // reaches the ACS.
            assertNull(start(acs, "01", 5, "m0001"));
            assertEquals("4:No signing certificate for m0001", outcome());
            assertTrue(acs.cReqs().isEmpty());
        }
    }

    @Test
    public void aCResThatBreaksARuleIsAnsweredWithItsErroAndPayUGetsTheError() throws Exception {
        // Each row gives the CRes part the ACS breaks, the errorCode expected back in the error
        // message, and the outcome payu should get.
        String[][] cases = {
                {"counter", "302", "4:Data could not be decrypted by the receiving system due to technical or other reason."},
                {"messageType", "101", "4:Something went wrong, please try again"},
                {"missing", "201", "4:A message element required as defined in Table A.1 is missing from the message."},
                {"extension", "202", "4:Critical message extension not recognised."},
                {"unknownType", "101", "4:Message Received Invalid"},
                {"undecryptable", "302", "4:We could not Decrypt CRes"},
        };
        for (String[] broken : cases) {
            // Pausing and idling the main looper before clearing outcomes lets late callbacks from
            // the previous case land first, so they are not read as this case's outcome.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            outcomes.clear();
            try (AcsStandIn acs = acs("01", "123456", null)) {
                acs.breakNextCRes(broken[0]);
                assertNull(broken[0], start(acs, "01", 5));
                assertEquals(broken[2], outcome());
                // Besides the outcome, an error message with the matching errorCode must reach the
                // ACS.
                assertEquals(broken[1], await(() -> acs.errors().isEmpty() ? null : acs.errors().get(0)).getString("errorCode"));
            }
        }
    }

    private ChallengeNativeActivity nativeScreen(AcsStandIn acs, String uiType) throws Exception {
        return nativeScreen(acs, uiType, 5);
    }

    private ChallengeNativeActivity nativeScreen(AcsStandIn acs, String uiType, int timeoutMinutes) throws Exception {
        Intent intent = start(acs, uiType, timeoutMinutes);
        return Robolectric.buildActivity(ChallengeNativeActivity.class, intent).setup().get();
    }

    @Test
    public void singleAndMultiSelectAndOutOfBandScreensSendTheirAnswer() throws Exception {
        Map<String, String> choices = new LinkedHashMap<>();
        choices.put("mobile", "SMS to ******1234");
        choices.put("email", "Email to a***@example.com");

        try (AcsStandIn acs = acs("02", "email", choices)) {
            ChallengeNativeActivity screen = nativeScreen(acs, "02");
            RadioGroup group = screen.findViewById(R.id.challengeSingleSelectRadioGroup);
            assertEquals(2, group.getChildCount());
            ((RadioButton) group.findViewWithTag("email")).setChecked(true);
            screen.findViewById(R.id.submitAuthenticationButton).performClick();
            assertEquals("success:Y", outcome());
            assertEquals("email", lastCReq(acs).getString("challengeDataEntry"));
        }
        outcomes.clear();
        // The multi-select ACS expects "mobile,email", so both boxes are checked in their listed
        // order.
        try (AcsStandIn acs = acs("03", "mobile,email", choices)) {
            ChallengeNativeActivity screen = nativeScreen(acs, "03");
            LinearLayout boxes = screen.findViewById(R.id.challengeMultiSelect);
            ((CheckBox) boxes.getChildAt(0)).setChecked(true);
            ((CheckBox) boxes.getChildAt(1)).setChecked(true);
            screen.findViewById(R.id.submitAuthenticationButton).performClick();
            assertEquals("success:Y", outcome());
        }
        outcomes.clear();
        // The out-of-band ACS expects "true"; the continue button sends oobContinue true.
        try (AcsStandIn acs = acs("04", "true", null)) {
            ChallengeNativeActivity screen = nativeScreen(acs, "04");
            screen.findViewById(R.id.oobContinueButton).performClick();
            assertEquals("success:Y", outcome());
            assertTrue(lastCReq(acs).getBoolean("oobContinue"));
        }
    }

    @Test
    public void htmlScreenSubmitsTheAcsFormThroughTheChallengeUrl() throws Exception {
        try (AcsStandIn acs = acs("05", "otp=123456", null)) {
            Intent intent = start(acs, "05", 5);
            assertEquals(ChallengeHtmlActivity.class.getName(), intent.getComponent().getClassName());
            ChallengeHtmlActivity screen = Robolectric.buildActivity(ChallengeHtmlActivity.class, intent).setup().get();
            WebView web = screen.findViewById(R.id.web_view);
            // The page is loaded as base64 data, so it is decoded to check the form action and the
            // colour.
            assertEquals("base64", shadowOf(web).getLastLoadData().encoding);
            String page = new String(Base64.getMimeDecoder().decode(shadowOf(web).getLastLoadData().data), StandardCharsets.UTF_8);
            assertTrue(page.contains("<form method='GET' action=\"https://emv3ds/challenge\">"));
            assertTrue(page.contains("color:#1A73E8"));

            // The client intercepts the form's GET to the challenge URL and returns true. The
            // query then goes to the ACS as challengeHTMLDataEntry.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://emv3ds/challenge?otp=123456"));
            assertEquals("success:Y", outcome());
            assertEquals("otp=123456", lastCReq(acs).getString("challengeHTMLDataEntry"));
        }
    }

    @Test
    public void cancelFromTheToolbarOrBackAfterConfirmingTellsPayUItWasCancelled() throws Exception {
        // The toolbar cancel and the back press must both show the same confirmation dialog.
        for (boolean back : new boolean[]{false, true}) {
            outcomes.clear();
            try (AcsStandIn acs = acs("01", "123456", null)) {
                ChallengeNativeActivity screen = nativeScreen(acs, "01");
                if (back) {
                    screen.onBackPressed();
                } else {
                    screen.findViewById(R.id.ivToolbarCancel).performClick();
                }
                AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(host.getString(R.string.confirm_cancel), shadowOf(confirm).getMessage().toString());
                confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

                assertEquals("5:User Cancelled the transaction", outcome());
                // Confirming the cancel sends a CReq with challengeCancel "01" as well as
                // reporting code 5.
                assertEquals("01", lastCReq(acs).getString("challengeCancel"));
            }
        }
    }

    @Test
    public void inactivityTimesOutWithErro402AndCloseClearsTheSession() throws Exception {
        try (AcsStandIn acs = acs("01", "123456", null)) {
            // A timeout of 0 minutes makes the challenge time out without any user action.
            ChallengeNativeActivity screen = nativeScreen(acs, "01", 0);

            assertEquals("3:Time out", outcome());
            assertEquals("This screen will timeout in 1m", await(ShadowToast::getTextOfLatestToast));
            JSONObject erro = await(() -> acs.errors().isEmpty() ? null : acs.errors().get(0));
            assertEquals("402", erro.getString("errorCode"));
            // Only the initial CReq was sent; the timeout goes to the ACS as an error message with
            // code 402, not as a CReq.
            assertEquals(1, acs.cReqs().size());
            assertTrue(screen.isFinishing());

            session.close();
            assertNull(session.getErrorMessage());
            assertNull(session.getChallengeResponse());
            // close clears the error message and the challenge response, and getTimeout reads 5
            // although this session started with 0.
            assertEquals(5, session.getTimeout());
        }
    }
}
