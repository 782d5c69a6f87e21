/*
 * Runs the sign-in OTP tasks and FetchDeviceIdTask directly against the local gateway, with each
 * request body passed as the PayuConfig post data. For the OTP tasks, run clears the shared
 * response, executes the task and waits on the main looper until the listener fills it in. The
 * happy path sends an OTP to get a session uuid, resends with that uuid, then verifies with
 * mobile, OTP and uuid to get the token. The error test checks gateway codes, a non-JSON body and
 * an unreachable gateway.
 */
package com.payu.india.Tasks;

import static com.payu.india.Gateway.MOBILE;
import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.payu.india.Gateway;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Tasks.base.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInOtpTest {

    /**
     * The OTP task listeners write here through response::set, and run reads it back.
     */
    private final AtomicReference<PayuResponse> response = new AtomicReference<>();

    private static PayuConfig[] config(String data) {
        PayuConfig config = new PayuConfig();
        config.setEnvironment(2);
        config.setPostData(data);
        // The tasks receive the config as their execute arguments, so it is wrapped in a
        // one-element array.
        return new PayuConfig[]{config};
    }

    private PostData run(BackgroundTask task, String data) throws InterruptedException {
        // Cleared first so the wait cannot return the previous step's response.
        response.set(null);
        task.execute((Object[]) config(data));
        return await(response::get).getResponseStatus();
    }

    /**
     * The resend task takes the session as a params map holding only the uuid.
     */
    private HashMap<String, String> session(String uuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        return params;
    }

    @Test
    public void sendResendAndVerifyGiveTheSessionThenTheToken() throws Exception {
        try (StandInServer server = new StandInServer(Gateway.standIn())) {
            PostData sent = run(new SendSignInOtpTask(response::set), "{\"mobile\": \"" + MOBILE + "\"}");
            assertEquals("SUCCESS", sent.getStatus());
            String uuid = sent.getResult();
            assertFalse(uuid.isEmpty());

            PostData resent = run(new ResendSignInOtpTask(response::set, session(uuid)), "{}");
            assertEquals(uuid, resent.getResult());
            // requests().get(1) is the second request, the resend. It carries the session uuid as
            // a header.
            assertEquals(uuid, server.requests().get(1).header("uuid"));

            PostData verified = run(new VerifySignInOtpTask(response::set),
                    "{\"mobile\": \"" + MOBILE + "\", \"otp\": \"482913\", \"uuid\": \"" + uuid + "\"}");
            // A successful verify has code 0 and the user token as its result.
            assertEquals(0, verified.getCode());
            assertEquals("tok-9876", verified.getResult());
        }
    }

    @Test
    public void fetchDeviceIdStoresTheDeviceDetails() throws Exception {
        try (StandInServer server = new StandInServer(Gateway.standIn())) {
            // FetchDeviceIdTask is given no listener, so its result is taken from the task's own
            // future with a 10-second limit.
            PayuResponse device = (PayuResponse) new FetchDeviceIdTask().execute((Object[]) config("{\"gaid\": \"g-1\"}"))
                    .get(10, TimeUnit.SECONDS);
            assertEquals("SUCCESS", device.getResponseStatus().getStatus());
            // The device details echo the gaid that was sent and add a non-empty deviceId.
            assertEquals("g-1", device.getDeviceDetails().getString("gaid"));
            assertFalse(device.getDeviceDetails().getString("deviceId").isEmpty());

            PayuResponse noGaid = (PayuResponse) new FetchDeviceIdTask().execute((Object[]) config("{}")).get(10, TimeUnit.SECONDS);
            assertEquals("Invalid GAID Request", noGaid.getResponseStatus().getResult());
        }
    }

    @Test
    public void otpErrorsCarryTheGatewayCodeOrTheTaskCode() throws Exception {
        try (StandInServer server = new StandInServer(Gateway.standIn())) {
            PostData unknown = run(new SendSignInOtpTask(response::set), "{\"mobile\": \"9000000000\"}");
            // An unknown mobile number is refused by the gateway with code 1001 and status ERROR.
            assertEquals(1001, unknown.getCode());
            assertEquals("ERROR", unknown.getStatus());
            String uuid = run(new SendSignInOtpTask(response::set), "{\"mobile\": \"" + MOBILE + "\"}").getResult();
            PostData wrongOtp = run(new VerifySignInOtpTask(response::set),
                    "{\"mobile\": \"" + MOBILE + "\", \"otp\": \"000000\", \"uuid\": \"" + uuid + "\"}");
            assertEquals(1003, wrongOtp.getCode());
            assertEquals("Invalid OTP", wrongOtp.getResult());
            // Resending for a session the gateway does not know gives code 1002.
            assertEquals(1002, run(new ResendSignInOtpTask(response::set, session("no-such-session")), "{}").getCode());
            // An answer that is no JSON (the gateway refuses a malformed body): 5014.
            assertEquals(5014, run(new SendSignInOtpTask(response::set), "mobile=" + MOBILE).getCode());
        }
        // No gateway to reach: 5016.
        assertEquals(5016, run(new SendSignInOtpTask(response::set), "{\"mobile\": \"" + MOBILE + "\"}").getCode());
    }
}
