/*
 * Finds the bank's status for a salary batch through CBE127. It pages through the paying account's
 * batch list, from the submit date up to today, 50 entries per page. On each page it looks for the
 * entry whose orderFlowNo equals the first payment's orderFlowNo. State 90 marks every payment
 * successful, and states 16 and 99 mark them failed with a localized message. Any other state,
 * including a still-unfinished batch, stores the found batchNo on the payments and calls the
 * CBE128 detail query, whose per-payee results replace the request's payments.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.salary;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Queries the salary payment batches of the paying account and picks the batch matching the order flow number (orderFlowNo);
 * the batch details are then queried through CBE128.
 */
public class SalaryQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryImpl.class);

    private static final int PAGE_SIZE = 50;

    public int getBatchSize() {
        return 2000;
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String getCurrentPage() {
        // An empty page is set to "1" before first use, so pack sends page 1 and the paging check
        // in parse starts from it.
        String currentPage = super.getCurrentPage();
        if (StringUtils.isEmpty(currentPage)) {
            currentPage = "1";
            setCurrentPage(currentPage);
        }
        return currentPage;
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String bizCode = getBizCode();
        // Without an insert time there is no date to search from, so the status is reported as
        // unknown rather than a request being sent.
        if (paymentInfo.getInsertTime() == null) {
            throw EBExceiptionUtil.payUnknownException("insert time is null.");
        }

        Element root = Packer.createCommonHead(bizCode);
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        JDomUtils.addChild(reqParam, "cifNo", "");

        // The submit time is preferred over the insert time. Its date becomes both tradeDate and
        // the start of the search range.
        LocalDateTime submitDateTime = paymentInfo.getInsertTime();
        if (paymentInfo.getSubmitSuccessTime() != null)
            submitDateTime = paymentInfo.getSubmitSuccessTime();

        String submitDate = submitDateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String submitTime = submitDateTime.format(DateTimeFormatter.ofPattern("HHmmss"));
        JDomUtils.addChild(reqParam, "tradeDate", submitDate);
        JDomUtils.addChild(reqParam, "tradeTime", submitTime);
        JDomUtils.addChild(reqParam, "turnPageShowNum", String.valueOf(PAGE_SIZE));
        JDomUtils.addChild(reqParam, "turnPageBeginPos", getCurrentPage());
        JDomUtils.addChild(reqParam, "payAcc", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "virtualAccNo", "");
        JDomUtils.addChild(reqParam, "payState", "");
        // The range ends at today's date on this server, so a batch submitted on an earlier day is
        // still found.
        String nowDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(reqParam, "beginDate", submitDate);
        JDomUtils.addChild(reqParam, "endDate", nowDate);
        JDomUtils.addChild(reqParam, "reqReserved1", "");
        JDomUtils.addChild(reqParam, "reqReserved2", "");
        JDomUtils.addChild(reqParam, "reqReserved3", "");
        JDomUtils.addChild(reqParam, "reqReserved4", "");
        JDomUtils.addChild(reqParam, "reqReserved5", "");
        JDomUtils.addChild(reqParam, "reqReserved6", "");

        String xmlMsg = JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        return Packer.createRequestMsg(bizCode, xmlMsg);
    }


    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        // A response counts as final unless the total count shows more batches. Header or business
        // error codes mark every payment UNKNOWN.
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
                        // With totalNum 75, page 1 moves on to page 2 because 75 > 50. Page 2 is
                        // last because 75 > 100 is false.
                        if (totalNum > (currentPage * PAGE_SIZE)) {
                            setCurrentPage(String.valueOf(currentPage + 1));
                            setLastPage(false);
                        }
                    } catch (NumberFormatException e) {
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "EBG_PARSE_ERROR", "Failed to parse turnPageTotalNum: " + turnPageTotalNum);
                        return new EBBankPayResponse(paymentInfos);
                    }
                    Element list = opResult.getChild("list");
                    if (list != null) {
                        List<Element> details = list.getChildren("detail");
                        // These stay empty when no entry on this page matches. The status handler
                        // then logs the missing match instead of changing any payment.
                        String batchNo = "";
                        String payState = "";
                        for (Element detail : details) {
                            String orderFlowNo = detail.getChildTextTrim("orderFlowNo");
                            // Only the first matching entry on the current page is used; later
                            // pages are searched on later calls.
                            if (orderFlowNo.equals(PaymentInfoSysFiled.get(paymentInfos.get(0), "orderFlowNo"))) {
                                batchNo = detail.getChildTextTrim("batchNo");
                                payState = detail.getChildTextTrim("payState");
                                break;
                            }
                        }
                        // Runs for every page that has a list, whether or not it matched and
                        // whether or not more pages remain.
                        handlePayStatus(request, batchNo, payState);
                    }
                }
            }
        }
        // Returns the request's current payments. The CBE128 call may have replaced them, so they
        // are read again here instead of reusing the earlier list.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    private void handlePayStatus(BankPayRequest request, String batchNo, String payState) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String bankMsg = "";
        // State 90 marks every payment in the request successful, without any per-payee check.
        if ("90".equals(payState)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", payState, bankMsg);
        } else if ("16".equals(payState)) {
            bankMsg = ResManager.loadKDString("已取消", "SalaryQueryImpl_1", "ebg-aqap-banks-qdb-dc");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", payState, bankMsg);
        } else if ("99".equals(payState)) {
            bankMsg = ResManager.loadKDString("交易失败", "SalaryQueryImpl_2", "ebg-aqap-banks-qdb-dc");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", payState, bankMsg);
        } else {
            // A state other than 90, 16 or 99 leaves the final result to the per-payee detail
            // query. That query needs the batch number found here.
            if (StringUtils.isNotEmpty(batchNo)) {
                PaymentInfoSysFiled.set(paymentInfos, "batchNo", batchNo);
                try {
                    // The detail query reads batchNo from the first payment, so it must be set on
                    // the payments just before this call.
                    EBBankPayResponse response = SalaryQueryDetailImpl.getInstance().queryPay(request);
                    if (response != null)
                        request.setPaymentInfos(response.getPaymentInfos());
                } catch (Throwable e) {
                    // Any failure in the detail query is logged and the payments keep their
                    // previous state, so the status query still returns a response.
                    logger.error("invoke interface CBE128 fail.", e);
                }
            } else {
                logger.info("batchNo is empty, cannot invoke interface CBE128 : orderFlowNo from interface CBE127 is not matched.");
            }
        }
    }

    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.CBE_127;
    }

    @Override
    public String getBizDesc() {
        return "CBE127";
    }

}
