/* Stand-in for the host framework: reads a payment's type and use, and records its route. */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentTrace {
    private static final EBGLogger LOG = EBGLogger.getInstance().getLogger(PretreatmentTrace.class);

    public boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equals(paymentInfo.getSubBizType());
    }

    public boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equals(paymentInfo.getSubBizType());
    }

    public boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equals(paymentInfo.getSubBizType());
    }

    public boolean isTransferUseCN(PaymentInfo paymentInfo) {
        return "调拨".equals(paymentInfo.getUseCN());
    }

    public boolean isReimUseCN(PaymentInfo paymentInfo) {
        return "报销".equals(paymentInfo.getUseCN());
    }

    public boolean isSalaryUseCN(PaymentInfo paymentInfo) {
        return "工资".equals(paymentInfo.getUseCN());
    }

    public boolean isSameBank(PaymentInfo paymentInfo) {
        return paymentInfo.is2SameBank();
    }

    public void setImplClassName(PaymentInfo paymentInfo, String className) {
        paymentInfo.setImplClassName(className);
    }

    public void setPayRouteTrace(PaymentInfo paymentInfo) {
        LOG.info(paymentInfo.getSubBizType() + " -> " + paymentInfo.getImplClassName());
    }
}
