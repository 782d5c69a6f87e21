package com.payu.base.models;

/**
 * The global vault (quick pay) requests: saved options, and the OTP send, resend and verify.
 */
public enum GlobalVaultAPIsCommand {
    GLOBAL_VAULT_LIST, SEND_OTP, RESEND_OTP, VERIFY_OTP
}
