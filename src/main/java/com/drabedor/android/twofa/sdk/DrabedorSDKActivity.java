/*
 * Hosts the SDK screen and hands its lifecycle, back presses, results, saved state and commands to
 * a DefaultActivityDelegate. The delegate is created in onCreate and cleared in onDestroy, and
 * later calls that check for null then skip it.
 */
package com.drabedor.android.twofa.sdk;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drabedor.android.twofa.R;

import drabedor2fa.ActivityDelegate;
import drabedor2fa.CommandHandler;
import drabedor2fa.DefaultActivityDelegate;

public class DrabedorSDKActivity extends AppCompatActivity implements CommandHandler {
	public ActivityDelegate delegate;

	@Override
	public void onResume() {
		super.onResume();
		if(delegate != null){
			delegate.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the transition animation when the activity
		// pauses.
		overridePendingTransition(0, 0);
		if(delegate != null){
			delegate.onPause();
		}
	}

	@Override
	public void onBackPressed() {
		if(delegate != null){
			delegate.onBackPressed();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(delegate != null){
			delegate.onDestroy();
			// Dropping the delegate after onDestroy makes handleCommand return null from then on.
			delegate = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass handles the result only when the delegate returns Boolean false. A true
		// or null return skips it.
		Object consumed = delegate.onActivityResult(requestCode, resultCode, data);
		if(consumed != null && !((boolean) consumed)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(delegate != null){
			// The delegate writes its state before the superclass saves the rest of the bundle.
			delegate.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drabedor_sdk);
		delegate = new DefaultActivityDelegate();
		delegate.onCreate(this, savedInstanceState);
	}

	@Override
	public Object handleCommand(int command, Object args) {
		if(delegate != null) {
			return delegate.handleCommand(command, args);
		}
		return null;
	}
}
