/*
 * Static helpers for billing logs. truncateException shortens an exception to a tag of at most 40
 * characters. The two builders assemble protobuf-style messages from a result and codes. Each
 * helper returns null and logs when something fails, instead of throwing.
 */
package unnamed;

public abstract class LogUtils {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        int flagNone = BillingBroadcastActions.FLAG_NONE;
    }

    public static String truncateException(Exception exception) {
        if (exception == null) {
            return null;
        }
        try {
            String className = exception.getClass().getSimpleName();
            String message = exception.getMessage();
            // Example: an IllegalStateException with the message "boom" becomes
            // "IllegalStateException:boom" (26 characters, kept whole); a null message leaves the
            // class name followed by a colon.
            String exceptionString = className + ":" + (message != null ? message : "");
            int unused = BillingLog.a;
            return exceptionString.length() > 40 ? exceptionString.substring(0, 40) : exceptionString;
        } catch (Throwable e) {
            BillingLog.i("BillingLogger", "Unable to get truncated exception info", e);
            return null;
        }
    }

    public static ConfigMessage buildLogPayload(int errorType, int operationType, k6 result, String exception, ResponseCode failureReason) {
        try {
            NestedMessageBuilder builder = NestedMessage.q();
            builder.d(result.a);
            String message = result.c;
            // The code calls b() on the builder before each static setter that writes to
            // builder.d, and it keeps that pattern for every field.
            builder.b();
            NestedMessage.s((NestedMessage) builder.d, message);
            int debugMessage = result.b;
            // A result.b of 0, an errorType of 0 or a null exception leaves the matching field
            // unset instead of writing a zero or null value.
            if (debugMessage != 0) {
                builder.b();
                NestedMessage.u((NestedMessage) builder.d, debugMessage);
            }
            if (errorType != 0) {
                builder.c(errorType);
            }
            if (exception != null) {
                builder.b();
                NestedMessage.r((NestedMessage) builder.d, exception);
            }
            ConfigMessageBuilder builder2 = ConfigMessage.s();
            builder2.c(builder);
            builder2.e(operationType);
            // BROADCAST_ACTION_UNSPECIFIED works as the "no reason" value, so only other codes are
            // written; a null failureReason throws inside the try, and the method then returns
            // null.
            if (!failureReason.equals(ResponseCode.BROADCAST_ACTION_UNSPECIFIED)) {
                ResponseCode code = failureReason;
                builder2.b();
                ConfigMessage.v((ConfigMessage) builder2.d, code);
            }
            return (ConfigMessage) builder2.a();
        } catch (Throwable e) {
            BillingLog.i("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }

    public static ResponsePayload buildResponsePayload(int param1, ResponseCode param2) {
        try {
            ResponsePayloadBuilder builder = ResponsePayload.q();
            builder.b();
            ResponsePayload.p((ResponsePayload) builder.d, param1);
            if (!param2.equals(ResponseCode.BROADCAST_ACTION_UNSPECIFIED)) {
                builder.b();
                ResponsePayload.s((ResponsePayload) builder.d, param2);
            }
            return (ResponsePayload) builder.a();
        } catch (Exception e) {
            BillingLog.i("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }
}
