/*
 * Empty Serializable type with no fields, so instances carry no image data.
 */
package com.elvevio.threeds2.sdk.pojo;

import java.io.Serializable;

public class CardImage implements Serializable {

    private static final long serialVersionUID = 1L;

}
