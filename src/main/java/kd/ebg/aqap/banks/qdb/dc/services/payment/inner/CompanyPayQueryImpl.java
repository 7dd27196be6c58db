/*
 * Queries the bank (CBE005) for the outcome of one payment and maps the answer to a payment state.
 * match accepts every payment. pack sends the payment's bank batch sequence id as orderFlowNo
 * inside the common head from Packer. parse reads the response header first and looks at the
 * body's orderState only after a "0000" header. getConnectionFactory points the exchange at
 * Packer's URL and content type.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.inner;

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

public class CompanyPayQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * 批量大小
     */
    @Override
    public int getBatchSize() {
        // Matches pack, which throws for more than one payment.
        return 1;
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
        return ResManager.loadKDString("对公支付","CompanyPayQueryImpl_0","ebg-aqap-banks-qdb-dc");
    }

    /**
     * 支付指令查询支持所有场景。
     *
     * @param paymentInfo：支付信息
     * @return：始终为true
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Every payment is accepted, whatever its type or fields.
        return true;
    }


    /**
     * 交易结果查询
     *
     * @param request 业务进入的入口参数
     *
     * @return 报文组的主体（纯业务部分）
     */
    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = Utils.listToArray(request.getPaymentInfos());
        // A null array or more than one payment stops the query with a service exception.
        // Otherwise the single entry at index 0 supplies the order number.
        if(null == paymentInfos || paymentInfos.length > 1){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持批量同步。","CompanyPayQueryImpl_1","ebg-aqap-banks-qdb-dc"));
        }
        Element root =Packer.createCommonHead(getBizCode());
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        // The bank batch sequence id identifies the order to look up. The reserved fields are sent
        // empty.
        JDomUtils.addChild(reqParam, "orderFlowNo", paymentInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(reqParam, "ReqReserved1", "");
        JDomUtils.addChild(reqParam, "ReqReserved2", "");
        String xmlMsg =JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        // The compact XML, serialized in the request charset, is wrapped together with the
        // business code to form the full request message.
        return Packer.createRequestMsg(getBizCode(), xmlMsg);
    }

    /**
     * 解析交易结果查询的响应报文，按订单状态设置支付状态
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        PaymentInfo[] paymentInfos = Utils.listToArray(request.getPaymentInfos());
        BankResponse rsp = Parser.parseHeader(rspStr);
        String responseCode = rsp.getResponseCode();
        // Any header code other than "0000" leaves every payment UNKNOWN, carrying the header's
        // code and message. In that case the body is not parsed.
        if (!"0000".equals(responseCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String xmlMsg=Parser.getRespXml(rspStr);
            Element root =JDomUtils.string2Root(xmlMsg,RequestContextUtils.getCharset());
            // orderState decides the state. responseResult is the bank's explanation, trimmed.
            Element opResult = root.getChild("opRep").getChild("opResult");
            String orderState = opResult.getChildTextTrim("orderState");
            String responseResult = opResult.getChildTextTrim("responseResult");
            // 记录该订单状态
            if("90".equals(orderState)){
                // "90" sets SUCCESS with a fixed success message in place of the bank's text. "91"
                // sets FAIL with the bank's text.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", orderState, ResManager.loadKDString("交易成功","CompanyPayQueryImpl_2","ebg-aqap-banks-qdb-dc"));
            }else if("91".equals(orderState)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", orderState, responseResult);
            }else if("95".equals(orderState)){
                // "95" and "99" both stay SUBMITED. "95" folds the bank's text into the accepted
                // message, so a result of X becomes 银行已受理，X。
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", orderState, String.format(ResManager.loadKDString("银行已受理，%s。","CompanyPayQueryImpl_4","ebg-aqap-banks-qdb-dc"),responseResult));
            }else if("99".equals(orderState)){
                // For "99" the processing text goes into the slot left empty elsewhere, and the
                // bank's text stays the message.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","CompanyPayQueryImpl_5","ebg-aqap-banks-qdb-dc"), orderState, responseResult);
            }else{
                // Unlisted or missing orderState values, which arrive as null, fall here as
                // UNKNOWN with orderState as the code.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", orderState, responseResult);
            }
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * 控制报文的走向，注意协议、编码以及处理类
     */
    @Override
    public ConnectionFactory getConnectionFactory() {
        // The URI and content type are set on the instance from getInstanceAutoInit on every call.
        ConnectionFactory uniqueInstance = ConnectionFactory.getInstanceAutoInit();
        uniqueInstance.setUri(Packer.getUrl());
        Packer.setContentType(uniqueInstance);
        return uniqueInstance;
    }
}
