/*
 * Records the code, status and result text of one gateway call and can pass between Android
 * components as a Parcel. A new PostData has code 0, which is also the success code, and has null
 * status and result until they are set.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a gateway call: a code (0 on success), a status ("SUCCESS" or "ERROR") and a result
 * text (the data asked for, or the error message).
 */
public class PostData implements Parcelable {

    private int code;
    private String status;
    private String result;

    public PostData() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, string, string; the Parcel constructor reads them back in this same
        // order, so both must change together.
        dest.writeInt(code);
        dest.writeString(status);
        dest.writeString(result);
    }

    protected PostData(Parcel in) {
        code = in.readInt();
        status = in.readString();
        result = in.readString();
    }

    public static final Creator<PostData> CREATOR = new Creator<PostData>() {
        @Override
        public PostData createFromParcel(Parcel source) {
            return new PostData(source);
        }

        @Override
        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };
}
