/*
 * Gson model of a login check reply that holds one boxed result code. isOk turns that code into a
 * yes or no answer.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public final class CheckLoginResult {
    public static final int $stable = 8;

    @SerializedName("result")
    private Integer result;

    public final Integer getResult() {
        return this.result;
    }

    public final boolean isOk() {
        Integer result = this.result;
        // Only an exact 200 counts as success: a null result or any other code, such as 401, gives
        // false.
        return result != null && result.intValue() == 200;
    }

    public final void setResult(Integer result) {
        this.result = result;
    }

    public String toString() {
        return "CheckLoginResult(result=" + this.result + ")";
    }
}
