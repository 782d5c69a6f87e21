/*
 * Exercises three helpers of the 3DS glue under Robolectric. HashGenerator builds form-encoded
 * request bodies from a PaymentParams and a hash. SdkInfoPopulator copies an AuthRequestData into
 * the payment and adds an entry to its platform JSON list. HashCallbackWrapper and HashTimeoutTask
 * share two BooleanRef flags, so whichever of hash arrival or timeout comes first decides whether
 * the hash is passed on or an error is reported. Each test builds its own params through params(),
 * so no state carries from one test to the next.
 */
package com.payu.threeDS2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.SIParams;
import com.payu.threedsbase.data.AuthRequestData;
import com.payu.threedsbase.interfaces.listeners.ErrorListener;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import kotlin.jvm.internal.Ref;

/** PayU's 3DS glue around the SDK: request bodies after the hash, the SDK data in the payment, the hash timeout. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDsGlueTest {

    /**
     * Sets both a card BIN and a card token, so a test can clear the BIN and see which value the
     * getBinInfo body falls back to.
     */
    private static PaymentParams params() {
        PaymentParams params = new PaymentParams();
        params.setKey("mkey");
        params.setTxnId("txn-1");
        params.setAmount("10.00");
        params.setCardBin("512345");
        params.setCardToken("tok-9");
        return params;
    }

    @Test
    public void requestBodiesForBinInfoAndAuthPayment() {
        PaymentParams params = params();
        assertEquals("key=mkey&hash=h1&command=getBinInfo&var1=1&var2=512345&var7=2.2.0",
                HashGenerator.INSTANCE.generateHash("getBinInfo", "h1", params));
        // With the BIN emptied, var2 takes the card token instead, and setting SIParams appends
        // var5=1 after var7.
        params.setCardBin("");
        params.setSiParams(new SIParams());
        assertEquals("key=mkey&hash=h1&command=getBinInfo&var1=1&var2=tok-9&var7=2.2.0&var5=1",
                HashGenerator.INSTANCE.generateHash("getBinInfo", "h1", params));
        assertEquals("key=mkey&txnid=txn-1&amount=10.00&hash=h2&authentication_info=[]",
                HashGenerator.INSTANCE.generateHash("auth_payment", "h2", params));
        // A command that HashGenerator builds no body for yields null.
        assertNull(HashGenerator.INSTANCE.generateHash("payment_source", "h3", params));
    }

    @Test
    public void sdkDataGoesIntoThePaymentAndThePlatformList() throws Exception {
        PaymentParams params = params();
        params.setSdkPlatformData("[{\"platform\":\"android\",\"name\":\"CheckoutPro\",\"version\":\"2.0\"}]");
        new SdkInfoPopulator().populateSdkInfo(
                new AuthRequestData("app-1", "enc", "P-256", "EC", "xx", "yy", "trans-1", "ref-1"), params);

        assertEquals("enc", params.getSdkInfo().getSdkEncData());
        assertEquals("ref-1", params.getSdkInfo().getSdkReferenceNumber());
        assertEquals("trans-1", params.getSdkInfo().getSdkTransId());
        assertEquals("P-256", params.getSdkInfo().getSdkEphemPubKey().getCrv());
        assertEquals("yy", params.getSdkInfo().getSdkEphemPubKey().getY());
        // The UI type list is filled in by the populator; none of these entries comes from the
        // AuthRequestData above.
        assertEquals(List.of("05", "01", "02", "03", "04"), params.getSdkInfo().getDeviceRenderOptions().getSdkUiType());
        // The one platform entry supplied is kept and an entry named ThreeDS is appended after it,
        // so the list grows from 1 to 2.
        JSONArray platforms = new JSONArray(params.getSdkPlatformData());
        assertEquals(2, platforms.length());
        assertEquals("ThreeDS", platforms.getJSONObject(1).getString("name"));
    }

    @Test
    public void hashInTimeIsPassedOnAndALateHashIsDropped() throws Exception {
        List<String> errors = new ArrayList<>();
        List<HashMap<String, String>> hashes = new ArrayList<>();
        ErrorListener onError = (code, message) -> errors.add(code + ":" + message);

        // fired and received are shared by the wrapper and the timeout task. Here the hash arrives
        // first, so the timeout run afterwards reports nothing.
        Ref.BooleanRef fired = new Ref.BooleanRef();
        Ref.BooleanRef received = new Ref.BooleanRef();
        HashCallbackWrapper inTime = new HashCallbackWrapper(fired, hashes::add, received);
        inTime.onHashGenerated(new HashMap<>(java.util.Map.of("getBinInfo", "h1")));
        new HashTimeoutTask(fired, received, onError).run();
        // Idling the main looper runs whatever the wrapper or the task posted there before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hashes.size());
        assertTrue(errors.isEmpty());

        Ref.BooleanRef lateFired = new Ref.BooleanRef();
        Ref.BooleanRef lateReceived = new Ref.BooleanRef();
        // A real Timer fires the timeout after 10 ms, and the 200 ms sleep lets it run before the
        // hash arrives. The late hash is therefore not added, and the error list holds exactly one
        // entry, with code 1.
        Timer timer = new Timer();
        timer.schedule(new HashTimeoutTask(lateFired, lateReceived, onError), 10);
        Thread.sleep(200);
        new HashCallbackWrapper(lateFired, hashes::add, lateReceived).onHashGenerated(new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling stops the Timer's thread so it does not outlive the test.
        timer.cancel();
        assertEquals(1, hashes.size());
        assertEquals(List.of("1:Hash not received"), errors);
    }
}
