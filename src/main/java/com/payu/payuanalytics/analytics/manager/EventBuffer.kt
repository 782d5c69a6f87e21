/*
 * Buffers analytics events for one sender and uploads them in batches after a delay. While enabled
 * is true, events go into a private file; otherwise, or while a flush holds the process-wide
 * BufferLock, they go into a JSON array in FileKeyValueStore. Each recorded event restarts a
 * timer. When the timer fires, flushBuffer takes the lock, merges both stores and launches an
 * AnalyticsUploader on the IO dispatcher. After launching, the lock stays held until onFlush,
 * clearBufferFile or scheduleFlushIfPending releases it. A crash handler installed by each
 * instance copies pending store events into the file before the earlier handler runs.
 */
package com.payu.payuanalytics.analytics.manager

import android.content.Context
import android.util.Log
import com.payu.payuanalytics.analytics.listener.FlushListener
import com.payu.payuanalytics.analytics.model.AnalyticsSender
import com.payu.payuanalytics.analytics.network.AnalyticsUploader
import com.payu.payuanalytics.analytics.utils.BufferLock
import com.payu.payuanalytics.analytics.utils.FileKeyValueStore
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each instance installs its own crash handler in init, so several buffers form a chain in which
 * each one calls the handler that was the default before it.
 */
class EventBuffer(private val sender: AnalyticsSender) : FlushListener {
    /**
     * Both names end with the config key, so senders with different keys never share a file or a
     * store entry; for example, fileName "a" and key "k" give the file "ak".
     */
    private val bufferFileName: String = sender.fileName + sender.analyticsConfig.key
    private val bufferKey = "analytics_buffer_key" + sender.analyticsConfig.key
    private var timer: Timer? = null
    /**
     * Guards cancelTimer so that a timer is cancelled and purged at most once; scheduleTimer
     * resets it with each new Timer.
     */
    private var timerCancelled = false
    /**
     * Chooses the file path in recordEvent and flushBuffer. While false, those methods send events
     * only to the key-value store and neither read nor write the file.
     */
    private var enabled = false
    private val logTag: String? = EventBuffer::class.simpleName

    init {
        // Set the crash handler for persisting the unsaved analytics data.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            // Wait for the file io lock to be released
            while (BufferLock.isLocked()) {
                // Wait for it to free the lock
            }
            try {
                // Copies only when the key-value store holds something, after the events that the
                // file already holds.
                if (FileKeyValueStore(bufferFileName).getString(bufferKey).length > 0) {
                    val saved = readFile(AppContextHolder.getContext(), bufferFileName, Context.MODE_PRIVATE)
                    // An empty or freshly created file yields an empty array, so the pending
                    // events then make up the whole file.
                    val bufferArray = if (saved.isEmpty()) JSONArray() else JSONArray(saved)
                    val outputStream: FileOutputStream? =
                        AppContextHolder.getContext()?.openFileOutput(bufferFileName, Context.MODE_PRIVATE)
                    val history = JSONArray(
                        FileKeyValueStore(bufferFileName).getString(bufferKey).toString()
                    )
                    for (i in 0 until history.length()) {
                        bufferArray.put(bufferArray.length(), history.getJSONObject(i))
                    }
                    outputStream?.write(bufferArray.toString().toByteArray())
                    // The store entry is removed only after the write, so if writing throws, the
                    // events are still in the store.
                    FileKeyValueStore(bufferFileName).remove(bufferKey)
                    outputStream?.close()
                }
            } catch (e: IOException) {
                Log.d(logTag, "" + e.message)
            } catch (e: java.lang.Exception) {
                Log.d(logTag, "" + e.message)
            }
            // Runs whether or not the copy succeeded, so the crash still reaches the earlier
            // handler; it is skipped only when there was none.
            defaultHandler?.uncaughtException(thread, ex)
        }
    }

    /**
     * Builds array1 followed by array2, overwrites the file with it and drops the store entry. If
     * anything throws, array1 is returned, and when the failure came before the removal, the store
     * entry stays for a later flush.
     */
    private fun mergeAndSave(array1: JSONArray, array2: JSONArray): JSONArray {
        var localStream: FileOutputStream? = null
        try {
            // Round-tripping through a string copies array1, so the caller's array is untouched if
            // the merge fails midway.
            val newBufferArray = JSONArray(array1.toString())
            for (i in 0 until array2.length()) {
                newBufferArray.put(array2.getJSONObject(i))
            }
            val context = AppContextHolder.getContext()
            val outputStream: FileOutputStream =
                context.openFileOutput(bufferFileName, Context.MODE_PRIVATE)
            localStream = outputStream
            outputStream.write(newBufferArray.toString().toByteArray())
            FileKeyValueStore(bufferFileName).remove(bufferKey)
            return newBufferArray
        } catch (e: Exception) {
            Log.d(logTag, "" + e.message)
        } finally {
            try {
                if (localStream != null) {
                    localStream.close()
                }
            } catch (ec: IOException) {
                Log.d(logTag, "" + ec.message)
            }
        }
        return array1
    }

    /**
     * Returns the file as a string, or what was read before a failure. A null context yields an
     * empty string, because the !! throw is caught below.
     */
    fun readFile(context: Context?, file: String, mode: Int): String {
        var contents = ""
        try {
            val javaFile = File(context!!.filesDir, file)
            // Opening for output creates an empty file, so openFileInput below does not fail on
            // first use.
            if (!javaFile.exists()) context.openFileOutput(file, mode)
            val fin = context.openFileInput(file)
            var c: Int
            // Reads one byte per call and appends it as one char.
            while (fin.read().also { c = it } != -1) {
                contents += c.toChar()
            }
            fin.close()
        } catch (f: FileNotFoundException) {
            Log.d(logTag, "" + f.message)
        } catch (e2: IOException) {
            Log.d(logTag, "" + e2.message)
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "" + e.message)
        }
        return contents
    }

    /**
     * Releases the lock first, then restarts the timer only if the store value is longer than one
     * character; an empty value (length 0) schedules nothing.
     */
    private fun scheduleFlushIfPending() {
        BufferLock.release()
        val bufferStream = FileKeyValueStore(bufferFileName).getString(bufferKey)
        if (bufferStream.length > 1) {
            scheduleTimer()
        }
    }

    private fun scheduleTimer() {
        //Stopping any previous timer
        cancelTimer()
        // Example: with flushDelay 5000 ms, events at 0 s and 3 s each cancel and recreate the
        // timer, so a single flush runs at about 8 s.
        timer = Timer()
        timerCancelled = false
        try {
            // A cancelled Timer rejects new tasks, which is why each call makes a fresh Timer; a
            // scheduling failure is only logged.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    flushBuffer()
                }
            }, sender.flushDelay)
        } catch (e: Exception) {
            Log.d(logTag, "" + e.message)
        }
    }

    /**
     * Synchronized on this instance, so timer threads of the same buffer don't interleave here;
     * across buffers only BufferLock keeps flushes apart.
     */
    @Synchronized
    private fun flushBuffer() {
        // The lock is process-wide: while another flush holds it, this one is tried again later.
        if (!BufferLock.isLocked()) {
            // Only one thread must be running on this function
            BufferLock.lock()
            // Without network the lock is released and nothing is rescheduled; the next recorded
            // event starts a new timer.
            if (FileKeyValueStore(null).isNetworkAvailable()) {
                var bufferStream = ""

                try {
                    // readFile catches its own errors, so this try only ensures the finally block
                    // runs with whatever it returned.
                    if (enabled) {
                        bufferStream =
                            readFile(AppContextHolder.getContext(), bufferFileName, Context.MODE_PRIVATE)
                    }
                } finally {
                    try {
                        val bufferHistory =
                            if (bufferStream.equals("", ignoreCase = true)) JSONArray()
                            else JSONArray(
                                bufferStream
                            )
                        var flushArray = bufferHistory

                        // A length over 1 means the store holds pending events; "[]" also passes
                        // and merges nothing.
                        if (FileKeyValueStore(bufferFileName).getString(bufferKey).length > 1) {
                            val historyStream = FileKeyValueStore(bufferFileName).getString(bufferKey)
                            val history = JSONArray(historyStream)
                            if (enabled) {
                                // The merged events are written back to the file and the store
                                // entry is cleared, so afterwards they are kept only in the file.
                                flushArray = mergeAndSave(bufferHistory, history)
                            } else {
                                // Without the file path, the pending events are sent alone and
                                // removed from the store before the upload starts.
                                flushArray = history
                                FileKeyValueStore(bufferFileName).remove(bufferKey)
                            }
                        }

                        if (flushArray.length() > 0) {
                            // The lock is not released on this path; onFlush or clearBufferFile
                            // frees it later.
                            CoroutineScope(Dispatchers.IO).launch {
                                //flushes the files
                                val uploader = AnalyticsUploader(
                                    getSender(), flushArray.toString(), enabled
                                )
                                uploader.upload()
                            }
                        } else {
                            // With nothing to send, the timer is stopped and the lock freed.
                            cancelTimer()
                            BufferLock.release()
                        }
                    } catch (e: Exception) {
                        Log.d(logTag, "" + e.message)
                        // Malformed JSON in either store ends up here; the lock is released and a
                        // flush is retried if the store still holds events.
                        scheduleFlushIfPending()
                    }
                }
            } else {
                BufferLock.release()
            }
        } else {
            // Another flush holds the lock, so this one is pushed back by another flushDelay.
            scheduleTimer()
        }
    }

    /**
     * Reads, extends and rewrites the store's JSON array. An invalid body or stored value is
     * logged and the event is dropped, leaving the store unchanged.
     */
    @Synchronized
    private fun appendToBuffer(body: String) {
        try {
            val bufferStream = FileKeyValueStore(bufferFileName).getString(bufferKey)
            val bufferHistory =
                if (bufferStream !== null && !bufferStream.equals("", ignoreCase = true)) JSONArray(
                    bufferStream
                )
                else JSONArray()
            val event = JSONObject(body)
            bufferHistory.put(event)
            FileKeyValueStore(bufferFileName).putString(bufferKey, bufferHistory.toString())
        } catch (e: Exception) {
            Log.d(logTag, "" + e.message)
        }
    }

    override fun onFlush() {
        // Releases the process-wide lock that flushBuffer leaves held after starting an upload.
        BufferLock.release()
    }

    /**
     * While locked, the event goes into the key-value store on the caller's thread and a flush is
     * scheduled; otherwise it is handled on a background thread.
     */
    fun recordEvent(body: String) {
        if (BufferLock.isLocked()) {
            appendToBuffer(body)
            scheduleTimer()
        } else {
            val task = Runnable {
                // On the file path, the task spins until no flush holds the lock, then rewrites
                // the whole file with the new event appended.
                if (enabled) {
                    // We will check the lock
                    while (BufferLock.isLocked()) {
                        // Here we are waiting for unlocking the lock
                    }
                    try {
                        val newRecord = JSONObject(body)
                        var eventBuffer = readFile(
                            AppContextHolder.getContext(), bufferFileName, Context.MODE_PRIVATE
                        )
                        val bufferHistory = if (eventBuffer.equals(
                                "", ignoreCase = true
                            )
                        ) JSONArray()
                        else JSONArray(eventBuffer)

                        val outputStreamForSendEvent = AppContextHolder.getContext().openFileOutput(
                            bufferFileName, Context.MODE_PRIVATE
                        )
                        bufferHistory.put(bufferHistory.length(), newRecord)
                        outputStreamForSendEvent.write(bufferHistory.toString().toByteArray())
                        outputStreamForSendEvent.close()

                    } catch (ex: Exception) {
                        // Any failure, such as an invalid body or a corrupt file, falls back to
                        // the store, where an invalid body is then dropped.
                        appendToBuffer(body)
                    } finally {
                        // Runs on success and on failure alike, so every recorded event restarts
                        // the flush delay.
                        scheduleTimer()
                    }
                } else {
                    appendToBuffer(body)
                    scheduleTimer()
                }
            }
            // Each call uses a new single-thread executor, so tasks from different calls are not
            // ordered against each other; appendToBuffer and flushBuffer run one at a time.
            Executors.newSingleThreadExecutor().submit(task)
        }
    }

    fun cancelTimer() {
        // Once the timer is cancelled, further calls do nothing until scheduleTimer creates a new
        // one.
        if (timer != null && !timerCancelled) {
            timer?.cancel()
            timer?.purge()
            timerCancelled = true
        }
    }

    /**
     * Only the file is deleted. Events in the key-value store remain and lead to a new flush
     * through scheduleFlushIfPending, which also frees the lock.
     */
    fun clearBufferFile(key: String) {
        val bufferFileStatus = AppContextHolder.getContext().deleteFile(bufferFileName)
        Log.d("KMM LOG", "FILE DELETED => $bufferFileStatus")
        scheduleFlushIfPending()
    }

    fun getSender(): AnalyticsSender {
        return this.sender
    }

}
