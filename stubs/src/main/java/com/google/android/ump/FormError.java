// Stand-in for Google's User Messaging Platform (UMP): consent decided locally, no form server.
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
