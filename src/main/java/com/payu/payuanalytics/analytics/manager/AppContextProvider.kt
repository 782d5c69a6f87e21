/*
 * Content provider used only to capture the application Context. When declared in the manifest,
 * Android creates providers during application startup, before the Application's onCreate, so the
 * context reaches AppContextHolder early.
 */
package com.payu.payuanalytics.analytics.manager

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class AppContextProvider : ContentProvider() {
    /**
     * Returning true reports a successful load. The provider serves no data: every data method
     * below throws on any call.
     */
    override fun onCreate(): Boolean {
        AppContextHolder.setContext(context)
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        throw Exception("unimplemented")
    }

    override fun getType(uri: Uri): String {
        throw Exception("unimplemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        throw Exception("unimplemented")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw Exception("unimplemented")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw Exception("unimplemented")
    }
}
