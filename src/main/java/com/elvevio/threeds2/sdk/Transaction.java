package com.elvevio.threeds2.sdk;

import android.app.Activity;

import com.elvevio.threeds2.sdk.cfg.AuthenticationRequestParameters;
import com.elvevio.threeds2.sdk.cfg.ChallengeParameters;
import com.elvevio.threeds2.sdk.error.InvalidInputException;

/**
 *
 * Transaction session to describe the 3DS Authentication action
 * 
 * Responsible for starting a transaction session and
 * propagating transaction events to the listener
 * 
 * Stopping/cancelling a session
 * 
 */
public interface Transaction {

	/**
	 * This method starts 3ds transaction session
	 *
	 * @param activity
	 *            activity hosting the transaction
	 * @param configParams
	 *            configuration parameters of the transaction
	 * @param listener
	 *            ChallengeListener to propagate events, {@link ChallengeListener}
	 * @param acsTimeout
	 *            This is the timeout to complete the transaction
	 * @throws InvalidInputException when input is invalid
	 */
	void start(final Activity activity, ChallengeParameters configParams, ChallengeListener listener, final int acsTimeout) throws InvalidInputException;

	/**
	 * get the authentication request parameters
	 * 
	 * @return AuthenticationRequestParameters
	 */
	public AuthenticationRequestParameters getConfig();

	/**
	 * close current session/transaction call this at end of your checkout flow,
	 * after getting response.
	 */
	public void close();

}
