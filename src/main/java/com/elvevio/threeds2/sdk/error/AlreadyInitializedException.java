/*
 * Unchecked exception with no message, which ThreeDsServiceImpl.start throws when it finds itself
 * already initialized.
 */
package com.elvevio.threeds2.sdk.error;

public class AlreadyInitializedException extends RuntimeException {
}
