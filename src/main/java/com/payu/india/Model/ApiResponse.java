/*
 * Holds a response payload along with its PostData and raw JSON, and carries the payload and
 * PostData across a Parcel. writeToParcel writes the payload's class name, then PostData, then the
 * payload. CREATOR reads the name back and loads that class so its class loader can be used. The
 * protected constructor then reads PostData and the payload in the same order. jsonResponse is
 * never written, so it is null after a round trip.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ApiResponse<T> implements Parcelable {
    private PostData postData;
    private  JSONObject jsonResponse;
    private Object response;

    public ApiResponse() {
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public void setPostData(PostData postData) {
        this.postData = postData;
    }

    public void setJsonResponse(JSONObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The response class name goes first so the reader can pick its class loader; with no
        // response this class's name stands in, and the reader reads the null back
        dest.writeString((response != null ? response : this).getClass().getName());
        dest.writeParcelable(this.postData, flags);
        // The response must be a Parcelable or null, because any other type makes this cast throw.
        dest.writeParcelable((Parcelable) this.response, flags);
    }
    public static final Creator<ApiResponse> CREATOR = new Creator() {
        public ApiResponse createFromParcel(Parcel in) {
            try {
                // An unknown class name, or any other failure while reading, makes this Creator
                // return null instead of throwing.
                Class responseClass = Class.forName(in.readString());
                return new ApiResponse(in, responseClass);
            } catch (Exception e) {
                return null;
            }
        }

        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };
    protected ApiResponse(Parcel in, Class responseClass) {
        // The read order must match the write order in writeToParcel: PostData first, then the
        // response.
        postData = in.readParcelable(PostData.class.getClassLoader());
        response = in.readParcelable(responseClass.getClassLoader());
    }
}
