/*
 * AdException whose Reason is always INVALID_STATE, so callers pass only the message.
 */
package app.error;

import com.valvonex.sdk.Reason;

public class InvalidStateException extends AdException {

    public InvalidStateException(String message) {
        super(Reason.INVALID_STATE, message);
    }
}
