/*
 * Replacement of Qingdao Bank's front machine and its signing service, for trying the plug-in
 * without the bank. It keeps the accounts of a CSV file (accNo,name,currency,balance) in memory,
 * executes the payments it is sent and answers every code from that state. Messages are
 * "bizCode|#xml" in GB18030; replies "code|message|#xml", or "code|message" for an error.
 * Start: java -cp target/classes qdb.bank.BankFront PORT SIGN_PORT stubs/bank/accounts.csv
 */
package qdb.bank;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

public class BankFront {
    private static final Charset CHARSET = Charset.forName("GB18030");

    private static class Account {
        String name;
        BigDecimal balance;
        final List<Map<String, String>> rows = new ArrayList<>();
    }

    private static class Batch {
        String orderFlowNo, batchNo, payAcc, tradeDate, payState;
        final List<Map<String, String>> payees = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** orderFlowNo to {orderState, responseResult}. */
    private final Map<String, String[]> orders = new HashMap<>();
    private final List<Batch> batches = new ArrayList<>();
    private final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    private final List<HttpServer> servers = new ArrayList<>();
    private int seq;

    public static void main(String[] args) throws Exception {
        new BankFront(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("bank front machine on 127.0.0.1:" + args[0] + ", signing service on 127.0.0.1:" + args[1]);
    }

    public BankFront(int port, int signPort, String accountsFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (f.length == 4 && !"accNo".equals(f[0])) {
                Account account = new Account();
                account.name = f[1];
                account.balance = new BigDecimal(f[3].trim());
                accounts.put(f[0], account);
            }
        }
        serve(port, this::handle);
        serve(signPort, data -> Base64.getEncoder().encodeToString(sign(data)));
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
    }

    private interface Handler {
        String apply(String body) throws Exception;
    }

    private void serve(int port, Handler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            String reply;
            synchronized (this) {
                try {
                    reply = handler.apply(new String(body.toByteArray(), CHARSET));
                } catch (Exception e) {
                    reply = "E999|" + e;
                }
            }
            byte[] bytes = reply.getBytes(CHARSET);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        servers.add(server);
    }

    private byte[] sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(CHARSET));
        return signature.sign();
    }

    private boolean verify(String data, String signed) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(data.getBytes(CHARSET));
        try {
            return signature.verify(Base64.getDecoder().decode(signed));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String handle(String message) throws Exception {
        String[] parts = message.split("\\|#", 2);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(parts[1])));
        Element p = (Element) doc.getElementsByTagName("ReqParam").item(0);
        switch (parts[0]) {
            case "CBE001": return balance(p);
            case "CBE002": case "CBE022": return details(p);
            case "CBE003": case "CBE103": return pay(p, true);
            case "CBE004": return pay(p, false);
            case "CBE005": return orderState(p);
            case "CBE125": return salary(p, doc.getElementsByTagName("detail"));
            case "CBE127": return batchList(p);
            case "CBE128": return batchPayees(p);
            default: return "E000|unknown code " + parts[0];
        }
    }

    private String balance(Element p) {
        Account account = accounts.get(text(p, "accountNo"));
        if (account == null) {
            return "E001|unknown account " + text(p, "accountNo");
        }
        String balance = account.balance.setScale(2).toPlainString();
        return ok(el("accountNo", text(p, "accountNo")) + el("balance", balance) + el("usableBalance", balance));
    }

    private String details(Element p) {
        Account account = accounts.get(text(p, "accountNo"));
        if (account == null) {
            return "E002|unknown account " + text(p, "accountNo");
        }
        List<Map<String, String>> rows = account.rows.stream()
                .filter(row -> row.get("transferDate").compareTo(text(p, "beginDate")) >= 0
                        && row.get("transferDate").compareTo(text(p, "endDate")) <= 0)
                .collect(Collectors.toList());
        if (rows.isEmpty()) {
            return "000305|no data";
        }
        int page = Integer.parseInt(text(p, "turnPageBeginPos"));
        boolean next = page * Integer.parseInt(text(p, "turnPageShowNum")) < rows.size();
        return ok(el("turnPageTotalNum", String.valueOf(rows.size())) + el("nextPageFlag", next ? "Y" : "N")
                + el("nextPageSearchKey", next ? String.valueOf(page + 1) : "") + list("row", page(rows, p)));
    }

    private String pay(Element p, boolean sameBank) {
        String orderFlowNo = text(p, "orderFlowNo");
        if (orders.containsKey(orderFlowNo)) {
            return "E003|repeated orderFlowNo " + orderFlowNo;
        }
        String reason = transfer(text(p, "payAccNo"), text(p, "recAccNo"), text(p, "recAccName"),
                new BigDecimal(text(p, "payAmount")), sameBank, orderFlowNo, text(p, "remark"));
        orders.put(orderFlowNo, reason == null ? new String[]{"90", "paid"} : new String[]{"91", reason});
        return ok(el("respCde", "000000") + el("respMsg", "accepted") + el("orderFlowNo", orderFlowNo));
    }

    private String orderState(Element p) {
        String[] order = orders.get(text(p, "orderFlowNo"));
        if (order == null) {
            return "E005|unknown orderFlowNo " + text(p, "orderFlowNo");
        }
        return ok(el("orderState", order[0]) + el("responseResult", order[1]));
    }

    private String salary(Element p, NodeList details) throws Exception {
        if (!verify(text(p, "signDataField"), text(p, "signData"))) {
            return "E125|signData does not verify";
        }
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < details.getLength(); i++) {
            total = total.add(new BigDecimal(text((Element) details.item(i), "payAmount")));
        }
        if (total.compareTo(new BigDecimal(text(p, "totalAmt"))) != 0
                || details.getLength() != Integer.parseInt(text(p, "totalCount"))) {
            return "E126|totalAmt or totalCount does not match the details";
        }
        Batch batch = new Batch();
        batch.orderFlowNo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", ++seq);
        batch.batchNo = "B" + batch.orderFlowNo;
        batch.payAcc = text(p, "accountNo");
        batch.tradeDate = text(p, "tradeDate");
        int paid = 0;
        for (int i = 0; i < details.getLength(); i++) {
            Element d = (Element) details.item(i);
            String reason = transfer(batch.payAcc, text(d, "recAccNo"), text(d, "recAccName"), new BigDecimal(text(d, "payAmount")),
                    "0".equals(text(d, "recBankType")), batch.orderFlowNo, text(d, "remark"));
            paid += reason == null ? 1 : 0;
            batch.payees.add(map("perAcc", text(d, "recAccNo"), "perName", text(d, "recAccName"), "perMoney", text(d, "payAmount"),
                    "perState", reason == null ? "01" : "02", "errorCode", reason == null ? "" : "E02", "errorMessage", reason == null ? "" : reason));
        }
        batch.payState = paid == details.getLength() ? "90" : paid == 0 ? "99" : "20";
        batches.add(batch);
        return ok(el("respCde", "000000") + el("respMsg", "accepted") + el("orderFlowNo", batch.orderFlowNo));
    }

    private String batchList(Element p) {
        List<Map<String, String>> found = batches.stream()
                .filter(b -> b.payAcc.equals(text(p, "payAcc")) && b.tradeDate.compareTo(text(p, "beginDate")) >= 0
                        && b.tradeDate.compareTo(text(p, "endDate")) <= 0)
                .map(b -> map("orderFlowNo", b.orderFlowNo, "batchNo", b.batchNo, "payState", b.payState))
                .collect(Collectors.toList());
        return ok(el("respCde", "000000") + el("respMsg", "ok") + el("turnPageTotalNum", String.valueOf(found.size()))
                + list("detail", page(found, p)));
    }

    private String batchPayees(Element p) {
        for (Batch batch : batches) {
            if (batch.batchNo.equals(text(p, "batchNo"))) {
                return ok(el("respCde", "000000") + el("respMsg", "ok")
                        + el("turnPageTotalNum", String.valueOf(batch.payees.size())) + list("detail", page(batch.payees, p)));
            }
        }
        return "E128|unknown batchNo " + text(p, "batchNo");
    }

    /** Executes one payment; null when it is paid, else why it failed. */
    private String transfer(String payAcc, String recAcc, String recName, BigDecimal amount, boolean sameBank,
            String orderFlowNo, String remark) {
        Account payer = accounts.get(payAcc);
        Account payee = accounts.get(recAcc);
        if (payer == null) {
            return "unknown payer account " + payAcc;
        } else if (sameBank && payee == null) {
            return "unknown payee account " + recAcc;
        } else if (payer.balance.compareTo(amount) < 0) {
            return "insufficient funds";
        }
        payer.balance = payer.balance.subtract(amount);
        addRow(payAcc, payer, "D", amount, recAcc, recName, orderFlowNo, remark);
        if (payee != null) {
            payee.balance = payee.balance.add(amount);
            addRow(recAcc, payee, "C", amount, payAcc, payer.name, orderFlowNo, remark);
        }
        return null;
    }

    private void addRow(String accNo, Account account, String flag, BigDecimal amount, String oppAccNo, String oppAccName,
            String orderFlowNo, String remark) {
        LocalDateTime now = LocalDateTime.now();
        String date = now.format(DateTimeFormatter.BASIC_ISO_DATE);
        String value = amount.setScale(2).toPlainString();
        account.rows.add(map("accNo", accNo, "transferDate", date, "transDate", date,
                "transferTime", now.format(DateTimeFormatter.ofPattern("HHmmss")), "onloanFlag", flag,
                "creditAmount", "C".equals(flag) ? value : "0.00", "debitAmount", "D".equals(flag) ? value : "0.00",
                "transferAmt", value, "balance", account.balance.setScale(2).toPlainString(), "oppositeAccNo", oppAccNo,
                "oppositeAccName", oppAccName, "TransDesc", remark, "purpose", remark, "orderFlowNo", orderFlowNo,
                "SUBSEQ1", String.valueOf(account.rows.size() + 1), "tellerID", "EBANK"));
    }

    private static <T> List<T> page(List<T> all, Element p) {
        int size = Integer.parseInt(text(p, "turnPageShowNum"));
        int from = Math.min((Integer.parseInt(text(p, "turnPageBeginPos")) - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String ok(String opResult) {
        return "0000|ok|#<bankData><opRep><opResult>" + opResult + "</opResult></opRep></bankData>";
    }

    private static String list(String tag, List<Map<String, String>> items) {
        StringBuilder xml = new StringBuilder("<list>");
        for (Map<String, String> item : items) {
            xml.append('<').append(tag).append('>');
            item.forEach((name, value) -> xml.append(el(name, value)));
            xml.append("</").append(tag).append('>');
        }
        return xml.append("</list>").toString();
    }

    private static String el(String name, String value) {
        String escaped = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }
}
