/*
 * Builds and parses the CBE128 request that pages through the per-payee detail records of one
 * salary batch, 50 records per page. pack identifies the batch by the first payment's batchNo and
 * orderFlowNo system fields and its submit time. parse checks the header code and then the
 * business code, and decides from the total count whether another page follows. Detail records
 * from every page are collected in a list stored as the EBContext result across successive parse
 * calls. Only on the last page is that list removed from the context and matched against every
 * payment of the bank batch.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.salary;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.business.util.pojo.BankResPaymentInfo;
import kd.ebg.aqap.business.util.pojo.MatchPayStatusModel;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Queries the detailed result of a salary payment batch, found through CBE127, by the specified batch number.
 */
public class SalaryQueryDetailImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * Shared instance that SalaryQueryImpl uses to run the detail query after it has stored
     * batchNo on the payments.
     */
    private static SalaryQueryDetailImpl instance = new SalaryQueryDetailImpl();

    public static SalaryQueryDetailImpl getInstance() {
        return instance;
    }

    /**
     * Sent as turnPageShowNum and also used to work out whether the total record count goes past
     * the pages already read, so both uses must stay equal.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    public int getBatchSize() {
        return 2000;
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    /**
     * Reads only the first payment; the whole request is taken to be one bank batch that shares
     * its batchNo, orderFlowNo and submit time.
     */
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String bizCode = getBizCode();

        Element root = Packer.createCommonHead(bizCode);
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        // The bank is sent the time of successful submission when one exists, otherwise the insert
        // time. Both are formatted as yyyyMMdd and HHmmss.
        LocalDateTime submitDateTime = paymentInfo.getInsertTime();
        if (paymentInfo.getSubmitSuccessTime() != null)
            submitDateTime = paymentInfo.getSubmitSuccessTime();
        JDomUtils.addChild(reqParam, "batchNo", PaymentInfoSysFiled.get(paymentInfo, "batchNo"));
        JDomUtils.addChild(reqParam, "tradeDate", submitDateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(reqParam, "tradeTime", submitDateTime.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(reqParam, "orderFlowNo",PaymentInfoSysFiled.get(paymentInfo, "orderFlowNo"));
        JDomUtils.addChild(reqParam, "turnPageShowNum", String.valueOf(PAGE_SIZE));
        // Sends the page number itself (1, 2, 3…), not a record offset.
        JDomUtils.addChild(reqParam, "turnPageBeginPos", getCurrentPage());
        JDomUtils.addChild(reqParam, "perName", "");
        JDomUtils.addChild(reqParam, "payState", "");
        JDomUtils.addChild(reqParam, "reqReserved1", "");
        JDomUtils.addChild(reqParam, "reqReserved2", "");
        JDomUtils.addChild(reqParam, "reqReserved3", "");
        JDomUtils.addChild(reqParam, "reqReserved4", "");
        JDomUtils.addChild(reqParam, "reqReserved5", "");
        JDomUtils.addChild(reqParam, "reqReserved6", "");

		String xmlMsg = JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
		return Packer.createRequestMsg(bizCode, xmlMsg);
	}

    @Override
    public String getCurrentPage() {
        // On the first call the page is still empty, so it is stored as "1". pack and parse then
        // agree on the starting page.
        String currentPage = super.getCurrentPage();
        if (StringUtils.isEmpty(currentPage)) {
            currentPage = "1";
            setCurrentPage(currentPage);
        }
        return currentPage;
    }

    /**
     * A response is treated as final unless the page count shows more records. Error responses
     * therefore end paging, and every payment in the request is marked UNKNOWN.
     */
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        setLastPage(true);
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        BankResponse rsp = Parser.parseHeader(rspStr);
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element root = JDomUtils.string2Root(Parser.getRespXml(rspStr), RequestContextUtils.getCharset());
            Element opResult = root.getChild("opRep").getChild("opResult");

            String respCde = opResult.getChildTextTrim("respCde");
            String respMsg = opResult.getChildTextTrim("respMsg");

            if (!"000000".equals(respCde)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", respCde, respMsg);
            } else {
                String turnPageTotalNum = opResult.getChildTextTrim("turnPageTotalNum");
                if (StringUtils.isNotEmpty(turnPageTotalNum)) {
                    try {
                        int totalNum = Integer.parseInt(turnPageTotalNum);
                        int currentPage = Integer.parseInt(getCurrentPage());
                        // For example, totalNum 120 gives these steps. Page 1: 120 > 50, so move
                        // to page 2. Page 2: 120 > 100, so move to page 3. Page 3: 120 > 150 is
                        // false, so lastPage stays true.
                        if (totalNum > (currentPage * PAGE_SIZE)) {
                            setCurrentPage(String.valueOf(currentPage + 1));
                            setLastPage(false);
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric total cannot drive paging, so the whole request is marked
                        // UNKNOWN. No details from this page are collected.
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "EBG_PARSE_ERROR", "Failed to parse turnPageTotalNum: " + turnPageTotalNum);
                        return new EBBankPayResponse(paymentInfos);
                    }
                    Element list = opResult.getChild("list");
                    if (list != null) {
                        // The list survives from one page to the next through the request context.
                        // It is created empty the first time and appended to by each page.
                        List<BankResPaymentInfo> bankResPaymentInfos = (List<BankResPaymentInfo>) EBContext.getContext().getResult();
                        if (bankResPaymentInfos == null) {
                            bankResPaymentInfos = new ArrayList<>(16);
                            EBContext.getContext().setResult(bankResPaymentInfos);
                        }
                        List<Element> details = list.getChildren("detail");
                        for (Element detail : details) {
                            String incomeAccNo = detail.getChildTextTrim("perAcc");
                            String incomeAccName = detail.getChildTextTrim("perName");
                            String amount = detail.getChildTextTrim("perMoney");
                            String perState = detail.getChildTextTrim("perState");
                            String errorCode = detail.getChildTextTrim("errorCode");
                            String errorMessage = detail.getChildTextTrim("errorMessage");

                            // Combines the detail's error code and message into the bank message
                            // for that payee.
                            String bankMsg = getBankErrorMessage(errorCode, errorMessage);

                            BankResPaymentInfo bankResPaymentInfo = new BankResPaymentInfo(incomeAccNo, incomeAccName, amount);

                            bankResPaymentInfo.setBankMsg(bankMsg);
                            bankResPaymentInfo.setBankStatus(perState);

                            // Bank states map as follows: 01 is success, 02 and 04 are failure, 03
                            // is still submitted. Any other state leaves the payment state unset
                            // and keeps only the raw bankStatus.
                            if ("01".equals(perState)) {
                                bankResPaymentInfo.setPaymentState(PaymentState.SUCCESS);
                            } else if ("02".equals(perState)
                                    || "04".equals(perState)) {
                                bankResPaymentInfo.setPaymentState(PaymentState.FAIL);
                            } else if ("03".equals(perState)) {
                                bankResPaymentInfo.setPaymentState(PaymentState.SUBMITED);
                            }

                            bankResPaymentInfos.add(bankResPaymentInfo);
                        }
                        // Only the final page hands over the accumulated list. The context result
                        // is cleared first so that a later query starts with an empty list.
                        if (isLastPage()) {
                            EBContext.getContext().setResult(null);
                            return handlePayResponse(bankResPaymentInfos, paymentInfos.get(0).getBankBatchSeqID());
                        }
                    }
                }
            }
        }
        // Reached on an error, on a non-final page, or when the total count or list is missing.
        // The request's payments are returned with whatever state they now hold.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Matches the bank's per-payee records to local payments by account, name and amount. It
     * matches against all payments stored under the bank batch sequence ID, not just those in this
     * request.
     */
    private EBBankPayResponse handlePayResponse(List<BankResPaymentInfo> bankResPaymentInfos, String bankBatchSeqID) {
        MatchPayStatusModel matchPayStatusModel = new MatchPayStatusModel();
        matchPayStatusModel.setMatchRule("ACCOUNT_NAME_AMOUNT");
        matchPayStatusModel.setBankResPaymentInfoList(bankResPaymentInfos);
        List<PaymentInfo> allPaymentInfo = CommonPayStatusMatchUtil.getAllPaymentInfoByBankBatchNo(bankBatchSeqID);
        return new EBBankPayResponse(CommonPayStatusMatchUtil.HandlePayStatus(matchPayStatusModel, allPaymentInfo));
    }


    /**
     * For example, "E01" and "no funds" give "E01:no funds". A code alone gives "E01", a message
     * alone gives the message, and neither gives an empty string.
     */
    private String getBankErrorMessage(String errorCode, String errorMessage) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(errorCode)
                && StringUtils.isNotEmpty(errorMessage)) {
            sb.append(errorCode).append(":").append(errorMessage);
        } else if (StringUtils.isNotEmpty(errorCode)) {
            sb.append(errorCode);
        } else if (StringUtils.isNotEmpty(errorMessage)) {
            sb.append(errorMessage);
        }
        return sb.toString();
    }

    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.CBE_128;
    }

    @Override
    public String getBizDesc() {
        return "CBE128";
    }


}
