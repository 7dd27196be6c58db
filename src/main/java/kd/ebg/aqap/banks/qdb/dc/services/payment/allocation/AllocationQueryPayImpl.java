/*
 * Builds and reads the bank's CBE005 result query for a payment sent as an allocation transfer.
 * pack puts the one payment's bank batch sequence id into orderFlowNo under the common head from
 * Packer. Packer.createRequestMsg then wraps that XML. parse checks the header code from
 * Parser.parseHeader first and reads orderState from the body only when that code is "0000".
 * getConnectionFactory supplies the endpoint and content type for the exchange.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.banks.qdb.dc.services.Utils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 上划下拨（CBE103）对应的查询支付结果（CBE005）
 */
public class AllocationQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * 批量大小
     */
    @Override
    public int getBatchSize() {
        // Whatever this value is, pack accepts at most one payment per request.
        return 0;
    }

    /**
     * 开发者
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 对应请求报文中applicationId
     *
     * @return 业务类型代码
     */
    @Override
    public String getBizCode() {
        return QDB_DC_Contants.queryPayCode;
    }

    /**
     * 对应请求报文和响应报文的描述：支付申请/支付签约等等描述
     *
     * @return：人能看懂的描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("上划下拨（CBE103）","AllocationQueryPayImpl_0","ebg-aqap-banks-qdb-dc");
    }

    /**
     * 该函数目的是构建报文组body部分
     *
     * @param request 业务包含的数据信息
     */
    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = Utils.listToArray(request.getPaymentInfos());
        // A null array or more than one payment is rejected before any XML is built. The query
        // names a single order, so only paymentInfos[0] is read.
        if(null == paymentInfos || paymentInfos.length > 1){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持批量同步。","AllocationQueryPayImpl_1","ebg-aqap-banks-qdb-dc"));
        }
        Element root =Packer.createCommonHead(getBizCode());
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        // The payment's bank batch sequence id is the order flow number being looked up. Both
        // reserved fields are sent empty.
        JDomUtils.addChild(reqParam, "orderFlowNo", paymentInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(reqParam, "ReqReserved1", "");
        JDomUtils.addChild(reqParam, "ReqReserved2", "");
        // The XML is written without indentation or line separators in the request charset.
        // Packer.createRequestMsg then wraps it with the business code.
        String xmlMsg =JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        return Packer.createRequestMsg(getBizCode(), xmlMsg);
    }

    /**
     * 交易结果查询
     *
     * @param request：上下文和银企联相关引用。
     * @param rspStr           ：第三方返回的响应
     * @return 响应
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        PaymentInfo[] paymentInfos = Utils.listToArray(request.getPaymentInfos());
        BankResponse rsp = Parser.parseHeader(rspStr);
        String responseCode = rsp.getResponseCode();
        // The header code gives three outcomes. EBLN5004 keeps payments submitted. Any code other
        // than "0000" marks them unknown with the header's own code and message. Only "0000" goes
        // on to parse the body.
        if ("EBLN5004".equals(responseCode)) {
            // EBLN5004 按已提交处理
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (!"0000".equals(responseCode)) {
            // 该次请求没有收到正确的银行回应
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String xmlMsg=Parser.getRespXml(rspStr);
            Element root =JDomUtils.string2Root(xmlMsg,RequestContextUtils.getCharset());
            // Both values are the trimmed text of opResult children. orderState picks the state,
            // and responseResult supplies the bank's message.
            Element opResult = root.getChild("opRep").getChild("opResult");
            String orderState = opResult.getChildTextTrim("orderState");
            String responseResult = opResult.getChildTextTrim("responseResult");
            // 记录该订单状态
            if("90".equals(orderState)){
                // orderState "90" gives SUCCESS with a fixed success text. "91" gives FAIL, and
                // "95" and "99" stay SUBMITED. Any other value, including a missing element
                // (null), gives UNKNOWN. The code recorded in every branch is orderState itself.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", orderState, ResManager.loadKDString("交易成功","AllocationQueryPayImpl_2","ebg-aqap-banks-qdb-dc"));
            }else if("91".equals(orderState)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", orderState, responseResult);
            }else if("95".equals(orderState)){
                // For "95" the bank's result is inserted into the accepted text. A result of X
                // gives 银行已受理，X。
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", orderState, String.format(ResManager.loadKDString("银行已受理，%s。","AllocationQueryPayImpl_4","ebg-aqap-banks-qdb-dc"),responseResult));
            }else if("99".equals(orderState)){
                // For "99" the processing text goes into the argument that the other branches
                // leave empty. responseResult is passed as the message.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","AllocationQueryPayImpl_5","ebg-aqap-banks-qdb-dc"), orderState, responseResult);
            }else{
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", orderState, responseResult);
            }
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        // Each call applies the URI from Packer.getUrl and the content type to the instance it
        // obtains.
        ConnectionFactory uniqueInstance = ConnectionFactory.getInstanceAutoInit();
        uniqueInstance.setUri(Packer.getUrl());
        Packer.setContentType(uniqueInstance);
        return uniqueInstance;
    }
}
