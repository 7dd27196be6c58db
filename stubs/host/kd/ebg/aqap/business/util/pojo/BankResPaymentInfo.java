/* Stand-in for the host framework: the bank's result for one payee. */
package kd.ebg.aqap.business.util.pojo;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import lombok.Data;

@Data
public class BankResPaymentInfo {
    private final String incomeAccNo;
    private final String incomeAccName;
    private final String amount;
    private String bankMsg;
    private String bankStatus;
    private PaymentState paymentState;
}
