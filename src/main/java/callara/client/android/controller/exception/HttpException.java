package callara.client.android.controller.exception;

import callara.client.android.utils.ClientException;

/**
 * An HTTP call's failure; the message is what the user is shown.
 */
public class HttpException extends ClientException {
    public HttpException(int code, String message) {
        super(message);
    }
}
