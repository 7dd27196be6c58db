/*
 * Queries an account's transaction details between two dates through CBE002, page by page with
 * DetailPageSize rows a page. DetailParser reads each page; the rows of all pages are handed on
 * with the last one. Used when qdb_dc_detail_jk is 002.
 */
package kd.ebg.aqap.banks.qdb.dc.services.detail;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.qdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * One instance lives through every page of a query. The rows and the page number are kept in its
 * fields between pack and parse.
 */
public class CBE002 extends AbstractDetailImpl implements IDetail {

    /**
     * Rows gathered across pages. Parse replaces the list whenever it handles page "1".
     */
    private List<DetailInfo> detailInfos = new ArrayList<>(16);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.detailCode;
    }

    @Override
    public String getBizDesc() {
        return getBizCode();
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // CBE022 negates this test, so for any setting exactly one of the two classes matches.
        return BankBusinessConfig.is002Detail();
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    /**
     * With no page set yet, the page starts at "1". That value is stored so that pack and parse
     * read the same page.
     */
    @Override
    public String getCurrentPage() {
        String currentPage = super.getCurrentPage();
        if (StringUtils.isEmpty(currentPage)) {
            currentPage = "1";
            setCurrentPage(currentPage);
        }
        return currentPage;
    }

    @Override
    public String pack(BankDetailRequest request) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        Element root = Packer.createCommonHead(getBizCode());
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        JDomUtils.addChild(reqParam, "accountNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(reqParam, "beginDate", request.getStartDate().format(formatter));
        JDomUtils.addChild(reqParam, "endDate", request.getEndDate().format(formatter));
        // The page number is sent, not a row offset. Pages go 1, 2, 3.
        JDomUtils.addChild(reqParam, "turnPageBeginPos", getCurrentPage());
        // turnPageShowNum is the DetailPageSize constant.
        JDomUtils.addChild(reqParam, "turnPageShowNum", QDB_DC_Contants.DetailPageSize);
        String xmlMsg = JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        return Packer.createRequestMsg(getBizCode(), xmlMsg);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String rspStr) {
        // A page counts as the last one unless the bank reports a next page and the page held
        // rows.
        setLastPage(true);
        // A new list on page 1 keeps rows from an earlier query on the same instance out of this
        // one.
        if ("1".equals(getCurrentPage())) {
            detailInfos = new ArrayList<>(16);
        }
        // DetailParser throws on a bad row, as DetailParserTest shows. That throws away the rows
        // of the whole query, not just the bad one.
        List<DetailInfo> pageDetails = new DetailParser().parseTodayDetail(request, rspStr);
        detailInfos.addAll(pageDetails);
        // A page without rows (000305 among them) is the last.
        if (!pageDetails.isEmpty()) {
            Element root = JDomUtils.string2Root(Parser.getRespXml(rspStr), RequestContextUtils.getCharset());
            // For example, page 2 with nextPageFlag Y sets the page to "3" and clears the
            // last-page mark. Any other value, or a missing flag, ends the paging.
            if ("Y".equals(root.getChild("opRep").getChild("opResult").getChildTextTrim("nextPageFlag"))) {
                setCurrentPage(String.valueOf(Integer.parseInt(getCurrentPage()) + 1));
                setLastPage(false);
            }
        }
        // Each page's response carries all rows gathered so far, not just this page's rows.
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory uniqueInstance = ConnectionFactory.getInstanceAutoInit();
        uniqueInstance.setUri(Packer.getUrl());
        Packer.setContentType(uniqueInstance);
        return uniqueInstance;
    }
}
