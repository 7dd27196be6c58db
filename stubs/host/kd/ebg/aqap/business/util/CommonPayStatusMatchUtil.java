/* Stand-in for the host framework: the payments sent under a bank batch id, and their matching to bank results. */
package kd.ebg.aqap.business.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.business.util.pojo.BankResPaymentInfo;
import kd.ebg.aqap.business.util.pojo.MatchPayStatusModel;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CommonPayStatusMatchUtil {
    private static final Map<String, List<PaymentInfo>> SENT = new ConcurrentHashMap<>();

    public static void putPaymentInfos(String bankBatchSeqID, List<PaymentInfo> paymentInfos) {
        SENT.put(bankBatchSeqID, paymentInfos);
    }

    public static List<PaymentInfo> getAllPaymentInfoByBankBatchNo(String bankBatchSeqID) {
        return SENT.getOrDefault(bankBatchSeqID, new ArrayList<>());
    }

    /** Rule ACCOUNT_NAME_AMOUNT: each bank result settles one payment with the same payee account, name and amount. */
    public static List<PaymentInfo> HandlePayStatus(MatchPayStatusModel model, List<PaymentInfo> paymentInfos) {
        List<PaymentInfo> open = new ArrayList<>(paymentInfos);
        for (BankResPaymentInfo res : model.getBankResPaymentInfoList()) {
            for (PaymentInfo paymentInfo : open) {
                if (res.getIncomeAccNo().equals(paymentInfo.getIncomeAccNo())
                        && res.getIncomeAccName().equals(paymentInfo.getIncomeAccName())
                        && new BigDecimal(res.getAmount()).compareTo(paymentInfo.getAmount()) == 0) {
                    if (res.getPaymentState() != null) {
                        paymentInfo.setPaymentState(res.getPaymentState());
                    }
                    paymentInfo.setBankStatus(res.getBankStatus());
                    paymentInfo.setBankMsg(res.getBankMsg());
                    open.remove(paymentInfo);
                    break;
                }
            }
        }
        return paymentInfos;
    }
}
