/*
 * Tests HashBuilder, asserting the exact map each HashType yields: the pipe-joined hashString,
 * hashName and, when split details are set, postSalt. It also covers which fields are left out
 * when SI params, billing details, remarks or split details are absent, and the key-only and
 * salted shortcuts. payment(), monthly() and BILLING are package-visible so that
 * PaymentPostParamsBuilderTest can reuse them.
 */
package com.payu.paymentparamhelper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HashBuilderTest {

    /**
     * The string is key|txnid|amount|productinfo|firstname|email|udf1…udf5 followed by five empty
     * fields, and every field ends in '|'. A salt appended directly therefore completes the
     * string.
     */
    private static final String FIELDS = "K|T|10.00|P|F|E|u1|u2|u3|u4|u5||||||";

    static PaymentParams payment() {
        PaymentParams p = new PaymentParams();
        p.setKey("K");
        p.setTxnId("T");
        p.setAmount("10.00");
        p.setProductInfo("P");
        p.setFirstName("F");
        p.setEmail("E");
        p.setUdf1("u1");
        p.setUdf2("u2");
        p.setUdf3("u3");
        p.setUdf4("u4");
        p.setUdf5("u5");
        return p;
    }

    /**
     * Builds a monthly SI with fixed billing values; only remarks and the hash flag vary between
     * tests.
     */
    static SIParams monthly(String remarks, boolean hashFlag) {
        BillingDetails billing = new BillingDetails();
        billing.setBillingAmount("10.00");
        billing.setBillingCurrency("INR");
        billing.setBillingCycle("MONTHLY");
        billing.setBillingInterval(1);
        billing.setPaymentStartDate("2025-01-01");
        billing.setPaymentEndDate("2025-12-31");
        billing.setRemarks(remarks);
        SIParams si = new SIParams();
        si.setBillingDetails(billing);
        si.setHashFlagEnabled(hashFlag);
        return si;
    }

    /**
     * BILLING is left without its closing brace so each case can append remarks or just '}'.
     * billingInterval is a JSON number, not a string.
     */
    static final String BILLING = "{\"billingAmount\":\"10.00\",\"billingCurrency\":\"INR\",\"billingCycle\":\"MONTHLY\","
            + "\"billingInterval\":1,\"paymentStartDate\":\"2025-01-01\",\"paymentEndDate\":\"2025-12-31\"";

    @Test
    public void buildHashParamsJoinsTheFieldsOfEachHashType() {
        HashBuilder builder = new HashBuilder();
        PaymentParams p = payment();
        p.setSplitPaymentDetails("{\"type\":\"absolute\"}");
        p.setSiParams(monthly("rent", true));
        // postSalt is '|' followed by the split payment details. The same value appears for
        // PaymentHash, SIPaymentHash and AuthorizePaymentHash.
        String salt = "|{\"type\":\"absolute\"}";

        assertEquals(Map.of("hashString", FIELDS, "hashName", "payment_source", "postSalt", salt),
                builder.buildHashParams(HashType.PaymentHash, p));
        // The SI string is FIELDS, then the billing JSON with remarks and a '|', then "1|" because
        // the hash flag is set.
        assertEquals(Map.of("hashString", FIELDS + BILLING + ",\"remarks\":\"rent\"}|1|", "hashName", "si_payment_source", "postSalt", salt),
                builder.buildHashParams(HashType.SIPaymentHash, p));
        // The authorize hash uses only key, txnid and amount, followed by an empty JSON array.
        assertEquals(Map.of("hashString", "K|T|10.00|[]|", "hashName", "auth_payment", "postSalt", salt),
                builder.buildHashParams(HashType.AuthorizePaymentHash, p));
        // BinInfoHash has no postSalt even though split details are set, and
        // AuthenticatePaymentHash gives an empty map.
        assertEquals(Map.of("hashString", "K|getBinInfo|1|", "hashName", "getBinInfo"),
                builder.buildHashParams(HashType.BinInfoHash, p));
        assertEquals(Map.of(), builder.buildHashParams(HashType.AuthenticatePaymentHash, p));
    }

    @Test
    public void buildHashParamsLeavesOutWhatIsNotGiven() {
        HashBuilder builder = new HashBuilder();
        PaymentParams p = payment();
        // No split details: no postSalt. No SI params: no SI hash at all.
        assertEquals(Map.of("hashString", FIELDS, "hashName", "payment_source"), builder.buildHashParams(HashType.PaymentHash, p));
        assertEquals(Map.of(), builder.buildHashParams(HashType.SIPaymentHash, p));
        // Empty remarks stay out of the billing JSON; without the hash flag there is no 1|.
        p.setSiParams(monthly("", false));
        assertEquals(FIELDS + BILLING + "}|", builder.buildHashParams(HashType.SIPaymentHash, p).get("hashString"));
        // No billing details: an empty billing JSON and no 1|, whatever the flag.
        p.setSiParams(new SIParams());
        p.getSiParams().setHashFlagEnabled(true);
        assertEquals(FIELDS + "{}|", builder.buildHashParams(HashType.SIPaymentHash, p).get("hashString"));
    }

    @Test
    public void keyAndSaltedShortcutsBuildTheirHashStrings() {
        HashBuilder builder = new HashBuilder();
        assertEquals(Map.of("hashString", "K|getBinInfo|1|", "hashName", "getBinInfo"),
                builder.buildHashParamsForKey("K", HashType.BinInfoHash));
        // The salted shortcut joins key and value with a trailing '|' and puts '|' plus the salt
        // into postSalt.
        assertEquals(Map.of("hashString", "K|U1|", "hashName", "payment_source", "postSalt", "|S"),
                builder.buildSaltedHashParams("K", "U1", "S", HashType.PaymentHash));
    }
}
