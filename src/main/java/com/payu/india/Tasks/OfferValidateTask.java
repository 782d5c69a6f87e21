/*
 * Validates an offer against a transaction in the background and turns the reply into an
 * OfferTransactionResult stored on a PayuResponse. doInBackground picks the host from the
 * environment and posts the JSON body with headers taken from the shared PayuHashHelper. It then
 * walks the reply's result object, its offerDiscount and its offerDetail. onPostExecute runs on
 * the main thread and hands the response to the listener given at construction. The headers are
 * read when the task runs, so the signature must already be on PayuHashHelper before execute, as
 * TaskLauncher arranges.
 */
package com.payu.india.Tasks;

import android.os.AsyncTask;

import com.payu.india.Interfaces.OfferValidateListener;
import com.payu.india.Model.ApiRequest;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.OfferDetail;
import com.payu.india.Model.OfferDiscount;
import com.payu.india.Model.OfferTransactionResult;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.PayuHttpRequest;
import com.payu.india.Payu.PayuHashHelper;
import com.payu.india.Payu.PayuNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferValidateTask extends AsyncTask<ApiRequest, String, PayuResponse> {

    /**
     * Receives every response, including ones whose parsing failed. It must be non-null because
     * onPostExecute calls it unconditionally.
     */
    private OfferValidateListener listener;

    public OfferValidateTask(OfferValidateListener offerValidateListener) {
        listener = offerValidateListener;
    }

    @Override
    protected PayuResponse doInBackground(ApiRequest... args) {

        PayuResponse payuResponse = new PayuResponse();
        ApiStatus apiStatus = new ApiStatus();
        HttpsURLConnection urlConnection;
        try {

            ApiRequest request = args[0];

            URL url;
            // Only environment 2 picks the sandbox host; 0 and any other value post to production.
            switch (request.getEnvironment()) {
                case 0://Production
                    url = new URL("https://api.gateway.example/");
                    break;
                case 2://Test
                    url = new URL("https://sandbox.gateway.example/");
                    break;
                default:
                    url = new URL("https://api.gateway.example/");
                    break;
            }

            PayuHttpRequest payuHttpRequest = new PayuHttpRequest.Builder()
                    .setMethod(PayuHttpRequest.HttpMethod.POST)
                    .setUrl(url + "offers/transactions/validate")
                    .setBody(request.getPostData())
                    .setHeaders(PayuHashHelper.getInstance().getHeaders())
                    .setContentType("application/json; charset=utf8")
                    .build();

            urlConnection = PayuNetwork.getConnection(payuHttpRequest);

            if (urlConnection != null) {

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer sb = new StringBuffer();
                int len;
                byte[] bytes = new byte[1024];
                while ((len = inputStream.read(bytes)) != -1) {
                    sb.append(new String(bytes, 0, len));
                }

                // The whole reply is kept as the raw response before any field is read, so it
                // survives a later parsing failure.
                JSONObject transaction = new JSONObject(sb.toString());
                payuResponse.setRawResponse(transaction);

                // Without a result object nothing is parsed, and the response carries only the raw
                // JSON.
                JSONObject offerTransactionObject = transaction.optJSONObject("result");
                if (offerTransactionObject != null) {
                    OfferTransactionResult offerTransactionResult = new OfferTransactionResult();
                    // get throws JSONException when the amount key is absent, which aborts all
                    // further parsing and stores no validation result. A JSON null compares equal
                    // to null and becomes 0, while 499.5 in the reply is parsed as 499.5.
                    offerTransactionResult.setAmount(Double.parseDouble(!offerTransactionObject.get("amount").equals(null) ? offerTransactionObject.get("amount").toString() : "0"));
                    offerTransactionResult.setPaymentCode(offerTransactionObject.optString("paymentCode"));
                    offerTransactionResult.setCategory(offerTransactionObject.optString("category"));
                    offerTransactionResult.setValid(offerTransactionObject.optBoolean("isValid"));
                    offerTransactionResult.setMid(offerTransactionObject.optString("mid"));

                    // An OfferDiscount is always attached, even when offerDiscount is missing, in
                    // which case it stays empty. An OfferDetail is attached only when the reply
                    // contains one.
                    OfferDiscount offerDiscount = new OfferDiscount();
                    JSONObject discountJsonObject = offerTransactionObject.optJSONObject("offerDiscount");
                    if (discountJsonObject != null) {
                        offerDiscount.setDiscount(Double.parseDouble(!discountJsonObject.get("discount").equals(null) ? discountJsonObject.get("discount").toString() : "0"));
                        offerDiscount.setDiscountedAmount(Double.parseDouble(!discountJsonObject.get("discountedAmount").equals(null) ? discountJsonObject.get("discountedAmount").toString() : "0"));
                        offerDiscount.setDiscountType(discountJsonObject.optString("discountType"));
                        offerDiscount.setOfferKey(discountJsonObject.optString("offer_key"));
                        offerDiscount.setOfferType(discountJsonObject.optString("offer_type"));
                    }
                    offerTransactionResult.setOfferDiscount(offerDiscount);

                    OfferDetail offerDetail = new OfferDetail();
                    if (offerTransactionObject.optJSONObject("offerDetail") != null) {
                        JSONObject offerDetailJsonObject = offerTransactionObject.optJSONObject("offerDetail");
                        offerDetail.setOfferKey(offerDetailJsonObject.optString("offer_key"));
                        offerDetail.setOfferType(offerDetailJsonObject.optString("offer_type"));
                        offerDetail.setTitle(offerDetailJsonObject.optString("title"));
                        offerDetail.setDescription(offerDetailJsonObject.optString("description"));
                        offerDetail.setValidFrom(offerDetailJsonObject.optString("validFrom"));
                        offerDetail.setValidTo(offerDetailJsonObject.optString("validTo"));
                        offerDetail.setTnc(offerDetailJsonObject.optString("tnc"));
                        offerDetail.setTncLink(offerDetailJsonObject.optString("tncLink"));
                        offerDetail.setDiscountType(offerDetailJsonObject.optString("discountType"));
                        offerDetail.setOfferPercentage(offerDetailJsonObject.optString("offerPercentage"));
                        // optDouble yields NaN when maxDiscountPerTxn is missing or not numeric.
                        // The amount fields below fall back to 0 only for an explicit JSON null.
                        offerDetail.setMaxDiscountPerTxn(offerDetailJsonObject.optDouble("maxDiscountPerTxn"));
                        offerDetail.setMaxTxnAmount(Double.parseDouble((!offerDetailJsonObject.get("maxTxnAmount").equals(null)) ? (offerDetailJsonObject.get("maxTxnAmount").toString()) : "0"));
                        offerDetail.setMinTxnAmount(Double.parseDouble((!offerDetailJsonObject.get("minTxnAmount").equals(null)) ? (offerDetailJsonObject.get("minTxnAmount").toString()) : "0"));
                        offerDetail.setStatus(offerDetailJsonObject.optString("status"));
                        offerDetail.setNce(offerDetailJsonObject.optBoolean("isNce"));
                        offerDetail.setDisallowTransactionInvalidOffer(offerDetailJsonObject.optBoolean("disallowTransactionInvalidOffer"));
                        offerTransactionResult.setOfferDetail(offerDetail);
                    }
                    offerTransactionResult.setFailureReason(offerTransactionObject.optString("failureReason"));
                    payuResponse.setOfferValidationResult(offerTransactionResult);
                }
            }
        } catch (ProtocolException e) {
            // Each exception is only printed. The response is still returned with whatever was set
            // before the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No path in this method sets a code or status, so the ApiStatus reaches the listener as
        // constructed. The outcome is carried by the validation result and the raw response.
        payuResponse.setResponseStatus(apiStatus);

        return payuResponse;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);
        // Runs on the main thread after doInBackground, so the listener may update UI directly.
        listener.onValidateOfferResponse(payuResponse);
    }

}
