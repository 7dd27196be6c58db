/*
 * Sends one cross-bank payment through CBE004: the same-bank message plus the payee's bank name
 * and bank number. CompanyPayQueryImpl settles the outcome.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.outer;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPayImpl extends kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayImpl {

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.outerPayCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行支付", "CompanyPayImpl_1", "ebg-aqap-banks-qdb-dc");
    }

    @Override
    protected void packRecBank(Element reqParam, PaymentInfo paymentInfo) {
        JDomUtils.addChild(reqParam, "recBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(reqParam, "recBankNo", paymentInfo.getIncomeCnaps());
    }
}
