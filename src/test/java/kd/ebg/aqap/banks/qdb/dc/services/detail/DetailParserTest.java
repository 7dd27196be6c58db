/*
 * Checks that DetailParser rejects a whole reply because of one bad row. One test uses a debit or
 * credit flag that is neither C nor D. The other leaves out the transferDate element. Both expect
 * an EBServiceException whose message names the bad value or the missing field. Before each test,
 * the charset parameter is put into the shared context.
 */
package kd.ebg.aqap.banks.qdb.dc.services.detail;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DetailParserTest {

    /**
     * One request is shared by the tests: account 621, CNY, today to today. Only the reply text
     * changes from test to test.
     */
    private final BankDetailRequest request = new BankDetailRequest(new BankAcnt("621", "A", "QDB"), "CNY", LocalDate.now(), LocalDate.now());

    @BeforeEach
    void charset() {
        // The context's parameter map is shared, so this put also affects later tests that read
        // the charset.
        EBContext.getContext().getBankParameters().put("charset", "GB18030");
    }

    private static String reply(String row) {
        // Builds a one-page, one-row reply with a 0000 header and the "|#" separator before the
        // XML. Both amounts are 1.00. The caller's fragment is placed before the amounts, so each
        // test changes only the flag or date elements.
        return "0000|ok|#<bankData><opRep><opResult><turnPageTotalNum>1</turnPageTotalNum><list><row>"
                + row + "<creditAmount>1.00</creditAmount><debitAmount>1.00</debitAmount></row></list></opResult></opRep></bankData>";
    }

    @Test
    void flagOtherThanCreditOrDebitAbortsTheReply() {
        EBServiceException e = assertThrows(EBServiceException.class, () -> new DetailParser()
                .parseTodayDetail(request, reply("<onloanFlag>X</onloanFlag><transferDate>20261216</transferDate>")));
        // The message carries the bad flag itself, here X.
        assertTrue(e.getMessage().contains("为X"));
    }

    @Test
    void missingTransferDateAbortsTheReply() {
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> new DetailParser().parseTodayDetail(request, reply("<onloanFlag>C</onloanFlag>")));
        assertTrue(e.getMessage().contains("transferDate"));
    }
}
