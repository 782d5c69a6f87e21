/*
 * Fetches saved payment options and recommendation tiles in the background and delivers them on a
 * PayuResponse to a QuickPayListener. doInBackground posts the signed JSON body, then reads
 * result.savedPaymentOptions, gathering the cc, dc, nb and upi arrays through hasOptions and
 * addPaymentOptions. It reads result.tiles through parseTiles. The reply's status and each kind of
 * failure map to distinct ApiStatus codes. Headers come from the shared PayuHashHelper, so the
 * signature must be set there before execute.
 */
package com.payu.india.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Model.ApiRequest;
import com.payu.india.Model.ApiStatus;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.QuickPay.QuickPayOption;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Payu.PayuHashHelper;
import com.payu.india.Payu.PayuHttpRequest;
import com.payu.india.Payu.PayuNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayFetchTask extends AsyncTask<ApiRequest, String, PayuResponse> {
    /**
     * Tag for every log line: the class's simple name.
     */
    private final String logTag = QuickPayFetchTask.class.getSimpleName();

    private final QuickPayListener listener;

    public QuickPayFetchTask(QuickPayListener quickListener) {
        listener = quickListener;
    }

    /**
     * Appends one QuickPayOption per tile to the given list and returns that same list. Each tile
     * has its own try, so a tile that is not a JSON object is logged and skipped while the rest
     * are still added.
     */
    private ArrayList<QuickPayOption> parseTiles(JSONArray quickPayTileArray, ArrayList<QuickPayOption> optionArrayList) {

        for (int i = 0; i < quickPayTileArray.length(); i++) {

            QuickPayOption quickPayOption;
            try {
                quickPayOption = new QuickPayOption();

                JSONObject tileJsonObject = quickPayTileArray.getJSONObject(i);

                // The mode is lowercased before lookup, so CC and cc both reach parsePaymentType
                // as cc.
                String paymentGroup = tileJsonObject.optString("paymentMode").toLowerCase();
                quickPayOption.setPaymentType(PayuNetwork.parsePaymentType(paymentGroup));
                quickPayOption.setIbiboCode(tileJsonObject.optString("ibiboCode"));
                quickPayOption.setAction(tileJsonObject.optString("action"));
                quickPayOption.setTag(tileJsonObject.optString("tag"));
                quickPayOption.setUserInfo(tileJsonObject.optString("userInfo"));
                quickPayOption.setPaymentInfo(tileJsonObject.optString("paymentInfo"));
                quickPayOption.setEligibilityCheck(tileJsonObject.optBoolean("eligibilityCheck"));
                quickPayOption.setEligibleAmount(tileJsonObject.optString("eligibleAmount"));
                quickPayOption.setTitle(tileJsonObject.optString("title"));
                quickPayOption.setMessage(tileJsonObject.optString("msg"));
                optionArrayList.add(quickPayOption);
            } catch (JSONException e) {
                Log.d(logTag, " JSONException" + e.getMessage());
            }
        }
        return optionArrayList;
    }

    /**
     * The try wraps the whole loop, so the first entry that is not a JSON object stops the loop.
     * Entries already added stay in the list.
     */
    private void addPaymentOptions(JSONArray paymentOptionJsonArray, ArrayList<SavedPaymentOption> paymentOptionArrayList, String paymentMode) {

        try {
            for (int i = 0; i < paymentOptionJsonArray.length(); i++) {
                SavedPaymentOption option;
                option = new SavedPaymentOption();
                JSONObject json = paymentOptionJsonArray.getJSONObject(i);
                // optInt returns 0 for a missing or non-numeric pgId, giving the string 0.
                option.setPgId(String.valueOf(json.optInt("pgId")));
                option.setPgTitle(json.optString("pgTitle"));
                option.setPgDetails(json.optString("pgDetails"));
                option.setIbiboCode(json.optString("ibiboCode"));
                option.setUserCredentials(json.optString("userCredentials"));
                option.setPgDisplay(json.optBoolean("pgDisplay"));
                option.setPgUp(json.optBoolean("pgUP"));
                option.setTokenTxn(json.optBoolean("tokenTxn"));
                // Every entry is tagged with the key it came from, since the four arrays are
                // merged into one list.
                option.setPaymentMode(paymentMode);
                paymentOptionArrayList.add(option);
            }
        } catch (JSONException e) {
            Log.d(logTag, " JSONException" + e.getMessage());
        }
    }

    /**
     * True only for a present, non-empty JSON array. An empty cc array, or a cc value that is a
     * string, returns false and is skipped.
     */
    private boolean hasOptions(JSONObject paymentOptions, String key) {
        return paymentOptions.has(key)
                && paymentOptions.optJSONArray(key) != null
                && paymentOptions.optJSONArray(key).length() != 0;
    }

    @Override
    protected PayuResponse doInBackground(ApiRequest... args) {
        Log.d(logTag, "doInBackground");

        PayuResponse payuResponse = new PayuResponse();
        ApiStatus apiStatus = new ApiStatus();
        HttpsURLConnection urlConnection;
        try {

            ApiRequest request = args[0];

            URL sdkServiceUrl;
            // Only environment 2 selects the sandbox host; 0 and any other value use production.
            switch (request.getEnvironment()) {
                case 0://Production
                    sdkServiceUrl = new URL("https://api.gateway.example/");
                    break;
                case 2://Test
                    sdkServiceUrl = new URL("https://sandbox.gateway.example/");
                    break;
                default:
                    sdkServiceUrl = new URL("https://api.gateway.example/");
                    break;
            }


            PayuHttpRequest payuHttpRequest = new PayuHttpRequest.Builder()
                    .setMethod(PayuHttpRequest.HttpMethod.POST)
                    .setUrl(sdkServiceUrl + "recommendation/v1/fetch")
                    .setBody(request.getPostData())
                    .setHeaders(PayuHashHelper.getInstance().getHeaders())
                    .setContentType("application/json; charset=utf8")
                    .build();

            urlConnection = PayuNetwork.getConnection(payuHttpRequest);

            if (urlConnection != null) {
                InputStream inputStream = urlConnection.getInputStream();
                // The body is collected as raw bytes and decoded once, with the platform default
                // charset, when toString is called.
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                int len;
                byte[] bytes = new byte[1024];
                while ((len = inputStream.read(bytes)) != -1) {
                    responseBytes.write(bytes, 0, len);
                }

                JSONObject quickPayResultsJsonObject = new JSONObject(responseBytes.toString());
                // result, savedPaymentOptions and tiles are required. If any of them is missing
                // the getter throws, landing in the JSON catch with code 5014.
                JSONObject quickPayResults = quickPayResultsJsonObject.getJSONObject("result");
                JSONObject paymentOptions = quickPayResults.getJSONObject("savedPaymentOptions");
                ArrayList<SavedPaymentOption> savedPaymentOptions = new ArrayList<>();
                // Modes are added in the fixed order cc, dc, nb, upi, so the merged list keeps
                // that grouping.
                if (hasOptions(paymentOptions, "cc")) {
                    addPaymentOptions(paymentOptions.getJSONArray("cc"), savedPaymentOptions, "cc");
                }
                if (hasOptions(paymentOptions, "dc")) {
                    addPaymentOptions(paymentOptions.getJSONArray("dc"), savedPaymentOptions, "dc");
                }
                if (hasOptions(paymentOptions, "nb")) {
                    addPaymentOptions(paymentOptions.getJSONArray("nb"), savedPaymentOptions, "nb");
                }
                if (hasOptions(paymentOptions, "upi")) {
                    addPaymentOptions(paymentOptions.getJSONArray("upi"), savedPaymentOptions, "upi");
                }
                payuResponse.setQuickPaySavedOptions(savedPaymentOptions);
                ArrayList<QuickPayOption> quickPayOptions = parseTiles(quickPayResults.getJSONArray("tiles"), new ArrayList<QuickPayOption>());
                payuResponse.setQuickPayOptions(quickPayOptions);
                Log.d(logTag, " payuResponse successfully parsed");


                // a status of "0" marks a failed fetch
                if (quickPayResultsJsonObject.has("status") &&
                        quickPayResultsJsonObject.getString("status").contentEquals("0")) {
                    // Options and tiles were stored before this check, so the response keeps them
                    // even when the status marks failure. getString also turns a numeric 0 into
                    // the text 0, so both forms match.
                    apiStatus = new ApiStatus();
                    apiStatus.setCode(5019);
                    apiStatus.setStatus("ERROR");
                    // If msg is missing, getString throws after code 5019 was set, and the JSON
                    // catch overwrites this new status with 5014.
                    apiStatus.setResult(quickPayResultsJsonObject.getString("msg"));
                } else {
                    apiStatus.setCode(0);
                    apiStatus.setResult("Data fetched successfully");
                    apiStatus.setStatus("SUCCESS");
                }
            }

        } catch (MalformedURLException e) {
            // MalformedURLException is caught before its parent IOException. The codes are 5022
            // for a bad URL, 5016 for other I/O failures and 5014 for JSON errors.
            Log.d(logTag, " MalformedURLException" + e.getMessage());
            apiStatus.setCode(5022);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, " MalformedURLException" + e.getMessage());
            apiStatus.setCode(5016);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(e.getMessage());
        } catch (JSONException e) {
            Log.d(logTag, " JSONException" + e.getMessage());
            apiStatus.setCode(5014);
            apiStatus.setStatus("ERROR");
            apiStatus.setResult(e.getMessage());
        }

        // When the connection is null no branch touches apiStatus, so it is returned as
        // constructed.
        payuResponse.setResponseStatus(apiStatus);
        return payuResponse;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        super.onPostExecute(payuResponse);

        Log.d(logTag, " onPostExecute " + payuResponse);
        // Called on the main thread for every outcome, success or failure, so the listener must be
        // non-null.
        listener.onQuickPayResponse(payuResponse);
    }
}
