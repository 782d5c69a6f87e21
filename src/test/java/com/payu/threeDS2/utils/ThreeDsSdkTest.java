/*
 * Drives the 3DS SDK setup in ElvevioSdkManager under Robolectric. initialise, run with a default
 * ThreeDsConfig, is refused on the licence; it leaves sdk null and logs analytics events. Later
 * tests assign a ThreeDsService built in test code to the manager's static sdk field. That lets
 * generatePArq and a ChallengeSession be checked: the device data encrypted as a JWE to the
 * directory server key, the P-256 ephemeral key and the request built from them. ElvevioSdkManager
 * and the analytics trackers keep static state, so setUp and tearDown clear it around each test.
 */
package com.payu.threeDS2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.elvevio.threeds2.sdk.RequestFactory;
import com.elvevio.threeds2.sdk.ThreeDsService;
import com.elvevio.threeds2.sdk.Transaction;
import com.elvevio.threeds2.sdk.cfg.AuthenticationRequestParameters;
import com.elvevio.threeds2.sdk.cfg.Level;
import com.elvevio.threeds2.sdk.cfg.SdkSettings;
import com.elvevio.threeds2.sdk.cfg.SecurityIssue;
import com.elvevio.threeds2.sdk.cfg.UiConfig;
import com.elvevio.threeds2.sdk.error.InvalidInputException;
import com.elvevio.threeds2.sdk.impl.ChallengeSession;
import com.elvevio.threeds2.sdk.impl.RequestParamsLoader;
import com.elvevio.threeds2.sdk.impl.SecurityChecker;
import com.elvevio.threeds2.sdk.pojo.AuthenticationRequest;
import com.google.gson.Gson;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.payu.threeDS2.config.ThreeDsConfig;
import com.payu.threedsbase.data.AuthRequestData;
import com.payu.threedsbase.data.SecurityWarning;
import com.payu.threedsbase.data.ThreeDsResult;
import com.payu.threedsbase.enums.CardScheme;
import com.payu.threedsbase.enums.Severity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.AnalyticsStandIn;

/**
 * The 3DS SDK as PayU's glue starts it: the licence refused, and behind it (from test code) the
 * transaction's device data, ephemeral key and PArq.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeDsSdkTest {
    /**
     * Path under which the analytics recorder collects the events checked in the first test.
     */
    private static final String PATH = "/merchant/MobileAnalytics";

    /**
     * Rebuilt for each test by host(), so every manager call and session runs against an activity
     * that has been set up.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = host();
        // The manager and both analytics classes hold static fields. Clearing them keeps one
        // test's service, transaction or tracker from leaking into the next.
        ElvevioSdkManager.sdk = null;
        ElvevioSdkManager.transaction = null;
        PayUAnalyticsLogger.analyticsTracker = null;
        AnalyticsReporter.analyticsTracker = null;
    }

    /** An activity on a device that reports its memory, as PayU's analytics reads it. */
    static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 gives 4 GiB of total memory and 1L << 30 gives 1 GiB available, so memory reads
        // return nonzero values.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        // The values go on the shadow of the ActivityManager returned by getSystemService, which
        // is where memory reads under Robolectric come from.
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        return activity;
    }

    @After
    public void tearDown() {
        ElvevioSdkManager.sdk = null;
        ElvevioSdkManager.transaction = null;
    }

    private static List<JSONObject> events(AnalyticsStandIn standIn, String host, String path, String key, String value)
            throws Exception {
        // Polls standIn every 100 ms for up to 20 s because events arrive asynchronously. It stops
        // at the first poll with any match and returns an empty list if the deadline passes.
        long deadline = System.currentTimeMillis() + 20000;
        List<JSONObject> found = new ArrayList<>();
        while (found.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            for (JSONObject event : standIn.events(host, path)) {
                if (value.equals(event.optString(key))) found.add(event);
            }
        }
        return found;
    }

    /** The service as createTransaction would give it once the licence passed: built from test code. */
    private ThreeDsService serviceBehindTheLicence(SdkSettings settings) {
        // start does nothing and getWarnings returns an empty list. Only createTransaction
        // matters: it hands back a real ChallengeSession for the given directory server id.
        return new ThreeDsService() {
            @Override
            public void start(Activity a, SdkSettings s, String certificate, UiConfig uiConfig) {
            }

            @Override
            public Transaction createTransaction(String dsId, String messageVersion) {
                return session(settings, dsId);
            }

            @Override
            public List<SecurityIssue> getWarnings() {
                return new ArrayList<>();
            }
        };
    }

    private ChallengeSession session(SdkSettings settings, String dsId) {
        // The lambda lets the session load its request parameters from the activity.
        // loadDsCertificate then takes the directory server key for dsId from settings, and the
        // encrypted device data read through getConfig depends on that key.
        ChallengeSession session = new ChallengeSession(activity, () -> RequestParamsLoader.loadRequestParams(activity), dsId);
        session.loadDsCertificate(settings);
        return session;
    }

    @Test
    public void initialiseRefusesThePlaceholderLicenceAndReportsTheIntegrityCheck() throws Exception {
        try (AnalyticsStandIn standIn = new AnalyticsStandIn()) {
            // The default ThreeDsConfig carries a licence value the SDK rejects, so the status is
            // 1 and the message is the SDK's own invalid-licence string.
            ThreeDsResult result = ElvevioSdkManager.INSTANCE.initialise(activity, new ThreeDsConfig());

            assertEquals(1, result.getStatus());
            assertEquals(activity.getString(com.elvevio.threeds2.sdk.R.string.sdk_license_key_invalid), result.getErrorMessage());
            assertNull(ElvevioSdkManager.sdk);
            // A retry, with a UI customisation, is refused the same way.
            ThreeDsConfig styled = new ThreeDsConfig();
            styled.setUiConfig(new UiConfig());
            ThreeDsResult retry = ElvevioSdkManager.INSTANCE.initialise(activity, styled);
            assertEquals(1, retry.getStatus());
            assertEquals(result.getErrorMessage(), retry.getErrorMessage());
            // After the refusal, generatePArq throws rather than returning a status, and no
            // transaction is kept.
            assertThrows(RuntimeException.class, () -> ElvevioSdkManager.INSTANCE.generatePArq(CardScheme.VISA));
            assertNull(ElvevioSdkManager.transaction);

            // Two separate events must arrive: one keyed error_integrity_check and one whose value
            // marks the start of initialisation.
            assertTrue(!events(standIn, "info.analytics.example", PATH, "event_key", "error_integrity_check").isEmpty());
            assertTrue(!events(standIn, "info.analytics.example", PATH, "event_value", "ThreeDS SDK initialisation Started").isEmpty());
        }
    }

    @Test
    public void initialiseWithoutConfigFailsAsWritten() {
        // A null config does not come back as a result status; it surfaces as
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> ElvevioSdkManager.INSTANCE.initialise(activity, null));
    }

    @Test
    public void settingsHoldTheDirectoryServerKeysAndRefuseEmptyValues() {
        ThreeDsConfig config = new ThreeDsConfig();
        // Production is switched on to check that it reaches the settings; debug stays off.
        config.setProduction(true);
        SdkSettings settings = ElvevioSdkManager.INSTANCE.buildSdkConfig(config);

        // buildSdkConfig registers a certificate for each of the two directory server ids. Each
        // ends in .RSA, the same suffix the test adds to its own key further down.
        assertTrue(settings.getCertificates().get("v0001").endsWith(".RSA"));
        assertTrue(settings.getCertificates().get("m0001").endsWith(".RSA"));
        assertEquals("<ELVEVIO_SDK_LICENSE_PLACEHOLDER>", settings.getAppName());
        assertEquals("1.0.3", settings.getAppVersion());
        assertTrue(settings.isProduction());
        assertTrue(!settings.isDebug());

        // addCertificate rejects an empty key and an empty id alike, with InvalidInputException.
        assertThrows(InvalidInputException.class, () -> settings.addCertificate("", "v0001"));
        assertThrows(InvalidInputException.class, () -> settings.addCertificate("key.RSA", ""));
    }

    @Test
    public void securityChecksBecomePayUWarningsWithTheirLevels() {
        // A Robolectric device with nothing altered yields no security issue.
        assertTrue(SecurityChecker.collectSecurityIssues(activity).isEmpty());

        // Faking the build tags and a hardware property makes two checks report. mapWarnings keeps
        // their order and maps SDK Level to Severity, giving HIGH for SW01.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        ShadowSystemProperties.override("ro.hardware", "goldfish");
        List<SecurityWarning> warnings = SdkHelper.INSTANCE.mapWarnings(SecurityChecker.collectSecurityIssues(activity));

        assertEquals(2, warnings.size());
        assertEquals("SW01", warnings.get(0).getId());
        assertEquals(Severity.HIGH, warnings.get(0).getSeverity());
        assertEquals("SW03", warnings.get(1).getId());
        // A MEDIUM level maps to Severity.MEDIUM, checked on an issue built by hand.
        assertEquals(Severity.MEDIUM, SdkHelper.INSTANCE.mapWarnings(
                List.of(new SecurityIssue("SW04", "The app is debuggable.", Level.MEDIUM))).get(0).getSeverity());
    }

    @Test
    public void transactionEncryptsTheDeviceDataToTheDirectoryServerAndMakesAnEphemeralKey() throws Exception {
        // A fresh 2048-bit RSA pair plays the directory server's key. Its public half,
        // Base64-encoded without wraps and followed by .RSA, is registered under v0001, and the
        // private half lets the test decrypt what the session encrypted.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair ds = generator.generateKeyPair();
        SdkSettings settings = new SdkSettings();
        settings.addCertificate(Base64.encodeToString(ds.getPublic().getEncoded(), Base64.NO_WRAP) + ".RSA", "v0001");

        AuthenticationRequestParameters config = session(settings, "v0001").getConfig();

        // The device data is a compact JWE whose kid header names the directory server id it was
        // encrypted for.
        JWEObject deviceData = JWEObject.parse(config.getSdkEncData());
        assertEquals("v0001", deviceData.getHeader().getKeyID());
        // Decrypting with the private key proves the payload was encrypted to the registered
        // public key.
        deviceData.decrypt(new RSADecrypter(ds.getPrivate()));
        JSONObject device = new JSONObject(deviceData.getPayload().toString());
        assertEquals("Android", device.getJSONObject("extensionMap").getString("C001"));
        assertEquals("1.4", device.getJSONObject("headerMap").getString("DV"));

        // The ephemeral key is a P-256 JWK that exposes only its public part. The 36-character
        // transaction id matches the length of a hyphenated UUID string.
        ECKey key = ECKey.parse(config.getSdkEphemPubKey());
        assertEquals(Curve.P_256, key.getCurve());
        assertTrue(!key.isPrivate());
        assertEquals(36, config.getSdkTransId().length());
        assertEquals("3DS_LOA_SDK_PPFU_020100_00015", config.getSdkReferenceNumber());
        assertNotNull(config.getSdkAppId());
        assertEquals("2.1.0", config.getMessageVersion());

        // Date(0) pins the purchase date to the epoch, so it serialises as 19700101000000, that is
        // yyyyMMddHHmmss.
        AuthenticationRequest pArq = RequestFactory.buildRequest(config, new Date(0));
        JSONObject sent = new JSONObject(new Gson().toJson(pArq));
        assertEquals("pArq", sent.getString("messageType"));
        assertEquals("19700101000000", sent.getString("purchaseDate"));
        assertEquals("03", sent.getJSONObject("deviceRenderOptions").getString("sdkInterface"));
        // The request carries the ephemeral key's x coordinate and the same transaction id as the
        // config.
        assertEquals(key.getX().toString(), pArq.getSdkEphemPubKey().getXCoordinate());
        assertEquals("EC", pArq.getSdkEphemPubKey().getKeyType());
        assertEquals(config.getSdkTransId(), pArq.getSdkTransId());
    }

    @Test
    public void generatePArqAnswersTheDeviceDataForVisaAndMastercardOnly() throws Exception {
        try (AnalyticsStandIn standIn = new AnalyticsStandIn()) {
            // generatePArq reads the static activity and sdk, so both are set directly here,
            // passing over the licence refusal.
            ElvevioSdkManager.activity = activity;
            ElvevioSdkManager.sdk = serviceBehindTheLicence(ElvevioSdkManager.INSTANCE.buildSdkConfig(new ThreeDsConfig()));

            for (CardScheme scheme : new CardScheme[]{CardScheme.VISA, CardScheme.MASTERCARD}) {
                // For each of the two schemes the call returns status 0, and the transaction id it
                // returns matches the transaction stored on the manager.
                ThreeDsResult result = ElvevioSdkManager.INSTANCE.generatePArq(scheme);
                assertEquals(0, result.getStatus());
                AuthRequestData data = (AuthRequestData) result.getResult();
                assertEquals("P-256", data.getCrv());
                assertEquals("EC", data.getKty());
                assertEquals(((ChallengeSession) ElvevioSdkManager.transaction).getConfig().getSdkTransId(), data.getSdkTransId());
                // Five dot-separated parts is the compact JWE layout: header, encrypted key, IV,
                // ciphertext and tag.
                assertEquals(5, data.getSdkEncData().split("\\.").length);
            }

            // AMEX gets status 1 with the scheme message, and the manager's transaction is left
            // null.
            ThreeDsResult other = ElvevioSdkManager.INSTANCE.generatePArq(CardScheme.AMEX);
            assertEquals(1, other.getStatus());
            assertEquals("Scheme not recognised, please try with VISA or MASTERCARD.", other.getErrorMessage());
            assertNull(ElvevioSdkManager.transaction);

            // The device-collection event is uploaded to the analytics host with status success.
            List<JSONObject> collected = events(standIn, "in.api.clevertap.com", "/1/upload", "evtName", "3DS_DEVICE_COLLECTION");
            assertEquals("success", collected.get(0).getString("status"));
        }
    }
}
