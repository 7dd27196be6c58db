/*
 * Queries an account's balance through CBE001. parse throws on any header code other than 0000.
 */
package kd.ebg.aqap.banks.qdb.dc.services.balance;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.Packer;
import kd.ebg.aqap.banks.qdb.dc.services.Parser;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.model.BalanceInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Sends one request per account and reads a single opResult back. Nothing is kept between calls.
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.balanceCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_0", "ebg-aqap-banks-qdb-dc");
    }

    @Override
    public String pack(BankBalanceRequest request) {
        // Each call gets a new serialNo from the batch sequence id creator.
        Element root = Packer.createCommonHead(getBizCode());
        Element reqParam = root.getChild("opReq").getChild("ReqParam");
        JDomUtils.addChild(reqParam, "accountNo", request.getAcnt().getAccNo());
        // The XML is written in the context charset with no indentation or line separators, and
        // then prefixed with the biz code.
        String xmlMsg = JDomUtils.root2StringNoIndentLineNoSeparator(root, RequestContextUtils.getCharset());
        return Packer.createRequestMsg(getBizCode(), xmlMsg);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String rspStr) {
        // The header is checked before the body is read. Any code other than "0000" ends the query
        // with the code and message joined by a space.
        BankResponse rsp = Parser.parseHeader(rspStr);
        if (!"0000".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败：%s。", "BalanceImpl_1", "ebg-aqap-banks-qdb-dc"), StringUtils.catWithSpace(new String[]{rsp.getResponseCode(), rsp.getResponseMessage()})));
        }
        // The body is the text after "|#", as ParserTest shows.
        Element root = JDomUtils.string2Root(Parser.getRespXml(rspStr), RequestContextUtils.getCharset());
        Element opResult = root.getChild("opRep").getChild("opResult");
        BalanceInfo balanceInfo = new BalanceInfo();
        // The account number is taken from the reply, not from the request.
        balanceInfo.setAccNo(opResult.getChildTextTrim("accountNo"));
        // The reply carries no currency, so the request's currency is used.
        balanceInfo.setCurrency(request.getBankCurrency());
        // getChildTextTrim returns null for a missing element, which makes new BigDecimal throw a
        // NullPointerException. An empty or non-numeric value throws a NumberFormatException.
        balanceInfo.setCurrentBalance(new BigDecimal(opResult.getChildTextTrim("balance")));
        balanceInfo.setAvailableBalance(new BigDecimal(opResult.getChildTextTrim("usableBalance")));
        return new EBBankBalanceResponse(balanceInfo);
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        // Uses the auto-initialised connection with the shared path and the text/plain content
        // type set by Packer.
        ConnectionFactory uniqueInstance = ConnectionFactory.getInstanceAutoInit();
        uniqueInstance.setUri(Packer.getUrl());
        Packer.setContentType(uniqueInstance);
        return uniqueInstance;
    }
}
