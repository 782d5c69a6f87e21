/*
 * Unchecked exception with an error code; ThreeDsServiceImpl uses 001 for start failures and 002
 * for createTransaction failures.
 */
package com.elvevio.threeds2.sdk.error;

public class SdkException extends RuntimeException {

	private String errorCode;

	public SdkException(String message, String errorCode, Throwable throwable) {
		super(message, throwable);
		this.errorCode = errorCode;
	}


}
