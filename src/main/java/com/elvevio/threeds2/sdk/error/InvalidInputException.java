/*
 * Unchecked exception whose message names the rejected input, such as an empty certificate.
 */
package com.elvevio.threeds2.sdk.error;

public  class InvalidInputException extends RuntimeException {
	public InvalidInputException(String message) {
		super(message);
	}
}
