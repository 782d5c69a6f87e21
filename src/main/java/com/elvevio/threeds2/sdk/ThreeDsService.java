package com.elvevio.threeds2.sdk;

import android.app.Activity;

import com.elvevio.threeds2.sdk.cfg.SdkSettings;
import com.elvevio.threeds2.sdk.cfg.SecurityIssue;
import com.elvevio.threeds2.sdk.cfg.UiConfig;
import com.elvevio.threeds2.sdk.error.AlreadyInitializedException;
import com.elvevio.threeds2.sdk.error.InvalidInputException;
import com.elvevio.threeds2.sdk.error.SdkException;
import com.elvevio.threeds2.sdk.error.TransactionException;

import java.util.List;

/**
 * Entry point for using 3dsv2 payments
 *
 * Responsible for initialising and creating transaction.
 *
 */
public interface ThreeDsService {


	/**
	 * startSdk
	 *
	 * This method should be the first method to be called. It checks the
	 * integrity of the SDK, collects the device context and initializes the SDK.
	 *
	 *
	 * @param activity
	 *            an activity in your channel application. <br/>
	 * @param sdkSettings
	 *            configuration  for initializing Threeds2-sdk
	 * @param certificatePEM
	 *            value passed on to each created transaction
	 * @param uiConfig
	 *            custom configuration for Ui
	 * @throws InvalidInputException when input is invalid
	 * @throws AlreadyInitializedException when initialized already
	 * @throws SdkException when something went wrong
	 *
	 **/

	public void start(Activity activity, SdkSettings sdkSettings, String certificatePEM, UiConfig uiConfig)throws InvalidInputException,AlreadyInitializedException,SdkException;

	/**
	 * This method must be called at the start of the transaction.  
	 * 
	 * Each call creates a new {@link Transaction}.
	 *
	 * @param directoryServerId
	 *            id of the directory server whose certificates the transaction uses
	 * @param sdkVersion
	 *            Sdk version to use, ignored when null or empty
	 *
	 * @throws InvalidInputException when input is invalid
	 * @throws TransactionException when failed to create transaction
	 * @throws SdkException when unable to create a transaction
	 */
	public Transaction createTransaction(String directoryServerId, String sdkVersion)
			throws InvalidInputException,TransactionException,SdkException;

	/**
	 * Provides warnings/security issues to take into account.
	 * 
	 * You can adjust your bussiness logic(like transaction limits) based on the
	 * warnings.
	 * 
	 * @see SecurityIssue
	 */
	public List<SecurityIssue> getWarnings();

}
