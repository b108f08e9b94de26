/*
 * Database-layer exception that forwards each constructor form (none, error code, cause, message)
 * to ClientException and adds no state of its own.
 */
package callara.client.android.controller.exception;

import callara.client.android.utils.ClientException;

public class DBException extends ClientException {
    public DBException() {}
    public DBException(int errorCode) {
        super(errorCode);
    }
    public DBException(Exception cause) {
        super(cause);
    }
    public DBException(String detailMessage) {
        super(detailMessage);
    }
}
