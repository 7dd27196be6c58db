/*
 * Defines the QDB_DC bank's business settings: the shared additional properties plus one required
 * choice, qdb_dc_detail_jk, that selects which transaction-detail interface is queried. The choice
 * is held in one static item. Callers read it through is002Detail, so every caller sees the same
 * current value.
 */
package kd.ebg.aqap.banks.qdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "QDB_DC";
    }

    /**
     * Stored values are "002" and "022", shown as CBE002 and CBE022, and "022" is the default. The
     * descriptions warn that switching after details were already fetched for a date can duplicate
     * those details. Input is mandatory.
     */
    private static final PropertyConfigItem QDB_DC_DETAIL_JK = PropertyConfigItem.builder()
            .key("qdb_dc_detail_jk")
            .mlName(new MultiLangEnumBridge("交易明细查询接口选择", "BankBusinessConfig_1", "ebg-aqap-banks-qdb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("重要说明：如果账户在某个日期已经查询过交易明细，修改该参数后，请不要重复查询对应日期的交易明细！会引起交易明细重复。", "BankBusinessConfig_2", "ebg-aqap-banks-qdb-dc"),
                    new MultiLangEnumBridge("因现有银行数据多接口之间查询会出现重复，如果已经查询过交易明细，请不要更改这个参数。如果一定要切换，请保障不要重复同一日期得交易明细。", "BankBusinessConfig_5", "ebg-aqap-banks-qdb-dc"),
                    new MultiLangEnumBridge("备注：电子回单下载需要CBE022接口。", "BankBusinessConfig_6", "ebg-aqap-banks-qdb-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("CBE002", "BankBusinessConfig_3", "ebg-aqap-banks-qdb-dc"),
                    new MultiLangEnumBridge("CBE022", "BankBusinessConfig_4", "ebg-aqap-banks-qdb-dc")))
            .sourceValues(Lists.newArrayList("002", "022"))
            .defaultValues(Lists.newArrayList("022"))
            .mustInput(true).build();

    /**
     * True only when the current value equals "002", ignoring case. The default "022", and any
     * other value, gives false.
     */
    public static boolean is002Detail(){
        return "002".equalsIgnoreCase(QDB_DC_DETAIL_JK.getCurrentValue());
    }
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new list is built from the shared helper on each call, and then the detail-interface
        // item is appended after the common items.
        List<PropertyConfigItem> bankProperty = getBankAddtionalPropertyConfigItems(true, false, true);
        bankProperty.addAll(Lists.newArrayList(
                QDB_DC_DETAIL_JK
        ));
        return bankProperty;
    }
}
