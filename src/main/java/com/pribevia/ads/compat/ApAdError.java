package com.pribevia.ads.compat;

/**
 * Compatible ad error object holding an error code and message.
 */
public class ApAdError {

    /**
     * Code given by the message-only constructor, so 0 means no specific code was supplied.
     */
    public static final int NO_CODE = 0;

    @Deprecated
    public final int errorCode;

    @Deprecated
    public final String errorMessage;

    public ApAdError(String errorMessage) {
        this(NO_CODE, errorMessage);
    }

    public ApAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** Returns the message, or an empty string when none was given. */
    public String getMessage() {
        // Never returns null, so toString prints "message=" with nothing after it for a null
        // message.
        return errorMessage == null ? "" : errorMessage;
    }

    public int getCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ApAdError{" +
                "code=" + errorCode +
                ", message=" + getMessage() +
                '}';
    }
}
