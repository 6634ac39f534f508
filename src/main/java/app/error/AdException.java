/*
 * Checked exception that keeps an SDK Reason next to its message and returns it from getReason.
 */
package app.error;

import com.valvonex.sdk.Reason;

public class AdException extends Exception {
    private Reason reason;

    public AdException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
