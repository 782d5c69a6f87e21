package com.payu.ui;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The payment-option screens that the checkout opens, tapped through from its start (Screen). */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionScreensTest {

    private Screen screen;

    @Before
    public void setUp() throws Exception {
        screen = new Screen("1000");
        screen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.close();
    }

    @Test
    public void netBankingListSearchesAndPaysWithThePickedBank() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "NB");
        assertEquals(List.of("HDFC", "SBI"), await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions)));
        assertEquals("All banks", ((TextView) screen.activity().findViewById(R.id.tvListTitle)).getText().toString());
        EditText search = screen.activity().findViewById(R.id.etSearch);
        search.setText("sb");
        assertEquals(List.of("HDFC", "SBI"), screen.texts(R.id.llOptions));
        search.setText("sbi");
        assertEquals(List.of("SBI"), screen.texts(R.id.llOptions));
        search.setText("");
        screen.tapRow(R.id.llOptions, "HDFC");
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"HDFB\""));
    }

    @Test
    public void upiCollectRefusesAMalformedIdAndPaysWithAVerifiedOne() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "UPI");
        EditText input = await(() -> screen.activity().findViewById(R.id.etUpiInput));
        TextView message = screen.activity().findViewById(R.id.tvWalletMessage);
        View verify = screen.activity().findViewById(R.id.btnVerify);
        View pay = screen.activity().findViewById(R.id.btnWalletPay);
        input.setText("asha@");
        assertTrue(verify.isEnabled());
        verify.performClick();
        assertEquals(screen.activity().getString(R.string.payu_invalid_vpa), message.getText().toString());
        assertFalse(pay.isEnabled());

        input.setText("asha@upi");
        verify.performClick();
        await(() -> pay.isEnabled() ? true : null);
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"mode\":\"UPI\""));
    }
}
