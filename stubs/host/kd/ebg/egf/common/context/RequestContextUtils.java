/* Stand-in for the host framework: reads the current login's settings from the context. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getBankParameterValue(String key) {
        return EBContext.getContext().getBankParameters().get(key);
    }

    public static String getCharset() {
        return getBankParameterValue("charset");
    }
}
