package com.elvevio.threeds2.sdk.util.crypto;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.elvevio.threeds2.sdk.pojo.ChallengeRequest;
import com.elvevio.threeds2.sdk.util.GsonHolder;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.util.X509CertUtils;

import org.jose4j.lang.JoseException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * The SDK's cryptography: the licence check, the device data encrypted to the directory server
 * (JWE, RSA-OAEP-256), the ephemeral P-256 key, the ACS signed content (JWS) verified against the
 * directory server's certificate, and the CReq/CRes encrypted with the session key (JWE, dir,
 * A128CBC-HS256).
 */
public class CryptoUtil {

    /**
     * The licence is a signed token (JWS) whose payload names the app's package; it must verify
     * against the licence certificate that ships with the SDK. Without that certificate nothing
     * verifies.
     */
    public static boolean verifyIntegrity(Activity activity, String licence) throws NoSuchAlgorithmException,
            InvalidKeySpecException, JOSEException, ParseException, JoseException, CertificateException,
            JSONException, InvalidKeyException, SignatureException, NoSuchProviderException {
        JWSObject token = JWSObject.parse(licence);
        X509Certificate issuer = (X509Certificate) getSigningCertificate(activity, "licence");
        return issuer != null
                && token.verify(new RSASSAVerifier((RSAPublicKey) issuer.getPublicKey()))
                && activity.getPackageName().equals(new JSONObject(token.getPayload().toString()).getString("package"));
    }

    public static KeyPair generateEcKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** The directory server key as the settings hold it: Base64 of the X.509 public key, then ".RSA". */
    public static PublicKey getEncryptionCertificate(Context context, String keyString) throws Exception {
        String encoded = keyString.substring(0, keyString.lastIndexOf('.'));
        String algorithm = keyString.substring(keyString.lastIndexOf('.') + 1);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)));
    }

    public static String encryptDeviceData(String json, PublicKey key, String dsId) throws JOSEException {
        JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128CBC_HS256)
                .keyID(dsId).build(), new Payload(json));
        jwe.encrypt(new RSAEncrypter((RSAPublicKey) key));
        return jwe.serialize();
    }

    /**
     * The directory server's certificate (PEM) for dsId, as the app ships it: the class path resource
     * elvevio/ds/DSID.pem. Null when there is none.
     */
    public static Certificate getSigningCertificate(Context context, String dsId) throws CertificateException {
        try (InputStream in = CryptoUtil.class.getClassLoader().getResourceAsStream("elvevio/ds/" + dsId + ".pem")) {
            return in == null ? null : CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (java.io.IOException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Verifies the ACS signed content: the signer's certificate (the first of x5c) must be the
     * directory server's certificate or be signed by it, and the signature must verify with the
     * signer's key. Answers the payload.
     */
    public static String verifyJws(String jws, X509Certificate dsCertificate) throws Exception {
        JWSObject content = JWSObject.parse(jws);
        List<com.nimbusds.jose.util.Base64> chain = content.getHeader().getX509CertChain();
        X509Certificate signer = chain == null || chain.isEmpty() ? dsCertificate : X509CertUtils.parse(chain.get(0).decode());
        if (!signer.equals(dsCertificate)) {
            signer.verify(dsCertificate.getPublicKey());
        }
        JWSVerifier verifier = signer.getPublicKey() instanceof ECPublicKey
                ? new ECDSAVerifier((ECPublicKey) signer.getPublicKey())
                : new RSASSAVerifier((RSAPublicKey) signer.getPublicKey());
        if (!content.verify(verifier)) {
            throw new SignatureException("ACS signed content does not verify");
        }
        return content.getPayload().toString();
    }

    public static ECPublicKey parseEcPublicKey(String jwkJson) throws Exception {
        return ECKey.parse(jwkJson).toECPublicKey();
    }

    public static String encryptCReq(ChallengeRequest cReq, SecretKey sessionKey, Activity activity) throws JOSEException {
        JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .keyID(cReq.getAcsTransId()).build(), new Payload(GsonHolder.getGson().toJson(cReq)));
        jwe.encrypt(new DirectEncrypter(sessionKey));
        return jwe.serialize();
    }

    /** Null when the CRes is no JWE or does not decrypt with the session key. */
    public static String decryptCRes(String cRes, SecretKey sessionKey, Activity activity) {
        try {
            JWEObject jwe = JWEObject.parse(cRes);
            jwe.decrypt(new DirectDecrypter(sessionKey));
            return jwe.getPayload().toString();
        } catch (ParseException | JOSEException e) {
            return null;
        }
    }
}
