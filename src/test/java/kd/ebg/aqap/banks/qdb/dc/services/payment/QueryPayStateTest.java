/*
 * Checks how the company-payment and allocation CBE005 query classes turn a bank reply into a
 * payment state. It feeds hand-built reply strings straight to their parse method, so no bank
 * needs to run. Each helper hands back the PaymentInfo it put in the request, since parse writes
 * its result there.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import kd.ebg.aqap.banks.qdb.dc.services.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayQueryImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.jupiter.api.Test;

/** The CBE005 state mapping of both query classes. */
class QueryPayStateTest {

    private static PaymentInfo parse(AbstractQueryPayImpl query, String reply) {
        // The charset is put into the shared context before every parse, so each case decodes with
        // GB18030 whatever an earlier test left there.
        EBContext.getContext().getBankParameters().put("charset", "GB18030");
        PaymentInfo paymentInfo = new PaymentInfo();
        // The request carries the single PaymentInfo under batch id "1". The test reads the
        // outcome from that object rather than from a return value.
        query.parse(new BankPayRequest(Collections.singletonList(paymentInfo), "1"), reply);
        return paymentInfo;
    }

    private static PaymentInfo parseState(AbstractQueryPayImpl query, String orderState) {
        // Wraps the state in a reply with header 0000 and responseResult R. Only orderState then
        // differs between cases, and R shows where the result text ends up.
        return parse(query, "0000|ok|#<bankData><opRep><opResult><orderState>" + orderState
                + "</orderState><responseResult>R</responseResult></opResult></opRep></bankData>");
    }

    @Test
    void orderStatesMapToPaymentStates() {
        // Both classes must map alike: 90 paid, 91 failed with the result as bank message, 95 and
        // 99 still submitted, and any other code unknown with the raw code kept as bank status, as
        // 42 shows.
        for (AbstractQueryPayImpl query : new AbstractQueryPayImpl[]{new CompanyPayQueryImpl(), new AllocationQueryPayImpl()}) {
            assertEquals(PaymentState.SUCCESS, parseState(query, "90").getPaymentState());
            PaymentInfo failed = parseState(query, "91");
            assertEquals(PaymentState.FAIL, failed.getPaymentState());
            assertEquals("R", failed.getBankMsg());
            PaymentInfo accepted = parseState(query, "95");
            assertEquals(PaymentState.SUBMITED, accepted.getPaymentState());
            assertEquals("银行已受理，R。", accepted.getBankMsg());
            PaymentInfo processing = parseState(query, "99");
            assertEquals(PaymentState.SUBMITED, processing.getPaymentState());
            assertEquals("银行处理中", processing.getStatusMsg());
            PaymentInfo other = parseState(query, "42");
            assertEquals(PaymentState.UNKNOWN, other.getPaymentState());
            assertEquals("42", other.getBankStatus());
        }
    }

    @Test
    void errorHeadersLeaveTheStateOpen() {
        // A bare EBLN5004 header with no XML is where the two classes part: allocation keeps the
        // payment submitted, while the company query reports it unknown.
        assertEquals(PaymentState.SUBMITED, parse(new AllocationQueryPayImpl(), "EBLN5004|busy").getPaymentState());
        assertEquals(PaymentState.UNKNOWN, parse(new CompanyPayQueryImpl(), "EBLN5004|busy").getPaymentState());
        for (AbstractQueryPayImpl query : new AbstractQueryPayImpl[]{new CompanyPayQueryImpl(), new AllocationQueryPayImpl()}) {
            // Any other error header, such as E999, leaves the state unknown and keeps the text
            // after the bar as the bank message.
            PaymentInfo paymentInfo = parse(query, "E999|no such order");
            assertEquals(PaymentState.UNKNOWN, paymentInfo.getPaymentState());
            assertEquals("no such order", paymentInfo.getBankMsg());
        }
    }
}
