/*
 * Chooses which payment implementation class handles a payment and records the route it takes.
 * appendData calls getBusiImplInfo, which stores the class name on the payment through
 * setImplClassName, and then calls setPayRouteTrace. The other interface methods return fixed
 * values: match accepts every payment, and doBiz does no work here.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment;

import kd.ebg.aqap.banks.qdb.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.salary.SalaryImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 前置处理
 *
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    /**
     * True only for a salary payment whose isReimUseCN check also holds. Such payments go through
     * the ordinary pay branches.
     */
    private boolean isSalaryReim(PaymentInfo paymentInfo) {
        return isPay_for_salary(paymentInfo) && isReimUseCN(paymentInfo);
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        /**
         * 对接银行的业务类实现，对应请求交易的访问逻辑以及报文请求和响应处理
         */
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The returned BusiImplInfo carries only an empty package key. The chosen class is stored
        // on paymentInfo, not on this object.
        busiImplInfo.setPackageKey("");

        /**
         * 资金调拨
         */
        if (isPay_for_capital_allocation(paymentInfo) || (isPay(paymentInfo) && isTransferUseCN(paymentInfo))) {
            // This check comes first, so a pay that is also a CN transfer goes to
            // AllocationPayImpl instead of the same-bank or cross-bank classes.
            setImplClassName(paymentInfo, AllocationPayImpl.class.getName());
        } else if (isPay(paymentInfo) || isSalaryReim(paymentInfo)) {
            // Same-bank payments use the inner CompanyPayImpl and all others the outer one, which
            // shares the simple name and so is written fully qualified.
            if (isSameBank(paymentInfo)) {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, kd.ebg.aqap.banks.qdb.dc.services.payment.outer.CompanyPayImpl.class.getName());
            }
        } else if (isPay_for_salary(paymentInfo) && isSalaryUseCN(paymentInfo)) {
            // Reached only by salary payments that are not reimbursements, since those were taken
            // by the branch above.
            setImplClassName(paymentInfo, SalaryImpl.class.getName());
        } else {
            // Any other sub-business type is rejected with a message built from that type.
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getSubBizTypeCheckMsg(paymentInfo.getSubBizType()));
        }

        return busiImplInfo;
    }

    /**
     * 确定业务类实现并设置支付路由轨迹。
     */
    public void appendData(PaymentInfo paymentInfo) {
        // 获取相应的业务类实现
        getBusiImplInfo(paymentInfo);

        /**
         * 设置支付路由的走向。
         */
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    public String getDeveloper() {
        return null;
    }


    public String getBizCode() {
        return null;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }


    public String getBizDesc() {
        return null;
    }
}
