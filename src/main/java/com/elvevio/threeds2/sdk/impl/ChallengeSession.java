/*
 * Runs one card-authentication challenge between the app and an ACS. getConfig builds the
 * authentication request parameters once: it encrypts the collected device data and creates an
 * ephemeral P-256 key pair. start then verifies the ACS signed content, derives a session key with
 * ECDH and Concat KDF, and sends the first encrypted CReq. exchangeCReq posts each CReq, decrypts
 * and checks the reply, and leaves the outcome in two shared slots: challengeResponse for an
 * accepted CRes and errorMessage for a protocol error. Most errors are also posted back to the ACS
 * as plain JSON. start runs that work on an RxJava I/O thread, then reads the slots on the main
 * thread to open a challenge screen or notify the ChallengeListener.
 */
package com.elvevio.threeds2.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.crypto.impl.ECDH;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.elvevio.threeds2.sdk.ChallengeListener;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.Transaction;
import com.elvevio.threeds2.sdk.cfg.AuthenticationRequestParameters;
import com.elvevio.threeds2.sdk.cfg.ChallengeParameters;
import com.elvevio.threeds2.sdk.cfg.ErrorInfo;
import com.elvevio.threeds2.sdk.cfg.SdkSettings;
import com.elvevio.threeds2.sdk.cfg.UiConfig;
import com.elvevio.threeds2.sdk.error.SdkException;
import com.elvevio.threeds2.sdk.event.DataEvent;
import com.elvevio.threeds2.sdk.event.ErrorEvent;
import com.elvevio.threeds2.sdk.event.UiEvent;
import com.elvevio.threeds2.sdk.pojo.AcsSignedContent;
import com.elvevio.threeds2.sdk.pojo.ChallengeRequest;
import com.elvevio.threeds2.sdk.pojo.ChallengeResponse;
import com.elvevio.threeds2.sdk.pojo.FormField;
import com.elvevio.threeds2.sdk.pojo.ProtocolError;
import com.elvevio.threeds2.sdk.pojo.RequestParams;
import com.elvevio.threeds2.sdk.ui.BaseChallengeActivity;
import com.elvevio.threeds2.sdk.ui.ChallengeHtmlActivity;
import com.elvevio.threeds2.sdk.ui.ChallengeNativeActivity;
import com.elvevio.threeds2.sdk.ui.ProgressLoaderDialog;
import com.elvevio.threeds2.sdk.ui.UiUtil;
import com.elvevio.threeds2.sdk.ui.WaitDialog;
import com.elvevio.threeds2.sdk.util.AnalyticsLogger;
import com.elvevio.threeds2.sdk.util.GsonHolder;
import com.elvevio.threeds2.sdk.util.HttpJsonClient;
import com.elvevio.threeds2.sdk.util.crypto.CryptoUtil;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChallengeSession implements Transaction, Serializable {
	/**
	 * Used to look up certificates and cast to Activity for analytics logging, so those casts need
	 * an Activity here. close sets it to null.
	 */
	private Context context;
	/**
	 * Supplies the RequestParams that initTransaction serialises with Gson and encrypts as device
	 * data.
	 */
	private DeviceInfoCollector sessionData;
	/**
	 * Ephemeral EC key pair made by initTransaction. The public half goes into the authentication
	 * request and the private half feeds ECDH in doChallengeWork. Only getConfig sets it, so
	 * getConfig must have run before start.
	 */
	private KeyPair transactionKeyPair;
	/**
	 * Directory server id. It selects the DS certificate from SdkSettings and the signing
	 * certificate for the ACS signed content, and it is passed to device data encryption.
	 */
	private String dsId;
	private String dsCertificate;
	/**
	 * 256-bit key derived in doChallengeWork. exchangeCReq uses it to encrypt every CReq and to
	 * decrypt every CRes.
	 */
	private SecretKey sessionKey;
	/**
	 * Cached request parameters. getConfig builds them only while this is null, so repeated calls
	 * return the same parameters and key pair until close clears it.
	 */
	private AuthenticationRequestParameters authConfig;
	private String messageVersion;
	/**
	 * Count of CReqs posted under the current session key. buildCReq writes its current value as a
	 * three-digit string, and exchangeCReq increments it only after encrypting, so the first CReq
	 * carries "000".
	 */
	private int sdkCounterStoA = 0;
	/**
	 * Incremented once for each CRes that arrives without a transaction status, after the ACS
	 * counter check.
	 */
	private int sdkCounterAtoS = 0;
	private String sdkTransId;
	private String threeDsServerTransId;
	private String acsTransId;
	private String threeDsRequestorAppUrl;
	/**
	 * Loader that start shows and its observer dismisses. It is exposed through
	 * getChallengeDialog.
	 */
	protected ProgressLoaderDialog challengeDialog;
	private UiConfig uiConfig;
	/**
	 * UI type from the challenge parameters. It is only logged; the screen choice in start uses
	 * the UI type inside the CRes.
	 */
	private String acsUiType;
	/**
	 * The single wait dialog. showProgressDialog replaces it, and the start observer and close
	 * dismiss it.
	 */
	private WaitDialog progressDialog;
	/**
	 * Accepted CRes. It is written on the I/O thread by exchangeCReq and read on the main thread
	 * by the start observer.
	 */
	private ChallengeResponse challengeResponse;
	/**
	 * Protocol error from the last exchange, either built here or parsed from the ACS. When set,
	 * the start observer takes its error branch even if a CRes is also stored.
	 */
	private ProtocolError errorMessage;
	/**
	 * ACS URL copied from the verified signed content. sendDecryptFailure and sendTimeoutError
	 * post to this field, while exchangeCReq posts to acsInfo.getAcsUrl().
	 */
	private String acsUrl;
	private AcsSignedContent acsInfo;
	/**
	 * Holds the ACS signed content from the challenge parameters. doChallengeWork passes it to
	 * CryptoUtil.verifyJws and reads the ACS URL and ephemeral key from the result.
	 */
	private String encryptedCres;
	private ChallengeListener listener;
	/**
	 * Stored by setTimeout when start runs and reset to 5 by close. In this class it is only read
	 * through getTimeout.
	 */
	private int timeout = 5;

	static {
		// Result is unused.
		"0123456789abcdef".toCharArray();
	}

	/**
	 * Only stores its arguments. No keys are made and nothing is sent until getConfig and start
	 * are called.
	 */
	public ChallengeSession(final Context context, final DeviceInfoCollector sessionData,
			final String dsId) {
		this.context = context;
		this.sessionData = sessionData;
		this.dsId = dsId;
	}

	private void generateKeyPair() throws Exception {
		// Replaces any earlier pair. Because initTransaction runs only while authConfig is null,
		// the public key sent in the request and the private key used later stay paired.
		this.transactionKeyPair = CryptoUtil.generateEcKeyPair();
	}

	/**
	 * Builds authConfig from a random UUID transaction id, the encrypted device data, the
	 * ephemeral public key and the SDK ids. It then copies the transaction id and message version
	 * from the result, and buildCReq later places them in every CReq.
	 */
	private void initTransaction() throws Exception {
		Log.v("elvevio.3dssdk.Txn", "start of init");
		final String sdkTransId = UUID.randomUUID().toString();
		Log.v("elvevio.3dssdk.Txn", "sdkTransactionID: " + sdkTransId);

		final RequestParams requestParams = sessionData.getSession();
		// encryptDeviceInfo reads dsCertificate, which only loadDsCertificate sets, so that call
		// has to come before getConfig.
		final String deviceData = encryptDeviceInfo(context, requestParams,
				dsCertificate);
		
		Log.v("elvevio.3dssdk.Txn", "deviceData: " + deviceData);

		// generate the EC key pair and send the public key
		generateKeyPair();
		// Base64 of the key's encoded form, without line breaks. It is replaced by the JWK below
		// unless building the JWK throws.
		String sdkEphemeralPublicKey = Base64.encodeToString(transactionKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);

		// The public key is sent as a JWK; the Base64 form is kept if this fails.
		ECPublicKey publicKey;
		try {
			publicKey = (ECPublicKey) this.transactionKeyPair.getPublic();
			// The JWK is built from the public key alone, so its JSON carries only public key
			// members.
			sdkEphemeralPublicKey = new ECKey.Builder(Curve.P_256, publicKey)
				.build().toJSONObject().toString();
		} 
		catch (Exception e) {
			Log.e("elvevio.3dssdk.Txn", "Error: " + e.toString());
		}
		
		final String sdkAppId = SdkHelper.getSdkAppId();
		final String sdkReferenceNumber = SdkHelper.getSdkReferenceNumber();
		// The message version is read back from the parameters object rather than fixed here, so
		// buildCReq uses whatever version AuthenticationRequestParameters assigns.
		this.authConfig = new AuthenticationRequestParameters(sdkTransId, deviceData,
				sdkEphemeralPublicKey, sdkAppId, sdkReferenceNumber, SdkHelper.sdkVersion);
		// Read back from authConfig rather than from the local variable, so every CReq carries
		// exactly the id held by the parameters object.
		this.sdkTransId = authConfig.getSdkTransId();
		messageVersion = this.authConfig.getMessageVersion();
		Log.v("elvevio.3dssdk.Txn", "end of init");
	}

	private String encryptDeviceInfo(final Context context,
			final RequestParams requestParams, final String dsCertificate) throws SdkException {
		// Serialises RequestParams with the shared Gson and encrypts it under the DS encryption
		// certificate. Any failure becomes an SdkException with code "2" that keeps the cause;
		// getConfig then wraps it again with code "1".
		try {
			final Gson gson = GsonHolder.getGson();

			final String deviceInfoJson = gson.toJson(requestParams);
			final String encDeviceInfo = CryptoUtil
					.encryptDeviceData(deviceInfoJson, CryptoUtil.getEncryptionCertificate(context, dsCertificate), this.dsId);
			Log.v("elvevio.3dssdk.Txn", "encDeviceInfo L: "
					+ encDeviceInfo.length());
			return encDeviceInfo;
		} catch (final Exception e) {
			Log.e("elvevio.3dssdk.Txn", e.getMessage());
			throw new SdkException("Device signing failed", "2",e);
		}
	}

	private void doChallengeWork(Activity activity) throws Exception {
		// Runs on the RxJava I/O thread started by start. It verifies the signed content, parses
		// it into AcsSignedContent, derives the session key, resets both counters and performs the
		// first exchange. Any exception reaches the start observer's onError.
		Log.v("elvevio.3dssdk.Txn", "doChallengeWork");

		final X509Certificate certificate = (X509Certificate) CryptoUtil
				.getSigningCertificate(context,dsId);
		// Without a DS signing certificate, the call stops with code "2" before any key derivation
		// or network call.
		if (certificate == null) {
			Log.w("elvevio.3dssdk.Txn","We do not have certificate for "+dsId+", cannot verify ACS signed content");
			throw new SdkException("No signing certificate for " + dsId, "2", null);
		}
		// verifyJws returns the verified payload as a string; this method relies on it throwing on
		// a bad signature.
		final String cresString = CryptoUtil.verifyJws(this.encryptedCres, certificate);

		acsInfo = GsonHolder.getGson().fromJson(cresString, AcsSignedContent.class);
		// This URL receives the first CReq and is kept for sendDecryptFailure and
		// sendTimeoutError.
		acsUrl = acsInfo.getAcsUrl();

		// Session key from ECDH with the ACS ephemeral key and Concat KDF.
		this.sessionKey = new ConcatKDF("SHA-256").deriveKey(
				ECDH.deriveSharedSecret(CryptoUtil.parseEcPublicKey(GsonHolder.getGson()
						.toJson(acsInfo.getAcsEphemPubKey())), (ECPrivateKey) this.transactionKeyPair.getPrivate(), null),
				256, ConcatKDF.encodeStringData(null), ConcatKDF.encodeDataWithLength((byte[]) null),
				ConcatKDF.encodeDataWithLength(Base64URL.encode(SdkHelper.getSdkReferenceNumber())),
				ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData());
		// Both counters restart with each new session key, so the first CReq of a session is
		// numbered "000".
		sdkCounterStoA = 0;
		sdkCounterAtoS = 0;
		// Sends the first CReq and returns once the reply has been processed. The outcome is left
		// in the challengeResponse and errorMessage slots.
		exchangeCReq(buildCReq(), activity);
	}

	/**
	 * Returns false when the payload is not valid JSON; a 302 error has then been sent to the ACS.
	 */
	private boolean validateJsonResponse(final String json, final ChallengeRequest pojoRequest)  {
		// org.json only checks that the text parses as a JSON object; the structure is checked
		// later by Gson and by the field checks in exchangeCReq. On failure a 302 error is built
		// from the CReq ids, with the DS transaction id filled from the 3DS server id. It is
		// stored in errorMessage and posted to the ACS.
		try {
			new org.json.JSONObject(json);
		} catch(org.json.JSONException e) {
			final ProtocolError errorMessage = new ProtocolError();
			errorMessage.setErrorCode("302");
			errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
			errorMessage.setSdkTransId(pojoRequest.getSdkTransId());
			errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
			errorMessage
					.setThreeDsServerTransId(pojoRequest.getThreeDsServerTransId());
			errorMessage.setErrorMessageType("Erro");
			errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
			errorMessage.setErrorComponent("C");
			errorMessage
					.setErrorDescription("Data could not be decrypted by the receiving system due to technical or other reason.");
			errorMessage.setErrorDetail("Description of the failure.");
			errorMessage.setErrorSource("CRes");
			setErrorMessage(errorMessage);

			Gson gson = GsonHolder.getGson();
			String erroJson = gson.toJson(errorMessage);
			try {
			AnalyticsLogger.logEvent((Activity) context, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
					+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
					+", errorDescription: "+errorMessage.getErrorDescription());
			// A failed post is only logged, so the method still returns false and exchangeCReq
			// still stops.
			HttpJsonClient.post(acsInfo.getAcsUrl(), erroJson.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
			} catch(Exception ee) {
				Log.e("elvevio.3dssdk.Txn", "Error: "+ee,ee);
				AnalyticsLogger.logEvent((Activity) context, "error_exception", "stackTrace: "+UiUtil.stackTraceToString(ee));
			}
			return false;
		}

		return true;
	}

	public UiConfig getUiConfig() {
		return this.uiConfig;
	}

	/**
	 * Builds the unencrypted CReq from session fields. It never changes a counter, so two calls
	 * without an exchange in between give the same counter value.
	 */
	public ChallengeRequest buildCReq() {
		ChallengeRequest request = new ChallengeRequest();
		request.setMessageType("CReq");
		request.setMessageVersion(this.messageVersion);
		request.setThreeDsServerTransId(this.threeDsServerTransId);
		if (this.threeDsRequestorAppUrl != null && !this.threeDsRequestorAppUrl.isEmpty()) {
			String deviceRenderOptions = "" + this.threeDsRequestorAppUrl;
			deviceRenderOptions = deviceRenderOptions.replace("null",
					this.threeDsServerTransId);
			request.setDeviceRenderOptions(deviceRenderOptions);
		}
		request.setAcsTransId(this.acsTransId);
		// sdkCounterStoA, zero-padded to three digits
		if (this.sdkCounterStoA < 10) {
			// Examples of the padding: 7 gives "007", 42 gives "042", and 123 or 1000 are written
			// unchanged.
			request.setSdkCounterStoA("00" + this.sdkCounterStoA);
		} else if (this.sdkCounterStoA < 100) {
			request.setSdkCounterStoA("0" + this.sdkCounterStoA);
		} else {
			request.setSdkCounterStoA("" + this.sdkCounterStoA);
		}
		request.setSdkTransId(this.sdkTransId);
		return request;
	}

	/**
	 * Shows the loader, stores the listener, timeout and challenge parameters, and registers this
	 * session as the controller of the challenge activities. It then runs doChallengeWork in the
	 * background. The method returns at once; the outcome arrives through the listener on the main
	 * thread.
	 */
	@Override
	public void start(final Activity activity, final ChallengeParameters challengeParameters, final ChallengeListener listener, int timeout)
			throws SdkException {
		Log.v("elvevio.3dssdk.Txn", "start of doChallenge");
		final ProgressLoaderDialog challengeDialog = new ProgressLoaderDialog(
				activity);
		this.challengeDialog = challengeDialog;

		this.showProgressDialog(activity);
		challengeDialog.show();

		setListener(listener);
		setTimeout(timeout);
		this.threeDsServerTransId = challengeParameters.getThreeDsServerTransactionId();
		this.threeDsRequestorAppUrl = challengeParameters.getThreeDsRequestorAppUrl();
		this.acsTransId = challengeParameters.getAcsTransactionId();
		this.acsUiType= challengeParameters.getAcsUiType();
		this.encryptedCres = challengeParameters.getAcsSignedContent();
		// The static controller link lets the challenge activities reach this session; close
		// clears it again.
		BaseChallengeActivity.setSdkController(this);
		BaseChallengeActivity.setSdkController(this);
		// onNext(true) is emitted whenever doChallengeWork returns, even when exchangeCReq only
		// stored a protocol error. The observer tells the two cases apart by reading the result
		// slots.
		final Observable<Boolean> requestObservable = Observable.create((Subscriber<? super Boolean> subscriber) -> {
				try {
					doChallengeWork(activity);
					subscriber.onNext((new Boolean(true)));
				} catch (Throwable e) {
					Log.e("elvevio.3dssdk.Txn", "Error: " + e, e);
					subscriber.onError(e);
				} finally {
					subscriber.onCompleted();
				}
		});

		final Observer<Boolean> requestObserver = new Observer<Boolean>() {
			@Override
			public void onCompleted() {
				Log.i("elvevio.3dssdk.Txn", "LoaderStatus : onCompleted");
                Log.v("elvevio.3dssdk.Txn", "end of doChallenge");
			}

			@Override
			public void onError(final Throwable t) {
				// The branch is chosen by the text of the exception message. For example, any
				// message containing "timeout" takes the cancellation path, while a message
				// containing neither checked text falls to the last branch.
				challengeDialog.dismiss();
				Log.d("elvevio.3dssdk.Txn", "Error: " + t.getMessage());
				if (t.getMessage() != null
						&& t.getMessage().contains("timeout")) {
					AnalyticsLogger.logEvent(activity, "sdk_challenge_timeout_error", "errorMessage: "+t.getMessage());
					// The listener hears onCancelled first. The 402 report then goes out on an I/O
					// thread, and its observer ignores every outcome, so a failed report is never
					// surfaced.
					listener.onCancelled();

					final Observable<Boolean> requestObservable = Observable.create((Subscriber<? super Boolean> subscriber) -> {
                            try {
                                sendTimeoutError();
                            } catch (Throwable e) {
								Log.e("elvevio.3dssdk.Txn", "Error: " + e, e);
								subscriber.onError(e);
                            } finally {
                                subscriber.onCompleted();
                            }
					});

					final Observer<Boolean> requestObserver = new Observer<Boolean>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onNext(final Boolean value) {
						}

						@Override
						public void onError(final Throwable e) {
						}
					};
					requestObservable.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(requestObserver);
				} else if (t.getMessage() != null && t.getMessage().contains(
						"We could not Decrypt CRes")) {

					final Observable<Boolean> requestObservable = Observable.create((Subscriber<? super Boolean> subscriber) -> {
									try {
										// sendDecryptFailure posts a 302 to acsUrl in the
										// background while the listener gets a data event with
										// code "1" and the exception message.
										sendDecryptFailure();
									} catch (Throwable e) {
										Log.e("elvevio.3dssdk.Txn", "Error: " + e, e);
										subscriber.onError(e);
									} finally {
										subscriber.onCompleted();
									}
					});

					final Observer<Boolean> requestObserver = new Observer<Boolean>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onNext(final Boolean value) {
						}

						@Override
						public void onError(final Throwable e) {
						}
					};
					requestObservable.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(requestObserver);
					AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: "+t.getMessage());

					listener.onDataReceived(new DataEvent("1",
						t.getMessage()));
					if (progressDialog != null) {
						progressDialog.dismiss();
					} else {
						Log.w("elvevio.3dssdk.Txn", "lastProgressDialog was null!");
					}
				} else {
					// For other failures only analytics and the listener are told; nothing is
					// posted to the ACS from this branch.
					AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: "+t.getMessage());
					listener.onDataReceived(new DataEvent("1", t
							.getMessage()));
				}
				// Each onError path ends by dismissing the wait dialog if one exists.
				if (progressDialog != null) {
					progressDialog.dismiss();
				} else {
					Log.w("elvevio.3dssdk.Txn", "lastProgressDialog was null!");
				}

			}
			@Override
			public void onNext(final Boolean result) {
				// Dispatches on the result slots. An accepted CRes with no error leads either to a
				// challenge screen or to a completion event, and otherwise the stored error is
				// turned into a DataEvent.
				Log.i("elvevio.3dssdk.Txn", "LoaderStatus : onNext");

				Log.v("elvevio.3dssdk.Txn","ACS UIType: "+acsUiType);
	
				if (getChallengeResponse() != null && getErrorMessage()==null) {
						Log.v("elvevio.3dssdk.Txn","CRes Acs UI Type: "+getChallengeResponse().getAcsUiType());
						if (getChallengeResponse().getAcsUiType() != null) {
							Intent intent = null;
							// UI type "05" opens the HTML screen and every other non-null type
							// opens the native screen. The CRes and the error slot, which is null
							// here, travel as the "CRes" and "ErrorMessages" extras.
							if(getChallengeResponse().getAcsUiType().equals("05")){
								intent = new Intent(activity,
									ChallengeHtmlActivity.class);
							}
							else{
								intent = new Intent(activity,
									ChallengeNativeActivity.class);
							}
						
							intent.putExtra("CRes",getChallengeResponse());
							intent.putExtra("ErrorMessages", getErrorMessage());
							activity.startActivity(intent);
						} else {
							// A CRes without a UI type is treated as final. The UiEvent carries
							// the SDK transaction id and status, with the ACS transaction id as
							// message and the 3DS server transaction id as code.
							challengeDialog.dismiss();
							UiEvent eventCompleted = new UiEvent(
									getChallengeResponse().getSdkTransId(),
									getChallengeResponse().getTransStatus(),
									"");	
							eventCompleted.setMessage(getChallengeResponse()
									.getAcsTransId());
							eventCompleted.setCode(getChallengeResponse()
									.getThreeDsServerTransId());
							listener.onEventStarted(eventCompleted);
						} 
				}
				// error message
				else
				{
					// Reached when errorMessage is set or no CRes is stored. Each path by which
					// exchangeCReq returns normally sets one of the two slots.
					challengeDialog.dismiss();
					// set sdk runtime error
					ErrorInfo error = new ErrorInfo(getErrorMessage().getAcsTransId(),
							getErrorMessage().getErrorCode(), getErrorMessage().getErrorDescription(),
							getErrorMessage().getErrorDetail());
					error.setHint(getErrorMessage().getErrorComponent());
					error.setInfo(getErrorMessage().getErrorSource());
					error.setErrorType(getErrorMessage().getErrorMessageType());
					// The text prefers the description, then the detail, and falls back to
					// "Timeout". For example, a stored 402 has the description "Transaction
					// timed-out.", so that text is passed on.
					String errorText = "Timeout";
					if (getErrorMessage().getErrorDescription() != null) {
						errorText = getErrorMessage().getErrorDescription();
					} else if (getErrorMessage().getErrorDetail() != null) {
						errorText = getErrorMessage().getErrorDetail();
					}
					AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorCode: "+error.getTitle()+ ", errorMessage: "+error.getMessage()+", acsTransID: "+error.getCode());
					
					listener.onDataReceived(new DataEvent(getErrorMessage()
							.getErrorCode(), errorText));
				}
				
				// The wait dialog is dismissed after both branches of onNext.
				if (progressDialog != null) {
					progressDialog.dismiss();
				} else {
					Log.w("elvevio.3dssdk.Txn", "lastProgressDialog was null!");
				}
			}
		};
		
		// Crypto and network work runs on the I/O scheduler, while dialogs, activity starts and
		// listener calls run on the Android main thread.
		requestObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(requestObserver);
	}

	@Override
	public AuthenticationRequestParameters getConfig() throws RuntimeException {
		// Parameters are built lazily on the first call. A failure is logged and rethrown as
		// SdkException with code "1"; because this method declares only RuntimeException,
		// SdkException is unchecked.
		if (this.authConfig == null) {
			try {
				initTransaction();
			} catch (final Exception e) {
				AnalyticsLogger.logEvent((Activity)context, "sdk_challenge_runtime_error", "stackTrace: "+UiUtil.stackTraceToString(e));
				throw new SdkException(e.getMessage(), "1", e);
			}
		}
		return authConfig;
	}

	/**
	 * Closes this session and clears its state.
	 */
	@Override
	public void close() {
		// Drops the key pair, the session key, the parameters and both result slots, and returns
		// the counters and timeout to their defaults. Identifiers such as sdkTransId, acsUrl and
		// encryptedCres keep their values.
		Log.v("elvevio.3dssdk.Txn","close");
		this.context = null;
		this.transactionKeyPair = null;
		this.sessionKey = null;
		this.authConfig = null;
		this.dsId = null;
		this.sessionData = null;
		this.acsInfo = null;
		setErrorMessage(null);
		setChallengeResponse(null);
		sdkCounterStoA = 0;
		sdkCounterAtoS = 0;
		if(progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		BaseChallengeActivity.setSdkController(null);
		BaseChallengeActivity.setSdkController(null);
		// After the controller link is cleared, BaseChallengeActivity is asked to finish its
		// activity, so an open challenge screen does not outlive the session.
		BaseChallengeActivity.finishActivity();
		timeout = 5;
	}

	// Reports a decryption failure (302) to the ACS.
	public void sendDecryptFailure() {
		// A CReq is built only to copy its ids and message version into a 302 error. The error is
		// stored in errorMessage and posted as plain JSON to acsUrl.
		final ChallengeRequest cReq = buildCReq();

		final ProtocolError protocolMsg = new ProtocolError();
		protocolMsg.setErrorCode("302");
		protocolMsg.setAcsTransId(cReq.getAcsTransId());
        protocolMsg.setSdkTransId(cReq.getSdkTransId());
		protocolMsg.setDsTransId(cReq.getThreeDsServerTransId());
		protocolMsg.setThreeDsServerTransId(cReq.getThreeDsServerTransId());
		protocolMsg.setMessageVersion(cReq.getMessageVersion());
		protocolMsg.setErrorMessageType("Erro");
		protocolMsg.setErrorComponent("C");
		protocolMsg
				.setErrorDescription("Data could not be decrypted by the receiving system due to technical or other reason.");
		protocolMsg.setErrorDetail("Description of the failure.");
		protocolMsg.setErrorSource("CRes");
		setErrorMessage(protocolMsg);

		final Gson gson = GsonHolder
				.getGson();
		final String json = gson.toJson(protocolMsg);
		// Analytics and post failures are logged rather than thrown, so the background Rx wrapper
		// in start never sees them.
		try {
			AnalyticsLogger.logEvent((Activity)context, "error_challenge_api_request", "acsTransID: "+protocolMsg.getAcsTransId()+", errorCode: "
					+protocolMsg.getErrorCode()+", messageType: "+ protocolMsg.getErrorMessageType()
					+", errorDescription: "+protocolMsg.getErrorDescription());
			HttpJsonClient
					.post(acsUrl,
							json.getBytes("utf-8"),
							false,HttpJsonClient.joseMediaType);
		} catch (Exception e) {
			Log.e("elvevio.3dssdk.Txn", "Error: "
							+ e, e);
			AnalyticsLogger.logEvent((Activity)context, "error_exception", "stackTrace: "+UiUtil.stackTraceToString(e));
		}
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setListener(ChallengeListener listener) {
		this.listener = listener;
	}

	public void loadDsCertificate(final SdkSettings settings) {
		// The certificate for dsId is picked from the settings map. getConfig passes it through
		// initTransaction to encryptDeviceInfo, so this call comes first.
		this.dsCertificate = settings.getCertificates().get(dsId);		
	}

	public void setUiConfig(final UiConfig uiConfig) {
		this.uiConfig = uiConfig;
	}

	public void exchangeCReq(final ChallengeRequest pojoRequest, final Activity activity) throws Exception {
		// Performs one CReq/CRes round trip. The request is encrypted first, then sent; the reply
		// is decrypted and run through a long chain of checks. Each failed check stores a
		// ProtocolError, posts it to the ACS and returns. A reply that passes every check leaves
		// challengeResponse set and errorMessage null.
		Log.v("elvevio.3dssdk.Txn", "exchangeCReq : "+pojoRequest.getSdkCounterStoA()+":"+this);
		final String reqStr = CryptoUtil.encryptCReq(pojoRequest, this.sessionKey, activity);
		Log.v("elvevio.3dssdk.Txn","cReq Jwe: " + reqStr);
		// A cancelled challenge ("04") is reported to the ACS as a timeout.
		if (pojoRequest.getChallengeCancel() != null && pojoRequest.getChallengeCancel().equals("04")) {
			// In the cancel path the encrypted request is not sent and the counter is not
			// advanced; only the 402 error is stored and posted.
			final ProtocolError errorMessage = new ProtocolError();
			errorMessage.setErrorCode("402");
			errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
            errorMessage.setSdkTransId(pojoRequest.getSdkTransId());
			errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
			errorMessage
					.setThreeDsServerTransId(pojoRequest.getThreeDsServerTransId());
			errorMessage.setErrorMessageType("Erro");
			errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
			errorMessage.setErrorComponent("C");
			errorMessage
					.setErrorDescription("Transaction timed-out.");
			errorMessage
					.setErrorDetail("Timeout expiry reached for the transaction.");
			errorMessage.setErrorSource("CRes");
			setErrorMessage(errorMessage);

			Gson gson = GsonHolder.getGson();
			String json = gson.toJson(errorMessage);
			AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
					+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
					+", errorDescription: "+errorMessage.getErrorDescription());
			HttpJsonClient.post(acsInfo.getAcsUrl(), json.getBytes("utf-8"), false,
					HttpJsonClient.joseMediaType);

		} else {

			// The increment comes after encryption, so the CReq just sent carries the old value;
			// for example "000" is sent and the counter becomes 1. The zero check can fire only if
			// the counter wraps around.
			if (++sdkCounterStoA == 0) {
				AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: SdkCounterStoA zero, errorCode: 2");
				throw new SdkException("SdkCounterStoA zero", "2", null);
			}
			// A null reply skips all checks and ends in the 101 branch at the bottom of this
			// method.
			final String challenge_response = HttpJsonClient.post(acsInfo.getAcsUrl(), reqStr.getBytes("utf-8"), false,HttpJsonClient.joseMediaType);

			UiUtil.logLong("elvevio.3dssdk.Txn","output Data = " + challenge_response);

			if (challenge_response != null) {
				String payLoad = challenge_response;
				try {
					// A reply that contains the text "messageType" is used as it is. Any other
					// reply is decrypted with the session key, and a null result raises
					// SdkException with code "2" and the decrypt-failure message.
					if (challenge_response.indexOf("messageType") != -1) {
						AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: We have error! so no decrypt..");
						Log.i("elvevio.3dssdk.Txn","We have error! so no decrypt..");
						payLoad = challenge_response;
					} else {
						payLoad = CryptoUtil.decryptCRes(challenge_response, this.sessionKey, activity);
                        UiUtil.logLong("elvevio.3dssdk.Txn","payLoad: "+payLoad);
						if (payLoad == null) {
							AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: "+activity.getResources().getString(R.string.we_could_not_decrypt_cres)+", errorCode: 2");
							throw new SdkException(activity
									.getResources()
									.getString(
											R.string.we_could_not_decrypt_cres),
									"2", null);
						}
						UiUtil.logLong("elvevio.3dssdk.Txn","payLoad = " + payLoad);
					}
					// validateJsonResponse has already stored and posted a 302, so returning here
					// lets the start observer report that error.
					if(validateJsonResponse(payLoad,pojoRequest)==false)
						return;

					ChallengeResponse cRes;
					try{
						cRes = GsonHolder.getGson().fromJson(payLoad, ChallengeResponse.class);
					}
					catch (JsonSyntaxException e) {
						final ProtocolError errorMessage = new ProtocolError();
                        errorMessage.setErrorCode("203");
						errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
                        errorMessage.setSdkTransId(pojoRequest.getSdkTransId());
						errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
						errorMessage.setThreeDsServerTransId(pojoRequest.getThreeDsServerTransId());
						errorMessage.setErrorMessageType("Erro");
						errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
						errorMessage.setErrorComponent("C");
						errorMessage.setErrorDescription("Data element not in the required format or value is invalid.");
						errorMessage.setErrorDetail("Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
						errorMessage.setErrorSource("CRes");
						setErrorMessage(errorMessage);

						final Gson gson = GsonHolder.getGson();
						String json = gson.toJson(errorMessage);
						AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
								+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
								+", errorDescription: "+errorMessage.getErrorDescription());
						HttpJsonClient.post(acsInfo.getAcsUrl(), json.getBytes("utf-8"), false,
								HttpJsonClient.joseMediaType);
						throw new SdkException(
								"Data element not in the required format or value is invalid",
								"302|203|402", null);
					}
					String message_type = cRes.getMessageType();
					Log.v("elvevio.3dssdk.Txn","payload messageType: " + message_type);

					// Neither message type nor ACS UI type: reported as a timeout.
					if (message_type == null && cRes.getAcsUiType() == null) {
						ProtocolError errorMessage = new ProtocolError();
						errorMessage.setErrorCode("402");
						errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
                        errorMessage.setSdkTransId(pojoRequest.getSdkTransId());
						errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
						errorMessage.setThreeDsServerTransId(pojoRequest.getThreeDsServerTransId());
						errorMessage.setErrorMessageType("Erro");
						errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
						errorMessage.setErrorComponent("C");
						errorMessage
								.setErrorDescription("Transaction timed-out.");
						errorMessage
								.setErrorDetail("Timeout expiry reached for the transaction.");
						errorMessage.setErrorSource("CRes");
						setErrorMessage(errorMessage);
						Gson gson = GsonHolder.getGson();
						String json = gson.toJson(errorMessage);
						AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
								+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
								+", errorDescription: "+errorMessage.getErrorDescription());
						HttpJsonClient.post(acsInfo.getAcsUrl(),
								json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
						return;
					}

					// Missing or empty message type
					if (message_type == null || message_type.isEmpty()) {
						ProtocolError errorMessage = new ProtocolError();
						errorMessage.setErrorCode("201");
						errorMessage.setAcsTransId(cRes.getAcsTransId());
                        errorMessage.setSdkTransId(cRes.getSdkTransId());
						if(cRes.getThreeDsServerTransId()==null || cRes.getThreeDsServerTransId().isEmpty()) {

							errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
						}
						else {
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
						}
						errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
						errorMessage.setErrorMessageType("Erro");
						if(cRes.getMessageVersion()==null) {
							errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
						}else {
							errorMessage.setMessageVersion(cRes.getMessageVersion());
						}

						errorMessage.setErrorComponent("C");
						errorMessage.setErrorDescription("A message element required as defined in Table A.1 is missing from the message.");
						errorMessage.setErrorDetail("Name of required element(s) that was omitted; if more than one element is detected, this is a comma delimited list.");
						errorMessage.setErrorSource("CRes");
						setErrorMessage(errorMessage);

						Gson gson = GsonHolder.getGson();
						String json = gson.toJson(errorMessage);
						AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
								+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
								+", errorDescription: "+errorMessage.getErrorDescription());
						HttpJsonClient.post(acsInfo.getAcsUrl(),
								json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
						return;
					} 

					// Numeric message type
					if (message_type.matches("[0-9]+")) {
						ProtocolError errorMessage = new ProtocolError();
						errorMessage.setErrorCode("101");
						errorMessage.setAcsTransId(cRes.getAcsTransId());
                        errorMessage.setSdkTransId(cRes.getSdkTransId());
						errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
						errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
						errorMessage.setErrorMessageType("Erro");
						errorMessage.setMessageVersion(cRes.getMessageVersion());
						errorMessage.setErrorComponent("C");
						errorMessage.setErrorDescription("Valid Message Type is sent to or from an inappropriate component.");
						errorMessage.setErrorDetail("Invalid Formatted Message.");
						errorMessage.setErrorSource("CRes");
						setErrorMessage(errorMessage);

						Gson gson = GsonHolder.getGson();
						String json = gson.toJson(errorMessage);
						Log.d("elvevio.3dssdk.Txn", " deviceInfoJson " + json);
						AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
								+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
								+", errorDescription: "+errorMessage.getErrorDescription());
						HttpJsonClient.post(acsInfo.getAcsUrl(),
								json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
						return;
					}

					// Message extensions
					if (cRes.getMessageExtension() != null) {
						// Only the first extension is examined for the required flag and the
						// lengths. More than 10 extensions gives 203, and a required first
						// extension gives 202. A name or value over 64 characters, or a final
						// extras value over 8059 characters, gives 203. For example, a
						// 65-character name yields 203.
						FormField extension = cRes.getMessageExtension().get(0);
						if (cRes.getMessageExtension().size() > 10) {
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("203");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription("Data element not in the required format or value is invalid.");
							errorMessage.setErrorDetail("Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();
							String json = gson.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}
						if (extension.isRequired()) {
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("202");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(cRes.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription("Critical message extension not recognised.");
							errorMessage.setErrorDetail("ID of critical Message Extension(s) that was not recognised.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();
							String json = gson.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}
						// The loop keeps only the value of the last extras entry, cast to String,
						// and that value is what the 8059 limit tests.
						Iterator<Map.Entry<String, Object>> iterator = extension.getExtras().entrySet().iterator();
						String extensionValue = "";
						while (iterator.hasNext()) {
							Map.Entry<String, Object> entry = iterator.next();
							extensionValue = (String) entry.getValue();
						}
						if (extension.getName().length() > 64 || (extension.getValue().length() > 64
								|| extensionValue.length() > 8059)) {
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("203");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription("Data element not in the required format or value is invalid.");
							errorMessage.setErrorDetail("Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();
							String json = gson.toJson(errorMessage);
							Log.d("elvevio.3dssdk.Txn", " deviceInfoJson " + json);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}
					}

					// Both slots are cleared before a CRes is handled, so results of a previous
					// exchange cannot reach the start observer.
					setErrorMessage(null);
					setChallengeResponse(null);

					if ("CRes".equals(message_type)) {
						Log.v("elvevio.3dssdk.Txn","CRes: " + cRes);

						// The CRes is stored before the remaining checks. A later check that sets
						// errorMessage still sends the start observer into its error branch.
						setChallengeResponse(cRes);
						// Without a transaction status the ACS counter is verified first.
						if (cRes.getTransStatus() == null || cRes.getTransStatus().isEmpty()) {
							// A CRes with neither a transaction status nor an ACS counter gets a
							// 201 and no further checks.
							if (cRes.getAcsCounterAtoS() == null) {

								ProtocolError errorMessage = new ProtocolError();
								errorMessage.setErrorCode("201");
								errorMessage.setAcsTransId(cRes.getAcsTransId() );
                                errorMessage.setSdkTransId(cRes.getSdkTransId());
								if(cRes.getThreeDsServerTransId()!=null && !cRes.getThreeDsServerTransId().isEmpty()) {
									errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
								}
								else {
									errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
								}

								errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
								errorMessage.setErrorMessageType("Erro");
								errorMessage
										.setMessageVersion(pojoRequest.getMessageVersion());
								errorMessage.setErrorComponent("C");
								errorMessage
										.setErrorDescription("A message element required as defined in Table A.1 is missing from the message.");
								errorMessage
										.setErrorDetail("Name of required element(s) that was omitted; if more than one element is detected, this is a comma delimited list.");
								errorMessage.setErrorSource("CRes");
								setErrorMessage(errorMessage);

								Gson gson = GsonHolder.getGson();
								String json = gson
										.toJson(errorMessage);
								AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
										+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
										+", errorDescription: "+errorMessage.getErrorDescription());
								HttpJsonClient
										.post(acsInfo.getAcsUrl(),
												json.getBytes("utf-8"),
												false, HttpJsonClient.joseMediaType);

								Log.d("elvevio.3dssdk.Txn", " Error Place 2");
								return;
							}
							
							Log.v("elvevio.3dssdk.Txn","cRes.getAcsCounterAtoS(): "+cRes.getAcsCounterAtoS()+"/"+pojoRequest.getSdkCounterStoA());

							if (cRes.getAcsCounterAtoS() != null
									&& !cRes.getAcsCounterAtoS().isEmpty()
									&& cRes.getAcsCounterAtoS().equals(sdkCounterAtoS)) {
								AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: sdkCounterAtoS not matching StoA "
										+ cRes.getAcsCounterAtoS() + "/"
										+ sdkCounterAtoS+", errorCode: 2");
								throw new SdkException("sdkCounterAtoS not matching StoA "
										+ cRes.getAcsCounterAtoS() + "/"
										+ sdkCounterAtoS,"2",null);
							}
							// After the increment, the received ACS counter string must equal the
							// padded counter of the CReq just sent. For example, a CReq with "000"
							// and a CRes with "000" passes, while "001" resets sdkCounterStoA to 0
							// and posts a 302 carrying the received counter.
							if (++sdkCounterAtoS != 0) {

								if(!cRes.getAcsCounterAtoS().equals(pojoRequest.getSdkCounterStoA())){
									sdkCounterStoA=0;
									ProtocolError errorMessage = new ProtocolError();
									errorMessage.setErrorCode("302");
									errorMessage.setAcsTransId(cRes.getAcsTransId());
                                    errorMessage.setSdkTransId(cRes.getSdkTransId());
									errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
									errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
									errorMessage.setErrorMessageType("Erro");
									errorMessage.setMessageVersion(
											pojoRequest.getMessageVersion());
									errorMessage.setErrorComponent("C");
									errorMessage.setAcsCounterAtoS(cRes.getAcsCounterAtoS());
									errorMessage.setErrorDescription("Data could not be decrypted by the receiving system due to technical or other reason.");
									errorMessage.setErrorDetail("Description of the failure.");
									errorMessage.setErrorSource("CRes");
									setErrorMessage(errorMessage);
									Gson gson = GsonHolder
											.getGson();
									String json = gson
											.toJson(errorMessage);
									AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
											+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
											+", errorDescription: "+errorMessage.getErrorDescription());
									HttpJsonClient
											.post(acsInfo.getAcsUrl(),
													json
															.getBytes("utf-8"),
													false, HttpJsonClient.joseMediaType);
									return;
								}
							} else {
								// The else branch is reached only if sdkCounterAtoS wraps around
								// to zero.
								AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: SdkCounterStoA zero, errorCode: 2");
								throw new SdkException("sdkCounterAtoS zero", "2", null);
							}
						}

						// Completed challenge without a transaction status
						if ("Y".equals(cRes.getChallengeCompletionInd())
								&& (cRes.getTransStatus() == null || cRes
										.getTransStatus().isEmpty())) {
							// Besides the 201 post, the listener gets a data event with code "1"
							// directly from this I/O thread. The start observer later reports the
							// stored 201 again.
							ProtocolError errorObj = new ProtocolError();
							errorObj.setErrorCode("201");
							errorObj.setAcsTransId(cRes.getAcsTransId());
                            errorObj.setSdkTransId(cRes.getSdkTransId());
							if(cRes.getThreeDsServerTransId()!=null && !cRes.getThreeDsServerTransId().isEmpty()) {
								errorObj.setDsTransId(cRes.getThreeDsServerTransId());
							}
							else {
								errorObj.setDsTransId(pojoRequest.getThreeDsServerTransId());
							}
							errorObj.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorObj.setErrorMessageType("Erro");
							errorObj.setMessageVersion(
									pojoRequest.getMessageVersion());
							errorObj.setErrorComponent("C");
							errorObj.setErrorDescription("A message element required as defined in Table A.1 is missing from the message.");
							errorObj.setErrorDetail("Name of required element(s) that was omitted; if more than one element is detected, this is a comma delimited list.");
							errorObj.setErrorSource("CRes");
							setErrorMessage(errorObj);

							Gson gson = GsonHolder.getGson();
							String json = gson.toJson(errorObj);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorObj.getAcsTransId()+", errorCode: "
									+errorObj.getErrorCode()+", messageType: "+ errorObj.getErrorMessageType()
									+", errorDescription: "+errorObj.getErrorDescription());
							HttpJsonClient.post(acsInfo.getAcsUrl(), json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);

							Resources resources = activity.getResources();
							int string_id = R.string.we_could_not_decrypt_cres;
							AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: "+resources.getString(string_id)+", threeDSServerTransID: "+errorObj.getThreeDsServerTransId());
							getListener().onDataReceived(new DataEvent("1", activity.getResources().getString(string_id)));

							return;
						}

						// ACS transaction ID differs from the one in the CReq
						if (!TextUtils.isEmpty(cRes.getAcsTransId())
								&& !pojoRequest.getAcsTransId().equals(cRes.getAcsTransId())) {
							ProtocolError errorMessage = new ProtocolError();

							// The error repeats the ACS transaction id of the CReq rather than the
							// one received.
							errorMessage.setErrorCode("301");
							errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(
									cRes.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription(
									"Transaction ID received is not valid for the receiving component.");
							errorMessage.setErrorDetail(
									"The Transaction ID received was invalid.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();

							String json = gson.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(
									acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}

						// Final outcomes return without any UI checks: completion "Y" with status
						// "Y" or "N", or any non-null status other than "Y" and "N". For example,
						// status "Y" without completion "Y" goes on to the checks below.
						if ("Y".equals(cRes.getChallengeCompletionInd()) && "Y".equals(cRes.getTransStatus())) {
							setChallengeResponse(cRes);
							return;
						}
						if ("Y".equals(cRes.getChallengeCompletionInd()) && "N".equals(cRes.getTransStatus())) {
							setChallengeResponse(cRes);
							return;
						}
						if (cRes.getTransStatus() != null
								&& !"Y".equals(cRes.getTransStatus()) && !"N".equals(cRes.getTransStatus())) {
							setChallengeResponse(cRes);
							return;
						}

						// Required elements for the ACS UI type
						final boolean requiredElementMissing = cRes.getAcsUiType() == null
								|| cRes.getAcsUiType().isEmpty()
								|| cRes.getThreeDsServerTransId() == null
								|| cRes.getThreeDsServerTransId().isEmpty()
								|| cRes.getAcsCounterAtoS() == null
								|| cRes.getAcsCounterAtoS().isEmpty()
								|| cRes.getAcsTransId() == null
								|| cRes.getAcsTransId().isEmpty()
								|| cRes.getChallengeCompletionInd() == null
								|| cRes.getChallengeCompletionInd().isEmpty()
								|| cRes.getMessageVersion() == null
								|| cRes.getMessageVersion().isEmpty()
								|| cRes.getSdkTransId() == null
								|| cRes.getSdkTransId().isEmpty()
								|| (cRes.getAcsUiType().equals("05")
										&& (cRes.getAcsHtml() == null || cRes.getAcsHtml().isEmpty()))
								|| (cRes.getAcsUiType().equals("04")
										&& (cRes.getOobContinueLabel() == null || cRes.getOobContinueLabel().isEmpty()
												|| cRes.getChallengeInfoText() == null
												|| cRes.getChallengeInfoText().isEmpty()
												|| cRes.getChallengeInfoHeader() == null
												|| cRes.getChallengeInfoHeader().isEmpty()))
								|| (cRes.getAcsUiType().equals("01")
										&& (cRes.getSubmitAuthenticationLabel() == null || cRes.getSubmitAuthenticationLabel().isEmpty()
												|| cRes.getChallengeInfoText() == null
												|| cRes.getChallengeInfoText().isEmpty()
												|| cRes.getChallengeInfoHeader() == null
												|| cRes.getChallengeInfoHeader().isEmpty()
												|| cRes.getChallengeInfoLabel() == null
												|| cRes.getChallengeInfoLabel().isEmpty()))
								|| (cRes.getAcsUiType().equals("02")
										&& (cRes.getSubmitAuthenticationLabel() == null || cRes.getSubmitAuthenticationLabel().isEmpty()
												|| cRes.getChallengeInfoText() == null
												|| cRes.getChallengeInfoText().isEmpty()
												|| cRes.getChallengeInfoHeader() == null
												|| cRes.getChallengeInfoHeader().isEmpty()
												|| cRes.getChallengeInfoLabel() == null
												|| cRes.getChallengeInfoLabel().isEmpty()
												|| cRes.getChallengeSelectInfo() == null
												|| cRes.getChallengeSelectInfo().isEmpty()))
								|| (cRes.getAcsUiType().equals("03")
										&& (cRes.getSubmitAuthenticationLabel() == null || cRes.getSubmitAuthenticationLabel().isEmpty()
												|| cRes.getChallengeInfoText() == null
												|| cRes.getChallengeInfoText().isEmpty()
												|| cRes.getChallengeInfoHeader() == null
												|| cRes.getChallengeInfoHeader().isEmpty()
												|| cRes.getChallengeInfoLabel() == null
												|| cRes.getChallengeInfoLabel().isEmpty()
												|| cRes.getChallengeSelectInfo() == null
												|| cRes.getChallengeSelectInfo().isEmpty()))
								|| (cRes.getAcsUiType().equals("04")
										&& (cRes.getChallengeInfoHeader() == null && cRes.getChallengeInfoLabel() == null
												&& cRes.getChallengeInfoText() == null
												&& cRes.getChallengeInfoTextIndicator() == null
												&& cRes.getIssuerImage() == null
												&& cRes.getPsImage() == null
												&& cRes.getOobAppLabel() == null
												&& cRes.getOobAppUrl() == null
												&& cRes.getResendInformationLabel() == null
												&& cRes.getExpandInfoLabel1() == null && cRes.getExpandInfoText1() == null))
								|| (cRes.getAcsUiType().equals("03")
										&& (cRes.getChallengeInfoHeader() == null && cRes.getChallengeInfoLabel() == null
												&& cRes.getChallengeInfoText() == null
												&& cRes.getChallengeInfoTextIndicator() == null
												&& cRes.getChallengeSelectInfo() == null
												&& cRes.getIssuerImage() == null
												&& cRes.getPsImage() == null
												&& cRes.getOobAppLabel() == null
												&& cRes.getOobAppUrl() == null
												&& cRes.getResendInformationLabel() == null
												&& cRes.getExpandInfoLabel1() == null && cRes.getExpandInfoText1() == null))
								|| (cRes.getAcsUiType().equals("02")
										&& (cRes.getChallengeInfoHeader() == null && cRes.getChallengeInfoLabel() == null
												&& cRes.getChallengeInfoText() == null
												&& cRes.getChallengeInfoTextIndicator() == null
												&& cRes.getChallengeSelectInfo() == null
												&& cRes.getIssuerImage() == null
												&& cRes.getPsImage() == null
												&& cRes.getOobAppLabel() == null
												&& cRes.getOobAppUrl() == null
												&& cRes.getResendInformationLabel() == null
												&& cRes.getExpandInfoLabel1() == null && cRes.getExpandInfoText1() == null))
								|| (cRes.getAcsUiType().equals("01")
										&& (TextUtils.isEmpty(cRes.getChallengeInfoHeader())
												&& cRes.getChallengeInfoLabel() == null
												&& cRes.getChallengeInfoText() == null
												&& cRes.getChallengeInfoTextIndicator() == null
												&& cRes.getChallengeSelectInfo() == null
												&& cRes.getIssuerImage() == null
												&& cRes.getPsImage() == null
												&& cRes.getOobAppLabel() == null
												&& cRes.getOobAppUrl() == null
												&& TextUtils.isEmpty(cRes.getResendInformationLabel())
												&& cRes.getExpandInfoLabel1() == null && cRes.getExpandInfoText1() == null));
						if (requiredElementMissing) {
							// The 201 takes each id and the message version from the CRes when
							// present and otherwise from the CReq, so the ACS can match the error
							// even when the CRes lacks them.
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("201");
							if (cRes.getAcsTransId() != null && !cRes.getAcsTransId().isEmpty()) {
								errorMessage.setAcsTransId(cRes.getAcsTransId());
							} else {
								errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
							}
							if (cRes.getSdkTransId() != null && !cRes.getSdkTransId().isEmpty()) {
								errorMessage.setSdkTransId(cRes.getSdkTransId());
							} else {
								errorMessage.setSdkTransId(pojoRequest.getSdkTransId());
							}
							if (cRes.getThreeDsServerTransId() != null && !cRes.getThreeDsServerTransId().isEmpty()) {
								errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
								errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							} else {
								errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
								errorMessage.setThreeDsServerTransId(pojoRequest.getThreeDsServerTransId());
							}
							errorMessage.setErrorMessageType("Erro");
							if (cRes.getMessageVersion() != null && !cRes.getMessageVersion().isEmpty()) {
								errorMessage.setMessageVersion(cRes.getMessageVersion());
							} else {
								errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
							}
							errorMessage.setErrorComponent("C");
							errorMessage
									.setErrorDescription("A message element required as defined in Table A.1 is missing from the message.");
							errorMessage
									.setErrorDetail("Name of required element(s) that was omitted; if more than one element is detected, this is a comma delimited list.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();
							String json = gson
									.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient
									.post(acsInfo.getAcsUrl(),
											json.getBytes("utf-8"),
											false, HttpJsonClient.joseMediaType);
							Log.d("elvevio.3dssdk.Txn", " Error Place 4");
							return;
						}

						if (cRes.getAcsUiType().equals("01") &&
								(TextUtils.isEmpty(cRes.getChallengeInfoHeader())
										&& cRes.getChallengeInfoLabel() == null
										&& cRes.getChallengeInfoText() == null
										&& cRes.getChallengeInfoTextIndicator() == null
										&& cRes.getChallengeSelectInfo() == null
										&& cRes.getIssuerImage() == null
										&& cRes.getPsImage() == null
										&& cRes.getOobAppLabel() == null
										&& cRes.getOobAppUrl() == null
										&& TextUtils.isEmpty(cRes.getResendInformationLabel())
										&& cRes.getExpandInfoLabel1() == null && cRes.getExpandInfoText1() == null)) {
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("203");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(
									pojoRequest.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription(
									"Data element not in the required format or value is invalid.");
							errorMessage.setErrorDetail(
									"Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();

							String json = gson.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(
									acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}

						// Padding, '+', '/' or whitespace mean the HTML is not Base64url-encoded.
						if (cRes.getAcsUiType().equals("05") &&
								((cRes.getAcsHtml() != null
										&& (cRes.getAcsHtml().endsWith("=")
										|| cRes.getAcsHtml().contains("+")
										|| cRes.getAcsHtml().contains("/")
										|| cRes.getAcsHtml().contains(" ")
										|| cRes.getAcsHtml().contains("\n")))
										|| (cRes.getAcsHtmlRefresh() != null && (cRes
										.getAcsHtmlRefresh().endsWith("=")
										|| cRes.getAcsHtmlRefresh().contains("+")
										|| cRes.getAcsHtmlRefresh().contains("/")
										|| cRes.getAcsHtmlRefresh().contains(" ")
										|| cRes.getAcsHtmlRefresh()
										.contains("\n"))))) {
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("203");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(
									pojoRequest.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription(
									"Data element not in the required format or value is invalid.");
							errorMessage.setErrorDetail(
									"Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();

							String json = gson.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(
									acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}

						// Final consistency checks. The UI type must not be "11" and the
						// completion indicator must not be "0" or "55". The info text indicator
						// and resend label must be null or non-empty, and the message version must
						// equal the CReq's. Any failure gives 203.
						if (!cRes.getAcsUiType().equals("11")
								&& (!cRes.getChallengeCompletionInd().equals("0") && !cRes.getChallengeCompletionInd().equals("55"))
								&& ((cRes.getChallengeInfoTextIndicator() == null || !cRes.getChallengeInfoTextIndicator().isEmpty())
								&& ((cRes.getResendInformationLabel() == null || !cRes.getResendInformationLabel().isEmpty())
								&& cRes.getMessageVersion().equals(pojoRequest.getMessageVersion())))) {
							// Ids that differ from the CReq give 301. A transStatusReason
							// containing a digit, for example "01", gives 203. A CRes that passes
							// falls through with challengeResponse set, and the start observer
							// opens a challenge screen for it.
							if (cRes.getThreeDsServerTransId().equals(pojoRequest.getThreeDsServerTransId())
									&& cRes.getSdkTransId().equals(pojoRequest.getSdkTransId())) {
								if (cRes.getTransStatusReason() != null && cRes.getTransStatusReason().matches(".*\\d.*")) {
									ProtocolError errorMessage = new ProtocolError();
									errorMessage.setErrorCode("203");
									errorMessage.setAcsTransId(cRes.getAcsTransId());
                                    errorMessage.setSdkTransId(cRes.getSdkTransId());
									errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
									errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
									errorMessage.setErrorMessageType("Erro");
									errorMessage.setMessageVersion(
											pojoRequest.getMessageVersion());
									errorMessage.setErrorComponent("C");
									errorMessage.setErrorDescription(
											"Data element not in the required format or value is invalid.");
									errorMessage.setErrorDetail(
											"Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
									errorMessage.setErrorSource("CRes");
									setErrorMessage(errorMessage);

									Gson gson = GsonHolder.getGson();

									String json = gson.toJson(errorMessage);
									AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
											+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
											+", errorDescription: "+errorMessage.getErrorDescription());
									HttpJsonClient.post(
											acsInfo.getAcsUrl(),
											json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
									return;
								}
							} else {
								ProtocolError errorMessage = new ProtocolError();

								errorMessage.setErrorCode("301");
								errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
                                errorMessage.setSdkTransId(cRes.getSdkTransId());
								errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
								errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
								errorMessage.setErrorMessageType("Erro");
								errorMessage.setMessageVersion(
										cRes.getMessageVersion());
								errorMessage.setErrorComponent("C");
								errorMessage.setErrorDescription(
										"Transaction ID received is not valid for the receiving component.");
								errorMessage.setErrorDetail(
										"The Transaction ID received was invalid.");
								errorMessage.setErrorSource("CRes");
								setErrorMessage(errorMessage);

								Gson gson = GsonHolder.getGson();

								String json = gson.toJson(errorMessage);
								AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
										+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
										+", errorDescription: "+errorMessage.getErrorDescription());
								HttpJsonClient.post(
										acsInfo.getAcsUrl(),
										json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
								return;
							}
						} else {
							ProtocolError errorMessage = new ProtocolError();

							errorMessage.setErrorCode("203");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());

							errorMessage.setErrorMessageType("Erro");
							errorMessage.setMessageVersion(
									pojoRequest.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage.setErrorDescription(
									"Data element not in the required format or value is invalid.");
							errorMessage.setErrorDetail(
									"Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
							errorMessage.setErrorSource("CRes");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();

							String json = gson.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(
									acsInfo.getAcsUrl(),
									json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							return;
						}
					}

					else {
						// Message types that are not valid for this component
						if ("ARes".equals(message_type)
								|| "DRes".equals(message_type)
								|| "cres".equals(message_type)
								|| "AReq".equals(message_type)
								|| "CReq".equals(message_type)
								|| "RReq".equals(message_type)
								|| "RRes".equals(message_type)
								|| "PReq".equals(message_type)
								|| "PRes".equals(message_type)) {
							// Besides posting the 101 and storing it, this path calls
							// listener.onFailure directly, and the start observer later reports
							// the same error through onDataReceived.
							ProtocolError errorMessage = new ProtocolError();
							errorMessage.setErrorCode("101");
							errorMessage.setAcsTransId(cRes.getAcsTransId());
                            errorMessage.setSdkTransId(cRes.getSdkTransId());
							errorMessage.setDsTransId(cRes.getThreeDsServerTransId());
							errorMessage.setThreeDsServerTransId(cRes.getThreeDsServerTransId());
							errorMessage.setErrorMessageType("Erro");
							errorMessage
									.setMessageVersion(cRes.getMessageVersion());
							errorMessage.setErrorComponent("C");
							errorMessage
									.setErrorDescription("Valid Message Type is sent to or from an inappropriate component");
							errorMessage
									.setErrorDetail("Invalid Message for the receiving component");
							errorMessage.setErrorSource("CReq");
							setErrorMessage(errorMessage);

							Gson gson = GsonHolder.getGson();
							String erroJson = gson
									.toJson(errorMessage);
							AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
									+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
									+", errorDescription: "+errorMessage.getErrorDescription());
							HttpJsonClient.post(
									acsInfo.getAcsUrl(),
									erroJson.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
							AnalyticsLogger.logEvent(activity, "sdk_challenge_protocol_error", "messageType: "+errorMessage.getErrorMessageType()+", acsTransID: "+errorMessage.getAcsTransId());

							listener.onFailure(new ErrorEvent(errorMessage.getErrorCode(),null));

						} else
						{
							// An error message from the ACS is kept for the caller.
							if ("Erro".equals(message_type)) {
									// An error message from the ACS is only parsed and stored; it
									// is not echoed back to the ACS.
									ProtocolError protocolError = GsonHolder.getGson().fromJson(payLoad, ProtocolError.class);
									setErrorMessage(protocolError);
								} else {
									// A message type this component does not know is reported as 101.
									ProtocolError errorMessage = new ProtocolError();
									// This 101 carries no DS id, 3DS server id or message version,
									// only the CRes transaction ids.
									errorMessage.setErrorCode("101");
									errorMessage.setAcsTransId(cRes.getAcsTransId());
									errorMessage.setSdkTransId(cRes.getSdkTransId());
									errorMessage.setErrorMessageType("Erro");
									errorMessage.setErrorComponent("C");
									errorMessage.setErrorDescription("Message Received Invalid");
									errorMessage.setErrorSource("CRes");
									setErrorMessage(errorMessage);
									HttpJsonClient.post(acsInfo.getAcsUrl(), GsonHolder.getGson().toJson(errorMessage).getBytes("utf-8"),
											false, HttpJsonClient.joseMediaType);
								}

							return;
						}
					}
				} catch(JsonParseException e) {
					// Gson failures not caught earlier, such as parsing an "Erro" payload, end
					// here and become an SdkException with code "2" and the decrypt-failure
					// message.
					Log.e("elvevio.3dssdk.Txn","JSONException: " + e, e);

						Resources resources = activity.getResources();
						int stringId = R.string.we_could_not_decrypt_cres;
						AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "errorMessage: "+resources.getString(stringId)+", errorCode: 2");
						throw new SdkException(activity
								.getResources()
								.getString(
										R.string.we_could_not_decrypt_cres),
								"2", null);

				} catch (SdkException e) {
					// SdkException is unchecked, so it is rethrown here to keep it away from the
					// generic RuntimeException handler below.
					throw e;
				} catch (RuntimeException e) {
					Log.e("elvevio.3dssdk.Txn", "RuntimeException: " + e);
					if (e instanceof JsonParseException) {
						final ProtocolError errorMessage = new ProtocolError();
						errorMessage.setErrorCode("203");
						errorMessage.setErrorMessageType("Erro");
						errorMessage.setErrorComponent("C");
						errorMessage
								.setErrorDescription("Data element not in the required format or value is invalid");
						errorMessage
								.setErrorDetail("Name of invalid element if more than one invalid data element is detected, this is a comma delimited list.");
						errorMessage.setErrorSource("CRes");
						setErrorMessage(errorMessage);

						Gson gson = GsonHolder.getGson();
						String json = gson.toJson(errorMessage);
						AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
								+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
								+", errorDescription: "+errorMessage.getErrorDescription());
						HttpJsonClient.post(acsInfo.getAcsUrl(),
								json.getBytes("utf-8"), false, HttpJsonClient.joseMediaType);
						return;

					} else {
						// As a fallback the payload is parsed again with org.json to read its
						// message type. An "Erro" reply is stored as a ProtocolError parsed from
						// the raw response, and anything else is rethrown to the start observer.
						AnalyticsLogger.logEvent(activity, "sdk_challenge_runtime_error", "StackTrace: "+UiUtil.stackTraceToString(e));
						String messageType = new org.json.JSONObject(payLoad)
								.getString(
										"messageType");
						Log.v("elvevio.3dssdk.Txn", "payload messageType: " + messageType);
						if ("Erro".equals(messageType)) {
							setErrorMessage(GsonHolder.getGson().fromJson(challenge_response, ProtocolError.class));
						} else {
							throw e;
						}

					}

				}  
			} else {
				// No response from the ACS
				final ProtocolError errorMessage = new ProtocolError();
				// With no reply at all, a 101 built from the CReq ids is posted. The SdkException
				// thrown next reaches the start observer, which reports data event code "1".
				errorMessage.setErrorCode("101");
				errorMessage.setAcsTransId(pojoRequest.getAcsTransId());
				errorMessage.setSdkTransId(pojoRequest.getSdkTransId());
				errorMessage.setDsTransId(pojoRequest.getThreeDsServerTransId());
				errorMessage.setThreeDsServerTransId(pojoRequest.getThreeDsServerTransId());
				errorMessage.setErrorMessageType("Erro");
				errorMessage.setMessageVersion(pojoRequest.getMessageVersion());
				errorMessage.setErrorComponent("C");
				errorMessage.setErrorDescription("Data element not in the required format or value is invalid.");
				errorMessage.setErrorDetail("Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
				errorMessage.setErrorSource("CRes");
				setErrorMessage(errorMessage);

				Gson gson = GsonHolder.getGson();
				String json = gson.toJson(errorMessage);
				AnalyticsLogger.logEvent(activity, "error_challenge_api_request", "acsTransID: "+errorMessage.getAcsTransId()+", errorCode: "
						+errorMessage.getErrorCode()+", messageType: "+ errorMessage.getErrorMessageType()
						+", errorDescription: "+errorMessage.getErrorDescription());
				HttpJsonClient.post(acsInfo.getAcsUrl(), json.getBytes("utf-8"), false,
						HttpJsonClient.joseMediaType);
				throw new SdkException(
						"Data element not in the required format or value is invalid",
						"302|203|402", null);
			}
		}
	}

	public void setChallengeResponse(ChallengeResponse cRes) {
		// Besides exchangeCReq and close, callers outside this class can replace the stored CRes
		// through this public setter.
		this.challengeResponse = cRes;
	}

	public void setErrorMessage(ProtocolError errorMessage) {
		// Passing null clears the error slot; exchangeCReq does this before it handles each CRes.
		this.errorMessage = errorMessage;
	}

	// Reports a transaction timeout (402) to the ACS.
	public void sendTimeoutError() {
		// Builds and posts a 402 to acsUrl in the same way sendDecryptFailure posts its 302. The
		// whole body, including buildCReq, sits inside the try, so no exception leaves this
		// method.
		try{
		final ChallengeRequest cReq = buildCReq();

		final ProtocolError protocolMsg = new ProtocolError();
		protocolMsg.setErrorCode("402");
		protocolMsg.setAcsTransId(cReq.getAcsTransId());
        protocolMsg.setSdkTransId(cReq.getSdkTransId());
		protocolMsg.setDsTransId(cReq.getThreeDsServerTransId());
		protocolMsg.setThreeDsServerTransId(cReq.getThreeDsServerTransId());
		protocolMsg.setErrorMessageType("Erro");
		protocolMsg.setMessageVersion(cReq.getMessageVersion());
		protocolMsg.setErrorComponent("C");
		protocolMsg
				.setErrorDescription("Transaction timed-out.");
		protocolMsg
				.setErrorDetail("Timeout expiry reached for the transaction.");
		protocolMsg.setErrorSource("CRes");
		// The stored 402 leaves errorMessage set, so code that reads the slot afterwards sees the
		// timeout.
		setErrorMessage(protocolMsg);

		final Gson gson = GsonHolder
				.getGson();
		final String json = gson.toJson(protocolMsg);
			AnalyticsLogger.logEvent((Activity) context, "error_challenge_api_request", "acsTransID: "+protocolMsg.getAcsTransId()+", errorCode: "
							+protocolMsg.getErrorCode()+", messageType: "+ protocolMsg.getErrorMessageType()
							+", errorDescription: "+protocolMsg.getErrorDescription());
			HttpJsonClient
					.post(acsUrl,
							json.getBytes("utf-8"),
							false,HttpJsonClient.joseMediaType);
		} catch (Exception e) {
			Log.e("elvevio.3dssdk.Txn", "Error: "
							+ e, e);
			AnalyticsLogger.logEvent((Activity)context, "error_exception", "stackTrace: "+UiUtil.stackTraceToString(e));
		}
	}

	public ChallengeListener getListener() {
		// Returns the listener stored by start; exchangeCReq uses it for the direct notification
		// after a completed CRes without a status.
		return listener;
	}

	public ProgressLoaderDialog getChallengeDialog() {
		return challengeDialog;
	}

	public ChallengeResponse getChallengeResponse() {
		// Read by the start observer and passed to the challenge screen as the "CRes" extra.
		return challengeResponse;
	}

	public ProtocolError getErrorMessage() {
		// Read by the start observer and passed to the challenge screen as the "ErrorMessages"
		// extra.
		return errorMessage;
	}

	public int getTimeout() {
		return timeout;
	}

	public ProgressDialog showProgressDialog(final Activity activity)
			throws SdkException {
		// only one progress dialog exists at a time
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if (this.progressDialog == null) {
			this.progressDialog = new WaitDialog(activity);
		} else {
			this.progressDialog.setOwnerActivity(activity);
		}
		this.progressDialog.setCancelable(false);

		return this.progressDialog;
	}

	public void onAcsMessage(final String json) {
		// No-op.
	}
	
}
