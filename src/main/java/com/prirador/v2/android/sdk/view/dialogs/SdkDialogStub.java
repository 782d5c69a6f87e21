/*
 * Declares an abstract type with no fields, constructors or methods of its own.
 */
package com.prirador.v2.android.sdk.view.dialogs;

public abstract class SdkDialogStub {}
