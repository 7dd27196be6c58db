/* Stand-in for the host framework: the payments of one bank batch. */
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankPayRequest {
    private List<PaymentInfo> paymentInfos;
    private String bankBatchSeqID;
}
