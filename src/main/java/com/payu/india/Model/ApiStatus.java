package com.payu.india.Model;

/**
 * The name the gateway tasks use for {@link PostData}.
 */
public class ApiStatus extends PostData {
}
