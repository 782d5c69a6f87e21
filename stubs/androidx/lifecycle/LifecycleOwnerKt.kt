// Stands in for androidx.lifecycle's lifecycleScope (lifecycle-runtime-ktx, an AAR): a main-thread
// scope per activity, cancelled when the activity is destroyed.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private val scopes = WeakHashMap<Activity, CoroutineScope>()

/**
 * Defined only on FragmentActivity, not on any LifecycleOwner as in androidx; read after
 * onDestroy, it gives a fresh live scope, where androidx gives a cancelled one.
 */
val FragmentActivity.lifecycleScope: CoroutineScope
    get() = synchronized(scopes) {
        scopes.getOrPut(this) {
            registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityDestroyed(activity: Activity) { synchronized(scopes) { scopes.remove(activity) }?.cancel() }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            })
            CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        }
    }
