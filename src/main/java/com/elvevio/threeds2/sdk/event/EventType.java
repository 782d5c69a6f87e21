package com.elvevio.threeds2.sdk.event;

/**
 * Adding or reordering constants changes ordinal(), which switch statements and stored ordinals
 * depend on.
 */
public enum EventType {

	/**
	 * SDK Event received
	 * When the UI is loaded. You would recieve this event
	 */
	THREEDS_ACS_LOADED,

	/**
	 * To perform the Submission of OTP
	 */
	SUBMIT_OTP,
	/**
	 * To perform Resend OTP
	 */
	RESEND_OTP,
	/**
	 * To perform back pressed
	 */
	BACK_PRESSED,
	/**
	 * Call back for Transaction closed.
	 */
	CLOSED,

	/**
	 * Event for auto read SMS
	 */
	OTP_AUTO_READ,
	/**
	 * Event for auto submit SMS
	 */
	OTP_AUTO_SUBMIT,
	/**
	 * once action is performed by using OOB continue event will fired
	 */
	OOB_CONTINUE

}
