package com.payu.ui;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.payu.base.models.InternalConfig;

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

    @Test
    public void theOffersListFromTheCheckoutsOfferViewSetsThePickedOffer() throws Exception {
        TextView offerView = await(() -> {
            TextView view = screen.activity().findViewById(R.id.tvOffer);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        });
        offerView.performClick();
        View sheet = screen.sheet();
        assertEquals(List.of("Flat 50 off"), await(() -> Screen.texts(sheet, R.id.llOptions).isEmpty() ? null : Screen.texts(sheet, R.id.llOptions)));
        Screen.tapRow(sheet, R.id.llOptions, "Flat 50 off");
        assertEquals("FLAT50@7", InternalConfig.offerInfo.getOfferKey());
        assertFalse(screen.activity().getBottomSheet().isVisible());
    }

    @Test
    public void aNewCardIsCheckedByLuhnAndItsBinThenPaid() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "CARD");
        EditText number = await(() -> screen.activity().findViewById(R.id.etCardNumber));
        TextView bin = screen.activity().findViewById(R.id.tvCardBin);
        View pay = screen.activity().findViewById(R.id.btnCardPay);
        ((EditText) screen.activity().findViewById(R.id.etExpiry)).setText("12/30");
        number.setText("5123456789012345");
        await(() -> "HDFC MASTERCARD".equals(bin.getText().toString()) ? true : null);
        ((EditText) screen.activity().findViewById(R.id.etCardCvv)).setText("123");
        assertFalse(pay.isEnabled());

        number.setText("5123456789012346");
        Screen.idle();
        assertTrue(pay.isEnabled());
        pay.performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"mode\":\"CC\""));

        number.setText("4000001234567899");
        await(() -> "This payment mode is not allowed".equals(bin.getText().toString()) ? true : null);
        assertFalse(pay.isEnabled());
    }

    @Test
    public void anEmiBankAsksForTheCardAndATenureThenPaysByEmi() throws Exception {
        screen.tapRow(R.id.llMoreOptions, "EMI");
        assertEquals(List.of("HDFC"), await(() -> screen.texts(R.id.llOptions).isEmpty() ? null : screen.texts(R.id.llOptions)));
        screen.tapRow(R.id.llOptions, "HDFC");
        assertEquals(List.of("HDFC"), await(() -> screen.texts(R.id.llTenures).isEmpty() ? null : screen.texts(R.id.llTenures)));
        screen.tapRow(R.id.llTenures, "HDFC");
        ((EditText) screen.activity().findViewById(R.id.etExpiry)).setText("12/30");
        ((EditText) screen.activity().findViewById(R.id.etCardNumber)).setText("5123456789012346");
        TextView bin = screen.activity().findViewById(R.id.tvCardBin);
        await(() -> "HDFC MASTERCARD".equals(bin.getText().toString()) ? true : null);
        ((EditText) screen.activity().findViewById(R.id.etCardCvv)).setText("123");
        screen.activity().findViewById(R.id.btnCardPay).performClick();
        Map<?, ?> result = screen.merchant.next("paymentSuccess");
        assertTrue(String.valueOf(result.get("payuResponse")).contains("\"bankcode\":\"EMI3\""));
    }
}
