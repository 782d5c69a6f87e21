/*
 * Declares a public interface with no members, so implementing it adds no methods or constants.
 */
package com.prirador.authfusion;

public interface AuthFusion {
}
