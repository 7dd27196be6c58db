/* Stand-in for the host framework: makes the detail sequence ids of payments. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}
