/* Stand-in for the host framework: the base of payment services; keeps what it sends by bank batch id. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.egf.common.framework.bank.api.AbstractBankServiceImpl;

public abstract class AbstractPayImpl extends AbstractBankServiceImpl<BankPayRequest, EBBankPayResponse> implements IPay {
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        CommonPayStatusMatchUtil.putPaymentInfos(request.getBankBatchSeqID(), request.getPaymentInfos());
        return super.doBiz(request);
    }
}
