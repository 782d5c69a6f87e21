/*
 * Runs a timeout action after a set number of minutes, checking once a minute on the main thread.
 * startTimer records the start time. Each tick of an Rx interval then computes the whole seconds
 * elapsed since then. It shows a single warning toast one minute before the limit, and at the
 * limit it unsubscribes and runs the action. setTimeoutAction must be called before startTimer.
 */
package com.elvevio.threeds2.sdk.impl;

import android.app.Activity;
import android.util.Log;

import com.elvevio.threeds2.sdk.ui.UiUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InactivityTimer {

    private int timeoutSeconds = 300;
    private int warningSeconds = 240;
    private String warningMessage = "This screen will timeout in 1m";
    private boolean timeoutWarningShown;

    private Subscription subscription = null;
    private Activity activity;
    private long lastActivityMillis;
    private Runnable timeoutAction;

    /**
     * With 5 minutes, the timeout is 300 s and the warning comes at 240 s; with 0, the timeout is
     * 0 and the warning -60, so both fire on the first tick.
     */
    public InactivityTimer(Activity activity, int timeoutMinutes) {
        this.activity = activity;
        timeoutSeconds = timeoutMinutes*60;
        warningSeconds = timeoutSeconds - 60;
    }


    // Ticks once per minute
    private Observable<Long> createTimerObservable() {
        // The initial delay is 0, so the first check runs right after subscribing.
        return Observable.interval(0L, 1L, TimeUnit.MINUTES);
    }

    public Runnable getTimeoutAction() {
        return timeoutAction;
    }

    public void setTimeoutAction(Runnable timeoutAction) {
        this.timeoutAction = timeoutAction;
    }

    public Subscription startTimer(){
        Log.v("InactivityCancelRx", "startTimer");
        lastActivityMillis = System.currentTimeMillis();
        if(getTimeoutAction()==null){
            throw new IllegalArgumentException("action cant not be null!");
        }
        subscription = createTimerObservable().onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        Log.v("InactivityCancelRx", "onCompleted");
                    }

                    @Override
                    public void onNext(Long number) {
                        Log.v("InactivityCancelRx", "Number: " + number);
                        long diffInMillies = System.currentTimeMillis() - lastActivityMillis;
                        long diffInSec = diffInMillies / 1000;
                        Log.v("InactivityCancelRx", "diffInSec: " + diffInSec);

                        // The flag makes the warning appear once, even though later ticks also
                        // pass warningSeconds.
                        if ( !timeoutWarningShown && diffInSec >= warningSeconds) {
                            timeoutWarningShown = true;

                            UiUtil.showToast(activity,warningMessage);
                        }

                        if(diffInSec>=timeoutSeconds){
                            Log.v("InactivityCancelRx", "time to trigger action");
                            // Unsubscribing first stops later ticks, so the action runs only once.
                            subscription.unsubscribe();
                            getTimeoutAction().run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the Rx subscription, so no further ticks arrive; its
                        // message is shown as a toast.
                        UiUtil.showToast(activity,e.getMessage());
                    }
                });

        return subscription;
    }

}
