/*
 * Walks a fixed table of field names and values in order and stops at the first empty mandatory
 * value. Otherwise it joins the present values into one ampersand-separated string inside a
 * PostData.
 */
package com.payu.india.PostParams;

import android.text.TextUtils;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a MerchantWebService into the post service's form body. Key, command and hash are
 * mandatory: without one the code is 5002 and the result names it; otherwise the code is 0 and
 * the result is the body, each value URL-encoded.
 */
public class MerchantWebServicePostParams {

    private final MerchantWebService merchantWebService;

    public MerchantWebServicePostParams(MerchantWebService merchantWebService) {
        this.merchantWebService = merchantWebService;
    }

    public PostData getMerchantWebServicePostParams() {
        PostData postData = new PostData();
        // The first three rows are the mandatory ones, and the index check below relies on that
        // order, so a new mandatory field has to go before var1.
        String[][] fields = {
                {"key", merchantWebService.getKey()},
                {"command", merchantWebService.getCommand()},
                {"hash", merchantWebService.getHash()},
                {"var1", merchantWebService.getVar1()},
                {"var2", merchantWebService.getVar2()},
                {"var5", merchantWebService.getVar5()}};
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // TextUtils.isEmpty treats null and "" alike, so an absent value and an empty one both
            // count as missing.
            if (TextUtils.isEmpty(fields[i][1])) {
                if (i < 3) {
                    postData.setCode(5002);
                    postData.setStatus("ERROR");
                    postData.setResult("Mandatory param " + fields[i][0] + " is missing");
                    return postData;
                }
                // An empty optional field is skipped, not sent blank. For example, key k, command
                // c, hash h and only var1 "a b" give key=k&command=c&hash=h&var1=a+b.
                continue;
            }
            try {
                // The separator depends on whether the body holds anything yet, so no leading
                // ampersand is written.
                body.append(body.length() == 0 ? "" : "&").append(fields[i][0]).append('=')
                        .append(URLEncoder.encode(fields[i][1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        postData.setCode(0);
        postData.setStatus("SUCCESS");
        postData.setResult(body.toString());
        return postData;
    }
}
