/*
 * Serializable class with no fields, held by CustomerInfo.extraInfo.
 */
package com.drabedor.android.twofa.model;

import java.io.Serializable;

public class ExtraInfo implements Serializable {

    public ExtraInfo() {

    }

}
