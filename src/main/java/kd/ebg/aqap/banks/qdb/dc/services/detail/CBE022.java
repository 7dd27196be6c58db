/*
 * The same detail query through CBE022, used unless qdb_dc_detail_jk is 002.
 */
package kd.ebg.aqap.banks.qdb.dc.services.detail;

import kd.ebg.aqap.banks.qdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_Contants;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;

/**
 * Inherits CBE002's paging, packing and parsing. It changes only the biz code and which setting
 * selects it.
 */
public class CBE022 extends CBE002 {

    @Override
    public String getBizCode() {
        return QDB_DC_Contants.detailCode2;
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // The exact negation of CBE002's test, so the two classes never both match.
        return !BankBusinessConfig.is002Detail();
    }
}
