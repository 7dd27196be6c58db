/* Stand-in for the host framework: named system fields kept on a payment. */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoSysFiled {
    public static String get(PaymentInfo paymentInfo, String name) {
        return paymentInfo.getSysFields().get(name);
    }

    public static void set(List<PaymentInfo> paymentInfos, String name, String value) {
        paymentInfos.forEach(paymentInfo -> paymentInfo.getSysFields().put(name, value));
    }
}
