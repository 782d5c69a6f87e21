// Stand-in for the payment gateway (a billing service): the gateway REST hosts
// (api/sandbox.gateway.example) and its image CDN (cdn.gateway.example), the account and OTP hosts (api/sandbox.examplepay.example) and the
// merchant post service (info.gateway.example/merchant/postservice.php?form=2), with the card
// lookup and the payment post (_payment) on the gateway hosts. It answers from
// each request and from the data the test gives it, and refuses what its merchant's salt does not
// sign.
package standin;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data, one JSON object:
 * <pre>
 * {"merchants": {"KEY": {"salt": "...", "mid": "...",
 *      "offers": [{"offer_key", "offer_type", "title", "discountType": "FLAT"|"PERCENTAGE",
 *                  "discount" (flat), "offerPercentage", "maxDiscountPerTxn", "minTxnAmount",
 *                  "maxTxnAmount", "paymentCodes": [...] (optional), ...}],
 *      "ads": {"source": "imageUrl"},
 *      "eligibility": {"bankCode": {"mobile": limit}},
 *      "checkout": {...} (get_checkout_details' result), "bins": {"bin": {"cardType", "cardCategory",
 *      "isDomestic", "siSupported", "issuingBank"}}, "vpas": {"vpa": "payer name"},
 *      "mcp": {"currency": rate}, "declinedBankCodes": [...], "transactions": {"txnid": {...}}}},
 *  "accounts": {"mobile": {"otp", "token", "savedPaymentOptions": {"cc": [...], ...},
 *      "balances": {"Sodexo source id or closed-loop wallet identifier": "balance"},
 *      "tiles": [{"paymentMode", "ibiboCode", "eligibleAmount", ...}]}},
 *  "images": {"path on cdn.gateway.example": "base64 bytes"}}
 * </pre>
 * Hashes and signatures are the SHA-512 hex of the signed string followed by the merchant's salt.
 * Signed REST calls carry headers key, date and signature over body + "|" + date. Post-service
 * calls (form key, command, var1.., hash) are hashed over key|command|var1|; the card lookup over
 * key|lookup_api_hash|txnId|; the payment post over the payment hash string
 * (key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||). Payments made are recorded for
 * verify_payment; a UPI app's payment (bank code INTENT) is answered with its upi://pay link and
 * stays pending until the app pays it (payByUpiApp); delete_user_card removes a saved card from the
 * payer's account.
 */
public class PaymentGatewayStandIn implements StandInServer.Responder {

    private final JSONObject merchants;
    private final JSONObject accounts;
    /** The CDN's images: path to base64 bytes. */
    private final JSONObject images;
    /** Ads handed out: request id to {merchantKey, source, events, payuId}. */
    private final Map<String, JSONObject> adRequests = new HashMap<>();
    /** OTP sessions: uuid to mobile. */
    private final Map<String, String> otpSessions = new HashMap<>();
    /** Wrong OTPs per session: the third ends the session with 107 (attempts exceeded). */
    private final Map<String, Integer> wrongOtps = new HashMap<>();
    /** Devices seen: GAID to device id. */
    private final Map<String, String> devices = new HashMap<>();
    /** Payments made: txnid to the gateway's record of it. */
    private final Map<String, JSONObject> payments = new HashMap<>();

    public PaymentGatewayStandIn(JSONObject data) {
        merchants = data.optJSONObject("merchants") != null ? data.optJSONObject("merchants") : new JSONObject();
        accounts = data.optJSONObject("accounts") != null ? data.optJSONObject("accounts") : new JSONObject();
        images = data.optJSONObject("images") != null ? data.optJSONObject("images") : new JSONObject();
    }

    public static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized StandInServer.Response respond(StandInServer.Request request) throws Exception {
        String call = request.method + " " + request.path;
        try {
            switch (request.host) {
                case "api.gateway.example":
                case "sandbox.gateway.example":
                    return gateway(call, request);
                case "cdn.gateway.example": {
                    // The gateway's images (merchant logos, ads) by path, from the data.
                    String image = images.optString(request.path, null);
                    return image == null ? new StandInServer.Response(404, "text/plain", "Not Found")
                            : new StandInServer.Response(200, "image/png", java.util.Base64.getDecoder().decode(image));
                }
                case "api.examplepay.example":
                case "sandbox.examplepay.example":
                    return account(call, request);
                case "info.gateway.example":
                    if (call.equals("POST /merchant/postservice.php") && "form=2".equals(request.query)) {
                        return postService(form(request.body));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            return new StandInServer.Response(400, "text/plain", "Bad Request");
        }
        return new StandInServer.Response(404, "text/plain", "Not Found");
    }

    private StandInServer.Response gateway(String call, StandInServer.Request request) throws JSONException {
        if (call.equals("POST /_payment")) {
            return json(200, payment(form(request.body)));
        }
        JSONObject body = new JSONObject(request.body);
        switch (call) {
            case "POST /offers/details":
            case "POST /offers/transactions/validate":
            case "POST /recommendation/v1/fetch":
                JSONObject merchant = merchants.optJSONObject(String.valueOf(request.header("key")));
                if (merchant == null || !sha512(request.body + "|" + request.header("date") + merchant.getString("salt"))
                        .equalsIgnoreCase(String.valueOf(request.header("signature")))) {
                    return json(403, new JSONObject().put("status", "0").put("msg", "Signature mismatched"));
                }
                if (call.endsWith("details")) {
                    return json(200, offers(merchant, body.optDouble("amount")));
                }
                return json(200, call.endsWith("validate") ? validateOffer(merchant, body) : quickPay(body));
            case "POST /lookup":
                return json(200, lookup(body));
            case "POST /sdk/ads/information":
                return json(200, ads(body));
            case "POST /sdk/ads/impression":
            case "PUT /ads/update_payuId":
                JSONObject ad = adRequests.get(body.optString("requestId"));
                if (ad == null) {
                    return json(200, new JSONObject().put("status", false).put("msg", "Unknown requestId"));
                }
                if (body.has("event")) {
                    ad.getJSONArray("events").put(body.getString("event"));
                } else {
                    ad.put("payuId", body.optString("payuId"));
                }
                return json(200, new JSONObject().put("status", true));
            default:
                return new StandInServer.Response(404, "text/plain", "Not Found");
        }
    }

    private JSONObject offers(JSONObject merchant, double amount) throws JSONException {
        JSONArray all = merchant.optJSONArray("offers") != null ? merchant.optJSONArray("offers") : new JSONArray();
        JSONArray offers = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject offer = all.getJSONObject(i);
            if (amount >= offer.optDouble("minTxnAmount", 0) && amount <= offer.optDouble("maxTxnAmount", Double.MAX_VALUE)) {
                offers.put(new JSONObject(offer.toString()).put("discountDetail", discount(offer, amount)));
            }
        }
        if (offers.length() == 0) {
            return new JSONObject().put("status", "0").put("msg", "No offers for this amount");
        }
        return new JSONObject().put("status", "1").put("msg", offers.length() + " offers")
                .put("result", new JSONObject().put("offers", offers));
    }

    private JSONObject validateOffer(JSONObject merchant, JSONObject body) throws JSONException {
        double amount = body.optDouble("amount");
        String offerKey = body.optString("offerKey");
        JSONObject payment = body.optJSONObject("paymentDetail") != null ? body.optJSONObject("paymentDetail") : new JSONObject();
        JSONObject offer = null;
        JSONArray all = merchant.optJSONArray("offers") != null ? merchant.optJSONArray("offers") : new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("offer_key").equals(offerKey)) {
                offer = all.getJSONObject(i);
            }
        }
        String failure = null;
        if (offer == null) {
            failure = "Offer not found";
        } else if (amount < offer.optDouble("minTxnAmount", 0) || amount > offer.optDouble("maxTxnAmount", Double.MAX_VALUE)) {
            failure = "Amount outside the offer's limits";
        } else if (offer.has("paymentCodes") && !offer.getJSONArray("paymentCodes").toString().contains("\"" + payment.optString("paymentCode") + "\"")) {
            failure = "Offer not valid for this payment option";
        }
        double discount = 0;
        if (failure == null) {
            discount = discount(offer, amount).getDouble("discount");
        }
        JSONObject result = new JSONObject().put("amount", amount).put("paymentCode", payment.optString("paymentCode"))
                .put("category", payment.optString("category")).put("mid", merchant.optString("mid"))
                .put("isValid", failure == null).put("failureReason", failure)
                .put("offerDiscount", new JSONObject().put("discount", discount).put("discountedAmount", amount - discount)
                        .put("discountType", offer != null ? offer.optString("discountType") : null)
                        .put("offer_key", offerKey).put("offer_type", offer != null ? offer.optString("offer_type") : null))
                .put("offerDetail", offer);
        return new JSONObject().put("status", "1").put("result", result);
    }

    private JSONObject quickPay(JSONObject body) throws JSONException {
        JSONObject account = accounts.optJSONObject(body.optString("mobile"));
        if (account == null || !account.optString("token").equals(body.optString("userToken"))) {
            return new JSONObject().put("status", "0").put("msg", "Invalid user token").put("result",
                    new JSONObject().put("savedPaymentOptions", new JSONObject()).put("tiles", new JSONArray()));
        }
        JSONArray tiles = new JSONArray(account.optJSONArray("tiles") != null ? account.optJSONArray("tiles").toString() : "[]");
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject tile = tiles.getJSONObject(i);
            tile.put("eligibilityCheck", body.optDouble("amount") <= tile.optDouble("eligibleAmount", Double.MAX_VALUE));
        }
        return new JSONObject().put("status", "1").put("msg", "Data fetched").put("result", new JSONObject()
                .put("savedPaymentOptions", account.optJSONObject("savedPaymentOptions") != null ? account.optJSONObject("savedPaymentOptions") : new JSONObject())
                .put("tiles", tiles));
    }

    private JSONObject ads(JSONObject body) throws JSONException {
        JSONObject merchant = merchants.optJSONObject(body.optString("merchantKey"));
        JSONObject ads = merchant != null ? merchant.optJSONObject("ads") : null;
        JSONArray sources = body.optJSONArray("source") != null ? body.optJSONArray("source") : new JSONArray();
        for (int i = 0; ads != null && i < sources.length(); i++) {
            String source = sources.getString(i);
            if (ads.has(source)) {
                String requestId = UUID.randomUUID().toString();
                adRequests.put(requestId, new JSONObject().put("merchantKey", body.optString("merchantKey"))
                        .put("source", source).put("events", new JSONArray()));
                return new JSONObject().put("status", true).put("result", new JSONObject()
                        .put("requestId", requestId).put("source", source).put("imageUrl", ads.getString(source)));
            }
        }
        return new JSONObject().put("status", false).put("msg", "No ads for these sources");
    }

    /** What happened to an ad handed out: {merchantKey, source, events, payuId}, or null. */
    public synchronized JSONObject adRequest(String requestId) {
        return adRequests.get(requestId);
    }

    private StandInServer.Response account(String call, StandInServer.Request request) throws JSONException {
        switch (call) {
            case "POST /fems/sdk/v1/device-details": {
                JSONObject body = new JSONObject(request.body);
                String gaid = body.optString("gaid");
                if (gaid.isEmpty()) {
                    return json(200, new JSONObject().put("status", 0).put("msg", "Invalid GAID"));
                }
                String deviceId = devices.computeIfAbsent(gaid, g -> UUID.randomUUID().toString());
                return json(200, new JSONObject().put("status", 1).put("gaid", gaid).put("deviceId", deviceId));
            }
            case "POST /otp/sdk/send": {
                String mobile = new JSONObject(request.body).optString("mobile");
                if (!accounts.has(mobile)) {
                    return otpError(404, 1001, "No account for this mobile number");
                }
                String uuid = UUID.randomUUID().toString();
                otpSessions.put(uuid, mobile);
                return json(200, new JSONObject().put("httpStatusCode", 200).put("uuid", uuid).put("responseMessage", "OTP sent"));
            }
            case "POST /otp/sdk/resend": {
                String uuid = String.valueOf(request.header("uuid"));
                if (!otpSessions.containsKey(uuid)) {
                    return otpError(400, 1002, "Invalid OTP session");
                }
                return json(200, new JSONObject().put("httpStatusCode", 200).put("uuid", uuid).put("responseMessage", "OTP sent"));
            }
            case "POST /otp/sdk/verify": {
                JSONObject body = new JSONObject(request.body);
                String mobile = otpSessions.get(body.optString("uuid"));
                JSONObject account = mobile != null && mobile.equals(body.optString("mobile")) ? accounts.getJSONObject(mobile) : null;
                if (account != null && !account.optString("otp").equals(body.optString("otp"))
                        && wrongOtps.merge(body.optString("uuid"), 1, Integer::sum) >= 3) {
                    otpSessions.remove(body.optString("uuid"));
                    return otpError(400, 107, "OTP attempts exceeded");
                }
                if (account == null || !account.optString("otp").equals(body.optString("otp"))) {
                    return otpError(400, 1003, "Invalid OTP");
                }
                otpSessions.remove(body.optString("uuid"));
                return json(200, new JSONObject().put("httpStatusCode", 200).put("token", account.getString("token")));
            }
            default:
                return new StandInServer.Response(404, "text/plain", "Not Found");
        }
    }

    private StandInServer.Response otpError(int httpStatus, int code, String message) throws JSONException {
        return json(httpStatus, new JSONObject().put("httpStatusCode", httpStatus).put("responseCode", code)
                .put("responseMessage", message));
    }

    /** Post service: one case per command, after the key and hash are checked. */
    private StandInServer.Response postService(Map<String, String> form) throws JSONException {
        String key = form.get("key");
        String command = form.get("command");
        JSONObject merchant = merchants.optJSONObject(String.valueOf(key));
        if (merchant == null) {
            return json(200, new JSONObject().put("status", 0).put("msg", "Invalid key"));
        }
        if (!sha512(key + "|" + command + "|" + form.getOrDefault("var1", "") + "|" + merchant.getString("salt")).equalsIgnoreCase(String.valueOf(form.get("hash")))) {
            return json(200, new JSONObject().put("status", 0).put("msg", "Invalid Hash"));
        }
        switch (String.valueOf(command)) {
            case "get_eligible_payment_options":
                return json(200, eligibility(merchant, new JSONObject(form.get("var1"))));
            case "get_sdk_configuration":
                return json(200, merchant.has("sdkConfiguration")
                        ? new JSONObject().put("status", 1).put("msg", "SDK configuration").put("result", merchant.getJSONArray("sdkConfiguration"))
                        : new JSONObject().put("status", 0).put("msg", "No SDK configuration for this merchant"));
            case "get_checkout_details":
                return json(200, merchant.has("checkout")
                        ? new JSONObject().put("status", 1).put("msg", "Checkout details").put("result", merchant.getJSONObject("checkout"))
                        : new JSONObject().put("status", 0).put("msg", "No checkout details for this merchant"));
            case "getBinInfo": {
                String bin = String.valueOf(form.get("var2"));
                JSONObject bins = merchant.optJSONObject("bins");
                JSONObject card = bins != null && bin.length() >= 6 ? bins.optJSONObject(bin.substring(0, 6)) : null;
                if (card == null) {
                    return json(200, new JSONObject().put("status", 0).put("msg", "Invalid BIN"));
                }
                if ("1".equals(form.get("var5")) && !card.optBoolean("siSupported")) {
                    return json(200, new JSONObject().put("status", 0).put("msg", "Card does not support standing instructions"));
                }
                return json(200, new JSONObject().put("status", 1).put("msg", "BIN found").put("data", card));
            }
            case "validateVPA": {
                JSONObject vpas = merchant.optJSONObject("vpas");
                String name = vpas != null ? vpas.optString(form.get("var1"), null) : null;
                return json(200, new JSONObject().put("status", "SUCCESS").put("vpa", form.get("var1"))
                        .put("isVPAValid", name != null ? 1 : 0).put("payerAccountName", name));
            }
            case "check_balance": {
                // A Sodexo card (sourceId) or closed-loop wallet (walletIdentifier) of the payer's account.
                JSONObject card = new JSONObject(String.valueOf(form.get("var1")));
                JSONObject account = accounts.optJSONObject(card.optString("mobileNumber"));
                JSONObject balances = account != null ? account.optJSONObject("balances") : null;
                String source = card.has("sourceId") ? card.optString("sourceId") : card.optString("walletIdentifier");
                return balances != null && balances.has(source)
                        ? json(200, new JSONObject().put("status", 1).put("msg", "Balance fetched").put("balance", balances.getString(source)))
                        : json(200, new JSONObject().put("status", 0).put("msg", "No balance for " + source));
            }
            case "verify_payment": {
                JSONObject details = new JSONObject();
                JSONObject recorded = merchant.optJSONObject("transactions");
                for (String txnId : String.valueOf(form.get("var1")).split("\\|")) {
                    JSONObject record = payments.containsKey(txnId) ? payments.get(txnId)
                            : recorded != null ? recorded.optJSONObject(txnId) : null;
                    details.put(txnId, record != null ? record : new JSONObject().put("status", "Not Found"));
                }
                return json(200, new JSONObject().put("status", 1).put("msg", details.length() + " transactions")
                        .put("transaction_details", details));
            }
            case "delete_user_card": {
                // A saved card (cardToken, its userCredentials) of the payer's account is removed from its saved options.
                JSONObject card = new JSONObject(String.valueOf(form.get("var1")));
                JSONObject account = accounts.optJSONObject(card.optString("mobileNumber"));
                JSONObject saved = account != null ? account.optJSONObject("savedPaymentOptions") : null;
                for (String mode : new String[]{"cc", "dc"}) {
                    JSONArray cards = saved != null ? saved.optJSONArray(mode) : null;
                    for (int i = 0; cards != null && i < cards.length(); i++) {
                        if (cards.getJSONObject(i).optString("userCredentials").equals(card.optString("cardToken"))) {
                            cards.remove(i);
                            return json(200, new JSONObject().put("status", 1).put("msg", "Card deleted"));
                        }
                    }
                }
                return json(200, new JSONObject().put("status", 0).put("msg", "Card not found"));
            }
            default:
                return json(200, new JSONObject().put("status", 0).put("msg", "Invalid command"));
        }
    }

    /** The offer's discount on the amount: flat, or a percentage capped at its maximum. */
    private static JSONObject discount(JSONObject offer, double amount) throws JSONException {
        double discount = "PERCENTAGE".equals(offer.optString("discountType"))
                ? Math.min(amount * offer.optDouble("offerPercentage") / 100, offer.optDouble("maxDiscountPerTxn", Double.MAX_VALUE))
                : offer.optDouble("discount");
        return new JSONObject().put("discountType", offer.optString("discountType")).put("discount", discount)
                .put("offerType", offer.optString("offer_type")).put("maxDiscount", offer.optDouble("maxDiscountPerTxn"))
                .put("discountedAmount", amount - discount);
    }

    /** MCP lookup: the merchant whose salt signs the request converts the amount at its rates. */
    private JSONObject lookup(JSONObject body) throws JSONException {
        for (Iterator<String> keys = merchants.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject merchant = merchants.getJSONObject(key);
            if (!sha512(key + "|lookup_api_hash|" + body.optString("txnId") + "|" + merchant.getString("salt"))
                    .equalsIgnoreCase(body.optString("hash"))) {
                continue;
            }
            JSONObject rates = merchant.optJSONObject("mcp");
            if (rates == null) {
                return new JSONObject().put("status", "FAILURE").put("code", 5019).put("msg", "MCP is not enabled for this merchant");
            }
            double amount = body.optDouble("amount");
            JSONArray beans = new JSONArray();
            for (Iterator<String> currencies = rates.keys(); currencies.hasNext(); ) {
                String currency = currencies.next();
                beans.put(new JSONObject().put("offerCurrency", currency).put("offerExchangeRate", rates.getDouble(currency))
                        .put("offerAmount", Math.round(amount * rates.getDouble(currency) * 100) / 100.0));
            }
            return new JSONObject().put("status", "SUCCESS").put("result", new JSONObject()
                    .put("lookupId", UUID.randomUUID().toString()).put("baseAmount", amount).put("baseCurrency", "INR")
                    .put("mcpConversionBeans", beans));
        }
        return new JSONObject().put("status", "FAILURE").put("code", 18).put("msg", "Signature Mismatched");
    }

    /** Payment post: refused on a hash the salt does not make, declined for the merchant's declined bank codes. */
    private JSONObject payment(Map<String, String> form) throws JSONException {
        JSONObject merchant = merchants.optJSONObject(String.valueOf(form.get("key")));
        StringBuilder hashString = new StringBuilder();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            hashString.append(form.getOrDefault(field, "")).append('|');
        }
        String bankCode = form.get("bankcode");
        JSONObject record = new JSONObject().put("txnid", form.get("txnid")).put("amount", form.get("amount"))
                .put("mode", form.get("pg")).put("bankcode", bankCode).put("phone", form.get("phone"))
                .put("mihpayid", UUID.randomUUID().toString());
        if (merchant == null || !sha512(hashString + "|||||" + merchant.getString("salt")).equalsIgnoreCase(String.valueOf(form.get("hash")))) {
            return record.put("status", "failure").put("error_Message", "Invalid Hash");
        }
        if ("INTENT".equals(bankCode)) {
            // Paid in a UPI app: the transaction waits for the app to pay its link (payByUpiApp).
            payments.put(form.get("txnid"), record.put("status", "pending"));
            return new JSONObject(record.toString()).put("intentURIData", "upi://pay?pa=" + form.get("key") + "@gateway&pn="
                    + merchant.optString("mid") + "&tr=" + form.get("txnid") + "&am=" + form.get("amount") + "&cu=INR");
        }
        JSONArray declined = merchant.optJSONArray("declinedBankCodes");
        boolean isDeclined = declined != null && declined.toString().contains("\"" + bankCode + "\"");
        // Success or failure comes only from the merchant's declinedBankCodes list in the data; no
        // bank is asked, whereas the live gateway gets the outcome from the issuer.
        record.put("status", isDeclined ? "failure" : "success")
                .put("error_Message", isDeclined ? "Transaction declined by bank" : "No Error");
        payments.put(form.get("txnid"), record);
        return record;
    }

    /** A UPI app pays the link that the gateway gave for a transaction (its tr): the transaction succeeds. */
    public synchronized void payByUpiApp(String upiLink) throws JSONException {
        String txnId = android.net.Uri.parse(upiLink).getQueryParameter("tr");
        payments.get(txnId).put("status", "success").put("error_Message", "No Error");
    }

    /** Eligible when the merchant lists the mobile for the bank code with a limit that covers the amount. */
    private JSONObject eligibility(JSONObject merchant, JSONObject var1) throws JSONException {
        String bankCode = var1.optString("bankCode");
        JSONObject eligibility = merchant.optJSONObject("eligibility");
        JSONObject limits = eligibility != null ? eligibility.optJSONObject(bankCode) : null;
        double limit = limits != null ? limits.optDouble(var1.optString("mobile_number")) : Double.NaN;
        if (!Double.isNaN(limit) && var1.optDouble("amount") <= limit) {
            return new JSONObject().put("status", 1).put("msg", "Eligible for " + bankCode);
        }
        return new JSONObject().put("status", 0).put("msg", "Not eligible for " + bankCode);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static StandInServer.Response json(int status, JSONObject body) {
        return new StandInServer.Response(status, "application/json", body.toString());
    }
}
