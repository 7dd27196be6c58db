/* Stand-in for the host framework: user messages. */
package kd.ebg.aqap.business.util;

public class ShowTipUtil {
    public static String getSubBizTypeCheckMsg(String subBizType) {
        return "unsupported sub-business type: " + subBizType;
    }
}
