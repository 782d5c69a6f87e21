package com.elvevio.threeds2.sdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.ErrorInfo;
import com.elvevio.threeds2.sdk.event.DataEvent;
import com.elvevio.threeds2.sdk.event.ErrorEvent;
import com.elvevio.threeds2.sdk.pojo.ChallengeRequest;
import com.elvevio.threeds2.sdk.util.AnalyticsLogger;
import com.elvevio.threeds2.sdk.util.ClickThrottle;

import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChallengeHtmlActivity extends BaseChallengeActivity {

    private static final String TAG = "elvevio.3dssdk.ChHtml";
    /**
     * Bundle key under which onSaveInstanceState stores true and onCreate restores
     * dialogSuppressed, so a recreated activity neither shows nor dismisses the wait dialog in
     * this class.
     */
    private static final String CONFIGCHANGE = "configChanged";
    /**
     * Bundle key for refreshUi; it is always saved as true, so a recreated activity reloads the
     * refresh HTML on its first onResume.
     */
    private static final String REFRESH_UI = "refresh_ui";

    private ClickThrottle clickThrottle = new ClickThrottle();
    SDKWebView webView;
    /**
     * Base64url-encoded challenge HTML last taken from cRes; startChallenge and refreshChallenge
     * decode it before loading.
     */
    String html = "";
    boolean pageFinished;
    /**
     * Set by onPause or by restored state, after which onResume calls refreshChallenge; nothing in
     * this class clears it again.
     */
    private boolean refreshUi = false;

    /**
     * Rewrites the method attribute of the first form to GET, so that submitting the form becomes
     * a navigation whose query string carries the fields, which the WebView client intercepts.
     * Indexes are found in lHtml and cut from html, so both strings must have equal length.
     * Returns null when there is no form, no method or no closing quote, and the caller then loads
     * the HTML unchanged. Example: for <form method="post" ...> the form is at 0, "method" at 6
     * and the quotes at 13 and 18, so the result is html up to index 14, then GET, then html from
     * 18, giving <form method="GET" ....
     */
    private String forceGetMethod(String html, String lHtml, int startIndex) {
        Log.v(TAG, "changeMethodToGet: " + html);

        String methodAttribute = "method";
        String newHtml = null;
        int openQuoteIndex = 0;

        int formIndex = lHtml.indexOf("<form");
        if (formIndex == -1) {
            Log.v(TAG, "no form found!");
            return newHtml;
        }

        startIndex = formIndex + 5;
        int methodIndex = lHtml.indexOf(methodAttribute, startIndex);  //find index of 'method'

        if (methodIndex != -1) {
            // Logs up to 80 characters from the method attribute onward, clipped at the end of the
            // string.
            Log.i(TAG, "HTML Form: " + html.substring(methodIndex, Math.min(methodIndex + 80, html.length())));
            boolean singleQuot = false;
            // The quote that comes first after "method" opens its value.
            openQuoteIndex = lHtml.indexOf("\"", methodIndex);
            int singleQuoteIndex = lHtml.indexOf("'", methodIndex);
            // A single quote wins when no double quote follows or when it comes first, and
            // singleQuot records which mark must close the value.
            if (openQuoteIndex == -1 || (singleQuoteIndex != -1 && singleQuoteIndex < openQuoteIndex)) {
                openQuoteIndex = singleQuoteIndex;
                singleQuot = true;
            }

            // Without any quote after method, the HTML stays as it is and null is returned.
            if (openQuoteIndex != -1) {
                int closeQuoteIndex;
                if (singleQuot) {
                    closeQuoteIndex = lHtml.indexOf("'", openQuoteIndex + 1);
                } else {
                    closeQuoteIndex = lHtml.indexOf("\"", openQuoteIndex + 1);
                }

                if (closeQuoteIndex != -1) {
                    Log.i(TAG, "HTTP method used is : " + html.substring(openQuoteIndex + 1, closeQuoteIndex));
                    // Keeps the opening quote and everything from the closing quote onward,
                    // replacing only the value between them.
                    newHtml = html.substring(0, openQuoteIndex + 1) + "GET" + html.substring(closeQuoteIndex);
                    Log.v(TAG, "newHtml: " + newHtml);
                }
            }
        } else {
            Log.v(TAG, "no method found!");
        }
        return newHtml;
    }

    private void loadPlaceholder() {
        webView.loadData("<html><body><center><h4>please wait</h4><center></body></html>", "text/html", "utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "progress: " + newProgress);
            }
        });
        webView.setWebViewClientInternal(new WebViewClient() {
            // Set when a challenge URL is caught in onPageStarted or onPageFinished; after that,
            // onPageFinished no longer calls stopLoading.
            boolean challengeStopped;

            @Override
            public void onLoadResource(WebView view, String url) {
                // Only data: URLs, such as the placeholder and the challenge HTML loaded through
                // loadData, are passed to the default handler; other resource URLs are only
                // logged.
                if (!url.startsWith("data:")) {
                    Log.i(TAG, "onLoadResource: ->" + url + "<- will stop");
                } else {
                    Log.i(TAG, "onLoadResource: local data ");
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.startsWith("data:")) {
                    Log.i(TAG, "onPageFinished: ->" + url + "<-");
                } else {
                    Log.i(TAG, "onPageFinished: local data");
                }

                pageFinished = true;
                if (challengeStopped) {
                    Log.w(TAG, "Stop loading already done");
                } else {
                    // A challenge URL that reaches onPageFinished without being caught in
                    // onPageStarted still stops the load here; data: pages never match.
                    if (!url.startsWith("data:") && url.toLowerCase().startsWith("https://emv3ds/challenge")) {
                        challengeStopped = true;
                        Log.i(TAG, "Stop loading..2");
                        view.stopLoading();
                    }
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!url.startsWith("data:")) {
                    Log.i(TAG, "onPageStarted: ->" + url + "<-");
                    // The submitted form arrives here as a URL: loading stops and the query goes
                    // to handleChallengeUrl without calling super.
                    if (url.toLowerCase().startsWith("https://emv3ds/challenge")) {   //CReq->ACS
                        challengeStopped = true;
                        Log.i(TAG, "Stop loading..1");
                        view.stopLoading();
                        handleChallengeUrl(url);
                        return;
                    }
                } else {
                    Log.i(TAG, "onPageStarted: local data");
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.i(TAG, "onReceivedSslError executed");

                String message = "SSL Certificate error.";

                AlertDialog.Builder builder = null;
                if (currentActivity != null) {
                    builder = new AlertDialog.Builder(currentActivity);
                }
                try {

                    Log.w(TAG, "We have ssl error.. but this is not test!! lets ask customer");

                    Log.w(TAG, "We have ssl error.. " + error);
                    Log.w(TAG, "We have ssl handler.. " + handler);
                    Log.w(TAG, "We have ssl getCertificate.. " + error.getCertificate().getValidNotBeforeDate());
                    Log.w(TAG, "We have ssl getCertificate.. " + error.getCertificate().getValidNotAfterDate());
                    // Primary errors not listed keep the generic message.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                        case SslError.SSL_INVALID:
                            message = "The certificate is not valid.";
                            break;
                    }
                    message += " Url: " + error.getUrl() + ".";

                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setNegativeButton(currentActivity.getString(R.string.dialog_label_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            currentActivity.finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e, e);
                    if (handler != null && builder != null) {
                        builder.setTitle("SSL Certificate Error");
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setNegativeButton(currentActivity.getString(R.string.dialog_label_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                currentActivity.finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (handler != null) {
                        handler.cancel();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i(TAG, "shouldOverrideUrlLoading: -[" + request.getUrl().toString() + "]- ");
                // Delegates to the string overload, so both callback forms apply the same
                // challenge-URL check.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading: ->" + url + "<- ");
                // Returning true keeps the WebView from navigating to the challenge URL, whose
                // query has already gone to handleChallengeUrl; every other URL loads normally.
                if (url.toLowerCase().startsWith("https://emv3ds/challenge")) {   //CReq->ACS
                    handleChallengeUrl(url);
                    Log.v(TAG, "OverrideUrlLoading true");
                    return true;
                }

                Log.v(TAG, "OverrideUrlLoading false");
                return false;

            }

        });
    }


    /**
     * Loads the HTML after forceGetMethod and falls back to the original text when no rewrite was
     * possible. The text is UTF-8 encoded and then base64 encoded for loadData, so characters such
     * as '#' or '%' in the markup are not read as URL syntax.
     */
    private void loadHtml(String html) {
        Log.v(TAG, "loadWebView: " + html.length());

        String lHtml = html.toLowerCase();
        String changed = forceGetMethod(html, lHtml, 0);
        String temp = html;
        if (changed != null) {
            temp = changed;
        }

        webView.loadData(Base64.encodeToString(temp.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");

    }


    private void handleChallengeUrl(String url) {
        Log.i(TAG, "manageUrlLoadForEmv");
        int indexOfQuestionMark = url.indexOf("?");
        String data = url.substring(indexOfQuestionMark + 1);
        postUserData(data);
    }

    /**
     * Shows the controller's wait dialog, then builds the challenge request with the form data and
     * exchanges it on an I/O thread. The response and error details are read back from the
     * controller on the main thread in onNext.
     */
    private void postUserData(final String data) {
        Log.v(TAG, "postUserData");
        waitDialog = null;
        if (sdkController != null) {
            waitDialog = (WaitDialog) sdkController.showProgressDialog(this);
            if (waitDialog instanceof WaitDialog) {
                waitDialog.hideCardNetworkLogo();
            }
            // The dialog is not shown while the activity is finishing or while dialogs are
            // suppressed after recreation.
            if (!isFinishing() && !dialogSuppressed) {
                waitDialog.show();
            }
        }

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    ChallengeRequest cReq = sdkController.buildCReq();
                    cReq.setChallengeHtmlDataEntry(data);
                    // When the throttle refuses, no onNext is emitted, so no response is read for
                    // this submission; onCompleted still dismisses the wait dialog.
                    if (clickThrottle.allowRequest(ChallengeHtmlActivity.this)) {
                        sdkController.exchangeCReq(cReq, currentActivity);
                        subscriber.onNext(Boolean.TRUE);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Error: " + t, t);
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        cRes = sdkController.getChallengeResponse();
                        errorDetails = sdkController.getErrorMessage();

                        if (waitDialog != null && waitDialog.isShowing() && !dialogSuppressed) {
                            waitDialog.dismiss();
                        }

                        // Error code 302 is reported to the listener as data event "1" with the
                        // could-not-decrypt text. Any other error becomes failure event "5", built
                        // from the error message fields. In both cases the activity finishes, and
                        // without error details processAcsResult handles the new response.
                        if (errorDetails != null) {
                            if (errorDetails.getErrorCode().equalsIgnoreCase("302")) {
                                AnalyticsLogger.logEvent(ChallengeHtmlActivity.this,"sdk_challenge_runtime_error","errorCode: "+errorDetails.getErrorCode()+", errorMessage: "+getResources().getString(R.string.we_could_not_decrypt_cres));
                                sdkController.getListener().onDataReceived(new DataEvent("1",getResources().getString(R.string.we_could_not_decrypt_cres)));
                                finish();
                            } else {
                                ErrorInfo errorInfo = new ErrorInfo(errorDetails.getAcsTransId(),
                                        errorDetails.getErrorCode(), errorDetails.getErrorDescription(),
                                        errorDetails.getErrorDetail());
                                errorInfo.setHint(errorDetails.getErrorComponent());
                                errorInfo.setInfo(errorDetails.getErrorMessageType());
                                errorInfo.setErrorType(errorDetails.getMessageType());
                                AnalyticsLogger.logEvent(currentActivity,"sdk_challenge_protocol_error","messageType: "+errorInfo.getErrorType()+", acsTransID: "+errorInfo.getCode());
                                sdkController.getListener().onFailure(new ErrorEvent("5", errorInfo));
                                finish();
                            }
                        } else {
                            processAcsResult();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (waitDialog != null && waitDialog.isShowing() && !dialogSuppressed) {
                            waitDialog.dismiss();
                        }
                        //we would stay here
                        Log.e(TAG, "We have error: " + t, t);

                    }

                    @Override
                    public void onCompleted() {
                        // Resets the throttle after each request so the next submission can go
                        // through.
                        clickThrottle.reset();
                        if (waitDialog != null && waitDialog.isShowing() && !dialogSuppressed) {
                            waitDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Picks the refresh HTML when cancelRequested is set and the regular ACS HTML otherwise,
     * decodes it from base64url and loads it. Without a response, nothing is loaded.
     */
    @Override
    protected void startChallenge() {
        Log.v(TAG, "updateUI");
        if (cRes != null) {
            Log.i(TAG, "ui type: " + cRes.getAcsUiType());
            if (cRes.getAcsHtml() == null || cRes.getAcsHtml().isEmpty()) {
                Log.e(TAG, "We do not have acsHTML!");
            }

            if (cancelRequested) {
                html = cRes.getAcsHtmlRefresh();
                cancelRequested = true;
            } else {
                html = cRes.getAcsHtml();
            }

            String decodedHtml = new String(org.jose4j.base64url.Base64Url.decode(html));
            // Only the first 30 characters of longer HTML reach the log.
            if (decodedHtml.length() > 30) {
                Log.v(TAG, "html [first 30]: " + decodedHtml.substring(0, 30));
            } else {
                Log.v(TAG, "html [all]: " + decodedHtml);
            }

            loadHtml(decodedHtml);

        } else {
            if (errorDetails == null) {
                Log.v(TAG, "cRes else ??");
            }
        }
    }

    /**
     * Acts only for UI type "05" with non-empty refresh HTML. It sets cancelRequested, which also
     * makes later startChallenge calls pick the refresh HTML, and then decodes and loads that
     * HTML. onResume calls it after the activity was paused or recreated.
     */
    public void refreshChallenge(){
        if (cRes.getAcsUiType().equals("05")) {
            if (cRes.getAcsHtmlRefresh() != null && !cRes.getAcsHtmlRefresh().isEmpty()) {
                cancelRequested = true;
            }
            if (cRes.getAcsHtmlRefresh() != null && !cRes.getAcsHtmlRefresh().isEmpty()) {
                if (cancelRequested) {
                    html = cRes.getAcsHtmlRefresh();
                    String decodedHtml = new String(org.jose4j.base64url.Base64Url.decode(html));
                    if (decodedHtml.length() > 30) {
                        Log.v(TAG, "html [first 30]: " + decodedHtml.substring(0, 30));
                    } else {
                        Log.v(TAG, "html [all]: " + decodedHtml);
                    }
                    loadHtml(decodedHtml);
                }
            }
        }
    }

    /**
     * Restores the suppression and refresh flags and dismisses the controller's challenge dialog.
     * The placeholder and WebView clients are installed before processAcsResult, so any HTML
     * loaded afterward is already intercepted.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        if (saveInstanceState != null) {
            // onSaveInstanceState stores this value with putSerializable as a Boolean, hence the
            // cast.
            dialogSuppressed = (Boolean) saveInstanceState.getSerializable(CONFIGCHANGE);
            refreshUi = saveInstanceState.getBoolean(REFRESH_UI,false);
        }
        setContentView(R.layout.activity_challenge_html);
        webView = findViewById(R.id.web_view);
        sdkController.getChallengeDialog().dismiss();
        loadPlaceholder();
        processAcsResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy", "onDestroy Called");
        // Dismisses a wait dialog that is still showing, unless dialogs are suppressed.
        if (waitDialog != null && waitDialog.isShowing() && !dialogSuppressed) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause makes the next onResume reload the refresh HTML.
        refreshUi = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshUi == true) {
            Log.d(TAG,"Refresh UI of OOB challenge");
            refreshChallenge();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are written as true on every save, whatever their current values.
        outState.putSerializable(CONFIGCHANGE, true);
        outState.putBoolean(REFRESH_UI, true);
    }
}
