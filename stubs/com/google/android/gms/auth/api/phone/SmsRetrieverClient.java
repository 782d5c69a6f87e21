// Stands in for Play services' SmsRetrieverClient (an AAR) and the Play services side of it: an app
// that started the retriever gets the next SMS the device receives (deviceReceivedSms), once,
// as the SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class SmsRetrieverClient {
    private static final Set<String> waiting = new HashSet<>();
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        synchronized (waiting) {
            waiting.add(context.getPackageName());
        }
        return Task.forResult(null);
    }

    /** The device received an SMS: a waiting app gets it; returns whether one was waiting. */
    public static boolean deviceReceivedSms(Context context, String message) {
        synchronized (waiting) {
            if (!waiting.remove(context.getPackageName())) return false;
        }
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
