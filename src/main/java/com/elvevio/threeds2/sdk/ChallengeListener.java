package com.elvevio.threeds2.sdk;

import com.elvevio.threeds2.sdk.event.DataEvent;
import com.elvevio.threeds2.sdk.event.ErrorEvent;
import com.elvevio.threeds2.sdk.event.EventType;
import com.elvevio.threeds2.sdk.event.UiEvent;

/**
 * Listener for 3DS authentication <br>
 * Callback methods to communicate the progress and response of the
 * authentication <br>
 * 
 * 3DS authentication payment can be initiated with {@link Transaction}
 * 
 */
public interface ChallengeListener {

	/**
	 * Called when data is received during the transaction
	 * 
	 * This callback is passed to {@link Transaction} through which 3DS service callbacks are
	 * handled
	 * 
	 * @see DataEvent
	 * @param data
	 *            data that was received
	 */
	abstract void onDataReceived(DataEvent data);

	/**
	 * Called when {@link ErrorEvent} is raised
	 * 
	 * This callback is passed to {@link Transaction} through which 3DS service callbacks are
	 * handled
	 * 
	 * Merchant application should handle errors appropriately by checking for the error types.
	 * 
	 * @see ErrorEvent
	 * @param error
	 *            ErrorEvent that was raised
	 */
	abstract void onFailure(ErrorEvent error);

	/**
	 * Called when a UI event starts
	 * 
	 *  This callback is passed to {@link Transaction} through which 3DS service callbacks are
     *  handled
	 *
	 *  @see UiEvent
	 *	@param event
	 *			event that was fired.
	 */
	abstract void onEventStarted(UiEvent event);

	/**
	 * Called when a UI event finishes
	 * 
	 * @see UiEvent
	 * @param event
	 *            event that was fired.
	 */
	abstract void onEventFinished(UiEvent event);

	/**
	 * Called when the transaction is cancelled
	 */
	abstract void onCancelled();

	/**
	 * Called when particular action needs to be Performed
	 * @see EventType
	 * @param eventType
	 *            called to perform the specified action .
	 */
	abstract void onAction(EventType eventType);

}
