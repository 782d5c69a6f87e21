/*
 * Shared base for the challenge screens. onCreate reads the challenge response and error details
 * from the launching intent's extras, stores itself in the static currentActivity and starts an
 * inactivity timer whose expiry cancels the transaction. Back press, the cancel menu item and the
 * close confirmation all lead to cancelTransaction. That method builds a cancel request through
 * the static ChallengeSession on an io thread, then reports the outcome to the session's listener
 * on the main thread and finishes. processAcsResult either finishes with the final result or asks
 * the subclass, through startChallenge, to draw the next screen. setSdkController must run before
 * these paths, since back press, closing and cancelling use sdkController without a null check.
 */
package com.elvevio.threeds2.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.branezo.listeners.Listener;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.impl.ChallengeSession;
import com.elvevio.threeds2.sdk.impl.InactivityTimer;
import com.elvevio.threeds2.sdk.impl.SdkHelper;
import com.elvevio.threeds2.sdk.event.DataEvent;
import com.elvevio.threeds2.sdk.event.EventType;
import com.elvevio.threeds2.sdk.event.UiEvent;
import com.elvevio.threeds2.sdk.pojo.ChallengeRequest;
import com.elvevio.threeds2.sdk.pojo.ChallengeResponse;
import com.elvevio.threeds2.sdk.pojo.ProtocolError;
import com.elvevio.threeds2.sdk.util.AnalyticsLogger;

import java.util.Date;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseChallengeActivity extends AppCompatActivity {
	/**
	 * Holds the most recently created instance and is shared by all subclasses; it is cleared only
	 * by finishActivity, and it is also the context for the inactivity timer and the cancel
	 * exchange.
	 */
	protected static Activity currentActivity = null;
	/**
	 * Shared by every instance: it supplies the timeout, the listener, request building and the
	 * request exchange.
	 */
	protected static ChallengeSession sdkController;

	protected Listener sdkChallengeListener;
	protected WaitDialog waitDialog;
	protected ProgressLoaderDialog progressDialog;
	/**
	 * When true, cancelTransaction still builds a progress dialog but never shows it, and onError
	 * then leaves it alone.
	 */
	protected boolean dialogSuppressed;
	
	/**
	 * Comes from the "CRes" extra and is replaced after a cancel exchange; handleUserCancel, the
	 * cancel menu item and processAcsResult dereference it, so it must be present.
	 */
	protected ChallengeResponse cRes;
	protected ProtocolError errorDetails;
	private InactivityTimer inactivityTimer;

	private CompositeSubscription subscriptions = new CompositeSubscription();
	private Subscription inactivitySubscription = null;
	/**
	 * Set on the background thread once a cancel request starts, so a later processAcsResult
	 * reports through onEventFinished with a cancellation message.
	 */
	private boolean userCancelled = false;
	/**
	 * Set after the first cancel on a type "05" screen that has refresh content, so that the next
	 * cancel sends the cancel request instead of redrawing again.
	 */
	boolean cancelRequested = false;

	//Finishes the current challenge activity, if there is one.
	public static void finishActivity() {
		if (currentActivity == null) {
			return;
		}
		// The finish call is skipped when the activity is already finishing, but the reference is
		// cleared either way, so later calls return at once.
		if (!currentActivity.isFinishing()) {
			currentActivity.finish();
		}
		currentActivity = null;
	}

	public static void setSdkController(ChallengeSession controller) {
		sdkController = controller;
	}

	/**
	 * Does nothing without a controller. The timer's action cancels with timedOut true, so the
	 * request carries "04". The subscription is kept in the composite so stopInactivityCancel can
	 * remove it; a null subscription leaves nothing to stop.
	 */
	protected void startInactivityCancel() {
		if (sdkController == null) {
			return;
		}
		Log.i("elvevio.3dssdk.CllBase", "setupInactivityCancel " + sdkController.getTimeout());
		inactivityTimer = new InactivityTimer(currentActivity, sdkController.getTimeout());
	   	inactivityTimer.setTimeoutAction(new Runnable() {
			@Override
			public void run() {
				cancelTransaction(true);
			}
		});
		inactivitySubscription = inactivityTimer.startTimer();
		if (inactivitySubscription != null) {
			subscriptions.add(inactivitySubscription);
		}
	}

	/**
	 * The timer reference is cleared only when a subscription exists, which also keeps onDestroy
	 * from failing when no timer was started.
	 */
	protected void stopInactivityCancel() {
		Log.i("elvevio.3dssdk.CllBase", "stopInactivityCancel ");
		if (inactivitySubscription != null) {
			subscriptions.remove(inactivitySubscription);
			inactivitySubscription.unsubscribe();
			inactivityTimer = null;
		}
	}

	/**
	 * Only a type "05" screen with non-empty acsHtmlRefresh and no earlier request is redrawn
	 * through startChallenge; any other type, a null or empty refresh, or a second press sends a
	 * cancel with "01". Example: type "05" with refresh "abc": the first call redraws, the second
	 * cancels.
	 */
	public void handleUserCancel() {
		if (cRes.getAcsUiType().equals("05")) {
			if (!cancelRequested) {
				if(cRes.getAcsHtmlRefresh()!=null){
					if(!cRes.getAcsHtmlRefresh().isEmpty()){
						cancelRequested = true;
						startChallenge();
					} else {
						cancelTransaction(false);
					}
				} else {
					cancelTransaction(false);
				}
			} else {
				cancelTransaction(false);
			}
		} else {
			cancelTransaction(false);
		}
	}

	@Override
	public void onBackPressed(){
		// we handle back-press to show an appropriate message
		sdkController.getListener().onAction(EventType.BACK_PRESSED);
		// super.onBackPressed is never called, so back cannot close the screen directly;
		// confirming cancels at once with "01" and bypasses the refresh rule of handleUserCancel.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseChallengeActivity.this);
		dialogBuilder.setMessage(getString(R.string.confirm_cancel))
						.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								cancelTransaction(false);
							}
						})
						.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if(dialog != null){
									try {
										dialog.dismiss();
									} catch(IllegalArgumentException e) {
										Log.e("elvevio.3dssdk.CllBase", "Error: "+e);
									}
								}
							}
						});
		AlertDialog dialog = dialogBuilder.create();
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		try {
			dialog.show();
			Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negButton.setTextColor(Color.parseColor("#4AA8D8"));
			Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			posButton.setTextColor(Color.parseColor("#4AA8D8"));
		}catch (Throwable e){
			Log.e("elvevio.3dssdk.CllBase", "Error: "+e, e);
			cancelTransaction(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.challenge_activity_title);

		// Keep a handle to the current instance.
		currentActivity = this;

		Bundle xtras = getIntent().getExtras();

		if (xtras != null) {
			Log.d("elvevio.3dssdk.CllBase", "extras got: " + xtras.keySet());
			errorDetails = (ProtocolError) xtras.getSerializable("ErrorMessages");
			cRes = (ChallengeResponse) xtras.getSerializable("CRes");
		} else {
			// Without extras the listener receives a data event with code "1" and the screen
			// finishes before any timer starts.
			Log.w("elvevio.3dssdk.CllBase", "extras was null!");
			AnalyticsLogger.logEvent(this, "sdk_challenge_runtime_error", "errorMessage: " + getResources().getString(R.string.extras_was_null_in_activity));
			sdkController.getListener().onDataReceived(new DataEvent("1", getResources().getString(R.string.extras_was_null_in_activity)));
			finish();
			return;
		}

		SdkHelper.applyScreenshotPolicy(this);

		// A new instance has no timer yet, so this starts one each time an instance is created.
		if (inactivityTimer == null) startInactivityCancel();
	}

	@Override
	public void onDestroy() {
		// Stopping the timer here keeps its action from cancelling after the screen is gone.
		stopInactivityCancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cancel item follows the same rules as handleUserCancel; the test item only calls
		// onReady on sdkChallengeListener when one is set.
		if (item.getItemId() == R.id.menu_cancel) {
			if (cRes.getAcsUiType().equals("05")) {
				if (!cancelRequested) {
					if(cRes.getAcsHtmlRefresh()!=null){
						if(!cRes.getAcsHtmlRefresh().isEmpty()){
							cancelRequested = true;
							startChallenge();
						} else {
							cancelTransaction(false);
						}
					} else {
						cancelTransaction(false);
					}
				} else {
					cancelTransaction(false);
				}
			} else {
				cancelTransaction(false);
			}
			return true;
		} else if (item.getItemId() == R.id.menu_test) {
			if (sdkChallengeListener != null) {
				Log.w("elvevio.3dssdk.CllBase", "calling sdkChallengeListener.handleChallenge!");
				sdkChallengeListener.onReady();
			} else {
				Log.w("elvevio.3dssdk.CllBase", "no sdkChallengeListener!");
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclasses draw the screen for the current cRes; it is called for a retry and for the redraw
	 * on a first cancel.
	 */
	protected abstract void startChallenge();

	/**
	 * Cancels the transaction by sending a challenge request with a cancel indicator
	 * ("04" when cancelled for inactivity, "01" otherwise) and reports the outcome.
	 *
	 */
	protected void cancelTransaction(final boolean timedOut) {
		Log.i("elvevio.3dssdk.CllBase", "User cancelled : " + timedOut);
		Log.i("elvevio.3dssdk.CllBase", "UserCancel : " + new Date().getTime());
		// A new dialog is created on each call and replaces the previous reference.
		progressDialog = new ProgressLoaderDialog(this);
		if (!dialogSuppressed)
			progressDialog.show();
		Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				try {
					userCancelled = true;
					ChallengeRequest cReq = sdkController.buildCReq();
					if (timedOut) {
						cReq.setChallengeCancel("04");
					} else {
						cReq.setChallengeCancel("01");
					}
					// The exchange uses currentActivity, not necessarily this instance; its result
					// is read back on the main thread through getChallengeResponse and
					// getErrorMessage.
					sdkController.exchangeCReq(cReq, currentActivity);
					subscriber.onNext(new Boolean(true));
				} catch (Throwable ex) {
					Log.e("elvevio.3dssdk.CllBase", "Error: "+ex, ex);
					subscriber.onError(ex);
				} finally {
					// After an error, RxJava's wrapping of the subscribing Observer ignores this
					// completion, so onNext and onError stay exclusive.
					subscriber.onCompleted();
				}
			}
		});
		// The request runs on an io thread and the callbacks on the main thread, so dialogs,
		// listener calls and finish all happen on the UI thread.
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onCompleted() {
						Log.i("elvevio.3dssdk.CllBase", "CancelLoader : onCompleted");
					}

					@Override
					public void onNext(Boolean success) {

						Log.i("elvevio.3dssdk.CllBase", "CancelLoader : onNext");
						cRes = sdkController.getChallengeResponse();
						errorDetails = sdkController.getErrorMessage();

						// Error "402" is logged as a timeout and reported with onCancelled; any
						// other outcome reports status "N" with the ACS transaction id as message
						// and the server transaction id as code. Both paths finish.
						if (errorDetails != null && errorDetails.getErrorCode().equals("402")) {
							AnalyticsLogger.logEvent(BaseChallengeActivity.this, "sdk_challenge_timeout_error", "errorCode: " + errorDetails.getErrorCode() + ", acsTransID: " + errorDetails.getAcsTransId());
							sdkController.getListener().onCancelled();
						} else {
							UiEvent uiEvent = new UiEvent(cRes.getSdkTransId(), "N", "User Cancelled the transaction");
							uiEvent.setMessage(cRes.getAcsTransId());
							uiEvent.setCode(cRes.getThreeDsServerTransId());
							Log.i("elvevio.3dssdk.CllBase", "UserCancel : CBA else onNext " + new Date().getTime());
							sdkController.getListener().onEventFinished(uiEvent);
						}
						finish();
					}

					@Override
					public void onError(Throwable ex) {
						AnalyticsLogger.logEvent(BaseChallengeActivity.this, "sdk_challenge_runtime_error", "errorMessage: " + ex.getMessage());
						sdkController.getListener().onDataReceived(new DataEvent("1",ex.getMessage()));
						if (progressDialog != null && progressDialog.isShowing() && !dialogSuppressed) {
							progressDialog.dismiss();
						}
						Log.e("elvevio.3dssdk.CllBase", "We have error: "+ex, ex);
					}
				});
	}

	/**
	 * Reports CLOSED, then shows the same confirmation as back press, but Yes goes through
	 * handleUserCancel, so a type "05" screen with refresh content is first redrawn.
	 */
	public void showCloseConfirmation() {
		sdkController.getListener().onAction(EventType.CLOSED);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseChallengeActivity.this);
		dialogBuilder.setMessage(getString(R.string.confirm_cancel))
				.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						handleUserCancel();
					}
				})
				.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(dialog != null){
							try {
								dialog.dismiss();
							} catch(IllegalArgumentException e) {
								Log.e("elvevio.3dssdk.CllBase", "Error: "+e);
							}
						}
					}
				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.setCancelable(false);
		try {
			dialog.show();
			Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negButton.setTextColor(Color.parseColor("#4AA8D8"));
			Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			posButton.setTextColor(Color.parseColor("#4AA8D8"));
		}catch (Throwable e){
			Log.e("elvevio.3dssdk.CllBase", "Error: "+e, e);
			handleUserCancel();
		}
	}

	/**
	 * Handles the ACS result: a final CRes (challengeCompletionInd "Y") completes (or cancels) the
	 * transaction and reports its transStatus; any other shows the challenge's next screen.
	 */
	protected void processAcsResult() {
		Log.i("elvevio.3dssdk.CllBase", "processAcsResult");
		if ("Y".equals(cRes.getChallengeCompletionInd())) {
			UiEvent uiEvent;
			// A null transStatus still builds an event, with a null status and an empty message.
			if (cRes.getTransStatus() != null) {
				if (userCancelled) {
					uiEvent = new UiEvent(cRes.getSdkTransId(), cRes.getTransStatus(), "User Cancelled the transaction");
				} else {
					uiEvent = new UiEvent(cRes.getSdkTransId(), cRes.getTransStatus(), "");
				}
			} else {
				uiEvent = new UiEvent(cRes.getSdkTransId(), cRes.getTransStatus(), "");
			}
			uiEvent.setMessage(cRes.getAcsTransId());
			uiEvent.setCode(cRes.getThreeDsServerTransId());
			// A cancelled flow reports through onEventFinished; a normal completion reports
			// through onEventStarted.
			if (userCancelled) {
				Log.i("elvevio.3dssdk.CllBase", "UserCancel : CBA if " + new Date().getTime());
				sdkController.getListener().onEventFinished(uiEvent);
			} else {
				sdkController.getListener().onEventStarted(uiEvent);
				Log.i("elvevio.3dssdk.CllBase", "UserCancel : CBA else " + new Date().getTime());
			}

			finish();
			Log.i("cancelledNeww ch", "" + new Date().getTime());
		} else {
			//retry challenge
			startChallenge();
		}
	}
}
