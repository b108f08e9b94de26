package callara.client.android.controller.exception;

import callara.client.android.utils.ClientException;

public class HttpException extends ClientException {
    private final int mCode;

    public HttpException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
