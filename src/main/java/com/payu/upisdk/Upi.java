package com.payu.upisdk;

import android.app.Activity;

import com.payu.india.Tasks.PostServiceTask;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.upisdk.callbacks.PayUUPICallback;

/**
 * The UPI SDK's entry: runs UPI commands (key, command, vars and hash, as a form) against the
 * merchant post service and hands the answer to the callback on the main thread.
 */
public class Upi {

    private static Upi instance;

    public static synchronized Upi getInstance() {
        if (instance == null) {
            instance = new Upi();
        }
        return instance;
    }

    public void getCommandResponse(Activity activity, String postData, PayUUPICallback callback) {
        String command = null;
        for (String pair : postData.split("&")) {
            if (pair.startsWith("command=")) {
                command = pair.substring("command=".length());
            }
        }
        PayUNetworkAsyncTaskData data = new PayUNetworkAsyncTaskData();
        data.setHttpMethod("POST");
        data.setUrl(PostServiceTask.POST_SERVICE_URL);
        data.setPostData(postData);
        new PayUNetworkAsyncTask((response, tag) -> callback.onCommandResponse(response, tag), command).execute(data);
    }
}
