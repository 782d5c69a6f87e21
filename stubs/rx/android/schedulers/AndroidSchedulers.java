// Stand-in for RxAndroid's AndroidSchedulers: the main thread as an RxJava scheduler.
package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {
    public static Scheduler mainThread() {
        return Schedulers.from(task -> new Handler(Looper.getMainLooper()).post(task));
    }
}
