/*
 * Converts a Throwable and its thread into an ExceptionValue with one StackFrame per stack
 * element, and serializes a whole Event2 into nested org.json objects covering device, app, OS,
 * user, tags, threads, exceptions and proguard debug metadata. createCrashReport builds the
 * exception entries that buildEventJson later reads from event.exception. Prefix helpers read
 * manifest metadata to decide whether a package name counts as matching. Other helpers trim dotted
 * names, read a VERSION_NAME field by reflection and log strings too long for one log entry.
 */
package com.payu.crashlogger

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.payu.crashlogger.request.Event2
import com.payu.crashlogger.request.ExceptionValue
import com.payu.crashlogger.request.StackFrame
import com.payu.crashlogger.request.Stacktrace
import org.json.JSONArray
import org.json.JSONObject

/**
 * A stateless singleton: no method keeps data between calls, so they can be called in any order.
 */
internal object CrashReportBuilder {

    fun createCrashReport(throwable: Throwable?, thread: Thread?): ExceptionValue {
        /**
         * trace the throwable object
         */
        val throwablePackage = throwable?.javaClass?.`package`
        /**
         * store exception name from throwable
         */
        var exceptionName = throwable?.javaClass?.name

        /**
         * create ExceptionValue object for current exception
         */
        val errorValue = ExceptionValue()

        /**
         * get message value from throwable object
         */
        val throwableValue = throwable?.message

        /**
         * clean package name from Exception Name
         */
        throwablePackage?.let {
            // The package prefix is stripped from the class name, so
            // java.lang.IllegalStateException becomes IllegalStateException and a nested class
            // keeps its Outer$Inner form.
            exceptionName = exceptionName?.replace("${it.name}.", "")
        }

        /**
         * get package name from throwable
         */
        val module = throwablePackage?.name

        /**
         * create an object for Stacktrace
         */
        val stackTrace = Stacktrace()
        /**
         * get stack trace from exception
         */
        val stackFrames = throwable?.stackTrace?.let {
            // An empty stack trace gives null frames, not an empty list, and buildEventJson then
            // sends no frames.
            if (it.isNotEmpty()) {
                (it.filterNotNull().map {
                    // Every frame is marked inApp whatever its package, and both filename and
                    // module hold the full class name.
                    val className = it.className
                    StackFrame().apply {
                        inApp = true
                        filename = className
                        function = it.methodName
                        // A negative line number means the line is unknown, so lineno keeps its
                        // default instead.
                        if (it.lineNumber >= 0) lineno = it.lineNumber
                        this.module = className
                        `native` = it.isNativeMethod
                    }
                } as ArrayList<StackFrame>?)
            } else null
        }

        /**
         * add stacktrace value in stackTrace object
         */
        stackTrace.frames = stackFrames
        // threadId is set only when a thread is passed in.
        thread?.let {
            errorValue.threadId = it.id
        }
        /**
         * add stackTrace in ExceptionValue object
         */
        errorValue.stacktrace = stackTrace
        // type stays null when no throwable was given, while module and value below keep their
        // defaults when their sources are null.
        errorValue.type = exceptionName
        module?.let {
            errorValue.module = it
        }
        throwableValue?.let {
            errorValue.value = it
        }

        return errorValue
    }

    /**
     * Keeps the first three dot-separated parts, so "com.payu.ui.Screen" gives "com.payu.ui" and
     * "a.b.c" gives "a.b.c". Input with fewer than three parts, such as "a.b", gives an empty
     * string.
     */
    fun shortenPackageName(input: String): String {
        val words: List<String> = input.split(".")
        var result = ""
        if (words.size > 2) {
            for (i in 0..2) {
                result += words[i]
                if (i != 2) result += "."
            }
        }
        return result
    }

    fun getPackagePrefixes(context: Context): ArrayList<String> {
        val prefixList: ArrayList<String> = arrayListOf()
        // "com.payu." is always the first prefix. Manifest metadata can add more, separated by
        // "|", so "a.b|c.d" adds two entries; empty entries are skipped.
        prefixList.add("com.payu.")
        val packageManager = context.packageManager
        val applicationInfo: ApplicationInfo?
        try {
            applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData
            if (bundle != null) {
                // The metadata key comes from a string resource. When the key is missing the
                // default "" is used, so the list holds only the built-in prefix.
                val prefix = bundle.getString(context.getString(R.string.payu_sentry_package_name), "")
                for (item in prefix.split("|")) {
                    if (item.isNotEmpty()) prefixList.add(item)
                }
            }
            return prefixList
        } catch (nameNotFound: PackageManager.NameNotFoundException) {
            // Without application info the lookup is logged and the list still holds the built-in
            // prefix.
            Log.v("Exception", nameNotFound.message.toString())
            return prefixList
        }

    }

    /**
     * This is a substring test, not a prefix test, so "org.com.payu.x" matches "com.payu.". The
     * prefix list is rebuilt from the package manager on every call.
     */
    fun matchesPackagePrefix(context: Context, packageName: String): Boolean {
        getPackagePrefixes(context).forEach {
            if (packageName.contains(it)) return true
        }
        return false
    }

    /**
     * create json for event info
     */
    fun buildEventJson(event: Event2?): JSONObject {
        val jsonEvent = JSONObject()
        val jsonUser = JSONObject()
        val jsonContext = JSONObject()
        val jsonApp = JSONObject()
        val jsonOS = JSONObject()
        val jsonDevice = JSONObject()
        val jsonThread = JSONObject()
        val jsonException = JSONObject()
        val jsonSDK = JSONObject()
        val jsonDebugMeta = JSONObject()

        // The event, its thread values and its exception values must all be non-null, or this
        // throws.
        val eventContext = event!!.contexts
        val deviceContext = eventContext?.device
        val osContext = eventContext?.os
        val appContext = eventContext?.app

        // org.json's put with a null value leaves the key out, so battery_level and any field
        // whose source is null are absent from the output.
        jsonDevice.put("battery_level", null)
        jsonDevice.put("boot_time", deviceContext?.boot_time)
        jsonDevice.put("brand", deviceContext?.brand)
        jsonDevice.put("charging", deviceContext?.charging)
        jsonDevice.put("connection_type", deviceContext?.connection_type)
        jsonDevice.put("free_memory", deviceContext?.free_memory)
        jsonDevice.put("id", deviceContext?.id)
        jsonDevice.put("language", deviceContext?.language)
        jsonDevice.put("low_memory", deviceContext?.low_memory)
        jsonDevice.put("manufacturer", deviceContext?.manufacturer)
        jsonDevice.put("memory_size", deviceContext?.memory_size)
        jsonDevice.put("model", deviceContext?.model)
        jsonDevice.put("model_id", deviceContext?.model_id)
        jsonDevice.put("name", deviceContext?.name)

        jsonApp.put("app_build", appContext?.app_build)
        jsonApp.put("app_identifier", appContext?.app_identifier)
        jsonApp.put("app_version", appContext?.app_version)

        jsonOS.put("build", osContext?.build)
        jsonOS.put("kernel_version", osContext?.kernel_version)
        jsonOS.put("name", osContext?.name)
        jsonOS.put("version", osContext?.version)

        jsonContext.put("app", jsonApp)
        jsonContext.put("device", jsonDevice)
        jsonContext.put("os", jsonOS)

        jsonUser.put("id", event.user?.id)

        jsonEvent.put("event_id", event.event_id)
        jsonEvent.put("timestamp", event.timestamp)
        jsonEvent.put("release", event.release)
        jsonEvent.put("level", event.level)
        jsonEvent.put("platform", event.platform)
        jsonSDK.put("version", event.sdk?.version)
        jsonSDK.put("name", event.sdk?.name)
        jsonEvent.put("sdk", jsonSDK)
        jsonEvent.put("user", jsonUser)
        jsonEvent.put("contexts", jsonContext)

        //Tags values
        val jsonTags = JSONObject(event.tags?.tags)
        jsonTags.put("source.sdk", event.sourceSdk)
        jsonTags.put("source.sdk.version", event.release)
        jsonTags.put("merchant.package", appContext?.app_identifier)
        jsonTags.put("merchant.package.version", "${appContext?.app_identifier}@${appContext?.app_version}")
        jsonEvent.put("tags", jsonTags)

        //Thread values
        val threadList = event.threads?.values
        val jsonListThreadValue = JSONArray()
        // Each thread becomes one JSON object, in the list's order.
        threadList!!.forEach {
            val jsonThreadList = JSONObject()
            jsonThreadList.put("crashed", it.crashed)
            jsonThreadList.put("current", it.current)
            jsonThreadList.put("daemon", it.daemon)
            jsonThreadList.put("id", it.id)
            jsonThreadList.put("name", it.name)
            jsonThreadList.put("priority", it.priority)
            jsonThreadList.put("state", it.state)
            jsonListThreadValue.put(jsonThreadList)
        }
        jsonThread.put("values", jsonListThreadValue)
        jsonEvent.put("threads", jsonThread)

        //Exception value
        val exceptionList = event.exception?.values
        val jsonListExceptionValue = JSONArray()
        exceptionList!!.forEach {
            val jsonExceptionList = JSONObject()
            jsonExceptionList.put("module", it.module)
            jsonExceptionList.put("value", it.value)
            jsonExceptionList.put("thread_id", it.threadId)
            jsonExceptionList.put("type", it.type)

            val jsonStackValue = JSONObject()
            val jsonListFrames = JSONArray()

            // A Throwable lists the innermost call first. Reversing makes the output list the
            // outermost call first, so frames [a, b, c] are written as [c, b, a]. With null frames
            // the "frames" array is still written, but empty.
            it.stacktrace?.frames?.asReversed()?.forEach {
                val jsonFrame = JSONObject()
                jsonFrame.put("native", it.`native`)
                jsonFrame.put("filename", it.filename)
                jsonFrame.put("function", it.function)
                jsonFrame.put("in_app", it.inApp)
                jsonFrame.put("lineno", it.lineno)
                jsonFrame.put("module", it.module)
                jsonListFrames.put(jsonFrame)
            }

            jsonStackValue.put("frames", jsonListFrames)

            jsonExceptionList.put("stacktrace", jsonStackValue)
            jsonListExceptionValue.put(jsonExceptionList)
        }
        jsonException.put("values", jsonListExceptionValue)
        jsonEvent.put("exception", jsonException)

        //Debug_Meta values
        val jsonListDebugMeta = JSONArray()
        val jsonDebugMetaList = JSONObject()
        // A single debug image of type proguard is always written. Its uuid key is left out when
        // proguardUUID is null.
        jsonDebugMetaList.put("type", "proguard")
        jsonDebugMetaList.put("uuid", event.proguardUUID)
        jsonListDebugMeta.put(jsonDebugMetaList)
        jsonDebugMeta.put("images", jsonListDebugMeta)
        jsonEvent.put("debug_meta", jsonDebugMeta)

        return jsonEvent
    }



    /**
     * Loads the named class through CrashLogger's class loader and reads its public static
     * VERSION_NAME field, reading it once to log it and once for the result. A missing class or
     * field, or any other exception, is logged and returns an empty string. A null field value
     * becomes the text "null".
     */
    fun getVersionName(className: String): String {
        var versionName = ""
        try {
            val loader: ClassLoader? = CrashLogger::class.java.classLoader
            val loadedClass = loader?.loadClass(className)
            val version = loadedClass?.getField("VERSION_NAME")?.get(loadedClass)
            logLong("Version Name" + version)
            versionName = loadedClass?.getField("VERSION_NAME")?.get(loadedClass).toString()

        } catch (e: Exception) {
            logLong(CrashReportBuilder::class.java.canonicalName + "Exception " + e.message)
        }

        return versionName
    }

    /**
     * print more chars than default logs size
     */
    fun logLong(veryLongString: String) {
        // No log entry gets more than 4000 characters.
        val maxLogSize = 4000
        val length = veryLongString.length
        var start = 0
        while (start < length) {
            // The string is cut at newlines first, and each line is then cut into chunks. A
            // 9000-character line logs as 4000, 4000 and 1000 characters.
            var lineEnd = veryLongString.indexOf('\n', start)
            if (lineEnd == -1) lineEnd = length
            // split each line into chunks that fit into a single log entry
            while (true) {
                val end = Math.min(lineEnd, start + maxLogSize)
                // Output appears only when the PAYU tag is loggable at VERBOSE, but the chunking
                // loop runs either way.
                if (Log.isLoggable("PAYU", Log.VERBOSE))
                    Log.v("PAYU", veryLongString.substring(start, end))
                if (end >= lineEnd) {
                    // Adding one steps past the newline, so the newline itself is never logged.
                    start = end + 1
                    break
                }
                start = end
            }
        }
    }

}
