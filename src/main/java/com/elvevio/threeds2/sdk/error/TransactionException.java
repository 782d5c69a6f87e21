/*
 * Unchecked exception with no message or fields, declared by createTransaction.
 */
package com.elvevio.threeds2.sdk.error;

public class TransactionException extends RuntimeException {
}
