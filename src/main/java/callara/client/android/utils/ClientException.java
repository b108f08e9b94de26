package callara.client.android.utils;

/**
 * The app's unchecked error. getDetail gives a message a user can read: the given one, else one
 * for the error code or the cause.
 */
public class ClientException extends RuntimeException {
    private int mErrorCode;
    private String mDetailMessage;

    public ClientException() {
        super();
    }

    public ClientException(int errorCode) {
        super("errorCode " + errorCode);
        mErrorCode = errorCode;
    }

    public ClientException(Throwable cause) {
        super(cause);
    }

    public ClientException(String detailMessage) {
        super(detailMessage);
        mDetailMessage = detailMessage;
    }

    public String getDetail() {
        if (!StringUtils.isEmpty(mDetailMessage)) {
            return mDetailMessage;
        }
        if (mErrorCode != 0) {
            return "服务器繁忙(" + mErrorCode + "),请稍后再试";
        }
        if (getCause() instanceof java.io.IOException) {
            return "您的网络不给力,请检查网络";
        }
        return "加载失败";
    }
}
