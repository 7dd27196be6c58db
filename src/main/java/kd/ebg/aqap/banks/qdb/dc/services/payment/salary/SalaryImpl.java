/*
 * Sends a salary batch of up to 2000 payments in one CBE125 request and records whether the bank
 * accepted it. pack takes the account and the totals from the first payment. It writes the header
 * fields into the XML and, in the same order, into a '|'-joined string, which SignHelper signs. It
 * then adds one detail element per payment. parse stores the returned orderFlowNo on every payment
 * and marks them SUBMITED or UNKNOWN. The follow-up query class is SalaryQueryImpl.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.salary;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.banks.qdb.dc.services.sign.SignHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SalaryImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 2000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status queries for payments sent by this class use SalaryQueryImpl.
        return SalaryQueryImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        // The time is read once, so tradeDate, tradeTime and wageDate all come from the same
        // instant and cannot straddle midnight.
        LocalDateTime now = LocalDateTime.now();
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The first payment supplies the account, name, total amount, merge flag, batch id and
        // clearing code. get(0) throws on an empty list.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = Packer.createCommonHead(getBizCode(), bankPayRequest.getBankBatchSeqID());
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        StringBuilder sb = new StringBuilder();
        String accountNo = paymentInfo.getAccNo();
        // Each header value is appended to the signing string in the order it is added to the XML.
        // Changing the order of these pairs changes what is signed.
        joinString(sb, accountNo, false);
        JDomUtils.addChild(reqParam, "accountNo", accountNo);
        String accountName = paymentInfo.getAccName(); // 户名为付款方户名
        joinString(sb, accountName, false);
        JDomUtils.addChild(reqParam, "accountName", accountName);
        String tradeDate = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        joinString(sb, tradeDate, false);
        JDomUtils.addChild(reqParam, "tradeDate", tradeDate);
        String tradeTime = now.format(DateTimeFormatter.ofPattern("HHmmss"));
        joinString(sb, tradeTime, false);
        JDomUtils.addChild(reqParam, "tradeTime", tradeTime);
        // An empty value still adds its separator. Account "621" and name "X" followed by an empty
        // cifNo give "621|X|", then the date, then "||".
        String cifNo = "";// 客户编号
        joinString(sb, cifNo, false);
        JDomUtils.addChild(reqParam, "cifNo", cifNo);
        String wageDate = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        joinString(sb, wageDate, false);
        JDomUtils.addChild(reqParam, "wageDate", wageDate);
        String wageType = "1"; //1-工资 0-奖金
        joinString(sb, wageType, false);
        JDomUtils.addChild(reqParam, "wageType", wageType);
        // setScale(2) without a rounding mode pads, so 12.5 becomes "12.50", but it throws
        // ArithmeticException for more than two decimals. toPlainString keeps exponent notation
        // out of the text.
        String totalAmt = paymentInfo.getTotalAmount().setScale(2).toPlainString(); // 总金额
        joinString(sb, totalAmt, false);
        JDomUtils.addChild(reqParam, "totalAmt", totalAmt);
        // The count is the number of payments in the list, so three payments send "3".
        String totalCount = String.valueOf(paymentInfos.size()); //总笔数
        joinString(sb, totalCount, false);
        JDomUtils.addChild(reqParam, "totalCount", totalCount);

        String virtualAccNo = "";//子账号，传空
        joinString(sb, virtualAccNo, false);
        JDomUtils.addChild(reqParam, "virtualAccNo", virtualAccNo);
        String virtualAccNoFlag = "0";//0-不使用；1-使用
        // Only the last field passes true, so the signing string ends without a trailing '|'.
        joinString(sb, virtualAccNoFlag, true);
        JDomUtils.addChild(reqParam, "virtualAccNoFlag", virtualAccNoFlag);

        //加签
        String signDataField = sb.toString();
        JDomUtils.addChild(reqParam, "flagHide", paymentInfo.is2Merge() ? "1" : "0");
        JDomUtils.addChild(reqParam, "fileName", paymentInfo.getBankBatchSeqID());
        JDomUtils.addChild(reqParam, "usage", "1");
        JDomUtils.addChild(reqParam, "rem", "");
        // The signature and the exact text it was computed over are both sent.
        JDomUtils.addChild(reqParam, "signData", SignHelper.sign(signDataField));
        JDomUtils.addChild(reqParam, "signDataField", signDataField);
        Element list = JDomUtils.addChild(reqParam, "list");

        for (PaymentInfo payInfo : paymentInfos) {
            Element detail = JDomUtils.addChild(list, "detail");
            JDomUtils.addChild(detail, "recAccNo", payInfo.getIncomeAccNo());
            JDomUtils.addChild(detail, "recAccName", payInfo.getIncomeAccName());
            JDomUtils.addChild(detail, "bankName", payInfo.getIncomeBankName());
            JDomUtils.addChild(detail, "bankNo", payInfo.getIncomeCnaps());
            // "0" marks a payee at the same bank and "1" any other bank.
            JDomUtils.addChild(detail, "recBankType", payInfo.is2SameBank() ? "0" : "1");
            JDomUtils.addChild(detail, "payAmount", payInfo.getAmount().setScale(2).toPlainString());
            JDomUtils.addChild(detail, "remark", payInfo.getExplanation());
            JDomUtils.addChild(detail, "phoneNo", payInfo.getMobiles());
            JDomUtils.addChild(detail, "info", "");
            // remark1 carries each payment's own bank detail sequence id, and amounts follow the
            // same two-decimal rule as totalAmt.
            JDomUtils.addChild(detail, "remark1", payInfo.getBankDetailSeqID());
            JDomUtils.addChild(detail, "remark2", "");
        }

        // Only the first reserved field carries data, the first payment's clearing code. The rest
        // are sent empty.
        JDomUtils.addChild(reqParam, "ReqReserved1", paymentInfo.getClearingCode());//机构所在地
        JDomUtils.addChild(reqParam, "ReqReserved2", "");
        JDomUtils.addChild(reqParam, "ReqReserved3", "");
        JDomUtils.addChild(reqParam, "ReqReserved4", "");
        JDomUtils.addChild(reqParam, "ReqReserved5", "");
        JDomUtils.addChild(reqParam, "ReqReserved6", "");
        JDomUtils.addChild(reqParam, "ReqReserved7", "");
        JDomUtils.addChild(reqParam, "ReqReserved8", "");
        String xmlMsg = JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        return Packer.createRequestMsg(getBizCode(), xmlMsg);
    }

    // 拼接加签字段，字段之间以'|'分隔，最后一个字段后不加分隔符
    private void joinString(StringBuilder sb, String value, boolean isEnd) {
        // A null value is written as nothing, so null and "" yield the same signing text.
        if (value == null) {
            sb.append("");
        } else {
            sb.append(value);
        }

        if (!isEnd) {
            sb.append('|');
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        BankResponse rsp = Parser.parseHeader(rspStr);
        String responseCode = rsp.getResponseCode();
        // Any header code other than "0000" marks all payments UNKNOWN with the header code and
        // message. The body is not read.
        if (!"0000".equals(responseCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String xmlMsg = Parser.getRespXml(rspStr);
            Element root = JDomUtils.string2Root(xmlMsg, RequestContextUtils.getCharset());
            Element opResult = root.getChild("opRep").getChild("opResult");
            String respCde = opResult.getChildTextTrim("respCde");
            String respMsg = opResult.getChildTextTrim("respMsg");
            String orderFlowNo = opResult.getChildTextTrim("orderFlowNo");
            // orderFlowNo from the response is stored on every payment before the result code is
            // checked, so it is kept even when respCde is not "000000".
            PaymentInfoSysFiled.set(paymentInfos, "orderFlowNo", orderFlowNo);
            // "000000" only means the batch was accepted, so payments become SUBMITED. Any other
            // code gives UNKNOWN rather than FAIL, and the query class settles the outcome.
            if (!"000000".equals(respCde)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", respCde, respMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", respCde, respMsg);
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.CBE_125;
    }

    @Override
    public String getBizDesc() {
        // The description is the business code itself.
        return "CBE125";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Every payment is accepted for this payer.
        return true;
    }
}
