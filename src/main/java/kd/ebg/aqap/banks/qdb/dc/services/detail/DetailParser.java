/*
 * Turns the bank's detail reply into DetailInfo records for one account. parseTodayDetail checks
 * the header code first: 0000 goes on, 000305 means no data and gives an empty list, and anything
 * else throws. It then walks opRep/opResult/list/row in the XML body and maps each row. Account
 * fields come from the request, while amounts, balance and timestamps come from the row.
 * parseHisDetail takes the same path, so both queries must return this layout.
 */
package kd.ebg.aqap.banks.qdb.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 明细解析
 *
 */
public class DetailParser {
    private EBGLogger log = EBGLogger.getInstance().getLogger(DetailParser.class);

    public List<DetailInfo> parseHisDetail(BankDetailRequest rqst, String rspStr) throws EBServiceException {
        return parseTodayDetail(rqst, rspStr);
    }

    public List<DetailInfo> parseTodayDetail(BankDetailRequest rqst, String rspStr) throws EBServiceException {
        List<DetailInfo> detailList = new ArrayList<>(16);
        // 解析报文头
        BankResponse rsp = Parser.parseHeader(rspStr);
        // 解析响应码
        if ("0000".equals(rsp.getResponseCode())) {
            //银行有数据：getResponseCode() 0000
        } else if ("000305".equals(rsp.getResponseCode())) {
            //银行无数据：getResponseCode()  000305
            return detailList;
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 ：%s。", "DetailParser_4", "ebg-aqap-banks-qdb-dc"),StringUtils.catWithSpace(new String[]{rsp.getResponseCode(), rsp.getResponseMessage()})));
        }

        // 提取报文体
        Element root = JDomUtils.string2Root(Parser.getRespXml(rspStr), RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");
        // A missing opResult means there are no rows, so an empty list is returned.
        if (null == opResult) {
            return detailList;
        }
        String turnPageTotalNum = opResult.getChildTextTrim("turnPageTotalNum");
        // Only an explicit 0 stops here; an empty or absent total goes on to read the rows. A
        // non-numeric value makes parseInt throw NumberFormatException.
        if (! StringUtils.isEmpty(turnPageTotalNum) && Integer.parseInt(turnPageTotalNum) == 0) {
            return detailList;
        }
        String nextPageFlag = opResult.getChildTextTrim("nextPageFlag");
        // 是否存在下一页标志，Y-是，N-否
        String nextPageSearchKey = opResult.getChildTextTrim("nextPageSearchKey");
        // 下一页查询关键字
        Element list = opResult.getChild("list");
        List<Element> rowList = list.getChildren("row");
        if (rowList == null || rowList.size() == 0) {
            return detailList;
        }
        for (int i = 0; i < rowList.size(); i++) {
            Element row = rowList.get(i);
            String oppositeAccNo = row.getChildTextTrim("oppositeAccNo");// oppositeAccNo 对方账号
            String out_oppositeAccNo = row.getChildTextTrim("out_oppositeAccNo");// out_oppositeAccNo 对方账号
            String oppositeAccName = row.getChildTextTrim("oppositeAccName");// 对方账号名称

            String cd_flag = row.getChildTextTrim("onloanFlag");// onloanFlag : C-贷D-借
            String creditAmt = row.getChildTextTrim("creditAmount");// 转入金额
            String debitAmt = row.getChildTextTrim("debitAmount");// 转出金额

            String tran_date = row.getChildTextTrim("transferDate");// 交易日期yyyyMMdd
            String tran_time = row.getChildTextTrim("transferTime");// 交易时间HHmmss
            String balance = row.getChildTextTrim("balance");// 余额

            String resume = row.getChildTextTrim("TransDesc");// 摘要

            String purpose = row.getChildTextTrim("purpose");// 交易描述信息

            DetailInfo detail = new DetailInfo();
            detail.setCurrency(rqst.getBankCurrency());
            detail.setAccNo(rqst.getAcnt().getAccNo());
            detail.setAccName(rqst.getAcnt().getAccName());
            detail.setBankName(rqst.getAcnt().getBankName());
            // 对方账号
            if (StringUtils.isEmpty(oppositeAccNo) || "0".equalsIgnoreCase(oppositeAccNo)) {
                detail.setOppAccNo(out_oppositeAccNo);
            } else {
                detail.setOppAccNo(oppositeAccNo);
            }
            detail.setOppAccName(oppositeAccName);
            // No opposite bank name is read from the row, so an empty string is stored.
            detail.setOppBankName("");
            // onloanFlag decides which amount is read. C reads creditAmount and zeros the debit, D
            // reads debitAmount and zeros the credit, and the other amount field is ignored. The
            // chosen amount must be numeric text, or BigDecimal throws NumberFormatException.
            if ("C".equals(cd_flag)) {
                detail.setDebitAmount(Parser.ZERO);
                detail.setCreditAmount(new BigDecimal(creditAmt));
            } else if ("D".equals(cd_flag)) {
                detail.setDebitAmount(new BigDecimal(debitAmt));
                detail.setCreditAmount(Parser.ZERO);
            } else {
                // Any other flag, including an empty one, aborts the whole reply, not just this
                // row.
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("银行返回的借贷方向<CR_DR_MAINT_IND>为%s,无法确定交易的借贷方向",
                                "DetailParser_5", "ebg-aqap-banks-qdb-dc"), cd_flag));
            }
            // Balance stays unset when the bank leaves it out.
            if (!StringUtils.isEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }

            /********** 以下是扩展的字段，不一定全部有值，银行提供什么字段，扩展什么，根据实际情况来 ****************/
            detail.setExplanation(purpose);
            // A missing date aborts the parse, because both the date and the timestamp are built
            // from it.
            if (StringUtils.isEmpty(tran_date)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细查询失败：银行返回的交易日期<transferDate>为空.请咨询银行处理.",
                        "DetailParser_3", "ebg-aqap-banks-qdb-dc"));
            }
            LocalDateTime transTime = null;
            // 无交易时间时按当日零点处理
            if (StringUtils.isEmpty(tran_time)) {
                // A yyyyMMdd date with no time gets 000000 appended, which gives midnight of that
                // day. A time not in HHmmss form makes the parse throw DateTimeParseException.
                transTime = LocalDateTime.parse(tran_date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            } else {
                transTime =
                        LocalDateTime.parse(tran_date + tran_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            }
            detail.setTransDate(LocalDate.parse(tran_date, DateTimeFormatter.ofPattern("yyyyMMdd")));
            detail.setTransTime(transTime);
            // The whole row element is passed to MatchRule to build the detail's JSON, which is
            // kept next to the mapped fields.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(row);
            detail.setJsonMap(jsonStr);
            detailList.add(detail);
        } // ~for(row)

        return detailList;

    }
}
