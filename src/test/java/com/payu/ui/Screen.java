package com.payu.ui;

import static com.payu.india.Gateway.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.payu.base.models.InternalConfig;
import com.payu.checkoutpro.Checkout;
import com.payu.ui.model.utils.MultipleClickHandler;
import com.payu.ui.view.activities.CheckoutActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.PaymentGatewayStandIn;
import standin.AnalyticsStandIn;

/**
 * The checkout screen as a merchant starts it (Checkout.java is the merchant and its gateway data):
 * the API layer is built, the merchant's listener set and CheckoutActivity started, against the
 * gateway stand-in.
 */
public final class Screen implements AutoCloseable {

    public final PaymentGatewayStandIn gateway;
    public final Checkout merchant;
    /** The gateway, and the analytics endpoint that the screen's events go to. */
    private final AnalyticsStandIn server;
    public ActivityController<CheckoutActivity> controller;

    public Screen(String amount) throws Exception {
        this(amount, Checkout.gatewayData());
    }

    /** With the gateway's data as given (Checkout.gatewayData() changed by the test). */
    public Screen(String amount, JSONObject gatewayData) throws Exception {
        gateway = new PaymentGatewayStandIn(gatewayData);
        server = new AnalyticsStandIn(gateway);
        // A new payment starts with no offer chosen, and no tap of an earlier test's screen counts
        // towards the one-second double-tap guard (the test clock starts anew).
        InternalConfig.offerInfo = null;
        Field lastClick = MultipleClickHandler.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        merchant = new Checkout(amount);
        SdkUiInitializer.checkoutProListener = merchant;
    }

    /** Starts the screen and waits until its options are shown. */
    public CheckoutActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(CheckoutActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> texts(R.id.llMoreOptions).isEmpty() ? null : true);
        return controller.get();
    }

    public CheckoutActivity activity() {
        return controller.get();
    }

    /** The texts of the rows in the screen's list of that id. */
    public List<String> texts(int listId) {
        return texts(activity().getWindow().getDecorView(), listId);
    }

    /** The texts of the rows in the list of that id under the view (a sheet's). */
    public static List<String> texts(View root, int listId) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = root.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Taps the row of the list whose text starts with the prefix. */
    public void tapRow(int listId, String prefix) {
        tapRow(activity().getWindow().getDecorView(), listId, prefix);
    }

    /** Taps the row, of the list under the view, whose text starts with the prefix. */
    public static void tapRow(View root, int listId, String prefix) {
        ViewGroup list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().startsWith(prefix)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + prefix + " in " + texts(root, listId));
    }

    /** Whether the button comes on within 10 s: a user taps only what is on. */
    public static boolean enabled(View button) throws InterruptedException {
        return await(() -> button.isEnabled() ? true : null) != null;
    }

    /** The open bottom sheet's view, once it is shown. */
    public View sheet() throws InterruptedException {
        idle();
        return await(() -> activity().getSheetView() != null && activity().getSheetView().isAttachedToWindow() ? activity().getSheetView() : null);
    }

    /** Recreates the activity from its saved state, as after the process was put aside mid-payment. */
    public void restore() throws InterruptedException {
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idle();
    }

    /** True when the screen's snack bar shows the text. */
    public boolean snackBarShows(String text) {
        ViewGroup content = activity().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Lets the clock run the milliseconds (a second tap within a second is dropped). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes once the screen's analytics events have all been sent (each sender flushes about 1 s after an event). */
    @Override
    public void close() throws Exception {
        int sent;
        do {
            sent = server.requests("info.analytics.example", "/merchant/MobileAnalytics").size();
            Thread.sleep(1500);
        } while (server.requests("info.analytics.example", "/merchant/MobileAnalytics").size() != sent);
        server.close();
    }
}
