/* Stand-in for the host framework: builds the exceptions that services throw. */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message, null);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    /** The payment's outcome cannot be known; the host leaves it unknown. */
    public static EBServiceException payUnknownException(String message) {
        return new EBServiceException(message, null);
    }
}
