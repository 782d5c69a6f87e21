/*
 * Sets up the React Native host for the app and starts third-party SDKs when the process is
 * created. The host serves the "index" JS module with the New Architecture and Hermes on, and adds
 * three app-specific packages to the autolinked ones. onCreate has to run steps in order:
 * initialize SoLoader, load the New Architecture entry point, then hand SDK setup (Branch,
 * CleverTap and a font-scale reset) to one background thread. Apart from that, an optional
 * listener can store the first ReactApplicationContext in a companion field once the React
 * instance is ready.
 */
package com.callara.onlineastrology

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.react.CleverTapRnAPI
import com.facebook.react.PackageList
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import io.branch.rnbranch.RNBranchModule
import java.util.concurrent.Executors

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            // Autolinked packages are copied into a mutable list so the manual packages can be
            // appended after them.
            override fun getPackages(): List<ReactPackage> =
                    PackageList(this).packages.toMutableList().apply {
                        // Packages that cannot be autolinked are added manually here
                        add(AppReactPackage())
                        add(UpipayReactPackage())
                        add(CustomNotificationPackage())
                    }

            override fun getJSMainModuleName(): String = "index"

            // Developer support is switched off regardless of build type, so no dev menu or
            // packager connection is used.
            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = true
            override val isHermesEnabled: Boolean? = true

        }

    /**
     * A new lookup through DefaultReactHost.getDefaultReactHost runs on each access, using the
     * same reactNativeHost.
     */
    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        // SoLoader must be initialized before DefaultNewArchitectureEntryPoint.load(), because
        // that call loads native libraries through it.
        SoLoader.init(this, OpenSourceMergedSoMapping)
        // Load the native entry point for the New Architecture.
        DefaultNewArchitectureEntryPoint.load()
        // onCreate returns without waiting, so Branch and CleverTap may still be starting when the
        // first activity appears.
        initializeInBackground()
    }

    class ReactContextListener : ReactInstanceEventListener {
        override fun onReactContextInitialized(reactContext: ReactContext?) {
            // Store the main React Context after it's initialized
            if (reactContext is ReactApplicationContext) {
                // Contexts that are not ReactApplicationContext are ignored, leaving the stored
                // value unchanged.
                MainApplication.setReactApplicationContext(reactContext)
            }
        }
    }

    fun addReactContextListener() {
        val reactContextListener = ReactContextListener()
        // The listener goes on the bridge-based reactInstanceManager, so it fires when that
        // manager creates its context.
        reactNativeHost.reactInstanceManager.addReactInstanceEventListener(reactContextListener)
    }

    companion object {
        /**
         * Process-wide slot written by setReactApplicationContext; each new initialization
         * overwrites it.
         */
        private var reactApplicationContext: ReactApplicationContext? = null
        fun setReactApplicationContext(context: ReactApplicationContext) {
            reactApplicationContext = context
        }

        /**
         * Runs on the executor thread from initializeInBackground, not on the main thread.
         */
        private fun initializeSdks(application: MainApplication) {
            //Branch
            RNBranchModule.enableLogging();
            RNBranchModule.getAutoInstance(application.applicationContext);

            // Configure CleverTap
            CleverTapAPI.setDebugLevel(3)
            ActivityLifecycleCallback.register(application); // Pass application context
            CleverTapRnAPI.initReactNativeIntegration(application); // Use application as context

            // getDefaultInstance can return null, so network-info reporting is enabled only when
            // an instance exists.
            val cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(application.applicationContext);
            if (cleverTapDefaultInstance != null) {
                cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true)
            }

            // Ensure system font scale doesn't affect layout
            application.resetFontScale(application.applicationContext, application.resources.configuration)
        }
    }

    /**
     * Changes the application's own Configuration object in place and then pushes it back to the
     * Resources.
     */
    private fun resetFontScale(context: Context, configuration: Configuration) {
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f
            val metrics = context.resources.displayMetrics
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            // With fontScale forced to 1.0, scaledDensity equals density. For example, a density
            // of 3.0 with a user scale of 1.3 gives 3.0 instead of 3.9.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context.resources.updateConfiguration(configuration, metrics)
        }
    }

    private fun initializeInBackground() {
        // Use a single background thread to initialize SDKs
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { initializeSdks(this) }
        // shutdown lets the one queued task finish but accepts no further tasks, so the thread can
        // end once initialization is done.
        executor.shutdown()
    }
}
