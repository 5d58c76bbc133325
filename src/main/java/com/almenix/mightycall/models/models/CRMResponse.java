/*
 * Gson model of a CRM reply, with a numeric result and a message, each readable and writable
 * through a getter and setter.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public final class CRMResponse {
    public static final int $stable = 8;

    /**
     * Both fields are boxed or reference types, so a key missing from the JSON leaves them null.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("result")
    private Integer result;

    public final String getMessage() {
        return this.message;
    }

    public final Integer getResult() {
        return this.result;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(Integer result) {
        this.result = result;
    }

    /**
     * Prints result before message, the reverse of the field order, and shows null for any value
     * that is not set.
     */
    public String toString() {
        Integer result = this.result;
        String message = this.message;
        return "CRMResponse(result=" + result + ", message=" + message + ")";
    }
}
