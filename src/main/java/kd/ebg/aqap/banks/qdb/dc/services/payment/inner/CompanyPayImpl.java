/*
 * Sends one same-bank payment through CBE003, under the bank batch sequence id as orderFlowNo.
 * "000000" means the bank accepted it, so it is SUBMITED; CompanyPayQueryImpl settles the outcome.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.inner;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Sends a single payment per request and sets its state from the bank's reply codes. The outer
 * class and the allocation class reuse this pack and parse. They change only the code and, for the
 * outer class, the payee bank elements.
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // pack reads only the first payment of the request. A batch size of 1 makes that first
        // payment the whole batch.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The query class that settles the state this class leaves, SUBMITED or UNKNOWN.
        return CompanyPayQueryImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.innerPayCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同行支付", "CompanyPayImpl_0", "ebg-aqap-banks-qdb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Accepts every payment. The choice of class is made earlier, when pretreatment sets each
        // payment's class name.
        return true;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        // serialNo and orderFlowNo both carry the bank batch sequence id, so one id names both the
        // message and the order.
        Element root = Packer.createCommonHead(getBizCode(), request.getBankBatchSeqID());
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        JDomUtils.addChild(reqParam, "orderFlowNo", request.getBankBatchSeqID());
        JDomUtils.addChild(reqParam, "payAccNo", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "payAccName", paymentInfo.getAccName());
        JDomUtils.addChild(reqParam, "recAccNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(reqParam, "recAccName", paymentInfo.getIncomeAccName());
        // This hook does nothing here. The cross-bank subclass adds recBankName and recBankNo at
        // this point, between recAccName and payAmount.
        packRecBank(reqParam, paymentInfo);
        // setScale(2) has no rounding mode. For example, 12.5 gives "12.50", but 12.345 throws an
        // ArithmeticException.
        JDomUtils.addChild(reqParam, "payAmount", paymentInfo.getAmount().setScale(2).toPlainString());
        JDomUtils.addChild(reqParam, "remark", paymentInfo.getExplanation());
        String xmlMsg = JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        return Packer.createRequestMsg(getBizCode(), xmlMsg);
    }

    /** The payee's bank, sent for a cross-bank payment only. */
    protected void packRecBank(Element reqParam, PaymentInfo paymentInfo) {
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // A header code other than "0000" marks every payment UNKNOWN, not failed. The header's
        // code and message are kept, and the query step settles the outcome.
        BankResponse rsp = Parser.parseHeader(rspStr);
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element root = JDomUtils.string2Root(Parser.getRespXml(rspStr), RequestContextUtils.getCharset());
            Element opResult = root.getChild("opRep").getChild("opResult");
            String respCde = opResult.getChildTextTrim("respCde");
            String respMsg = opResult.getChildTextTrim("respMsg");
            // Only respCde "000000" counts as accepted. Any other code, or a missing one, leaves
            // the payments UNKNOWN with the bank's code and message.
            if ("000000".equals(respCde)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", respCde, respMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", respCde, respMsg);
            }
        }
        // The request's own PaymentInfo objects are returned, carrying the states set above.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        // Same connection setup as the other services: the shared path and the text/plain content
        // type.
        ConnectionFactory uniqueInstance = ConnectionFactory.getInstanceAutoInit();
        uniqueInstance.setUri(Packer.getUrl());
        Packer.setContentType(uniqueInstance);
        return uniqueInstance;
    }
}
