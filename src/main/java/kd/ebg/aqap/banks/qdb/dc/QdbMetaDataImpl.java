/*
 * Registers Qingdao Bank's direct-connect version "QDB_DC" with the framework. It sets the
 * transport defaults, describes the front-machine and per-login fields an administrator fills in,
 * and lists the service, batch-sequence and property classes the framework loads. baseConfigInit
 * stores protocol, timeout and charset through inherited setters. getBankFrontConfig then reads
 * inherited fields such as protocol, timeout and charset when it builds its defaults.
 * getDetailNoRule tells the framework which detail fields identify one transaction.
 */
package kd.ebg.aqap.banks.qdb.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qdb.dc.services.QDB_DC_BankBatchSeqIdCreator;
import kd.ebg.aqap.banks.qdb.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.qdb.dc.services.detail.CBE002;
import kd.ebg.aqap.banks.qdb.dc.services.detail.CBE022;
import kd.ebg.aqap.banks.qdb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayQueryImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.salary.SalaryImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.salary.SalaryQueryDetailImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.salary.SalaryQueryImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class QdbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the customer-number login field. It is public so other code can fetch the value
     * entered under this key.
     */
    public static final String CifNo = "CifNo";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The front-config timeout field labels its unit as minutes, so 3 is presented as three
        // minutes.
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("青岛银行", "QdbMetaDataImpl_0", "ebg-aqap-banks-qdb-dc"));
        setBankVersionID("QDB_DC");
        setBankShortName("QDB");
        setBankVersionName(ResManager.loadKDString("青岛银行直联版", "QdbMetaDataImpl_1", "ebg-aqap-banks-qdb-dc"));
        setDescription(ResManager.loadKDString("青岛银行", "QdbMetaDataImpl_0", "ebg-aqap-banks-qdb-dc"));
        // An empty list, so this bank declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Default values come from inherited fields, so they reflect whatever baseConfigInit set. The
     * fourth argument is the read-only flag: charset is always read-only, and protocol follows
     * isProtocolReadonly. The port must be an integer no larger than 65535, and the timeout must
     * be an integer.
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        return Lists.newArrayList(
                //ip配置
                BankLoginConfigUtil.getMlBankLoginConfig("ip",
                        new MultiLangEnumBridge("前置机IP地址", "QdbMetaDataImpl_2", "ebg-aqap-banks-qdb-dc"),
                        new MultiLangEnumBridge("安装银行前置机软件的服务器IP", "QdbMetaDataImpl_3", "ebg-aqap-banks-qdb-dc"),
                        host, false, false),
                //port配置
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                        new MultiLangEnumBridge("端口号", "QdbMetaDataImpl_4", "ebg-aqap-banks-qdb-dc"),
                        new MultiLangEnumBridge("银行前置机启动的监听端口号", "QdbMetaDataImpl_5", "ebg-aqap-banks-qdb-dc"),
                        port, false, false).set2Integer().set2MaxValueNum(65535),
                //protocol
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "exchangeProtocol",
                        new MultiLangEnumBridge("通讯协议", "QdbMetaDataImpl_6", "ebg-aqap-banks-qdb-dc"),
                        protocol, isProtocolReadonly, false),
                //signPort
                BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                        new MultiLangEnumBridge("前置机签名端口号", "QdbMetaDataImpl_7", "ebg-aqap-banks-qdb-dc"),
                        "", false, false),
                //signProtocol
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                        new MultiLangEnumBridge("签名协议", "QdbMetaDataImpl_8", "ebg-aqap-banks-qdb-dc"),
                        "HTTP", false, false),
                //timeout
                BankLoginConfigUtil.getMlBankLoginConfig("timeout",
                        new MultiLangEnumBridge("超时设置（单位：分钟）", "QdbMetaDataImpl_9", "ebg-aqap-banks-qdb-dc"),
                        String.valueOf(timeout), false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "charset",
                        new MultiLangEnumBridge("字符集", "QdbMetaDataImpl_10", "ebg-aqap-banks-qdb-dc"),
                        charset, true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                //CifNo
                BankLoginConfigUtil.getMlBankLoginConfig(CifNo,
                        new MultiLangEnumBridge("客户号", "QdbMetaDataImpl_13", "ebg-aqap-banks-qdb-dc"))
        );
    }

    /**
     * Both detail classes, CBE002 and CBE022, are always registered whatever qdb_dc_detail_jk
     * holds. Two CompanyPayImpl classes are registered: the imported one from the inner package,
     * and the outer-package one named in full to avoid the name clash.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                BalanceImpl.class,
                CBE002.class,
                CBE022.class,
                AllocationPayImpl.class,
                AllocationQueryPayImpl.class,
                CompanyPayImpl.class,
                kd.ebg.aqap.banks.qdb.dc.services.payment.outer.CompanyPayImpl.class,
                CompanyPayQueryImpl.class,
                PretreatmentImpl.class,
                SalaryImpl.class,
                SalaryQueryImpl.class,
                SalaryQueryDetailImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Only this creator supplies batch sequence IDs for the bank.
        return Lists.newArrayList(QDB_DC_BankBatchSeqIdCreator.class);
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // An empty list, so no detail sequence-ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is returned on each call. The detail-interface item is static,
        // though, so every instance shares it.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }

    /**
     * Under the single rule set "default", each key names a detail attribute and its value names
     * the field it maps to. For example, "Amount" maps to "transferAmt", "cdFlag" maps to
     * "onloanFlag" and "serialNo" maps to "orderFlowNo". Eight attributes, including "SUBSEQ1" and
     * "tellerID", together identify one transaction record.
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppositeAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "transferAmt");
        ruleMap.put("cdFlag", "onloanFlag");
        ruleMap.put("serialNo", "orderFlowNo");
        ruleMap.put("SUBSEQ1", "SUBSEQ1");
        ruleMap.put("tellerID", "tellerID");
        result.put("default", ruleMap);
        return result;
    }


}
