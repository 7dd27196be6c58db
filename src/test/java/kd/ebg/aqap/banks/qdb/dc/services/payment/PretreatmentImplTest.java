/*
 * Checks how PretreatmentImpl routes payments. Each case builds a payment from a sub-business
 * type, a use and a same-bank flag, and then reads the class name that appendData sets. A known
 * type and use pick the same-bank, cross-bank, allocation or salary class. An unknown type, or a
 * use that does not fit the type, makes appendData throw an EBServiceException.
 */
package kd.ebg.aqap.banks.qdb.dc.services.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.ebg.aqap.banks.qdb.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.banks.qdb.dc.services.payment.salary.SalaryImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.jupiter.api.Test;

class PretreatmentImplTest {

    /**
     * Only the three fields under test are set, so the routing can depend on nothing else. A fresh
     * PretreatmentImpl is used each time, so no state carries from one case to the next.
     */
    private static String route(String subBizType, String use, boolean sameBank) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setSubBizType(subBizType);
        paymentInfo.setUseCN(use);
        paymentInfo.set2SameBank(sameBank);
        new PretreatmentImpl().appendData(paymentInfo);
        return paymentInfo.getImplClassName();
    }

    @Test
    void eachTypeAndUseGoesToItsClass() {
        String outer = kd.ebg.aqap.banks.qdb.dc.services.payment.outer.CompanyPayImpl.class.getName();
        // For an ordinary payment, the same-bank flag alone picks the same-bank class or the
        // cross-bank class.
        assertEquals(CompanyPayImpl.class.getName(), route("pay", "货款", true));
        assertEquals(outer, route("pay", "货款", false));
        // Allocation is reached in two ways: through the use 调拨 under "pay", or through the
        // capital-allocation type whatever the use or bank.
        assertEquals(AllocationPayImpl.class.getName(), route("pay", "调拨", true));
        assertEquals(AllocationPayImpl.class.getName(), route("pay_for_capital_allocation", "货款", false));
        // Under the salary type, a 报销 use to another bank goes to the cross-bank class. A 工资 use
        // to the same bank goes to SalaryImpl.
        assertEquals(outer, route("pay_for_salary", "报销", false));
        assertEquals(SalaryImpl.class.getName(), route("pay_for_salary", "工资", true));
    }

    @Test
    void unknownTypeOrUseIsRejected() {
        // pay_for_tax is not a routed type. Under the salary type, the use 货款 is not accepted.
        // Both cases throw.
        assertThrows(EBServiceException.class, () -> route("pay_for_tax", "货款", true));
        assertThrows(EBServiceException.class, () -> route("pay_for_salary", "货款", true));
    }
}
