package com.seltalix.sdk;

/**
 * Unchecked, so payment code can throw it without declaring it and callers are not forced to catch
 * it.
 */
public class GamePayException extends RuntimeException {

    /**
     * Keep this value fixed so serialized instances still deserialize.
     */
    private static final long serialVersionUID = 8430127889630099933L;

    /**
     * Constructor
     */
    public GamePayException() {}

    /**
     * Constructor
     *
     * @param detailMessage Detail message for throwable
     * @param throwable     Throwable to wrap
     */
    public GamePayException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructor
     *
     * @param detailMessage Detail message for throwable
     */
    public GamePayException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructor
     *
     * @param throwable Throwable to wrap
     */
    public GamePayException(Throwable throwable) {
        super(throwable);
    }
}
