package com.callara.onlineastrology

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.clevertap.android.sdk.Y
import com.clevertap.react.r
import com.facebook.react.D
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.c
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import io.branch.rnbranch.RNBranchModule
import java.util.concurrent.Executors

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: D =
        object : com.facebook.react.defaults.e(this) {
            override fun m(): List<ReactPackage> =
                    com.facebook.react.j(this).a().toMutableList().apply {
                        // Packages that cannot be autolinked are added manually here
                        add(AppReactPackage())
                        add(UpipayReactPackage())
                        add(CustomNotificationPackage())
                    }

            override fun j(): String = "index"

            override fun u(): Boolean = false

            override fun z(): Boolean  = true
            override fun y() : Boolean? = true

        }

    override val reactHost: ReactHost
        get() = c.e(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        // SoLoader has to be initialised before the New Architecture entry point loads native
        // libraries, so these two calls keep this order.
        SoLoader.l(this, OpenSourceMergedSoMapping)
        // Load the native entry point for the New Architecture.
        DefaultNewArchitectureEntryPoint.load()
        // Returns at once, so the SDKs may still be initialising when the first activity starts.
        initializeInBackground()
    }

    class ReactContextListener : com.facebook.react.r {
        override fun a(reactContext: ReactContext?) {
            // Store the main React Context after it's initialized
            if (reactContext is ReactApplicationContext) {
                MainApplication.setReactApplicationContext(reactContext)
            }
        }
    }

    /**
     * reactApplicationContext stays null until this listener is registered and a
     * ReactApplicationContext is created.
     */
    fun addReactContextListener() {
        val reactContextListener = ReactContextListener()
        reactNativeHost.o().s(reactContextListener)
    }

    companion object {
        private var reactApplicationContext: ReactApplicationContext? = null
        fun setReactApplicationContext(context: ReactApplicationContext) {
            reactApplicationContext = context
        }

        private fun initializeSdks(application: MainApplication) {
            //Branch
            RNBranchModule.enableLogging();
            RNBranchModule.getAutoInstance(application.applicationContext);

            // Configure CleverTap
            Y.m2(3)
            com.clevertap.android.sdk.e.b(application); // Pass application context
            r.a(application); // Use application as context

            val testCleverTap = Y.t0(application.applicationContext);
            if (testCleverTap != null) {
                testCleverTap.X(true)
            }

            // Ensure system font scale doesn't affect layout
            application.resetFontScale(application.applicationContext, application.resources.configuration)
        }
    }

    /**
     * Changes the passed configuration in place and does nothing when the font scale is already 1.
     * Example: density 2.75 and fontScale 1.3 give scaledDensity 2.75 instead of 3.575.
     */
    private fun resetFontScale(context: Context, configuration: Configuration) {
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f
            val metrics = context.resources.displayMetrics
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context.resources.updateConfiguration(configuration, metrics)
        }
    }

    private fun initializeInBackground() {
        // Use a single background thread to initialize SDKs
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { initializeSdks(this) }
        // shutdown() still lets the queued task run to the end. It only blocks new tasks and lets
        // the thread exit afterwards.
        executor.shutdown()
    }
}
