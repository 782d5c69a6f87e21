/*
 * Empty class with no fields; AuthenticationRequest prints it as class@hash.
 */
package com.elvevio.threeds2.sdk.pojo;

public class MobilePhone {
}
