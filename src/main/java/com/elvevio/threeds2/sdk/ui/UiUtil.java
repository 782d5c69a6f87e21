/*
 * Static helpers for the challenge UI: dp-to-pixel conversion, font lookup, text casing,
 * stack-trace strings, chunked logging and toasts. Toasts are posted to a handler on a background
 * looper thread, so startLooperThread must run first; before that thread sets uiHandler, showToast
 * with a message and context throws NullPointerException. The display density is read once and
 * then cached.
 */
package com.elvevio.threeds2.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.UiConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UiUtil {
	private static boolean densityReady;
	private static float density;

	private static Handler uiHandler;

	/**
	 * Uses the exact display metrics without rounding; at density 2.625, 12 dp gives 31.5.
	 */
	public static float dipToPixelsFloat(ChallengeNativeActivity ctx, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp,
				ctx.getResources()
						.getDisplayMetrics());
	}

	/**
	 * The first call caches densityDpi / 160, and later calls ignore their context. Adding 0.5
	 * before truncating rounds: at 420 dpi, 12 dp is 31.5 + 0.5 = 32 and 6 dp is 15.75 + 0.5 =
	 * 16.25, so 16.
	 */
	public static int dipToPixels(Context context, int dp) {
		if (!densityReady) {
			initDensity(context);
		}
		return (int) (dp * density + 0.5);
	}

	/**
	 * The two configured Roboto names map to bundled fonts; any other name goes to Typeface.create
	 * as a family name with the given style.
	 */
	public static Typeface getTypeface(ChallengeNativeActivity activity, String fontFamily, int typeface) {
		if (UiConfig.FontFamily.ROBOTO_REGULAR.name().equals(fontFamily)) {
			return ResourcesCompat.getFont(activity, R.font.roboto_regular);
		} else if (UiConfig.FontFamily.ROBOTO_MEDIUM.name().equals(fontFamily)) {
			return ResourcesCompat.getFont(activity, R.font.roboto_medium);
		}
		return Typeface.create(fontFamily, typeface);
	}

	public static String stackTraceToString(Exception e) {
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}

	/**
	 * LOWER_CASE capitalises the first letter and lowercases the rest, so "hELLO" becomes "Hello";
	 * that branch needs at least one character. Other styles return the text unchanged.
	 */
	public static String formatCase(String caseStyle, String stringTobeFormatted) {
		if (UiConfig.CaseStyle.UPPER_CASE.name().equals(caseStyle)) {
			return stringTobeFormatted.toUpperCase();
		} else if (UiConfig.CaseStyle.LOWER_CASE.name().equals(caseStyle)) {
			stringTobeFormatted = stringTobeFormatted.substring(0,1).toUpperCase() + stringTobeFormatted.substring(1).toLowerCase();
			return stringTobeFormatted;
		}
		return stringTobeFormatted;
	}

	public static void startLooperThread(final Context context) {
		Log.v("elvevio.3dssdk.UIUtil", "init");
		// The looper thread assigns uiHandler asynchronously, so a toast posted right after the
		// start can still find it null; as a daemon it does not hold the process open.
		Thread looperThread = new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					uiHandler = new Handler();
					Looper.loop();
				} catch (Throwable ex) {
					Log.e("elvevio.3dssdk.UIUtil", "Error: "+ex, ex);
				}
			}
		};
		looperThread.setName("UIUtil - Looper");
		looperThread.setDaemon(true);
		looperThread.start();
	}

	public static void showToast(final Context context, final String message) {
		Log.i("elvevio.3dssdk.UIUtil", "Show Toast: " + message);
		// A null message or context is only logged. The toast is built and shown on the looper
		// thread, not on the main thread.
		if (message != null && context != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
					//Gets the toast's view; a text toast has none from Android 11 on, and shows plain
					View view = toast.getView();
					if (view != null) {
						view.setBackgroundColor(context.getResources()
								.getColor(R.color.color_for_toast));
						int paddingLeftAndRight = dipToPixels(context, 12);
						int paddingTopAndBottom = dipToPixels(context, 6);
						view.setPadding(paddingLeftAndRight,
								paddingTopAndBottom,
								paddingLeftAndRight,
								paddingTopAndBottom);
					}
					toast.show();
				}
			});
		}
	}

	private static void initDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.densityDpi / 160.0f;
		densityReady = true;
	}

	/**
	 * Splits messages into 4000-character pieces. With 9000 characters, chunkCount is 2 and pieces
	 * 0 to 2 cover characters 0 to 4000, 4000 to 8000 and 8000 to the end.
	 */
	public static void logLong(final String logTag, String logMsg) {
		final int maxLogLength = 4000;
		if(logMsg.length() > maxLogLength)
		{
			Log.v("elvevio.3dssdk.UIUtil", "logLongMsg.length = "+logMsg.length());
			int chunkCount = logMsg.length() / maxLogLength;
			for(int i = 0; i <= chunkCount; i++)
			{
				int max = maxLogLength * (i + 1);
				if(max >= logMsg.length())
				{
					Log.v(logTag, "logLongMsg "+i+" of "+chunkCount+":" + logMsg.substring(maxLogLength * i));
				}
				else
				{
					Log.v(logTag, "logLongMsg "+i+" of "+chunkCount+":" + logMsg.substring(maxLogLength * i, max));
				}
			}
		}
		else {
			Log.v(logTag, logMsg);
		}
	}

}
