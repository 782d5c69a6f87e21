// Stand-in for the Truecaller app's side of the OAuth consent (and Truecaller's code check that the
// auth service relies on): the user approves with their number or declines; an approved code is
// bound to the number and the request's PKCE code challenge.
package standin;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public final class TruecallerAppStandIn {
    private static final String SECRET = "truecaller-stand-in";

    private TruecallerAppStandIn() {
    }

    /** The result data when the Truecaller user with this number approves the consent request. */
    public static Intent approve(Intent consent, String phone) throws Exception {
        String challenge = consent.getStringExtra("code_challenge");
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (phone + "|" + challenge + "|" + sign(phone, challenge)).getBytes(StandardCharsets.UTF_8));
        return new Intent().putExtra("code", code).putExtra("state", consent.getStringExtra("state"));
    }

    /** The result data when the user declines. */
    public static Intent decline() {
        return new Intent().putExtra("error_code", 2).putExtra("error_message", "User declined");
    }


    /** The number a code was approved for, if the verifier answers its challenge; else null. */
    static String verifiedPhone(String code, String verifier) throws Exception {
        String[] parts = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8).split("\\|");
        if (parts.length != 3 || !sign(parts[0], parts[1]).equals(parts[2])) return null;
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        return challenge.equals(parts[1]) ? parts[0] : null;
    }

    private static String sign(String phone, String challenge) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((SECRET + "|" + phone + "|" + challenge).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
