package com.payu.ui;

import static com.payu.india.Gateway.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.payu.base.models.ErrorResponse;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.view.activities.CheckoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The checkout screen's jobs, from its start (Screen) over PayUbizApiLayer and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    private Screen screen;

    @Before
    public void setUp() throws Exception {
        screen = new Screen("1000");
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void headerShowsMerchantAndAmountAndCollapsesToTitleWithAmount() throws Exception {
        CheckoutActivity activity = screen.start();
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsing_toolbar);
        assertEquals("Pay Callara", toolbar.getTitle().toString());
        assertEquals("₹1000.00", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(List.of("CARD", "NB", "UPI", "EMI", "BNPL"), screen.texts(R.id.llMoreOptions));

        AppBarLayout appBar = activity.findViewById(R.id.appbar);
        assertTrue(appBar.getTotalScrollRange() > 0);
        appBar.setExpanded(false);
        Screen.idle();
        assertEquals("Pay Callara ₹1000.00", toolbar.getTitle().toString());
        appBar.setExpanded(true);
        Screen.idle();
        assertEquals("Pay Callara", toolbar.getTitle().toString());
    }

    @Test
    public void backAsksBeforeLeavingAndOnlyYesCancelsThePayment() throws Exception {
        CheckoutActivity activity = screen.start();
        activity.onBackPressed();
        screen.sheet().findViewById(R.id.btnNo).performClick();
        Screen.idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        screen.sheet().findViewById(R.id.tvYes).performClick();
        Screen.idle();
        assertEquals(false, screen.merchant.next("paymentCancel"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyHashFromTheMerchantEndsTheScreenWithAnError() throws Exception {
        screen.merchant.salt = null;
        screen.start();
        ErrorResponse error = screen.merchant.next("error");
        assertTrue(error.getErrorMessage(), error.getErrorMessage().endsWith("hash cannot be null or empty"));
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void globalVaultOtpLoginStoresTheTokenAndLoadsTheSavedOptions() throws Exception {
        CheckoutActivity activity = screen.start();
        await(() -> screen.texts(R.id.llGlobalVaultOptions).isEmpty() ? null : true);
        screen.tapRow(R.id.llGlobalVaultOptions, "Unlock saved options");
        View sheet = screen.sheet();
        EditText phone = sheet.findViewById(R.id.etPhoneNumberGv);
        assertEquals("9876543210", phone.getText().toString());
        phone.setText("12345");
        sheet.findViewById(R.id.btnVerifyGv).performClick();
        assertEquals(activity.getString(R.string.payu_phone_number_invalid), ((TextView) sheet.findViewById(R.id.tvOTPErrorTextGv)).getText().toString());

        phone.setText("9876543210");
        sheet.findViewById(R.id.btnVerifyGv).performClick();
        View otpStep = sheet.findViewById(R.id.llGlobalVaultOTPVerification);
        await(() -> otpStep.getVisibility() == View.VISIBLE ? true : null);
        EditText otp = sheet.findViewById(R.id.etOtpGv);
        otp.setText("4829");
        sheet.findViewById(R.id.btnVerifyOTPGv).performClick();
        assertEquals(activity.getString(R.string.payu_otp_invalid), ((TextView) sheet.findViewById(R.id.tvVerifyOTPErrorGv)).getText().toString());

        otp.setText("482913");
        sheet.findViewById(R.id.btnVerifyOTPGv).performClick();
        assertEquals("tok-9876", await(() -> {
            String token = Utils.INSTANCE.getGlobalVaultStoredUserToken(activity).getFirst();
            return token.isEmpty() ? null : token;
        }));
        assertEquals(List.of("UPI"), await(() -> screen.texts(R.id.llQuickOptions).isEmpty() ? null : screen.texts(R.id.llQuickOptions)));
        assertNull(activity.getViewModel().getGlobalVaultModesLiveData().getValue());
    }
}
