/* Stand-in for the host framework: one payment with its route and state. */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import lombok.Data;

@Data
public class PaymentInfo {
    private String subBizType;
    /** The payment's use, such as 工资. */
    private String useCN;
    private String accNo;
    private String accName;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeBankName;
    private String incomeCnaps;
    private boolean is2SameBank;
    private BigDecimal amount;
    /** The amount of the whole bank batch. */
    private BigDecimal totalAmount;
    private boolean is2Merge;
    private String explanation;
    private String mobiles;
    private String clearingCode;
    private String bankBatchSeqID;
    private String bankDetailSeqID;
    private LocalDateTime insertTime;
    private LocalDateTime submitSuccessTime;
    private String implClassName;
    private PaymentState paymentState;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;
    private final Map<String, String> sysFields = new HashMap<>();

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    /** The same id; both forms are called. */
    public String getBankBatchSeqId() {
        return bankBatchSeqID;
    }
}
