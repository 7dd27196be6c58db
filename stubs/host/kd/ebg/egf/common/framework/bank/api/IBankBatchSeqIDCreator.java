/* Stand-in for the host framework: makes the bank batch sequence ids of payments. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {
    String getBankBatchSeqID();
}
