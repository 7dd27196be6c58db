/*
 * Example of the host's part, for trying the plug-in against stubs/bank: it takes the settings
 * that QdbMetaDataImpl registers, overridden by system properties of the same key and checked by
 * the registered rules, and runs the registered classes for one job.
 *   config | balance ACC | detail ACC BEGIN END | pay SUBBIZTYPE USE PAYACC PAYNAME PAYEE...
 * with dates as yyyyMMdd and PAYEE = acc,name,bank,cnaps,amount,same|other.
 */
package qdb.example;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.common.collect.Lists;

import kd.ebg.aqap.banks.qdb.dc.QdbMetaDataImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.BalanceInfo;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class Example {
    /**
     * The one metadata instance that every method reads for settings, services, batch id creators
     * and the detail rule.
     */
    private final QdbMetaDataImpl meta = new QdbMetaDataImpl();

    public Example(Properties properties) {
        // Both init calls run before any of meta's lists are read, here or in the methods below.
        meta.baseConfigInit();
        meta.metaDataInit();
        // Front settings come first and login settings second. A key found in both is put twice,
        // and the login setting's value is the one kept.
        List<BankLoginConfig> fields = new ArrayList<>(meta.getBankFrontConfig());
        fields.addAll(meta.getBankLoginBanksConfig());
        // Values go into the context's shared bank parameter map, the same map that config prints.
        Map<String, String> parameters = EBContext.getContext().getBankParameters();
        for (BankLoginConfig field : fields) {
            // A read-only field always takes its default and ignores any system property with its
            // key. Other fields take the property if it is set, or else the default.
            String value = field.isReadOnly() ? field.getDefaultValue() : properties.getProperty(field.getKey(), field.getDefaultValue());
            // Only 1 to 9 plain digits pass, so the parseInt below fits in an int: at most
            // 999999999. A null value, "", "-5" or "12a" is refused.
            if (field.isInteger() && (value == null || !value.matches("\\d{1,9}"))) {
                throw new IllegalArgumentException(field.getKey() + " must be an integer, not " + value);
            }
            // With a maximum of 100, for example, "150" is refused and "100" passes.
            if (field.getMaxValueNum() != null && Integer.parseInt(value) > field.getMaxValueNum()) {
                throw new IllegalArgumentException(field.getKey() + " must be at most " + field.getMaxValueNum() + ", not " + value);
            }
            parameters.put(field.getKey(), value);
        }
        // Choice properties are not checked against defaults. An unset property gives null, which
        // passes the check and is stored as the current value.
        for (PropertyConfigItem item : meta.getPropertyConfig().getAllPropertyConfigItems()) {
            String value = properties.getProperty(item.getKey());
            if (value != null && !item.getSourceValues().contains(value)) {
                throw new IllegalArgumentException(item.getKey() + " must be one of " + item.getSourceValues() + ", not " + value);
            }
            item.setCurrentValue(value);
        }
    }

    /** A new instance of the first registered service of the type that matches. */
    private <T> T service(Class<T> type, Predicate<T> matches) throws Exception {
        for (Class<? extends IBankService> cls : meta.getBizImplClasses()) {
            if (type.isAssignableFrom(cls)) {
                // newInstance needs an accessible no-argument constructor. Any exception it throws
                // reaches the caller.
                T service = type.cast(cls.newInstance());
                if (matches.test(service)) {
                    return service;
                }
            }
        }
        // Reached when no registered class is assignable or none passes the test.
        throw new IllegalStateException("no registered " + type.getSimpleName() + " matches");
    }

    public BalanceInfo balance(String accNo) throws Exception {
        // Takes the first registered IBalance. The account carries only its number, and the
        // currency is fixed at CNY.
        return service(IBalance.class, s -> true).doBiz(new BankBalanceRequest(new BankAcnt(accNo, null, null), "CNY")).getBalance();
    }

    public List<DetailInfo> detail(String accNo, String begin, String end) throws Exception {
        // Both dates must be in yyyyMMdd form. Any other text throws a DateTimeParseException
        // before any service is chosen.
        BankDetailRequest request = new BankDetailRequest(new BankAcnt(accNo, null, null), "CNY",
                LocalDate.parse(begin, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.parse(end, DateTimeFormatter.BASIC_ISO_DATE));
        // The same request object both chooses the service and is sent.
        return service(IDetail.class, s -> s.match(request)).doBiz(request).getDetails();
    }

    /** The key that the registered detail rule makes: the values of its fields in the detail's JSON. */
    public String detailKey(DetailInfo detail) {
        // The TreeMap orders the rule's fields by key, so the parts are joined in key order. For
        // example, fields {1:a, 2:b} and JSON {"a":"x","b":5} give "x|". A value that is not a
        // string matches nothing and gives "".
        return new TreeMap<>(meta.getDetailNoRule().get("default")).values().stream().map(field -> {
            // The value may contain backslash escapes, and group 1 keeps them as written. Only the
            // first occurrence of the field is used.
            Matcher m = Pattern.compile("\"" + Pattern.quote(field) + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(detail.getJsonMap());
            return m.find() ? m.group(1) : "";
        }).collect(Collectors.joining("|"));
    }

    /** Routes, sends in batches and then queries the payments; prints their states after each step. */
    public List<PaymentInfo> pay(String subBizType, String use, String payAcc, String payName, List<String> payees,
            PrintStream out) throws Exception {
        // Routes each payment. appendData sets the class name that the grouping below reads, as
        // PretreatmentImplTest shows.
        IPretreat pretreat = service(IPretreat.class, s -> true);
        // One creator, the first one registered, numbers every batch of this call.
        IBankBatchSeqIDCreator creator = meta.getBatchSeqIDClasses().get(0).newInstance();
        List<PaymentInfo> paymentInfos = new ArrayList<>();
        for (String payee : payees) {
            // Each payee needs six comma-separated fields. Fewer fields throw an
            // ArrayIndexOutOfBoundsException, and no field can itself contain a comma.
            String[] f = payee.split(",");
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setSubBizType(subBizType);
            paymentInfo.setUseCN(use);
            paymentInfo.setExplanation(use);
            paymentInfo.setAccNo(payAcc);
            paymentInfo.setAccName(payName);
            paymentInfo.setIncomeAccNo(f[0]);
            paymentInfo.setIncomeAccName(f[1]);
            paymentInfo.setIncomeBankName(f[2]);
            paymentInfo.setIncomeCnaps(f[3]);
            paymentInfo.setAmount(new BigDecimal(f[4]));
            // Only the exact text "same" marks a same-bank payee. Any other value counts as
            // another bank.
            paymentInfo.set2SameBank("same".equals(f[5]));
            paymentInfo.setInsertTime(LocalDateTime.now());
            pretreat.appendData(paymentInfo);
            paymentInfos.add(paymentInfo);
        }
        // The LinkedHashMap keeps the classes in the order in which their first payee appears.
        Map<String, List<PaymentInfo>> byClass = paymentInfos.stream()
                .collect(Collectors.groupingBy(PaymentInfo::getImplClassName, LinkedHashMap::new, Collectors.toList()));
        for (Map.Entry<String, List<PaymentInfo>> entry : byClass.entrySet()) {
            // The class named by pretreatment is instantiated by reflection, once per group.
            IPay pay = (IPay) Class.forName(entry.getKey()).newInstance();
            // Lists.partition cuts the group by the pay class's batch size. For example, 3
            // payments with size 2 give batches of 2 and 1. A size of 1 gives one batch per
            // payment.
            for (List<PaymentInfo> batch : Lists.partition(entry.getValue(), pay.getBatchSize())) {
                // One id per batch. It is stored on every payment in the batch along with the
                // batch total. For example, 10.00 and 2.50 give 12.50.
                String id = creator.getBankBatchSeqID();
                BigDecimal total = batch.stream().map(PaymentInfo::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                batch.forEach(paymentInfo -> {
                    paymentInfo.setBankBatchSeqID(id);
                    paymentInfo.setTotalAmount(total);
                });
                // Each request gets its own copy of the list, but the copy is shallow. The states
                // that doBiz sets on the PaymentInfo objects are therefore the ones the query step
                // starts from.
                print(out, pay.getBizCode() + " " + id, pay.doBiz(new BankPayRequest(new ArrayList<>(batch), id)).getPaymentInfos());
                // The query runs right after the send, batch by batch, with the batch id the send
                // used.
                IQueryPay query = pay.defaultQueryClass().newInstance();
                print(out, query.getBizCode() + " " + id, query.queryPay(new BankPayRequest(new ArrayList<>(batch), id)).getPaymentInfos());
            }
        }
        // The same objects that were sent are returned in payee order, carrying whatever states
        // the steps left on them.
        return paymentInfos;
    }

    /**
     * Prints one line per payment, starting with the step label: the code and batch id.
     */
    private static void print(PrintStream out, String step, List<PaymentInfo> paymentInfos) {
        for (PaymentInfo p : paymentInfos) {
            out.printf("%s  %s %s %s  %s %s %s%n", step, p.getIncomeAccNo(), p.getIncomeAccName(), p.getAmount(),
                    p.getPaymentState(), p.getBankStatus(), p.getBankMsg());
        }
    }

    /**
     * Prints the bank identity, the parameters sorted by key, each service's code and class, the
     * batch id classes, the choice properties and the detail rule.
     */
    private void config(PrintStream out) throws Exception {
        out.printf("bank %s %s (%s)%n", meta.getBankName(), meta.getBankVersionID(), meta.getBankVersionName());
        for (Map.Entry<String, String> field : new TreeMap<>(EBContext.getContext().getBankParameters()).entrySet()) {
            out.printf("field %s = %s%n", field.getKey(), field.getValue());
        }
        for (Class<? extends IBankService> cls : meta.getBizImplClasses()) {
            // Every registered service is instantiated here just to read its code.
            out.printf("service %s %s%n", cls.newInstance().getBizCode(), cls.getName());
        }
        out.printf("batch sequence ids %s%n", meta.getBatchSeqIDClasses());
        for (PropertyConfigItem item : meta.getPropertyConfig().getAllPropertyConfigItems()) {
            out.printf("property %s = %s of %s%n", item.getKey(), item.getCurrentValue(), item.getSourceValues());
        }
        // Sorted by key, the same order detailKey joins the fields in.
        out.printf("detail rule %s%n", new TreeMap<>(meta.getDetailNoRule().get("default")));
    }

    public static void main(String[] args) throws Exception {
        Example example;
        try {
            // Any -D property whose key matches a registered setting overrides its default.
            example = new Example(System.getProperties());
        } catch (IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
            return;
        }
        // Running with no arguments throws an ArrayIndexOutOfBoundsException here.
        switch (args[0]) {
            case "config":
                example.config(System.out);
                break;
            case "balance":
                BalanceInfo balance = example.balance(args[1]);
                System.out.printf("%s balance %s usable %s%n", balance.getAccNo(), balance.getCurrentBalance(), balance.getAvailableBalance());
                break;
            case "detail":
                for (DetailInfo d : example.detail(args[1], args[2], args[3])) {
                    System.out.printf("%s debit %s credit %s balance %s  %s %s  key %s%n", d.getTransTime(), d.getDebitAmount(),
                            d.getCreditAmount(), d.getBalance(), d.getOppAccNo(), d.getOppAccName(), example.detailKey(d));
                }
                break;
            case "pay":
                // Every argument from the sixth onward is a payee. subList is a view of the
                // argument array.
                example.pay(args[1], args[2], args[3], args[4], Arrays.asList(args).subList(5, args.length), System.out);
                break;
            default:
                System.out.println("unknown job " + args[0]);
        }
    }
}
