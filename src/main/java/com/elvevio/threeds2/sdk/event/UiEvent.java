/*
 * Event carrying a transaction id, payload and status fixed at construction, plus a message and
 * code that setters may add later; only status and payload have getters.
 */
package com.elvevio.threeds2.sdk.event;

public class UiEvent {
	
	private final String transactionId;
	private final String payload;
	private final String status;
	private String message;
	private String code;

	public UiEvent(String transactionId, String payload, String status) {
		this.transactionId = transactionId;
		this.payload = payload;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public String getPayload() {
		return payload;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public void setCode(String code){
		this.code = code;
	}
}
