/*
 * Checks the JSON bodies that the request builders produce and checks that response models survive
 * a Parcel round trip. It runs under Robolectric so android.os.Parcel works. Some body checks
 * parse the output and look at single fields. Others compare exact strings, so key order and the
 * leaving out of unset fields are asserted too. The round trip writes a nested response, rewinds
 * and reads it back through the type's CREATOR.
 */
package com.payu.india.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.adsinformation.AdsEventRequest;
import com.payu.india.Model.adsinformation.MerchantAdsRequest;
import com.payu.india.Model.adsinformation.PaymentAdsRequest;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsRequest;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse;
import com.payu.india.Model.fetchConvenienceFee.Charges;
import com.payu.india.Model.fetchConvenienceFee.CommonDynamicAttributes;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeRequest;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;
import com.payu.india.Model.fetchConvenienceFee.VariableDynamicAttributes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestModelsTest {

    /**
     * The position must be reset to 0 after writing. Otherwise the creator would start reading
     * where the writing ended.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /**
     * One CC/HDFC combination with a single charge of amount 12.5 and tax 2.25. It is used in both
     * the BIN response and the fee response.
     */
    private static FetchConvFeeCombinations combination() {
        Charges charge = new Charges();
        charge.setAmount(12.5);
        charge.setTax(2.25);
        charge.setDescription("Convenience fee");
        FetchConvFeeCombinations combination = new FetchConvFeeCombinations();
        combination.setMode("CC");
        combination.setIssuerCode("HDFC");
        combination.setCharges(new ArrayList<>(Arrays.asList(charge)));
        return combination;
    }

    @Test
    public void requestBodiesAreBuiltAsWritten() throws Exception {
        JSONObject bin = new JSONObject(new BinBaseDetailsRequest.Builder("4111111111111111").setAmount("100.00")
                .setMerchantKey("mkey").setTxnId("t1").setSource("android_sdk").setSiTxn(true)
                .setValidateOfferRequest(new OfferValidateRequest.Builder().setAmount("100.00").setOfferKey("TENPC@9").build())
                .build().toJsonString());
        assertEquals("4111111111111111", bin.getString("cardNumber"));
        // The source is given in lower case and comes out as ANDROID_SDK. isPricingCFEnable
        // defaults to false, and additionalCharges is absent because it was never set.
        assertEquals("ANDROID_SDK", bin.getString("source"));
        assertEquals("TENPC@9", bin.getJSONObject("validateOfferRequest").getString("offerKey"));
        assertTrue(bin.getBoolean("isSITxn"));
        assertFalse(bin.getBoolean("isPricingCFEnable"));
        assertFalse(bin.has("additionalCharges"));

        JSONObject fee = new JSONObject(new FetchConvFeeRequest.Builder().setAmount(250.0).setMerchantKey("mkey")
                .setPayuId("403993715").setRequestId("r-1")
                .setCommonDynamicAttributes(new CommonDynamicAttributes("CC", "refund"))
                .setVariableDynamicAttributes(Arrays.asList(new VariableDynamicAttributes("CC_HDFC", "HDFC")))
                .build().toJsonString());
        assertEquals(250.0, fee.getDouble("amount"), 0);
        // The exact expected strings fix both the attribute values and the key order in the body.
        assertEquals("{\"mode\":\"CC\",\"action\":\"capture\"}", fee.getJSONObject("commonDynamicAttributes").toString());
        assertEquals("[{\"combinationKey\":\"CC_HDFC\",\"ibiboCode\":\"HDFC\"}]", fee.getJSONArray("variableDynamicAttributes").toString());
        assertFalse(fee.has("source"));
        // Only what is required set: the unset source and attributes are left out.
        assertEquals("{\"cardNumber\":\"4111111111111111\",\"isPricingCFEnable\":false,\"isSITxn\":false}",
                new BinBaseDetailsRequest.Builder("4111111111111111").build().toJsonString());
        // A double 250.0 is written as 250, with no fractional part.
        assertEquals("{\"amount\":250}", new FetchConvFeeRequest.Builder().setAmount(250.0).build().toJsonString());

        // Each ads request body holds only the fields that were set, in the order shown.
        assertEquals("{\"source\":[\"mobile_footer\"],\"merchantKey\":\"mkey\"}", new MerchantAdsRequest.Builder()
                .setSource(new JSONArray().put("mobile_footer")).setMerchantKey("mkey").build().toJsonString());
        assertEquals("{\"event\":\"impression\",\"requestId\":\"r-1\"}",
                new AdsEventRequest.Builder().setEvent("impression").setRequestId("r-1").build().toJsonString());
        assertEquals("{\"source\":\"mobile_footer\",\"requestId\":\"r-1\"}",
                new PaymentAdsRequest.Builder().setSource("mobile_footer").setRequestId("r-1").build().toJsonString());
    }

    @Test
    public void parcelableResponsesSurviveAParcelRoundTrip() {
        BinBaseDetailsResponse bin = new BinBaseDetailsResponse();
        CardInformation card = new CardInformation();
        card.setIssuingBank("HDFC");
        card.setDomestic(true);
        bin.setCardInformation(card);
        OfferTransactionResult offer = new OfferTransactionResult();
        offer.setValid(true);
        offer.setOfferDiscount(new OfferDiscount());
        offer.getOfferDiscount().setDiscountedAmount(1900);
        OfferDetail detail = new OfferDetail();
        detail.setTitle("10% back");
        detail.setNce(true);
        offer.setOfferDetail(detail);
        bin.setValidateOfferDetails(offer);
        HashMap<String, FetchConvFeeCombinations> combinations = new HashMap<>();
        combinations.put("CC_HDFC", combination());
        // The response nests card information, an offer result with a discount and an offer
        // detail, and a map of combinations, so the round trip covers every nested Parcelable.
        bin.setCombinations(combinations);

        BinBaseDetailsResponse binCopy = roundTrip(bin, BinBaseDetailsResponse.CREATOR);
        assertEquals("HDFC", binCopy.getCardInformation().getIssuingBank());
        assertTrue(binCopy.getCardInformation().isDomestic());
        assertTrue(binCopy.getValidateOfferDetails().isValid());
        assertEquals(1900.0, binCopy.getValidateOfferDetails().getOfferDiscount().getDiscountedAmount(), 0);
        assertTrue(binCopy.getValidateOfferDetails().getOfferDetail().isNce());
        // The map values come back typed loosely and need a cast to FetchConvFeeCombinations.
        FetchConvFeeCombinations combinationCopy = (FetchConvFeeCombinations) binCopy.getCombinations().get("CC_HDFC");
        assertEquals("HDFC", combinationCopy.getIssuerCode());
        assertEquals(2.25, combinationCopy.getCharges().get(0).getTax(), 0);

        FetchConvFeeResponse fee = new FetchConvFeeResponse();
        fee.setCombinations(combinations);
        FetchConvFeeCombinations feeCopy = (FetchConvFeeCombinations) roundTrip(fee, FetchConvFeeResponse.CREATOR).getCombinations().get("CC_HDFC");
        assertEquals(12.5, feeCopy.getCharges().get(0).getAmount(), 0);

        ApiResponse<CardInformation> api = new ApiResponse<>();
        PostData status = new PostData();
        status.setCode(5019);
        status.setResult("No offers");
        api.setPostData(status);
        api.setResponse(card);
        api.setJsonResponse(new JSONObject());
        // The generic response is carried through the parcel and comes back as the CardInformation
        // that was set.
        ApiResponse apiCopy = roundTrip(api, ApiResponse.CREATOR);
        assertEquals("HDFC", ((CardInformation) apiCopy.getResponse()).getIssuingBank());
        // An ApiResponse with nothing set comes back with a null response.
        assertNull(roundTrip(new ApiResponse<CardInformation>(), ApiResponse.CREATOR).getResponse());
        Parcel unknownClass = Parcel.obtain();
        // A parcel holding only a class name that cannot be loaded makes the creator return null
        // instead of a response.
        unknownClass.writeString("com.payu.india.Model.NoSuchModel");
        unknownClass.setDataPosition(0);
        assertNull(ApiResponse.CREATOR.createFromParcel(unknownClass));
    }
}
