// Stand-in for the campus-card (一卡通) server, made for running and testing the ZYTK app.
// It is not the real server: a small JDK-only replacement that speaks the same protocol
// (see the app's DataMD5, XmlData and the protocol notes) from made-up data.
//
// Run on its own:  java stubs/campus/CampusCardServer.java 8002 [versionOffered]
// From tests:      CampusCardServer s = CampusCardServer.start(0); ... s.port() ... s.stop();
//
// Accounts come from stubs/campus/accounts.txt (relative to the working directory); every start
// reads it afresh and generates the same records (dated relative to the start day), so every
// start begins from the same state.
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CampusCardServer {

    /** DataMD5.Md5_key and DataMD5.Deskey of the app. */
    static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";
    static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    static final String DATA_FILE = "stubs/campus/accounts.txt";
    /** LogIn flags, the same for every account: unlocking a lost card and bank transfer are on. */
    static final String UNLOST_STATE = "1", BANK_TRANS_STATE = "1", AGENT_ID = "1";
    /** Generated records cover the start day and the 99 days before it. */
    static final int HISTORY_DAYS = 100;
    /** "Current" records (QueryDetail etc. with dates "0"): today and the 6 days before. */
    static final int CURRENT_DAYS = 7;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** Door rights, the same for every account: DeviceNum, DoorID, DoorName, UsualPeriod. */
    static final String[][] DOORS = {
        {"D0101", "1", "教学楼A座东门", "06:00-22:30"}, {"D0101", "2", "教学楼A座西门", "06:00-22:30"},
        {"D0102", "1", "教学楼B座正门", "06:00-22:30"}, {"D0201", "1", "图书馆北门", "07:30-22:00"},
        {"D0201", "2", "图书馆南门", "07:30-22:00"}, {"D0301", "1", "实验楼B座201", "08:00-21:00"},
        {"D0301", "2", "实验楼B座305", "08:00-21:00"}, {"D0401", "1", "第一食堂侧门", "06:30-20:00"},
        {"D0501", "1", "体育馆入口", "08:00-21:30"}, {"D0601", "1", "学生公寓3号楼东门", "00:00-23:59"},
        {"D0601", "2", "学生公寓3号楼西门", "06:00-23:00"}, {"D0701", "1", "行政楼正门", "07:30-18:00"}};

    /** The app version offered by UpdateApk (a numeric dotted version). */
    public volatile String versionName = "1.0";

    private final HttpServer http;
    private final ExecutorService pool;
    private final LocalDate startDay = LocalDate.now();
    private final Random random = new Random(20240601L);
    private boolean log;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Txn> txns = new ArrayList<>();            // every transaction, RecID ascending
    private final List<BankTrans> bankTrans = new ArrayList<>();
    private final Map<String, List<String[]>> events = new HashMap<>();   // AccNum -> {DateTime, Where}
    private final Map<String, List<String[]>> checks = new HashMap<>();   // AccNum -> attendance rows
    private final Map<String, String> randoms = new HashMap<>();          // receiving AccNum -> RandomNum
    private int maxRecId;

    static final class Account {
        String accNum, perCode, name, accType, accClass, accStatus, bankCard, bankName, queryPwd, tradePwd;
        String clsName, depName, mobile, certCode, group;
        final LinkedHashMap<String, BigDecimal> wallets = new LinkedHashMap<>();
        String autoTrans = "0", thresholds = "-1", moneyTrans = "-1";     // fund-account settings
        boolean bound() { return !bankCard.isEmpty() && !bankCard.equals("0") && !bankCard.equals("-1"); }
        String firstWallet() { return wallets.keySet().iterator().next(); }
    }

    static final class Txn {
        int id; String acc, wallet, fee, dealer, payer; LocalDateTime time;
        BigDecimal amount, balance, concession = BigDecimal.ZERO;
    }

    static final class BankTrans {
        String acc, card; BigDecimal amount; LocalDateTime apply, trans; String flag;
    }

    /** A refused request: answered with Code 0 and this message. */
    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refuse(String msg) { super(msg, null, false, false); }
    }

    // ------------------------------------------------------------------ start, stop, main

    public static CampusCardServer start(int port) throws IOException {
        return new CampusCardServer(port);
    }

    private CampusCardServer(int port) throws IOException {
        load(Path.of(DATA_FILE));
        generate();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "campus-card"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Sets the version UpdateApk offers; it must be numeric and dotted, e.g. "2.0". */
    public void setVersionName(String v) {
        if (v == null || !v.matches("\\d+(\\.\\d+)*")) throw new IllegalArgumentException("not a dotted version: " + v);
        versionName = v;
    }

    public static void main(String[] args) throws IOException {
        CampusCardServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8002);
        try {
            if (args.length > 1) s.setVersionName(args[1]);
        } catch (IllegalArgumentException e) {
            s.stop();
            throw e;
        }
        s.log = true;
        System.out.println("Campus-card stand-in on http://127.0.0.1:" + s.port() + "/ (UpdateApk offers "
                + s.versionName + "), " + s.accounts.size() + " accounts from " + DATA_FILE);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/Apk/")) {   // the update package: deliberately not a signed APK
                byte[] apk = ("NOT AN ANDROID PACKAGE. Stand-in update file from the campus-card stub server ("
                        + path.substring(path.lastIndexOf('/') + 1) + ").\n").getBytes(StandardCharsets.UTF_8);
                send(ex, "application/vnd.android.package-archive", apk);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) body = ex.getRequestURI().getRawQuery();
            String page = path.substring(path.lastIndexOf('/') + 1);
            if (page.endsWith(".aspx")) page = page.substring(0, page.length() - 5);
            String xml = answer(page, body);
            if (log) System.out.println(page + " " + body + "\n  -> " + xml.replace("\n", ""));
            send(ex, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Answers one request body for one page (e.g. "LogIn"), as the XML text the app parses. */
    public synchronized String answer(String page, String body) {
        try {
            Map<String, String> p = parse(body);
            if (!signOk(p)) throw new Refuse("签名错误");
            Xml x = switch (page) {
                case "LogIn" -> logIn(p);
                case "QueryMutiAcc" -> queryMutiAcc(p);
                case "UpdateApk" -> updateApk(p);
                case "CheckPassword" -> checkPassword(p);
                case "QueryCardInfo" -> queryCardInfo(p);
                case "QueryDetail" -> queryDetail(p);
                case "QuerySummarize" -> querySummarize(p);
                case "QueryEventRecord" -> queryEventRecord(p);
                case "QueryCheckResult" -> queryCheckResult(p);
                case "QueryAccountDoor" -> queryAccountDoor(p);
                case "OpenDoorApply" -> openDoorApply(p);
                case "QueryBankTrans" -> queryBankTrans(p);
                case "BankTransfer" -> bankTransfer(p);
                case "CardTransfer" -> cardTransfer(p);
                case "ReportLost" -> reportLost(p);
                case "ModifyPassword" -> modifyPassword(p);
                case "QueryFundAcc" -> queryFundAcc(p);
                case "OpenFundAcc" -> openFundAcc(p);
                case "SetFundAcc" -> setFundAcc(p);
                case "GetRandmonNum" -> getRandmonNum(p);
                case "VerifyRandomNum" -> verifyRandomNum(p);
                case "GetMaxRecID" -> ok().el("MaxRecID", maxRecId);
                case "QueryAccCurrDetail" -> queryAccCurrDetail(p);
                case "ExchangeAccMon" -> exchangeAccMon(p);
                case "AccMonDeal" -> accMonDeal(p);
                default -> throw new Refuse("未知的请求: " + page);
            };
            return x.toString();
        } catch (Refuse r) {
            return new Xml("0", r.getMessage()).toString();
        } catch (RuntimeException e) {
            return new Xml("0", "服务器内部错误: " + e).toString();
        }
    }

    // ------------------------------------------------------------------ request, sign, DES, XML

    /** "?&Time=...&Sign=...&Name=value": strip "?", skip empty parts, form-decode each value. */
    static Map<String, String> parse(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        String s = body.startsWith("?") ? body.substring(1) : body;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq), value = eq < 0 ? "" : part.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Refuse("请求格式错误");
            }
        }
        return p;
    }

    /** Sign = MD5 of the values of every parameter but Sign, ordered by name, joined by "|", + "|" + key. */
    static boolean signOk(Map<String, String> p) {
        String sign = p.get("Sign");
        if (sign == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
            if (!e.getKey().equals("Sign")) sb.append(e.getValue()).append('|');
        return md5(sb.append(MD5_KEY).toString()).equalsIgnoreCase(sign);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** DES/ECB/PKCS5Padding, key = first 8 bytes of DES_KEY, Base64 text; null when it does not decrypt. */
    static String desDecode(String base64) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app zero-pads passwords to 8 characters; stored passwords are kept padded the same way. */
    static String pad8(String s) {
        return s.length() >= 8 ? s : "0".repeat(8 - s.length()) + s;
    }

    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>\n");
        Xml(String code, String msg) { el("Code", code).el("Msg", msg); }
        Xml el(String name, Object value) {
            sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append(">\n");
            return this;
        }
        /** One TABLE row from name, value, name, value, ... */
        Xml row(Object... nv) {
            sb.append("<TABLE>");
            for (int i = 0; i < nv.length; i += 2)
                sb.append('<').append(nv[i]).append('>').append(esc(String.valueOf(nv[i + 1]))).append("</").append(nv[i]).append('>');
            sb.append("</TABLE>\n");
            return this;
        }
        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
        }
        @Override public String toString() { return sb + "</Response>\n"; }
    }

    static Xml ok() { return new Xml("1", "成功"); }

    // ------------------------------------------------------------------ small helpers

    static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw new Refuse("缺少参数" + name);
        return v.trim();
    }

    Account acc(Map<String, String> p, String name) {
        Account a = accounts.get(req(p, name));
        if (a == null) throw new Refuse("帐号不存在");
        return a;
    }

    static void checkPwd(String stored, String encrypted) {
        String plain = encrypted == null ? null : desDecode(encrypted);
        if (plain == null || !pad8(plain).equals(stored)) throw new Refuse("密码错误");
    }

    static void normal(Account a) {
        switch (a.accStatus) {
            case "1" -> { }
            case "2" -> throw new Refuse("帐户" + a.accNum + "已挂失");
            case "3" -> throw new Refuse("帐户" + a.accNum + "已冻结");
            default -> throw new Refuse("帐户" + a.accNum + "状态异常");
        }
    }

    static void linked(Account login, Account other) {
        if (!login.group.equals(other.group)) throw new Refuse("帐户" + other.accNum + "不是关联帐户");
    }

    /** A positive amount with at most 2 decimals; a leading "-" (AccMonDeal's MonDeal) is dropped. */
    static BigDecimal amount(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim()).abs();
            if (v.signum() > 0 && v.scale() <= 2) return v.setScale(2, RoundingMode.UNNECESSARY);
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refuse("金额错误");
    }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static int num(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(req(p, name));
        } catch (NumberFormatException e) {
            throw new Refuse("参数错误: " + name);
        }
    }

    static LocalDate date(String s) {
        String t = s.trim();
        try {
            return LocalDate.parse(t, t.contains("-") ? ISO_DAY : DAY);
        } catch (RuntimeException e) {
            throw new Refuse("日期格式错误");
        }
    }

    /** Rows wanted by a paged request: none for a count call (both numbers "0"), else BeginRecNum..EndRecNum. */
    static <T> List<T> page(Map<String, String> p, List<T> all) {
        int b = num(p, "BeginRecNum"), e = num(p, "EndRecNum");
        int from = Math.max(b, 1) - 1, to = Math.min(e, all.size());
        return (b == 0 && e == 0) || from >= to ? List.of() : all.subList(from, to);
    }

    /** BeginDate/EndDate filter: both "0" = current (the last CURRENT_DAYS days), else inclusive dates. */
    static boolean inRange(Map<String, String> p, LocalDate d) {
        String b = req(p, "BeginDate"), e = req(p, "EndDate");
        LocalDate today = LocalDate.now();
        if (b.equals("0") && e.equals("0")) return !d.isBefore(today.minusDays(CURRENT_DAYS - 1)) && !d.isAfter(today);
        return (b.equals("0") || !d.isBefore(date(b))) && (e.equals("0") || !d.isAfter(date(e)));
    }

    /** Records a money movement on one wallet (balance already changed) with the next RecID. */
    private Txn record(Account a, String wallet, String fee, BigDecimal amount, String dealer, String payer) {
        Txn t = new Txn();
        t.id = ++maxRecId; t.acc = a.accNum; t.wallet = wallet; t.fee = fee; t.amount = amount;
        t.balance = a.wallets.get(wallet); t.dealer = dealer; t.payer = payer; t.time = LocalDateTime.now().withNano(0);
        txns.add(t);
        return t;
    }

    private void debit(Account a, String wallet, BigDecimal amt) {
        BigDecimal bal = a.wallets.get(wallet);
        if (bal == null) throw new Refuse("钱包" + wallet + "不存在");
        if (bal.compareTo(amt) < 0) throw new Refuse("余额不足");
        a.wallets.put(wallet, bal.subtract(amt));
    }

    private void credit(Account a, String wallet, BigDecimal amt) {
        BigDecimal bal = a.wallets.get(wallet);
        if (bal == null) throw new Refuse("钱包" + wallet + "不存在");
        a.wallets.put(wallet, bal.add(amt));
    }

    // ------------------------------------------------------------------ pages

    private Xml logIn(Map<String, String> p) {
        String type = req(p, "LogType"), id = req(p, "UseNumber");
        Account a;
        if (type.equals("1")) {
            a = accounts.get(id);
        } else if (type.equals("2")) {   // personal id: that person's main card if there is one
            a = accounts.values().stream().filter(x -> x.perCode.equals(id))
                    .min(Comparator.comparing(x -> x.accType.equals("0") ? 0 : 1)).orElse(null);
        } else {
            throw new Refuse("登录方式错误");
        }
        if (a == null) throw new Refuse(type.equals("2") ? "个人编号不存在" : "帐号不存在");
        checkPwd(a.queryPwd, p.get("Password"));
        return ok().el("AccNum", a.accNum).el("AccName", a.name).el("UnLostState", UNLOST_STATE)
                .el("BankTransState", BANK_TRANS_STATE).el("CustomerID", a.group).el("AgentID", AGENT_ID);
    }

    /** The given account first, then the others linked to it, at most 8. */
    private Xml queryMutiAcc(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        List<Account> list = new ArrayList<>();
        list.add(a);
        for (Account x : accounts.values()) if (x != a && x.group.equals(a.group) && list.size() < 8) list.add(x);
        Xml x = ok();
        for (Account b : list)
            x.row("AccNum", b.accNum, "AccName", b.name, "AccType", b.accType, "AccClass", b.accClass,
                    "AccStatus", b.accStatus, "BankCard", b.bankCard, "BankName", b.bankName);
        return x;
    }

    private Xml updateApk(Map<String, String> p) {
        req(p, "ApkName");
        return ok().el("VersionName", versionName);
    }

    private Xml checkPassword(Map<String, String> p) {
        checkPwd(acc(p, "AccNum").tradePwd, p.get("Password"));
        return ok();
    }

    private Xml queryCardInfo(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        Xml x = ok().el("AccNum", a.accNum).el("AccName", a.name).el("AccStatus", a.accStatus).el("AccType", a.accType)
                .el("AccClass", a.accClass).el("PerCode", a.perCode).el("ClsName", a.clsName).el("DepName", a.depName)
                .el("MobileCode", a.mobile).el("CertCode", a.certCode);
        a.wallets.forEach((w, bal) -> x.row("EWalletNum", w, "MonDBCurr", money(bal), "MoneyTemp", "0.00"));
        return x;
    }

    /** Count call: AllRecSum = total. Page call: the rows, newest first, and AllRecSum = total. */
    private Xml queryDetail(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        List<Txn> all = txns.stream().filter(t -> t.acc.equals(a.accNum) && inRange(p, t.time.toLocalDate()))
                .sorted(Comparator.comparing((Txn t) -> t.time).thenComparingInt(t -> t.id).reversed())
                .collect(Collectors.toList());
        Xml x = ok().el("AllRecSum", all.size());
        for (Txn t : page(p, all))
            x.row("EWalletNum", t.wallet, "FeeName", t.fee, "DealTime", t.time.format(SHOWN), "MonDeal", money(t.amount),
                    "MonCard", money(t.balance), "DealerName", t.dealer, "ConcessionsMon", money(t.concession),
                    "FeeHandling", "0.00");
        return x;
    }

    /** Sums per fee name over the latest month with that number (this year, or last year if still ahead). */
    private Xml querySummarize(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        int m = num(p, "RepMonth");
        if (m < 1 || m > 12) throw new Refuse("月份错误");
        LocalDate today = LocalDate.now();
        int year = m <= today.getMonthValue() ? today.getYear() : today.getYear() - 1;
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (Txn t : txns)
            if (t.acc.equals(a.accNum) && t.time.getYear() == year && t.time.getMonthValue() == m) {
                BigDecimal[] s = sums.computeIfAbsent(t.fee, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                s[0] = s[0].add(t.amount);
                s[1] = s[1].add(t.concession);
            }
        Xml x = ok();
        sums.entrySet().stream().limit(24)
                .forEach(e -> x.row("FeeName", e.getKey(), "MonSum", money(e.getValue()[0]), "ConcessionsMonSum", money(e.getValue()[1])));
        return x;
    }

    private Xml queryEventRecord(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        List<String[]> all = events.getOrDefault(a.accNum, List.of()).stream()
                .filter(e -> inRange(p, LocalDate.parse(e[0].substring(0, 8), DAY))).collect(Collectors.toList());
        Xml x = ok().el("AllRecSum", all.size());
        for (String[] e : page(p, all)) x.row("DateTime", e[0], "Where", e[1]);
        return x;
    }

    /** Rows: BS, DATE, KQTY, KQSTA, SHT, HM, GM, TM, NM, QM, LM, MM; day totals over every matching row. */
    private Xml queryCheckResult(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        List<String[]> all = checks.getOrDefault(a.accNum, List.of()).stream()
                .filter(r -> inRange(p, LocalDate.parse(r[1], DAY))).collect(Collectors.toList());
        int[] sum = new int[7];
        for (String[] r : all) for (int i = 0; i < 7; i++) sum[i] += Integer.parseInt(r[5 + i]);
        Xml x = ok().el("AllRecSum", all.size()).el("SHM", sum[0]).el("SGM", sum[1]).el("STM", sum[2]).el("SNM", sum[3])
                .el("SQM", sum[4]).el("SLM", sum[5]).el("SMM", sum[6]);
        for (String[] r : page(p, all))
            x.row("BS", r[0], "DATE", r[1], "KQTY", r[2], "KQSTA", r[3], "SHT", r[4], "HM", r[5], "GM", r[6], "TM", r[7],
                    "NM", r[8], "QM", r[9], "LM", r[10], "MM", r[11]);
        return x;
    }

    private Xml queryAccountDoor(Map<String, String> p) {
        acc(p, "AccNum");
        Xml x = ok().el("AllRecSum", DOORS.length);
        for (String[] d : page(p, List.of(DOORS))) x.row("DeviceNum", d[0], "DoorID", d[1], "DoorName", d[2], "UsualPeriod", d[3]);
        return x;
    }

    /** A 6-digit door password derived from account, device, door and the current minute. */
    private Xml openDoorApply(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        normal(a);
        String dev = req(p, "DeviceNum"), door = req(p, "DoorID");
        boolean allowed = false;
        for (String[] d : DOORS) allowed |= d[0].equals(dev) && d[1].equals(door);
        if (!allowed) throw new Refuse("没有该门的开门权限");
        String h = md5(a.accNum + "|" + dev + "|" + door + "|" + LocalDateTime.now().format(STAMP).substring(0, 12));
        return ok().el("PassWord", String.format("%06d", Long.parseLong(h.substring(0, 12), 16) % 1_000_000));
    }

    /** Transfers of the account from BeginDate to EndDate (yyyy-MM-dd, inclusive), oldest first. */
    private Xml queryBankTrans(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        String b = req(p, "BeginDate"), e = req(p, "EndDate");
        if (!b.equals(p.get("BeginDate")) || !e.equals(p.get("EndDate"))) throw new Refuse("日期格式错误");
        Xml x = ok();
        for (BankTrans t : bankTrans) {
            LocalDate d = t.apply.toLocalDate();
            if (t.acc.equals(a.accNum) && (b.isEmpty() || !d.isBefore(date(b))) && (e.isEmpty() || !d.isAfter(date(e))))
                x.row("BankCardNum", t.card, "MonTrans", money(t.amount), "ApplyTime", t.apply.format(SHOWN),
                        "TransTime", t.trans == null ? "" : t.trans.format(SHOWN), "DealFlag", t.flag);
        }
        return x;
    }

    /** Bank card to card: done at once, the money goes to the account's first wallet. */
    private Xml bankTransfer(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        checkPwd(a.tradePwd, p.get("Password"));
        normal(a);
        if (!a.bound()) throw new Refuse("未绑定银行卡");
        BigDecimal amt = amount(req(p, "MonTrans"));
        BankTrans t = new BankTrans();
        t.acc = a.accNum; t.card = a.bankCard; t.amount = amt; t.apply = LocalDateTime.now().withNano(0); t.trans = t.apply; t.flag = "1";
        bankTrans.add(t);
        credit(a, a.firstWallet(), amt);
        record(a, a.firstWallet(), "银行转账", amt, a.bankName, null);
        return ok();
    }

    /** Moves MonTrans between two wallets of accounts linked to LogInAcc (whose trade password is checked). */
    private Xml cardTransfer(Map<String, String> p) {
        Account login = acc(p, "LogInAcc"), out = acc(p, "OutAccNum"), in = acc(p, "InAccNum");
        checkPwd(login.tradePwd, p.get("Password"));
        linked(login, out);
        linked(login, in);
        normal(out);
        normal(in);
        String ow = req(p, "OutEWalletNum"), iw = req(p, "InEWalletNum");
        if (out == in && ow.equals(iw)) throw new Refuse("转出和转入钱包相同");
        if (!in.wallets.containsKey(iw)) throw new Refuse("钱包" + iw + "不存在");
        BigDecimal amt = amount(req(p, "MonTrans"));
        debit(out, ow, amt);
        credit(in, iw, amt);
        record(out, ow, "卡间转出", amt.negate(), in.name, null);
        record(in, iw, "卡间转入", amt, out.name, out.name);
        return ok();
    }

    /** OptType "1" reports AccNum lost (status 2), "2" cancels it (status 1). */
    private Xml reportLost(Map<String, String> p) {
        Account login = acc(p, "LogInAcc"), a = acc(p, "AccNum");
        checkPwd(login.tradePwd, p.get("Password"));
        linked(login, a);
        if (!login.accType.equals("0") && !login.accClass.equals("1") && login != a) throw new Refuse("副卡只能操作本帐户");
        switch (req(p, "OptType")) {
            case "1" -> { if (!a.accStatus.equals("1")) throw new Refuse("该卡不是正常卡，不能挂失"); a.accStatus = "2"; }
            case "2" -> {
                if (!UNLOST_STATE.equals("1")) throw new Refuse("系统未开通解挂功能");
                if (!a.accStatus.equals("2")) throw new Refuse("该卡未挂失");
                a.accStatus = "1";
            }
            default -> throw new Refuse("操作类型错误");
        }
        return ok();
    }

    /** PswType "1" the query (login) password, "2" the trade password. */
    private Xml modifyPassword(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        String type = req(p, "PswType");
        if (!type.equals("1") && !type.equals("2")) throw new Refuse("密码类型错误");
        checkPwd(type.equals("1") ? a.queryPwd : a.tradePwd, p.get("OldPassword"));
        String nw = desDecode(req(p, "NewPassword"));
        if (nw == null || nw.isEmpty()) throw new Refuse("新密码无效");
        if (type.equals("1")) a.queryPwd = pad8(nw); else a.tradePwd = pad8(nw);
        return ok();
    }

    /** The fund account itself, or the one linked to the given account. */
    private Account fundOf(Account a) {
        if (a.accClass.equals("1")) return a;
        return accounts.values().stream().filter(x -> x.accClass.equals("1") && x.group.equals(a.group))
                .findFirst().orElse(null);
    }

    private Xml queryFundAcc(Map<String, String> p) {
        Account f = fundOf(acc(p, "AccNum"));
        if (f == null) throw new Refuse("未开通资金帐户");
        return ok().el("AutoTrans", f.autoTrans).el("Thresholds", f.thresholds).el("MoneyTrans", f.moneyTrans);
    }

    /** Opens a fund account (AccClass "1", one wallet at 0.00) linked to AccNum, same person and passwords. */
    private Xml openFundAcc(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        checkPwd(a.tradePwd, p.get("Password"));
        normal(a);
        if (fundOf(a) != null) throw new Refuse("已开通资金帐户");
        Account f = new Account();
        int n = 70000001;
        while (accounts.containsKey(String.valueOf(n))) n++;
        f.accNum = String.valueOf(n); f.perCode = a.perCode; f.name = a.name; f.accType = "1"; f.accClass = "1";
        f.accStatus = "1"; f.bankCard = "-1"; f.bankName = ""; f.queryPwd = a.queryPwd; f.tradePwd = a.tradePwd;
        f.clsName = a.clsName; f.depName = a.depName; f.mobile = a.mobile; f.certCode = a.certCode; f.group = a.group;
        f.wallets.put("1", BigDecimal.ZERO.setScale(2));
        accounts.put(f.accNum, f);
        return ok().el("FundAccNum", f.accNum).el("FundQueryPsw", f.queryPwd).el("FundPaymentPsw", f.tradePwd);
    }

    private Xml setFundAcc(Map<String, String> p) {
        Account login = acc(p, "LogInAcc"), f = acc(p, "AccNum");
        checkPwd(login.tradePwd, p.get("Password"));
        linked(login, f);
        if (!f.accClass.equals("1")) throw new Refuse("不是资金帐户");
        String auto = req(p, "AutoTrans"), th = req(p, "Thresholds"), mt = req(p, "MoneyTrans");
        if (!auto.equals("0") && !auto.equals("1")) throw new Refuse("参数错误: AutoTrans");
        for (String v : new String[] {th, mt})
            if (!v.matches("-?\\d+(\\.\\d{1,2})?")) throw new Refuse("金额错误");
        f.autoTrans = auto; f.thresholds = th; f.moneyTrans = mt;
        return ok();
    }

    /** A 6-digit number kept for the receiving account until a payment uses it (a new call replaces it). */
    private Xml getRandmonNum(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        normal(a);
        String r = String.valueOf(100000 + random.nextInt(900000));
        randoms.put(a.accNum, r);
        return ok().el("RandomNum", r);
    }

    private Xml verifyRandomNum(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        if (!req(p, "RandomNum").equals(randoms.get(a.accNum))) throw new Refuse("随机数无效");
        return ok();
    }

    /** Code 1 once the account has a record with a RecID above MaxRecID (the first such record). */
    private Xml queryAccCurrDetail(Map<String, String> p) {
        Account a = acc(p, "AccNum");
        int max = num(p, "MaxRecID");
        for (Txn t : txns)
            if (t.id > max && t.acc.equals(a.accNum))
                return ok().el("RecID", t.id).el("AccName", t.payer != null ? t.payer : a.name)
                        .el("DealTime", t.time.format(STAMP)).el("MonDeal", money(t.amount));
        throw new Refuse("暂无新的交易");
    }

    /**
     * Face-to-face payment: payer -> receiver, checked against the payer's trade password and balance
     * and the receiver's random number. The money always leaves the payer's first wallet and arrives
     * in the receiver's first wallet (wallet 1 in the data file). The receiver's record gets the
     * higher RecID; the random number is used up.
     */
    private void faceToFace(Account payer, Account receiver, String randomNum, String password, BigDecimal amt, String outFee, String inFee) {
        checkPwd(payer.tradePwd, password);
        if (payer == receiver) throw new Refuse("相同卡之间不能转账");
        normal(payer);
        normal(receiver);
        if (!randomNum.equals(randoms.get(receiver.accNum))) throw new Refuse("随机数无效");
        debit(payer, payer.firstWallet(), amt);
        credit(receiver, receiver.firstWallet(), amt);
        randoms.remove(receiver.accNum);
        record(payer, payer.firstWallet(), outFee, amt.negate(), receiver.name, null);
        record(receiver, receiver.firstWallet(), inFee, amt, payer.name, payer.name);
    }

    private Xml exchangeAccMon(Map<String, String> p) {
        faceToFace(acc(p, "OutAccNum"), acc(p, "AccNum"), req(p, "RandomNum"), p.get("Password"),
                amount(req(p, "TransMon")), "当面转出", "当面转入");
        return ok();
    }

    private Xml accMonDeal(Map<String, String> p) {
        faceToFace(acc(p, "AccNum"), acc(p, "DealerNum"), req(p, "RandomNum"), p.get("Password"),
                amount(req(p, "MonDeal")), "当面付款", "当面收款");
        return ok();
    }

    // ------------------------------------------------------------------ data file and generated records

    private void load(Path file) throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != 16) throw new IOException(file + ":" + lineNo + ": expected 16 fields, found " + f.length);
            Account a = new Account();
            a.accNum = f[0].trim(); a.perCode = f[1].trim(); a.name = f[2].trim(); a.accType = f[3].trim();
            a.accClass = f[4].trim(); a.accStatus = f[5].trim(); a.bankCard = f[6].trim(); a.bankName = f[7].trim();
            a.queryPwd = pad8(f[8].trim()); a.tradePwd = pad8(f[9].trim()); a.clsName = f[10].trim(); a.depName = f[11].trim();
            a.mobile = f[12].trim(); a.certCode = f[13].trim(); a.group = f[14].trim();
            for (String w : f[15].split(",")) {
                String[] kv = w.trim().split(":");
                a.wallets.put(kv[0].trim(), new BigDecimal(kv[1].trim()).setScale(2, RoundingMode.HALF_UP));
            }
            if (a.wallets.isEmpty() || a.wallets.size() > 8) throw new IOException(file + ":" + lineNo + ": 1 to 8 wallets");
            accounts.put(a.accNum, a);
        }
    }

    /**
     * Deterministic records for every account of the data file, for the start day and the 99 days
     * before it (d = days before the start day):
     * - transactions, 3 a day: 07:30 早餐消费 (wallet 1), 12:00 午餐消费 (wallet 1, 1.00 concession),
     *   18:00 by d % 3: 0 充值 +50.00 (wallet 1), 1 超市消费 -8.80 (wallet 2), 2 淋浴消费 -2.20 (wallet 3)
     *   (an account with fewer wallets uses its last one); MonCard is the balance after each, worked
     *   back from the balances in the data file;
     * - card swipes, 6 a day; attendance, 1 row a day; bank transfers for accounts with a bank card
     *   on d = 0, 1, 2, 6, 13, 27, 45.
     */
    private void generate() {
        List<Account> file = new ArrayList<>(accounts.values());
        String[][] swipes = {{"2210", "学生公寓3号楼东门"}, {"1730", "实验楼B座201"}, {"1410", "图书馆北门"},
                {"1155", "第一食堂侧门"}, {"0805", "教学楼A座东门"}, {"0750", "学生公寓3号楼东门"}};
        String[] states = {"正常", "正常", "正常", "正常", "迟到", "早退", "缺勤", "请假"};
        int[][] counts = {{2, 2, 0, 0, 0, 0, 0}, {2, 2, 0, 0, 0, 0, 0}, {2, 2, 0, 0, 0, 0, 0}, {2, 2, 0, 0, 0, 0, 0},
                {2, 1, 1, 0, 0, 1, 0}, {2, 1, 1, 0, 0, 0, 1}, {2, 0, 2, 2, 0, 0, 0}, {2, 0, 0, 0, 2, 0, 0}};
        int[] bankDays = {45, 27, 13, 6, 2, 1, 0};
        String[] bankAmounts = {"150.00", "500.00", "100.00", "300.00", "50.00", "200.00", "100.00"};
        for (int d = HISTORY_DAYS - 1; d >= 0; d--) {
            LocalDate day = startDay.minusDays(d);
            for (Account a : file) {   // newest first in the per-account lists
                List<String[]> ev = events.computeIfAbsent(a.accNum, k -> new ArrayList<>());
                for (int i = swipes.length - 1; i >= 0; i--)
                    ev.add(0, new String[] {day.format(DAY) + swipes[i][0] + "00", swipes[i][1]});
                int[] c = counts[d % 8];
                String[] row = new String[12];
                row[0] = "1"; row[1] = day.format(DAY); row[2] = "刷卡考勤"; row[3] = states[d % 8]; row[4] = "白班 08:00-17:00";
                for (int i = 0; i < 7; i++) row[5 + i] = String.valueOf(c[i]);
                checks.computeIfAbsent(a.accNum, k -> new ArrayList<>()).add(0, row);
            }
            for (int slot = 0; slot < 3; slot++)
                for (Account a : file) {
                    List<String> w = new ArrayList<>(a.wallets.keySet());
                    Txn t = new Txn();
                    t.acc = a.accNum;
                    if (slot == 0) {
                        t.time = day.atTime(7, 30); t.fee = "早餐消费"; t.amount = new BigDecimal("-3.50").subtract(new BigDecimal("0.50").multiply(BigDecimal.valueOf(d % 3)));
                        t.dealer = "第一食堂"; t.wallet = w.get(0);
                    } else if (slot == 1) {
                        t.time = day.atTime(12, 0); t.fee = "午餐消费"; t.amount = new BigDecimal("-10.00").subtract(new BigDecimal("1.50").multiply(BigDecimal.valueOf(d % 4)));
                        t.dealer = "第二食堂"; t.wallet = w.get(0); t.concession = new BigDecimal("1.00");
                    } else if (d % 3 == 0) {
                        t.time = day.atTime(18, 0); t.fee = "充值"; t.amount = new BigDecimal("50.00"); t.dealer = "充值中心"; t.wallet = w.get(0);
                    } else if (d % 3 == 1) {
                        t.time = day.atTime(18, 0); t.fee = "超市消费"; t.amount = new BigDecimal("-8.80"); t.dealer = "校园超市"; t.wallet = w.get(Math.min(1, w.size() - 1));
                    } else {
                        t.time = day.atTime(18, 0); t.fee = "淋浴消费"; t.amount = new BigDecimal("-2.20"); t.dealer = "学生浴室"; t.wallet = w.get(Math.min(2, w.size() - 1));
                    }
                    t.amount = t.amount.setScale(2);
                    t.concession = t.concession.setScale(2);
                    t.id = ++maxRecId;
                    txns.add(t);
                }
        }
        Map<String, BigDecimal> bal = new HashMap<>();   // work the balances back from the file's
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            String key = t.acc + "|" + t.wallet;
            BigDecimal b = bal.computeIfAbsent(key, k -> accounts.get(t.acc).wallets.get(t.wallet));
            t.balance = b;
            bal.put(key, b.subtract(t.amount));
        }
        for (Account a : file)
            if (a.bound())
                for (int i = 0; i < bankDays.length; i++) {
                    BankTrans b = new BankTrans();
                    b.acc = a.accNum; b.card = a.bankCard; b.amount = new BigDecimal(bankAmounts[i]); b.flag = "1";
                    b.apply = startDay.minusDays(bankDays[i]).atTime(10, 0); b.trans = b.apply.plusMinutes(3);
                    bankTrans.add(b);
                }
    }
}
