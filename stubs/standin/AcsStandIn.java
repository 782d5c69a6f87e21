// Stand-in for a card issuer's ACS (access control server), the other side of the 3-D Secure
// challenge: it signs its content for the SDK, derives the session key from its own ephemeral key
// and the SDK's, decrypts each CReq, checks the entry against what the test gives it and answers an
// encrypted CRes with the next screen or the final transStatus; Erro messages are recorded.
package standin;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.crypto.impl.ECDH;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jose.util.Base64URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public class AcsStandIn implements AutoCloseable {
    public static final String URL = "https://acs.example/challenge";

    private final String uiType;
    private final String expectedEntry;
    private final Map<String, String> choices;
    private final X509Certificate certificate;
    private final PrivateKey signingKey;
    private final KeyPair ephemeral;
    private final StandInServer server;
    private final List<JSONObject> cReqs = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> errors = Collections.synchronizedList(new ArrayList<>());
    private SecretKey sessionKey;
    private String brokenRule;

    /**
     * uiType: the challenge screen (01 OTP, 02 single select, 03 multi select, 04 OOB, 05 HTML);
     * expectedEntry: what a right answer sends (the OTP, the chosen key(s), "true" for OOB, the HTML
     * form's query); choices: the options of 02/03. Signs with the ACS key whose certificate the
     * directory server issued.
     */
    public AcsStandIn(String uiType, String expectedEntry, Map<String, String> choices,
                      X509Certificate certificate, PrivateKey signingKey) throws Exception {
        this.uiType = uiType;
        this.expectedEntry = expectedEntry;
        this.choices = choices;
        this.certificate = certificate;
        this.signingKey = signingKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        ephemeral = generator.generateKeyPair();
        server = new StandInServer(this::answer);
    }

    /**
     * The next CRes breaks a rule: "counter" (wrong acsCounterAtoS), "messageType", "unknownType",
     * "missing" (no sdkTransID), "extension" (a critical message extension the SDK does not know)
     * or "undecryptable".
     */
    public void breakNextCRes(String rule) {
        brokenRule = rule;
    }

    /**
     * The ACS signed content for this SDK ephemeral key (JWK JSON): the ACS URL and both ephemeral
     * keys, signed with x5c. The session key is derived here, as the SDK derives it.
     */
    public String signedContent(String sdkEphemPubKey, String sdkReferenceNumber) throws Exception {
        ECKey sdkKey = ECKey.parse(sdkEphemPubKey);
        sessionKey = new ConcatKDF("SHA-256").deriveKey(
                ECDH.deriveSharedSecret(sdkKey.toECPublicKey(), (ECPrivateKey) ephemeral.getPrivate(), null), 256,
                ConcatKDF.encodeStringData(null), ConcatKDF.encodeDataWithLength((byte[]) null),
                ConcatKDF.encodeDataWithLength(Base64URL.encode(sdkReferenceNumber)),
                ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData());
        JSONObject content = new JSONObject()
                .put("acsURL", URL)
                .put("acsEphemPubKey", new JSONObject(new ECKey.Builder(Curve.P_256, (java.security.interfaces.ECPublicKey) ephemeral.getPublic()).build().toJSONObject().toString()))
                .put("sdkEphemPubKey", new JSONObject(sdkEphemPubKey));
        JWSObject jws = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.PS256)
                .x509CertChain(List.of(Base64.encode(certificate.getEncoded()))).build(), new Payload(content.toString()));
        jws.sign(new RSASSASigner(signingKey));
        return jws.serialize();
    }

    private StandInServer.Response answer(StandInServer.Request request) throws Exception {
        if (!"acs.example".equals(request.host) || !"/challenge".equals(request.path)) {
            return new StandInServer.Response(404, "text/plain", "no ACS here");
        }
        if (request.body.startsWith("{")) {
            errors.add(new JSONObject(request.body));
            return new StandInServer.Response(200, "application/json", "");
        }
        JWEObject jwe = JWEObject.parse(request.body);
        jwe.decrypt(new DirectDecrypter(sessionKey));
        JSONObject cReq = new JSONObject(jwe.getPayload().toString());
        cReqs.add(cReq);
        boolean undecryptable = "undecryptable".equals(brokenRule);
        JSONObject cRes = next(cReq);
        JWEObject answer = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .keyID(cReq.getString("acsTransID")).build(), new Payload(cRes.toString()));
        answer.encrypt(new DirectEncrypter(sessionKey));
        String sent = answer.serialize();
        // An authentication tag that does not match the content: the SDK cannot decrypt it.
        if (undecryptable) sent = sent.substring(0, sent.lastIndexOf('.') + 1) + "AAAAAAAAAAAAAAAAAAAAAA";
        return new StandInServer.Response(200, "application/jose", sent);
    }

    private JSONObject next(JSONObject cReq) throws Exception {
        if (cReq.has("challengeCancel")) {
            return result(cReq, "N");
        }
        String entry = cReq.has("challengeDataEntry") ? cReq.getString("challengeDataEntry")
                : cReq.has("challengeHTMLDataEntry") ? cReq.getString("challengeHTMLDataEntry")
                : cReq.optBoolean("oobContinue") ? "true" : null;
        if (entry != null && entry.equals(expectedEntry)) {
            return result(cReq, "Y");
        }
        int wrong = 0;
        for (JSONObject earlier : cReqs()) {
            if (earlier.has("challengeDataEntry") || earlier.has("challengeHTMLDataEntry")) wrong++;
        }
        if (wrong >= 3) {
            return result(cReq, "N");
        }
        return screen(cReq, entry == null ? "Enter the code we sent you" : "That was not right; try again")
                .put("challengeInfoTextIndicator", entry == null ? "N" : "Y");
    }

    private JSONObject base(JSONObject cReq) throws Exception {
        JSONObject cRes = new JSONObject()
                .put("messageType", "CRes")
                .put("messageVersion", cReq.getString("messageVersion"))
                .put("threeDSServerTransID", cReq.getString("threeDSServerTransID"))
                .put("acsTransID", cReq.getString("acsTransID"))
                .put("sdkTransID", cReq.getString("sdkTransID"))
                .put("acsCounterAtoS", cReq.getString("sdkCounterStoA"));
        if ("counter".equals(brokenRule)) cRes.put("acsCounterAtoS", "999");
        if ("messageType".equals(brokenRule)) cRes.put("messageType", "CReq");
        if ("unknownType".equals(brokenRule)) cRes.put("messageType", "Unknown");
        if ("extension".equals(brokenRule)) cRes.put("messageExtension", new JSONArray().put(new JSONObject().put("name", "loyalty")
                .put("id", "A000000802-001").put("criticalityIndicator", true).put("data", new JSONObject().put("points", "120"))));
        return cRes;
    }

    private JSONObject result(JSONObject cReq, String transStatus) throws Exception {
        return base(cReq).put("transStatus", transStatus).put("challengeCompletionInd", "Y");
    }

    private JSONObject screen(JSONObject cReq, String text) throws Exception {
        JSONObject cRes = base(cReq)
                .put("acsUiType", uiType)
                .put("challengeCompletionInd", "N")
                .put("challengeInfoHeader", "Purchase authentication")
                .put("challengeInfoLabel", "Verification")
                .put("challengeInfoText", text)
                .put("submitAuthenticationLabel", "Submit");
        if ("missing".equals(brokenRule)) cRes.remove("sdkTransID");
        brokenRule = null;
        switch (uiType) {
            case "01":
                cRes.put("resendInformationLabel", "Send the code again");
                break;
            case "02":
            case "03":
                JSONArray options = new JSONArray();
                for (Map.Entry<String, String> choice : choices.entrySet()) {
                    options.put(new JSONObject().put(choice.getKey(), choice.getValue()));
                }
                cRes.put("challengeSelectInfo", options);
                break;
            case "04":
                cRes.put("oobContinueLabel", "I have approved it in my bank app");
                break;
            case "05":
                String html = "<html><body><form method='post' action=\"https://emv3ds/challenge\">"
                        + "<p style=\"color:#1A73E8\">" + text + "</p><input name=\"otp\" type=\"text\"/><input type=\"submit\" value=\"Submit\"/>"
                        + "</form></body></html>";
                cRes.put("acsHTML", Base64URL.encode(html.getBytes(StandardCharsets.UTF_8)).toString());
                break;
            default:
                break;
        }
        return cRes;
    }

    /** Each CReq the SDK sent, decrypted, oldest first. */
    public List<JSONObject> cReqs() {
        synchronized (cReqs) {
            return new ArrayList<>(cReqs);
        }
    }

    /** Each Erro message the SDK sent (a cancel for inactivity, a timeout, a broken rule). */
    public List<JSONObject> errors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    @Override
    public void close() {
        server.close();
    }
}
