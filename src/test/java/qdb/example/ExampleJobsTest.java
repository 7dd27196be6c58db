/*
 * Runs each job of Example end to end against a BankFront started per test on two free loopback
 * ports, one for messages and one for signing. Balances, payment states and details are read back
 * through Example from the bank's in-memory accounts. JUnit builds a new instance per test, so
 * settings starts empty each time. startBank fills in address, ports and CifNo, and example() adds
 * pairs on top, so later calls in one test see earlier ones. Every asserted balance is the CSV's
 * opening balance changed only by that test's own payments.
 */
package qdb.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.aqap.banks.qdb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.qdb.dc.QdbMetaDataImpl;
import kd.ebg.aqap.banks.qdb.dc.services.detail.CBE002;
import kd.ebg.aqap.banks.qdb.dc.services.detail.CBE022;
import kd.ebg.aqap.banks.qdb.dc.services.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qdb.bank.BankFront;

/** Each job of the example against a fresh bank replacement loaded from stubs/bank/accounts.csv. */
class ExampleJobsTest {
    /**
     * Opening balances implied by the assertions below: TRADE 1000000.00, LOGISTICS 50000.00
     * (51200.50 less 1200.50) and ZHANG 200.00.
     */
    private static final String TRADE = "6228000100001";
    private static final String LOGISTICS = "6228000100002";
    private static final String ZHANG = "6228000100003";
    private static final PrintStream OUT = System.out;

    private final Properties settings = new Properties();
    private BankFront bank;

    @BeforeEach
    void startBank() throws Exception {
        int port = freePort();
        int signPort = freePort();
        // A new bank rereads the CSV, so no payment, order or batch carries over between tests;
        // stopBank shuts both of its servers.
        bank = new BankFront(port, signPort, "stubs/bank/accounts.csv");
        settings.setProperty("ip", "127.0.0.1");
        settings.setProperty("exchangePort", String.valueOf(port));
        settings.setProperty("signPort", String.valueOf(signPort));
        settings.setProperty("CifNo", "C0001");
    }

    @AfterEach
    void stopBank() {
        bank.stop();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose an unused port. The socket closes on return so that
        // BankFront can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Example example(String... keysAndValues) {
        // Reads alternating keys and values, so an odd count runs past the end at keysAndValues[i
        // + 1]. Values stay in settings for the rest of the test.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Example(settings);
    }

    private static String payee(String acc, String name, String amount, String bank) {
        // Fields are account, name, a fixed bank name and code, amount, and a same or other flag.
        // Cross-bank lines below are written out in full instead.
        return acc + "," + name + ",青岛银行,313452060150," + amount + "," + bank;
    }

    private static BigDecimal balance(Example example, String acc) throws Exception {
        return example.balance(acc).getCurrentBalance();
    }

    @Test
    void registrationTakesCheckedSettings() {
        // Even with UTF-8 asked for, registration puts GB18030 and a timeout of 3 into the
        // context, and detail interface 002 turns the 002 switch on.
        example("charset", "UTF-8", "qdb_dc_detail_jk", "002");
        assertEquals("GB18030", EBContext.getContext().getBankParameters().get("charset"));
        assertEquals("3", EBContext.getContext().getBankParameters().get("timeout"));
        assertTrue(BankBusinessConfig.is002Detail());
        settings.remove("qdb_dc_detail_jk");
        example();
        assertFalse(BankBusinessConfig.is002Detail());
        // setProperty runs before Example rejects the value, so the bad port stays in settings. It
        // is reset next so that 003 is the only fault in the last call.
        assertThrows(IllegalArgumentException.class, () -> example("exchangePort", "65536"));
        assertThrows(IllegalArgumentException.class, () -> example("exchangePort", "80a"));
        settings.setProperty("exchangePort", "8080");
        assertThrows(IllegalArgumentException.class, () -> example("qdb_dc_detail_jk", "003"));
    }

    @Test
    void balanceOfKnownAndUnknownAccount() throws Exception {
        Example example = example();
        assertEquals(new BigDecimal("1000000.00"), balance(example, TRADE));
        // The bank answers E001 for an account missing from the CSV, and that code must survive
        // into the exception message.
        EBServiceException e = assertThrows(EBServiceException.class, () -> example.balance("999"));
        assertTrue(e.getMessage().contains("E001"));
    }

    @Test
    void detailsUnder022And002AreReadPageByPage() throws Exception {
        List<String> payees = new ArrayList<>();
        // Amounts 1.00 to 17.00 total 153.00 and leave 17 debit rows dated today on TRADE.
        for (int i = 1; i <= 17; i++) {
            payees.add(payee(LOGISTICS, "青岛海川物流有限公司", i + ".00", "same"));
        }
        example().pay("pay_for_salary", "工资", TRADE, "青岛海川贸易有限公司", payees, OUT);
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        for (String detailJk : new String[]{"022", "002"}) {
            // Both interfaces read the same rows. CBE002.match and CBE022.match report which one
            // the setting selects.
            Example example = example("qdb_dc_detail_jk", detailJk);
            assertEquals("002".equals(detailJk), new CBE002().match(null));
            assertEquals("022".equals(detailJk), new CBE022().match(null));
            List<DetailInfo> details = example.detail(TRADE, today, today);
            // All 17 must come back however the bank pages them; BankFront sets nextPageFlag Y
            // while page times page size is below the row count.
            assertEquals(17, details.size());
            assertEquals(new BigDecimal("17.00"), details.get(16).getDebitAmount());
            // The 17th row's balance is 1000000.00 less 153.00, which is 999847.00.
            assertEquals(new BigDecimal("999847.00"), details.get(16).getBalance());
            // Each row must get its own detailKey.
            assertEquals(17, details.stream().map(example::detailKey).distinct().count());
            // A range with no rows gets the bank's 000305 no-data reply, which must give an empty
            // list rather than an error.
            assertEquals(0, example.detail(TRADE, "20200101", "20200102").size());
        }
    }

    @Test
    void sameBankPaymentIsPaidOrFailed() throws Exception {
        Example example = example();
        // The second payee is not in the CSV, so the same-bank transfer fails with unknown payee
        // account while the first is paid.
        List<PaymentInfo> paid = example.pay("pay", "货款", TRADE, "青岛海川贸易有限公司", Arrays.asList(
                payee(LOGISTICS, "青岛海川物流有限公司", "1200.50", "same"), payee("6228000100099", "赵六", "10.00", "same")), OUT);
        assertEquals(CompanyPayImpl.class.getName(), paid.get(0).getImplClassName());
        assertEquals(PaymentState.SUCCESS, paid.get(0).getPaymentState());
        assertEquals(PaymentState.FAIL, paid.get(1).getPaymentState());
        assertEquals("unknown payee account 6228000100099", paid.get(1).getBankMsg());
        // 1000000.00 less 1200.50 is 998799.50; the failed 10.00 never leaves the account.
        assertEquals(new BigDecimal("998799.50"), balance(example, TRADE));
        assertEquals(new BigDecimal("51200.50"), balance(example, LOGISTICS));
    }

    @Test
    void crossBankPaymentIsPaidOrFailsOnShortFunds() throws Exception {
        Example example = example();
        // This payee is not in the CSV. A cross-bank transfer needs no payee account there, so
        // only the payer's funds decide the outcome.
        String other = "6217000000001,李四,中国建设银行,105100000017,";
        PaymentInfo paid = example.pay("pay", "货款", TRADE, "青岛海川贸易有限公司",
                Collections.singletonList(other + "300.00,other"), OUT).get(0);
        // ZHANG holds 200.00, less than 300.00, so the bank records insufficient funds and the
        // state becomes FAIL.
        PaymentInfo shortFunds = example.pay("pay", "货款", ZHANG, "张三",
                Collections.singletonList(other + "300.00,other"), OUT).get(0);
        // Cross-bank pay goes through the outer CompanyPayImpl, same-bank pay through the inner
        // one.
        assertEquals(kd.ebg.aqap.banks.qdb.dc.services.payment.outer.CompanyPayImpl.class.getName(), paid.getImplClassName());
        assertEquals(PaymentState.SUCCESS, paid.getPaymentState());
        assertEquals(PaymentState.FAIL, shortFunds.getPaymentState());
        assertEquals(new BigDecimal("999700.00"), balance(example, TRADE));
        assertEquals(new BigDecimal("200.00"), balance(example, ZHANG));
    }

    @Test
    void allocationIsPaidAndQueried() throws Exception {
        Example example = example();
        PaymentInfo paid = example.pay("pay_for_capital_allocation", "调拨", LOGISTICS, "青岛海川物流有限公司",
                Collections.singletonList(payee(TRADE, "青岛海川贸易有限公司", "5000.00", "same")), OUT).get(0);
        assertTrue(paid.getImplClassName().endsWith("AllocationPayImpl"));
        assertEquals(PaymentState.SUCCESS, paid.getPaymentState());
        // 90 is the order state the bank keeps for a paid order and returns to the CBE005 query.
        assertEquals("90", paid.getBankStatus());
        // 50000.00 less 5000.00.
        assertEquals(new BigDecimal("45000.00"), balance(example, LOGISTICS));
    }

    @Test
    void salaryBatchIsSettledPerPayee() throws Exception {
        Example example = example();
        // The batch holds a same-bank payee, a cross-bank payee and a same-bank account the CSV
        // lacks. The bank marks such a mixed batch 20.
        List<PaymentInfo> paid = example.pay("pay_for_salary", "工资", TRADE, "青岛海川贸易有限公司", Arrays.asList(
                payee(ZHANG, "张三", "8000.00", "same"), "6217000000002,王五,中国工商银行,102100099996,7500.00,other",
                payee("6228000100099", "赵六", "6000.00", "same")), OUT);
        // States are settled per payee from the batch's payee list, in the order sent.
        assertEquals(Arrays.asList(PaymentState.SUCCESS, PaymentState.SUCCESS, PaymentState.FAIL),
                paid.stream().map(PaymentInfo::getPaymentState).collect(Collectors.toList()));
        // The failed payee's message joins the bank's errorCode E02 and its errorMessage.
        assertEquals("E02:unknown payee account 6228000100099", paid.get(2).getBankMsg());
        assertEquals(new BigDecimal("8200.00"), balance(example, ZHANG));
        // 1000000.00 less 8000.00 and 7500.00 is 984500.00; ZHANG's 200.00 plus 8000.00 gives
        // 8200.00.
        assertEquals(new BigDecimal("984500.00"), balance(example, TRADE));
        // CBE127 lists 50 batches a page, so the account's 51st batch is found on page 2.
        PaymentInfo last = null;
        // The batch above counts as the first, so the last one sent here is the 51st.
        for (int i = 0; i < 50; i++) {
            last = example.pay("pay_for_salary", "工资", TRADE, "青岛海川贸易有限公司",
                    Collections.singletonList(payee(ZHANG, "张三", "1.00", "same")), OUT).get(0);
        }
        assertEquals(PaymentState.SUCCESS, last.getPaymentState());
    }

    @Test
    void batchSequenceIdsAreNewEachTime() throws Exception {
        Example example = example();
        // Takes the first batch id creator class the metadata registers and builds it directly.
        IBankBatchSeqIDCreator creator = new QdbMetaDataImpl().getBatchSeqIDClasses().get(0).newInstance();
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            ids.add(creator.getBankBatchSeqID());
        }
        // 500 ids drawn in quick succession must all differ.
        assertEquals(500, ids.size());
        // The bank refuses an order sent again under an id it has seen.
        PaymentInfo first = example.pay("pay", "货款", TRADE, "青岛海川贸易有限公司",
                Collections.singletonList(payee(LOGISTICS, "青岛海川物流有限公司", "1.00", "same")), OUT).get(0);
        // A bare PaymentInfo sent under the first payment's batch id. Since BankFront answers E003
        // only for an orderFlowNo it already holds, the expected E003 shows that the batch id
        // travels as that number.
        PaymentInfo again = new PaymentInfo();
        again.setAccNo(TRADE);
        again.setAmount(BigDecimal.ONE);
        new CompanyPayImpl().doBiz(new BankPayRequest(Collections.singletonList(again), first.getBankBatchSeqID()));
        // A refused resend leaves the state UNKNOWN and keeps the bank's code as bank status.
        assertEquals(PaymentState.UNKNOWN, again.getPaymentState());
        assertEquals("E003", again.getBankStatus());
    }
}
