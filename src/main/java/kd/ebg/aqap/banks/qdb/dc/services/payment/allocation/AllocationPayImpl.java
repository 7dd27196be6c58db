/*
 * Sends one allocation transfer (上划下拨) through CBE103, in the same-bank payment's message.
 * AllocationQueryPayImpl settles the outcome.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;

public class AllocationPayImpl extends CompanyPayImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryPayImpl.class;
    }

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.allocationPay;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("上划下拨（CBE103）", "AllocationPayImpl_0", "ebg-aqap-banks-qdb-dc");
    }
}
