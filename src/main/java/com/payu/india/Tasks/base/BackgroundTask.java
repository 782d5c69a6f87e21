package com.payu.india.Tasks.base;

import android.os.AsyncTask;

/**
 * Base of the background calls: doInBackground runs on a worker thread with the params given to
 * execute, and onPostExecute on the main thread with its result.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Void, Object> {
}
