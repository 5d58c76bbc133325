package com.almenix.mightycall.types;

/**
 * The numeric "result" code of a mobile API reply, 200 on success.
 */
public class Result implements MightyCallType {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
