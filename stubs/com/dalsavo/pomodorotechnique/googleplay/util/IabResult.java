// Stand-in for the store billing client, which is not to be had here: it answers unpaid.
package com.dalsavo.pomodorotechnique.googleplay.util;

/**
 * The outcome of a billing call: response code 0 is success.
 */
public class IabResult {
    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
