/* Stand-in for Google's User Messaging Platform (UMP, not served). Called members only. */
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
