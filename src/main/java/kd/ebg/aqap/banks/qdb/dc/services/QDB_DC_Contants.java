/*
 * Holds the transaction codes sent to the bank for each service, and the page size used when
 * asking for transaction details.
 */
package kd.ebg.aqap.banks.qdb.dc.services;

/**
 * Every value here is a String, including the page size, so code that needs it as a number must
 * parse it.
 */
public class QDB_DC_Contants {

    /**
     * 表示每页明细条数的大小
     */
    public static final String DetailPageSize = "16";

    public static final String balanceCode = "CBE001";// 账户信息查询：001

    public static final String detailCode = "CBE002";// 当日历史明细查询：002

    /**
     * detailCode and detailCode2 carry the same description, and the caller chooses which one a
     * request sends.
     */
    public static final String detailCode2 = "CBE022";// 当日历史明细查询：022

    public static final String innerPayCode = "CBE003";// 同行单笔贷项（人行电子汇划清算）

    public static final String outerPayCode = "CBE004";// 跨行付款（发起跨行转账交易）

    public static final String queryPayCode = "CBE005";// 支付交易状态查询

    public static final String CBE_125 = "CBE125";// 代发工资：批量提交

    public static final String CBE_127 = "CBE127";// 代发工资：批次查询

    public static final String CBE_128 = "CBE128";// 代发工资：批次明细查询

    public static final String allocationPay = "CBE103";// 头寸调拨-发起头寸调拨
}
