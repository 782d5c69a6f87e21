// Stand-in for the login SDK's auth service (user-auth.auth-vendor.example), its events endpoint
// (events.auth-vendor.example) and session host (api.prirador.com): it hands out states to the
// merchant's app id, answers intents per channel (an OTP it "sends", a link or app intent the test's
// user verifies), transaction status, OTP and redirect-code verification, and records every event.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthServiceStandIn implements AutoCloseable {

    /** One transaction: the contact it is for, its channel and where it stands. */
    private static final class Transaction {
        final String requestId;
        String contact;
        final String channel;
        String otp;
        final String mode;
        String status = "PENDING";
        String errorDetails;
        String nonce;
        String challenge;
        String lapseMeta;
        JSONObject fallback;

        Transaction(String requestId, String contact, String channel, String otp, String mode) {
            this.requestId = requestId;
            this.contact = contact;
            this.channel = channel;
            this.otp = otp;
            this.mode = mode;
        }
    }

    private static final String INTENT = "/v3/lp/user/transaction/intent/";
    private static final String STATUS = "/v3/lp/user/transaction/status/";
    private static final String SNA_STATUS = "/v3/lp/user/transaction/silent-auth-status/";
    private static final String OTP = "/v3/lp/user/transaction/otp/";
    private static final String CODE = "/v3/lp/user/transaction/code/";
    private static final String CONFIG = "/v2/lp/merchant/config/";

    private final SecureRandom random = new SecureRandom();
    private final StandInServer server;
    private final String appId;
    private final JSONObject merchant;
    private final Map<String, Transaction> byState = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, String> uids = new LinkedHashMap<>();
    private final Map<String, String> remembered = new LinkedHashMap<>();
    private final Map<String, String> publicKeys = new LinkedHashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();

    /**
     * merchant: the app's config as the merchant set it up: "channelConfig" (answered to the config
     * request), "links" (channel name -> the intent URL it opens, for link and app channels),
     * "modes" (channel name -> how the service reaches the user, default the channel),
     * "timerSettings" (how the SDK is to poll), "passkeys" (offer passkeys where the device has
     * biometrics), "isSilentAuthEnabled" and "carrier" ({"simNumber", "answers"}: what the
     * carrier of the device's SIM says when the silent-auth URL is opened over cellular data).
     */
    public AuthServiceStandIn(String appId, JSONObject merchant) throws Exception {
        this.appId = appId;
        this.merchant = merchant;
        server = new StandInServer(this::answer);
    }

    private static StandInServer.Response json(int status, JSONObject body) {
        return new StandInServer.Response(status, "application/json", body.toString());
    }

    private static StandInServer.Response error(int status, String message) throws Exception {
        return json(status, new JSONObject().put("message", message));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String field : raw.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private synchronized StandInServer.Response answer(StandInServer.Request request) throws Exception {
        if ("events.auth-vendor.example".equals(request.host)) {
            events.add(query(request.query));
            return json(200, new JSONObject().put("success", true));
        }
        if ("carrier.auth-vendor.example".equals(request.host)) return carrier(query(request.query).get("state"));
        if (!"user-auth.auth-vendor.example".equals(request.host)) return error(404, "unknown host " + request.host);
        Map<String, String> params = query(request.query);
        JSONObject body = request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
        String sentAppId = "GET".equals(request.method) ? params.get("appId") : body.optString("appId");
        if (!appId.equals(sentAppId)) return error(401, "Unknown appId " + sentAppId);
        String path = request.path;
        if (path.equals("/v2/state")) {
            String nonce = Long.toHexString(random.nextLong());
            return json(200, new JSONObject().put("state", nonce + "." + sign(nonce)));
        }
        String state = path.substring(path.lastIndexOf('/') + 1);
        int dot = state.indexOf('.');
        if (dot < 0 || !sign(state.substring(0, dot)).equals(state.substring(dot + 1))) return error(401, "Unknown state " + state);
        if (path.startsWith(CONFIG)) {
            return json(200, new JSONObject().put("channelConfig", merchant.getJSONArray("channelConfig"))
                    .put("merchant", new JSONObject().put("config", new JSONObject().put("isSilentAuthEnabled",
                            merchant.optBoolean("isSilentAuthEnabled")))));
        }
        if (path.startsWith(INTENT)) return intent(state, body);
        Transaction transaction = byState.get(state);
        if (path.startsWith(STATUS) || path.startsWith(SNA_STATUS)) {
            if (transaction == null) return error(404, "No transaction for " + state);
            if (params.containsKey("lapseMeta")) transaction.lapseMeta = params.get("lapseMeta");
            return json(200, status(transaction));
        }
        if (path.startsWith(OTP)) {
            if (transaction == null || transaction.otp == null) return error(400, "No OTP was sent");
            if (!transaction.otp.equals(body.optString("otp"))) return error(400, "Invalid OTP");
            transaction.status = "SUCCESS";
            return json(200, status(transaction));
        }
        if (path.startsWith(CODE) && body.has("ssoSdkResponse")) return signIn(transaction, state, new JSONObject(body.getString("ssoSdkResponse")));
        if (path.startsWith(CODE) && body.has("webauthnData")) return passkey(transaction, new JSONObject(body.getString("webauthnData")));
        if (path.startsWith(CODE)) {
            String contact = codes.remove(body.optString("code"));
            if (contact == null) return error(400, "Invalid code");
            Transaction exchanged = new Transaction(body.optString("code"), contact, "CODE", null, "CODE");
            exchanged.status = "SUCCESS";
            return json(200, status(exchanged));
        }
        return error(404, "No such path " + path);
    }

    private StandInServer.Response intent(String state, JSONObject body) throws Exception {
        String channel = body.optString("channel");
        String contact = body.optString("mobile", body.optString("email"));
        if (channel.isEmpty()) return error(400, "channel is required");
        String requestId = "req" + Long.toHexString(random.nextLong());
        boolean otp = channel.startsWith("OTP");
        String otpCode = null;
        if (otp) {
            int digits = body.optString("otplength").isEmpty() ? 6 : Integer.parseInt(body.optString("otplength"));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
            otpCode = code.toString();
        }
        JSONObject modes = merchant.optJSONObject("modes");
        String mode = body.optString("deliveryMethod", otp ? "SMS" : modes == null ? channel : modes.optString(channel, channel));
        Transaction transaction = new Transaction(requestId, contact, channel, otpCode, mode);
        byState.put(state, transaction);
        JSONObject leap = new JSONObject().put("channelAuthToken", requestId).put("channel", channel)
                .put("communicationMode", mode)
                .put("asId", "as" + requestId).put("pollingRequired", !otp).put("uid", uids.get(contact))
                .put("timerSettings", merchant.optJSONObject("timerSettings"));
        JSONArray tokens = body.optJSONArray("priradorTokens");
        String known = tokens == null ? null : remembered.get(tokens.optString(0));
        if ("BUTTON".equals(body.optString("type")) && known != null) {
            // A contact the user verified before: signed in at once.
            transaction.contact = known;
            transaction.status = "SUCCESS";
            return json(200, status(transaction).put("quantumLeap", leap.put("pollingRequired", false).put("uid", uid(known))));
        }
        boolean input = "INPUT".equals(body.optString("type")) && !contact.isEmpty();
        if (input && merchant.optBoolean("passkeys") && body.optBoolean("biometricAvailable") && !body.optBoolean("webAuthnFallback")) {
            transaction.challenge = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            boolean registration = !publicKeys.containsKey(contact);
            JSONObject options = registration
                    ? new JSONObject().put("challenge", transaction.challenge).put("rp", new JSONObject().put("id", "auth-vendor.example"))
                    .put("user", new JSONObject().put("name", contact))
                    : new JSONObject().put("challenge", transaction.challenge).put("rpId", "auth-vendor.example");
            leap.put("channel", "DEVICE").put("pollingRequired", false)
                    .put("intent", new JSONObject().put("isRegistration", registration).put("data", options.toString()).toString());
            return json(200, new JSONObject().put("quantumLeap", leap));
        }
        if (input && merchant.optBoolean("isSilentAuthEnabled") && body.optBoolean("isSilentAuthAllowed")) {
            leap.put("channel", "SILENT_AUTH").put("pollingRequired", true).put("intent", "https://carrier.auth-vendor.example/sna?state=" + state);
            return json(200, new JSONObject().put("quantumLeap", leap));
        }
        String link = merchant.optJSONObject("links") == null ? null : merchant.getJSONObject("links").optString(channel, null);
        if (link != null) {
            transaction.nonce = Long.toHexString(random.nextLong());
            leap.put("intent", link + (link.contains("?") ? "&" : "?") + "state=" + state + "&nonce=" + transaction.nonce);
        }
        return json(200, new JSONObject().put("quantumLeap", leap));
    }

    /** The carrier, asked over the device's cellular data, tells whether the SIM's number is the contact's. */
    private StandInServer.Response carrier(String state) throws Exception {
        Transaction transaction = byState.get(state);
        JSONObject carrier = merchant.optJSONObject("carrier");
        if (transaction == null || carrier == null) return error(404, "unknown state");
        if (!carrier.optBoolean("answers", true)) return new StandInServer.Response(200, "text/plain", "pending");
        if (carrier.optString("simNumber").equals(transaction.contact)) {
            transaction.status = "SUCCESS";
        } else {
            // Silent auth failed: the service falls back to an OTP.
            transaction.status = "FAILED";
            transaction.otp = String.valueOf(100000 + random.nextInt(900000));
            transaction.fallback = new JSONObject().put("channelAuthToken", transaction.requestId).put("channel", "OTP")
                    .put("communicationMode", "SMS").put("asId", "as" + transaction.requestId).put("pollingRequired", false);
            return new StandInServer.Response(200, "text/plain", "not verified");
        }
        return new StandInServer.Response(200, "text/plain", "verified");
    }

    /** A social SDK's login (nonce of this transaction) or a Truecaller code (its PKCE verifier). */
    private StandInServer.Response signIn(Transaction transaction, String state, JSONObject result) throws Exception {
        if (transaction == null) return error(404, "No transaction");
        if (!result.optBoolean("success")) return error(400, "Sign-in failed: " + result.optString("errorMessage"));
        String contact;
        if (result.has("codeVerifier")) {
            contact = TruecallerAppStandIn.verifiedPhone(result.optString("code"), result.optString("codeVerifier"));
            if (!state.equals(result.optString("state"))) contact = null;
        } else {
            contact = result.optString("nonce").equals(transaction.nonce) ? result.optString("account", null) : null;
        }
        if (contact == null) return error(400, "Sign-in could not be verified");
        transaction.contact = contact;
        transaction.status = "SUCCESS";
        return json(200, status(transaction));
    }

    /** A passkey registration (keeps its public key) or sign-in (checks its signature) for the challenge. */
    private StandInServer.Response passkey(Transaction transaction, JSONObject credential) throws Exception {
        if (transaction == null || transaction.challenge == null) return error(400, "No passkey challenge");
        JSONObject response = credential.getJSONObject("response");
        byte[] clientData = java.util.Base64.getUrlDecoder().decode(response.getString("clientDataJSON"));
        if (!transaction.challenge.equals(new JSONObject(new String(clientData, StandardCharsets.UTF_8)).optString("challenge"))) {
            return error(400, "Wrong challenge");
        }
        if (response.has("publicKey")) {
            // The public key is kept as sent, without reading the attestation object that a
            // WebAuthn registration carries.
            publicKeys.put(transaction.contact, response.getString("publicKey"));
        } else {
            String key = publicKeys.get(transaction.contact);
            if (key == null) return error(400, "No passkey registered");
            java.security.PublicKey publicKey = java.security.KeyFactory.getInstance("EC")
                    .generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getUrlDecoder().decode(key)));
            java.security.Signature signature = java.security.Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            // The signature is checked over clientDataJSON alone, unlike WebAuthn, where an
            // assertion signs the authenticator data followed by the SHA-256 hash of
            // clientDataJSON.
            signature.update(clientData);
            if (!signature.verify(java.util.Base64.getUrlDecoder().decode(response.getString("signature")))) {
                return error(400, "Bad passkey signature");
            }
        }
        transaction.status = "SUCCESS";
        return json(200, status(transaction));
    }

    private JSONObject status(Transaction transaction) throws Exception {
        String uid = "SUCCESS".equals(transaction.status) ? uid(transaction.contact) : "";
        JSONObject detail = new JSONObject().put("status", transaction.status).put("channel", transaction.channel)
                .put("communicationMode", transaction.mode)
                .put("communicationDelivered", true).put("token", transaction.requestId)
                .put("user", new JSONObject().put("uid", uid));
        if (transaction.errorDetails != null) detail.put("errorDetails", transaction.errorDetails);
        JSONObject answer = new JSONObject().put("authDetail", detail);
        if (transaction.fallback != null) answer.put("quantumLeap", transaction.fallback);
        if ("SUCCESS".equals(transaction.status)) {
            answer.put("oneTap", new JSONObject().put("status", "SUCCESS").put("data", new JSONObject()
                    .put("token", "tk" + transaction.requestId).put("userId", uid)
                    .put("identities", new JSONArray().put(new JSONObject().put("identityValue", transaction.contact)
                            .put("channel", transaction.channel).put("verified", true)))));
        }
        return answer;
    }

    /** States are signed by the service, so a state stays good for as long as the app keeps it. */
    private static String sign(String nonce) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                .digest(("auth-service-stand-in:" + nonce).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) hex.append(String.format("%02x", digest[i]));
        return hex.toString();
    }

    private String uid(String contact) {
        return uids.computeIfAbsent(contact, c -> "uid" + (uids.size() + 1));
    }

    /** The OTP the service "sent" for the state's transaction. */
    public synchronized String sentOtp(String state) {
        Transaction transaction = byState.get(state);
        return transaction == null ? null : transaction.otp;
    }

    /** The user (contact) opened the link (or app) of the state's transaction and confirmed. */
    public synchronized void userVerifies(String state, String contact) {
        Transaction transaction = byState.get(state);
        if (transaction.contact.isEmpty()) transaction.contact = contact;
        transaction.status = "SUCCESS";
    }

    /** The user's verification of the state's transaction failed. */
    public synchronized void userFails(String state, String details) {
        Transaction transaction = byState.get(state);
        transaction.status = "FAILED";
        transaction.errorDetails = details;
    }

    /** A code the redirect to the app carries once the contact signed in on the web page. */
    public synchronized String issueRedirectCode(String contact) {
        String code = "code" + Long.toHexString(random.nextLong());
        codes.put(code, contact);
        return code;
    }

    /** The service remembers the contact as verified on this device; the uuid names it in one-tap. */
    public synchronized String rememberContact(String contact) {
        String uuid = "vc" + Long.toHexString(random.nextLong());
        remembered.put(uuid, contact);
        return uuid;
    }

    /** The lapseMeta the SDK reported for the state's transaction, if any. */
    public synchronized String lapseMeta(String state) {
        Transaction transaction = byState.get(state);
        return transaction == null ? null : transaction.lapseMeta;
    }

    /** The uid the service gave the contact (a new one on first sign-in). */
    public synchronized String uidOf(String contact) {
        return uids.get(contact);
    }

    /** Each event received so far, as its query parameters. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    public List<StandInServer.Request> requests() {
        return server.requests();
    }

    @Override
    public void close() {
        server.close();
    }
}
