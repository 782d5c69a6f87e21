package com.payu.ui;

import android.widget.TextView;

import com.payu.ui.view.activities.CheckoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkout screen's start (see README): a merchant starts CheckoutActivity against the
 * gateway stand-in; prints the header, the options shown and what the merchant's listener gets.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCheckout {
    @Test
    public void start() throws Exception {
        try (Screen screen = new Screen("1000")) {
            CheckoutActivity activity = screen.start();
            System.out.println("header: " + activity.getToolbarTitle() + ", "
                    + ((TextView) activity.findViewById(R.id.tv_amount)).getText());
            System.out.println("saved options: " + screen.texts(R.id.llQuickOptions));
            System.out.println("more options: " + screen.texts(R.id.llMoreOptions));
            screen.tapRow(R.id.llMoreOptions, "NB");
            screen.tapRow(R.id.llOptions, "HDFC");
            System.out.println("paid by HDFC net banking; merchant got: paymentSuccess " + screen.merchant.next("paymentSuccess"));
        }
    }
}
