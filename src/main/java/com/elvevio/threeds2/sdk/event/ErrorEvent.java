/*
 * Pairs a source string with an ErrorInfo; callers can read only the ErrorInfo, through getError.
 */
package com.elvevio.threeds2.sdk.event;

import com.elvevio.threeds2.sdk.cfg.ErrorInfo;

public class ErrorEvent {

	private String source;
	private ErrorInfo error;

	public ErrorEvent(String source, ErrorInfo error) {
		this.source = source;
		this.error = error;
	}

	public ErrorInfo getError() {
		return error;
	}
}
