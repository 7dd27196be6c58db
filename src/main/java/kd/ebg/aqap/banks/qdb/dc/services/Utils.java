/*
 * Turns a payment list into an array and passes null through as null.
 */
package kd.ebg.aqap.banks.qdb.dc.services;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

public class Utils {

    public static PaymentInfo[] listToArray(List<PaymentInfo> paymentInfos) {
        return null == paymentInfos ? null : paymentInfos.toArray(new PaymentInfo[0]);
    }
}
