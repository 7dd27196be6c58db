/*
 * Makes the bank batch sequence ids, sent as serialNo and as the order's orderFlowNo: the time to
 * the millisecond and a three-digit counter, 20 digits.
 */
package kd.ebg.aqap.banks.qdb.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;

public class QDB_DC_BankBatchSeqIdCreator implements IBankBatchSeqIDCreator {

    private static final AtomicInteger SEQ = new AtomicInteger();

    @Override
    public String getBankBatchSeqID() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"))
                + String.format("%03d", SEQ.incrementAndGet() % 1000);
    }
}
