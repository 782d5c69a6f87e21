/*
 * Checks the form body that PaymentPostParamsBuilder builds for a UPI payment, including field
 * order and URL-encoding. It also checks the IllegalArgumentException naming the missing mandatory
 * param that the builder throws for OLA_MONEY, CARD and NB modes.
 */
package com.payu.paymentparamhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentPostParamsBuilderTest {

    @Test
    public void buildsThePaymentPostAndRefusesMissingMandatoryParams() throws Exception {
        PaymentParams p = HashBuilderTest.payment();
        p.setEmail("a+b@mail.example");
        p.setSurl("https://shop.example/ok");
        p.setFurl("https://shop.example/fail");
        p.setHash("H");
        p.setSdkPlatformData("[{\"name\":\"olamoney\"}]");
        // Null remarks stay out of si_details, so the expected value is BILLING closed with '}'.
        p.setSiParams(HashBuilderTest.monthly(null, true));
        p.setVpa("payer@upi");
        String si = HashBuilderTest.BILLING + "}";
        // Mode UPI sets both pg and bankcode to UPI and appends vpa. '+' and '@' in the email, and
        // the JSON of sdk_platform and si_details, are percent-encoded.
        assertEquals("key=K&txnid=T&amount=10.00&productinfo=P&firstname=F&email=a%2Bb%40mail.example"
                        + "&surl=https%3A%2F%2Fshop.example%2Fok&furl=https%3A%2F%2Fshop.example%2Ffail&hash=H"
                        + "&udf1=u1&udf2=u2&udf3=u3&udf4=u4&udf5=u5&sdk_platform=%5B%7B%22name%22%3A%22olamoney%22%7D%5D"
                        + "&si=1&si_details=" + java.net.URLEncoder.encode(si, "UTF-8") + "&pg=UPI&bankcode=UPI&vpa=payer%40upi",
                new PaymentPostParamsBuilder(p, "UPI").getPaymentPostParams().getPostData());

        // OlaMoney needs the payer's phone; a card needs its number, CVV and expiry or a saved token.
        assertEquals("Mandatory param phone is missing",
                assertThrows(IllegalArgumentException.class, () -> new PaymentPostParamsBuilder(p, "OLA_MONEY").getPaymentPostParams()).getMessage());
        // With the phone set, OLA_MONEY no longer fails. CARD then fails on ccnum because no card
        // fields were given.
        p.setPhone("9999999999");
        assertEquals("Mandatory param ccnum is missing",
                assertThrows(IllegalArgumentException.class, () -> new PaymentPostParamsBuilder(p, "CARD").getPaymentPostParams()).getMessage());
        // NB needs no field beyond those already set, so removing the hash leaves hash as the
        // missing param.
        p.setHash(null);
        assertEquals("Mandatory param hash is missing",
                assertThrows(IllegalArgumentException.class, () -> new PaymentPostParamsBuilder(p, "NB").getPaymentPostParams()).getMessage());
    }
}
