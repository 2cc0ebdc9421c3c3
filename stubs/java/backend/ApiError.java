package backend;

/**
 * An error answered in the envelope the app's ErrorResponse reads: an HTTP status, meta.code,
 * meta.errorMessage (a title) and meta.debugMessage (the text shown).
 */
final class ApiError extends RuntimeException {
    /** The token is unknown, ended or expired. */
    static final int INVALID_TOKEN = 1001;
    static final int EXPIRED_TOKEN = 1002;
    static final int BAD_REQUEST = 1003;
    static final int NOT_FOUND = 1004;
    static final int FORBIDDEN = 1005;
    /** Favouriting something already favourited, and the reverse; the app ignores both. */
    static final int ALREADY_FAVOURITE = 1009;
    static final int ALREADY_UNFAVOURITE = 1010;
    static final int SUBSCRIPTION_REQUIRED = 1011;
    /** The request's device was delinked from the account; the app logs out everywhere it sees it. */
    static final int DEVICE_DELINKED = 2002;
    static final int MANDATORY_UPDATE = 2003;
    /** Guest login refused: a registered user is signed in on this device. */
    static final int REGISTERED_DEVICE = 2007;

    final int status;
    final int code;
    final String title;

    ApiError(int status, int code, String title, String text) {
        super(text);
        this.status = status;
        this.code = code;
        this.title = title;
    }
}
