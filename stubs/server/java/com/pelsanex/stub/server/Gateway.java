/*
 * Stand-in for the payment gateway, a billing service that can't be had here:
 * http://pay-gateway.example:5988/passport|account|charge (PaymentRequestManager) and
 * http://pay-gateway.example:5191/entry (SecureRequestManager), both on 127.0.0.1 through
 * stubs/hosts. A plain stand-in: it speaks the SDK's protocol (a one-line JSON envelope
 * {"CommandID","MsgID","NodeType","RetCode","ErrorMsg","Version","TokenID","Body"}, the reply word
 * being the request word | 0x8000, and the Body-Sign header both ways, computed over the raw bytes)
 * with the signatures of com.pelsanex.stub.UseDes, the same class the client's usedes natives use:
 * Init 769 is signed with the built-in key SignKeySeq, BegSession 1 with the client's RSA key (its
 * TempKey carries the session key RANDOM_KEY under this server's RSA key), every other payment
 * command with MD5(RANDOM_KEY + json + RANDOM_KEY), and the entry commands with MD5 and the
 * client's SIGN_KEY. Its answers are computed from the request and stub-data/gateway.json (apps
 * with their keys, notices, versions and wares; pay types with discounts and limits; charge types;
 * the config values; the merchant).
 *
 * It answers unpaid: the balance is 0, so Pay 513 answers 106 (balance too low), and QueryResult
 * 520 reports every order as pending (OrderStatus 0). Only a test's own call makes it answer paid:
 * setBalance(fen) gives the account a balance, setOrderStatus(1) makes orders paid. It keeps every
 * request for tests (requests()); reset() starts over. GET /download/... on :5191 hands out a
 * placeholder for the update package that CheckAppInfo names.
 *
 * RetCodes: 0 success; 1 unknown command; 2 missing or bad field; 15 keys or session unknown, or a
 * bad Body-Sign (answered with the generic error word 0x8000, so the client starts over with Init);
 * 102 unknown user; 106 balance too low; 201 no such app; 202 no such ware; 203 bad AppSign;
 * 204 no such transaction or order; 205 order not paid.
 */
package com.pelsanex.stub.server;

import com.pelsanex.stub.UseDes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Gateway {

    private static final int PAY_PORT = 5988;
    private static final int ENTRY_PORT = 5191;
    private static final String VERSION = "2.3.1";
    private static final int ERROR_WORD = 0x8000;
    private static final int BALANCE_ACCOUNT = 7;

    private static final int RET_OK = 0;
    private static final int RET_UNKNOWN_COMMAND = 1;
    private static final int RET_BAD_FIELD = 2;
    private static final int RET_KEY_INVALID = 15;
    private static final int RET_NO_USER = 102;
    private static final int RET_BALANCE_LOW = 106;
    private static final int RET_NO_APP = 201;
    private static final int RET_NO_WARE = 202;
    private static final int RET_BAD_APP_SIGN = 203;
    private static final int RET_NO_ORDER = 204;
    private static final int RET_NOT_PAID = 205;

    /** One request as received: the module ("passport", "entry"...), the command word and the Body. */
    public static final class Request {
        public final String module;
        public final int command;
        public final JSONObject body;

        Request(String module, int command, JSONObject body) {
            this.module = module;
            this.command = command;
            this.body = body;
        }

        @Override
        public String toString() {
            return module + " " + command + " " + body;
        }
    }

    /** The keys agreed with one terminal by Init. */
    private static final class Terminal {
        String clientPublicKey;
        String clientModKey;
        String servPrivateKey;
        String servPublicKey;
        String servModKey;
    }

    private static final class Session {
        String token;
        String randomKey;
        String terminalId;
        String userId;
        /** The account paying: the signed-in uid (UserAuth type 1) or the silent user id. */
        String account;
        String userName;
    }

    /** A priced ware: what Pricing handed out under its TransID. */
    private static final class Trans {
        String transId;
        String appId;
        JSONObject ware;
        int price;
        int quantity;
        String account;
    }

    /** A payment taken for a transaction, or a top-up (no transaction). */
    private static final class Order {
        String payTransId;
        Trans trans;
        int payAccount;
        int fee;
        boolean paid;
    }

    /** Answered with its RetCode and ErrorMsg. */
    private static final class Refusal extends Exception {
        final int retCode;

        Refusal(int retCode, String msg) {
            super(msg);
            this.retCode = retCode;
        }
    }

    private static HttpServer sPayServer;
    private static HttpServer sEntryServer;
    private static ExecutorService sExecutor;
    private static JSONObject sData;

    private static final List<Request> sRequests = new ArrayList<Request>();
    private static final Map<String, Terminal> sTerminals = new HashMap<String, Terminal>();
    private static final Map<String, Session> sSessions = new HashMap<String, Session>();
    private static final Map<String, Trans> sTrans = new HashMap<String, Trans>();
    private static final Map<String, Order> sOrders = new HashMap<String, Order>();
    /** "account|app|charge point" of the bought-out (fee type 5) wares that were paid. */
    private static final Set<String> sOwned = new HashSet<String>();
    /** "terminal|app" to the ACID the terminal reported. */
    private static final Map<String, String> sAcids = new HashMap<String, String>();
    /** app id to {version, if_must} set by a test in place of the data file's. */
    private static final Map<String, Object[]> sVersions = new HashMap<String, Object[]>();
    private static int sBalance;
    private static int sOrderStatus;
    private static long sSerial;

    private Gateway() {
    }

    public static synchronized void start() {
        if (sPayServer != null) {
            return;
        }
        try {
            sData = new JSONObject(Exchanges.resourceText("stub-data/gateway.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("stub-data/gateway.json", e);
        }
        reset();
        try {
            sPayServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PAY_PORT), 0);
            sEntryServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ENTRY_PORT), 0);
        } catch (IOException e) {
            if (sPayServer != null) {
                sPayServer.stop(0);
                sPayServer = null;
            }
            throw new UncheckedIOException("cannot listen on ports " + PAY_PORT + " and " + ENTRY_PORT, e);
        }
        sExecutor = Executors.newCachedThreadPool();
        for (String module : new String[] {"passport", "account", "charge"}) {
            sPayServer.createContext("/" + module, exchange -> handle(exchange, module));
        }
        sEntryServer.createContext("/entry", exchange -> handle(exchange, "entry"));
        sEntryServer.createContext("/download/", Gateway::download);
        sPayServer.setExecutor(sExecutor);
        sEntryServer.setExecutor(sExecutor);
        sPayServer.start();
        sEntryServer.start();
    }

    public static synchronized void stop() {
        if (sPayServer == null) {
            return;
        }
        sPayServer.stop(0);
        sEntryServer.stop(0);
        sExecutor.shutdownNow();
        sPayServer = null;
        sEntryServer = null;
        sExecutor = null;
    }

    /** Test only: the account balance in fen from now on (0, the default, keeps it unpaid). */
    public static synchronized void setBalance(int fen) {
        sBalance = fen;
    }

    /** Test only: the OrderStatus QueryResult reports for unpaid orders: 0 pending (default), 1 paid, 2 failed. */
    public static synchronized void setOrderStatus(int status) {
        sOrderStatus = status;
    }

    /** Test only: CheckAppInfo names this version of the app (if_must 1: forced update) in place of the data file's. */
    public static synchronized void setAppVersion(String appId, String version, int ifMust) {
        sVersions.put(appId, new Object[] {version, ifMust});
    }

    /** Test only: unpaid again, with no keys, sessions, orders, requests or test settings kept. */
    public static synchronized void reset() {
        sRequests.clear();
        sTerminals.clear();
        sSessions.clear();
        sTrans.clear();
        sOrders.clear();
        sOwned.clear();
        sAcids.clear();
        sVersions.clear();
        sBalance = 0;
        sOrderStatus = 0;
    }

    /** Test only: the requests received since the start or the last reset, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<Request>(sRequests);
    }

    // ---- transport -----------------------------------------------------------------------------

    private static void handle(HttpExchange exchange, String module) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Exchanges.notFound(exchange);
            return;
        }
        byte[] raw = Exchanges.readAll(exchange.getRequestBody());
        String[] reply;
        try {
            synchronized (Gateway.class) {
                reply = answer(module, raw, exchange.getRequestHeaders().getFirst("Body-Sign"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (reply[1] != null) {
            exchange.getResponseHeaders().set("Body-Sign", reply[1]);
        }
        Exchanges.send(exchange, 200, "application/json; charset=utf-8",
                reply[0].getBytes(StandardCharsets.UTF_8), false);
    }

    /** The update package of an app, as CheckAppInfo's DLUrl names it: a placeholder file. */
    private static void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        Exchanges.send(exchange, 200, "application/vnd.android.package-archive",
                ("placeholder update package " + name + "\n").getBytes(StandardCharsets.UTF_8), false);
    }

    /** {reply text, its Body-Sign or null} for one request. */
    private static String[] answer(String module, byte[] raw, String bodySign) throws JSONException {
        JSONObject request;
        try {
            request = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new String[] {envelope(ERROR_WORD, 0, RET_BAD_FIELD, "报文格式错误", "", null), null};
        }
        int command = request.optInt("CommandID", -1);
        int msgId = request.optInt("MsgID");
        JSONObject body = request.optJSONObject("Body");
        if (body == null) {
            body = new JSONObject();
        }
        sRequests.add(new Request(module, command, body));
        if (!module.equals(moduleOf(command))) {
            return new String[] {envelope(ERROR_WORD, msgId, RET_UNKNOWN_COMMAND, "未知命令", "", null), null};
        }
        int word = command | ERROR_WORD;
        String text;
        try {
            switch (command) {
                case 769: {
                    int seq = body.optInt("SignKeySeq", -1);
                    text = envelope(word, msgId, RET_OK, "", "", init(body, raw, bodySign, seq));
                    return new String[] {text, UseDes.SignInitMsg(md5Hex(text), seq)};
                }
                case 1: {
                    Session session = begSession(body, raw, bodySign);
                    Terminal terminal = sTerminals.get(session.terminalId);
                    text = envelope(word, msgId, RET_OK, "", session.token, begSessionBody(session));
                    return new String[] {text,
                            UseDes.SignBegMsg(md5Hex(text), terminal.servPrivateKey, terminal.servModKey)};
                }
                case 1025:
                case 1028: {
                    String key = sData.getString("entry_sign_key");
                    if (!signedWith(key, raw, bodySign)) {
                        throw new Refusal(RET_KEY_INVALID, "签名验证失败");
                    }
                    JSONObject out = command == 1025 ? checkAppInfo(body) : getToken(body);
                    text = envelope(word, msgId, RET_OK, "", "", out);
                    return new String[] {text, md5Hex(key + text + key)};
                }
                default:
                    break;
            }
        } catch (Refusal r) {
            return new String[] {refusal(word, msgId, r, ""), null};
        }

        Session session = sSessions.get(request.optString("TokenID"));
        if (session == null || !signedWith(session.randomKey, raw, bodySign)) {
            return new String[] {refusal(word, msgId, new Refusal(RET_KEY_INVALID, "会话已失效，请重新连接"), ""), null};
        }
        String key = session.randomKey;
        try {
            JSONObject out;
            switch (command) {
                case 2:
                    sSessions.remove(session.token);
                    out = new JSONObject();
                    break;
                case 7:
                    out = userAuth(session, body);
                    break;
                case 17:
                    out = config();
                    break;
                case 23:
                    out = userActive(session, body);
                    break;
                case 258:
                    out = pricing(session, body);
                    break;
                case 259:
                    out = payConfirm(body);
                    break;
                case 513:
                    out = pay(body);
                    break;
                case 520:
                    out = queryResult(body);
                    break;
                case 533:
                    out = cardPay(session, body);
                    break;
                case 547:
                    out = order(body);
                    break;
                case 550:
                    out = chargeList();
                    break;
                default:
                    throw new Refusal(RET_UNKNOWN_COMMAND, "未知命令");
            }
            text = envelope(word, msgId, RET_OK, "", session.token, out);
        } catch (Refusal r) {
            text = refusal(word, msgId, r, session.token);
        }
        return new String[] {text, md5Hex(key + text + key)};
    }

    private static String moduleOf(int command) {
        switch (command) {
            case 1:
            case 2:
            case 7:
            case 17:
            case 23:
            case 769:
                return "passport";
            case 258:
            case 259:
                return "charge";
            case 513:
            case 520:
            case 533:
            case 547:
            case 550:
                return "account";
            case 1025:
            case 1028:
                return "entry";
            default:
                return "";
        }
    }

    /** Key and session failures go out under the generic error word, which makes the client start over. */
    private static String refusal(int word, int msgId, Refusal r, String token) throws JSONException {
        return envelope(r.retCode == RET_KEY_INVALID ? ERROR_WORD : word, msgId, r.retCode, r.getMessage(), token,
                null);
    }

    /**
     * The reply on one line, non-ASCII characters escaped: the client reads it in the platform charset
     * and hashes what it read.
     */
    private static String envelope(int word, int msgId, int retCode, String errorMsg, String token, JSONObject body)
            throws JSONException {
        JSONObject reply = new JSONObject()
                .put("CommandID", word)
                .put("MsgID", msgId)
                .put("NodeType", 1)
                .put("RetCode", retCode)
                .put("ErrorMsg", errorMsg)
                .put("Version", VERSION);
        if (!token.isEmpty()) {
            reply.put("TokenID", token);
        }
        if (body != null) {
            reply.put("Body", body);
        }
        StringBuilder text = new StringBuilder();
        for (char c : reply.toString().toCharArray()) {
            if (c < 0x80) {
                text.append(c);
            } else {
                text.append(String.format("\\u%04x", (int) c));
            }
        }
        return text.toString();
    }

    // ---- passport ------------------------------------------------------------------------------

    /** Init 769: checks the request with the built-in key SignKeySeq and answers this server's RSA key. */
    private static JSONObject init(JSONObject body, byte[] raw, String bodySign, int seq)
            throws JSONException, Refusal {
        if (bodySign == null || !md5Hex(raw).equals(UseDes.DecInitMsg(bodySign, seq))) {
            throw new Refusal(RET_KEY_INVALID, "签名验证失败");
        }
        String[] serv = UseDes.createClientRsa().split("\\|");
        if (body.optString("ClientPublicKey").isEmpty() || body.optString("ClientModKey").isEmpty()
                || serv.length != 3) {
            throw new Refusal(RET_BAD_FIELD, "缺少客户端密钥");
        }
        Terminal terminal = new Terminal();
        terminal.clientPublicKey = body.getString("ClientPublicKey");
        terminal.clientModKey = body.getString("ClientModKey");
        terminal.servPrivateKey = serv[0];
        terminal.servPublicKey = serv[1];
        terminal.servModKey = serv[2];
        sTerminals.put(body.optString("TerminalID"), terminal);
        return new JSONObject()
                .put("SignKeySeq", seq)
                .put("ServPublicKey", terminal.servPublicKey)
                .put("ServModKey", terminal.servModKey)
                .put("VersionURL", "");
    }

    /** BegSession 1: checks the client's RSA signature, recovers RANDOM_KEY from TempKey, opens a session. */
    private static Session begSession(JSONObject body, byte[] raw, String bodySign) throws JSONException, Refusal {
        String terminalId = body.optString("ClientName");
        Terminal terminal = sTerminals.get(terminalId);
        if (terminal == null || bodySign == null
                || !md5Hex(raw).equals(UseDes.DecSignBegMsg(bodySign, terminal.clientPublicKey, terminal.clientModKey))) {
            throw new Refusal(RET_KEY_INVALID, "密钥已失效，请重新初始化");
        }
        String randomKey = UseDes.DecSignBegMsg(body.optString("TempKey"), terminal.servPrivateKey,
                terminal.servModKey);
        if (randomKey.isEmpty()) {
            throw new Refusal(RET_KEY_INVALID, "会话密钥无效");
        }
        // A user without an account is known by the IMSI (or, without one, by the terminal).
        String imsi = "";
        JSONArray params = body.optJSONArray("ParamList");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject param = params.getJSONObject(i);
            if ("IMSI".equals(param.optString("ParamName"))) {
                imsi = UseDes.desDec(param.optString("ParamValue"), 0, randomKey);
            }
        }
        Session session = new Session();
        session.token = md5Hex(randomKey + nextId());
        session.randomKey = randomKey;
        session.terminalId = terminalId;
        session.userId = "U" + md5Hex(imsi.isEmpty() || "NOIMSI".equals(imsi) ? "terminal|" + terminalId
                : "imsi|" + imsi).substring(0, 12);
        session.account = session.userId;
        session.userName = "";
        sSessions.put(session.token, session);
        return session;
    }

    private static JSONObject begSessionBody(Session session) throws JSONException {
        return new JSONObject()
                .put("ServerTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("CfgVersion", sData.getString("cfg_version"))
                .put("UserID", session.userId)
                .put("HelpVersion", "1")
                .put("VersionURL", "")
                .put("IfMust", 0)
                .put("KeyVersion", "1");
    }

    /** Config 17: the data file's config values. */
    private static JSONObject config() throws JSONException {
        JSONObject config = sData.getJSONObject("config");
        JSONArray list = new JSONArray();
        for (Iterator<String> names = config.keys(); names.hasNext(); ) {
            String name = names.next();
            list.put(new JSONObject().put("ParamName", name).put("ParamValue", config.getString(name)));
        }
        return new JSONObject()
                .put("CfgVersion", sData.getString("cfg_version"))
                .put("ParamNum", list.length())
                .put("ParamList", list);
    }

    /** UserAuth 7: type 1 signs in an account (uid + user name), type 2 the session's silent user. */
    private static JSONObject userAuth(Session session, JSONObject body) throws JSONException, Refusal {
        int type = body.optInt("AuthType");
        String name = body.optString("AuthName");
        if (type == 1 && !name.isEmpty()) {
            session.account = name;
            session.userName = body.optString("UserName");
        } else if (type == 2 && !name.isEmpty()) {
            if (!name.equals(session.userId)) {
                throw new Refusal(RET_NO_USER, "用户不存在");
            }
            session.account = session.userId;
        } else {
            throw new Refusal(RET_BAD_FIELD, "缺少鉴权参数");
        }
        return new JSONObject()
                .put("UserType", type)
                .put("NeedUpdateDc", 0)
                .put("IfGetMsisdn", 0)
                .put("UserDC", "")
                .put("ChannelInfo", "")
                .put("IfActive", type == 1 ? 1 : 0)
                .put("LoginName", session.userName.isEmpty() ? session.account : session.userName)
                .put("Balance", sBalance)
                .put("UserName", session.userName);
    }

    /** UserActive 23: names the session's user after the UserName of its ParamList. */
    private static JSONObject userActive(Session session, JSONObject body) throws JSONException, Refusal {
        String userName = "";
        JSONArray params = body.optJSONArray("ParamList");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject param = params.getJSONObject(i);
            if ("UserName".equals(param.optString("ParamName"))) {
                userName = param.optString("ParamValue");
            }
        }
        if (userName.isEmpty()) {
            throw new Refusal(RET_BAD_FIELD, "缺少用户名");
        }
        session.userName = userName;
        return new JSONObject().put("NeedUpdateDc", 0).put("UserDC", "").put("UserName", userName);
    }

    // ---- charge --------------------------------------------------------------------------------

    /**
     * Pricing 258: checks the app's AppSign (the merchant helper PayRequest's signvalue), then prices
     * the ware: a TransID, the fee, the pay types that fit their limits, the app's key under RANDOM_KEY
     * (AppRespKey, the key of the result signature). A bought-out ware that was paid gets no TransID.
     */
    private static JSONObject pricing(Session session, JSONObject body) throws JSONException, Refusal {
        String appId = body.optString("WaresID");
        JSONObject app = app(appId);
        JSONObject ware = null;
        JSONArray wares = app.getJSONArray("wares");
        for (int i = 0; i < wares.length(); i++) {
            if (wares.getJSONObject(i).getInt("charge_point") == body.optInt("ChargePoint")) {
                ware = wares.getJSONObject(i);
            }
        }
        if (ware == null) {
            throw new Refusal(RET_NO_WARE, "商品不存在");
        }
        int quantity = body.optInt("Quantity");
        if (quantity <= 0 || body.optString("CPOrderID").isEmpty()) {
            throw new Refusal(RET_BAD_FIELD, "订单参数错误");
        }
        String signed = (body.optInt("ChargePoint") + body.optString("CpPrivate") + body.optString("CPOrderID")
                + body.optInt("Price") + quantity + appId).trim() + app.getString("key");
        if (!merchantMd5(signed).equalsIgnoreCase(body.optString("AppSign"))) {
            throw new Refusal(RET_BAD_APP_SIGN, "应用签名验证失败");
        }
        int feeType = ware.getInt("fee_type");
        Trans trans = new Trans();
        trans.appId = appId;
        trans.ware = ware;
        trans.price = feeType == 0 ? body.optInt("Price") : ware.getInt("price");
        trans.quantity = quantity;
        trans.account = session.account;
        boolean owned = sOwned.contains(owner(trans));
        trans.transId = owned ? "" : nextId();
        if (!owned) {
            sTrans.put(trans.transId, trans);
        }

        JSONArray payTypes = new JSONArray();
        JSONArray allPayTypes = sData.getJSONArray("pay_types");
        for (int i = 0; i < allPayTypes.length(); i++) {
            JSONObject type = allPayTypes.getJSONObject(i);
            int amount = amount(trans, type.getInt("discount"));
            if (amount < type.getInt("lower_limit")
                    || (type.getInt("upper_limit") > 0 && amount > type.getInt("upper_limit"))) {
                continue;
            }
            payTypes.put(new JSONObject()
                    .put("PayAccount", type.getInt("pay_account"))
                    .put("PayAccountDesc", type.getString("desc"))
                    .put("Amount", type.getInt("pay_account") == BALANCE_ACCOUNT ? sBalance : 0)
                    .put("Discount", type.getInt("discount"))
                    .put("IfSplit", type.getInt("if_split"))
                    .put("IfPrimary", type.getInt("if_primary"))
                    .put("PayAccountInfo", type.getString("info")));
        }
        JSONArray activities = new JSONArray();
        JSONArray appActivities = app.getJSONArray("activities");
        for (int i = 0; i < appActivities.length(); i++) {
            JSONObject activity = appActivities.getJSONObject(i);
            activities.put(new JSONObject().put("Title", activity.getString("title"))
                    .put("Detail", activity.getString("detail")));
        }
        JSONArray accounts = new JSONArray().put(new JSONObject()
                .put("AccountID", session.account)
                .put("Status", "1")
                .put("AccountDesc", "应用豆账户")
                .put("AccountType", BALANCE_ACCOUNT)
                .put("Amount", sBalance));
        JSONObject merchant = app.getJSONObject("merchant");
        return new JSONObject()
                .put("FeeType", feeType)
                .put("FreeuseCount", 0)
                .put("EndTime", "")
                .put("Tips", app.getString("tips"))
                .put("TransID", trans.transId)
                .put("CpName", merchant.getString("name"))
                .put("WaresName", app.getString("name"))
                .put("ChargePointName", ware.getString("name"))
                .put("FeeinfoNum", 1)
                .put("FeeinfoList", new JSONArray().put(new JSONObject()
                        .put("FeeID", feeId(trans))
                        .put("FeeUrl", "")
                        .put("FeeTip", ware.getString("tip"))
                        .put("FeeType", feeType)
                        .put("Price", trans.price)
                        .put("Count", 1)
                        .put("Unit", 0)))
                .put("PaytypeNum", payTypes.length())
                .put("PaytypeList", payTypes)
                .put("ActivityNum", activities.length())
                .put("ActivityList", activities)
                .put("AccountNum", accounts.length())
                .put("AccountList", accounts)
                .put("AppRespKey", UseDes.desEcb(app.getString("key"), 0, session.randomKey))
                .put("AppModKey", "")
                .put("ExCpId", merchant.getString("id"))
                .put("CacheFlag", 0)
                .put("SyncRespFlag", 1)
                .put("CpServiceNo", merchant.getString("service_phone"))
                .put("CpServiceEmail", merchant.getString("service_email"))
                .put("CpServiceTime", merchant.getString("service_time"))
                .put("CpHelpInfo", merchant.getString("help_info"))
                .put("PkgNum", 0);
    }

    /** PayConfirm 259: succeeds only for a paid order. */
    private static JSONObject payConfirm(JSONObject body) throws Refusal {
        Order order = sOrders.get(body.optString("PayTransID"));
        if (order == null) {
            throw new Refusal(RET_NO_ORDER, "订单不存在");
        }
        if (!order.paid) {
            throw new Refusal(RET_NOT_PAID, "订单未支付");
        }
        return new JSONObject();
    }

    // ---- account -------------------------------------------------------------------------------

    /** Pay 513: pays the transaction from the balance, or answers 106 when the balance is too low. */
    private static JSONObject pay(JSONObject body) throws JSONException, Refusal {
        Trans trans = trans(body.optString("TransID"));
        int fee = amount(trans, discount(BALANCE_ACCOUNT));
        if (sBalance < fee) {
            throw new Refusal(RET_BALANCE_LOW, "余额不足，请先充值");
        }
        Order order = newOrder(trans, BALANCE_ACCOUNT, fee);
        sBalance -= fee;
        settle(order);
        return new JSONObject().put("PayTransID", order.payTransId).put("PayAccount", BALANCE_ACCOUNT);
    }

    /** Order 547: an order for an outside channel; without FeeID it is a top-up of Fee. */
    private static JSONObject order(JSONObject body) throws JSONException, Refusal {
        Order order = newOrder(body);
        return new JSONObject().put("PayTransID", order.payTransId).put("PayInfo", order.payTransId);
    }

    /** CardPay 533: takes the prepaid card (its password comes DES-encrypted with RANDOM_KEY). */
    private static JSONObject cardPay(Session session, JSONObject body) throws JSONException, Refusal {
        if (body.optString("CardID").isEmpty()
                || UseDes.desDec(body.optString("CardPwd"), 0, session.randomKey).isEmpty()) {
            throw new Refusal(RET_BAD_FIELD, "卡号或密码错误");
        }
        return new JSONObject().put("PayTransID", newOrder(body).payTransId);
    }

    /** QueryResult 520: a paid order reports 1; an unpaid one what the test set (0 pending by default). */
    private static JSONObject queryResult(JSONObject body) throws JSONException, Refusal {
        Order order = sOrders.get(body.optString("PayTransID"));
        if (order == null) {
            throw new Refusal(RET_NO_ORDER, "订单不存在");
        }
        if (!order.paid && sOrderStatus == 1) {
            if (order.trans == null) {
                sBalance += order.fee;
            }
            settle(order);
        }
        int status = order.paid ? 1 : sOrderStatus;
        return new JSONObject()
                .put("OrderStatus", status)
                .put("Amount", sBalance)
                .put("ErrorMsg", status == 2 ? "支付失败" : "");
    }

    /** GetChargeList 550: the data file's charge types. */
    private static JSONObject chargeList() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray types = sData.getJSONArray("charge_types");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            list.put(new JSONObject()
                    .put("PayAccount", type.getInt("pay_account"))
                    .put("PayAccountDesc", type.getString("desc"))
                    .put("FeeRate", type.getString("fee_rate"))
                    .put("upperlimit", type.getInt("upper_limit"))
                    .put("lowerlimit", type.getInt("lower_limit"))
                    .put("payAccountInfo", type.getString("info")));
        }
        return new JSONObject().put("ChargetypeNum", list.length()).put("ChargetypeList", list);
    }

    // ---- entry ---------------------------------------------------------------------------------

    /** CheckAppInfo 1025: the app's notice, the terminal's ACID, and the update when a newer version is out. */
    private static JSONObject checkAppInfo(JSONObject body) throws JSONException, Refusal {
        String appId = body.optString("AppID");
        JSONObject app = app(appId);
        String acidKey = body.optString("TerminalID") + "|" + appId;
        if (!body.optString("ACID").isEmpty()) {
            sAcids.put(acidKey, body.getString("ACID"));
        }
        String acid = sAcids.containsKey(acidKey) ? sAcids.get(acidKey) : app.getString("default_acid");
        Object[] version = sVersions.containsKey(appId) ? sVersions.get(appId)
                : new Object[] {app.getString("version"), app.getInt("if_must")};
        boolean newer = compareVersions((String) version[0], body.optString("AppVersion")) > 0;
        return new JSONObject()
                .put("AfficheInfo", app.getString("notice"))
                .put("ACID", acid)
                .put("AppVersion", version[0])
                .put("DLUrl", newer ? app.getString("download_url") : "")
                .put("ApkSize", newer ? app.getInt("apk_size") : 0)
                .put("IfMust", newer ? version[1] : 0);
    }

    /** GetToken 1028: an active token for the user. */
    private static JSONObject getToken(JSONObject body) throws JSONException, Refusal {
        if (body.optString("UserID").isEmpty() && body.optString("LoginName").isEmpty()) {
            throw new Refusal(RET_BAD_FIELD, "缺少用户");
        }
        return new JSONObject().put("ActiveToken", md5Hex(body.optString("UserID") + "|"
                + body.optString("LoginName") + "|" + body.optString("AccessToken") + "|" + nextId()));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static JSONObject app(String appId) throws JSONException, Refusal {
        JSONArray apps = sData.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("app_id").equals(appId)) {
                return apps.getJSONObject(i);
            }
        }
        throw new Refusal(RET_NO_APP, "应用不存在");
    }

    private static Trans trans(String transId) throws Refusal {
        Trans trans = sTrans.get(transId);
        if (trans == null) {
            throw new Refusal(RET_NO_ORDER, "交易不存在");
        }
        return trans;
    }

    /** An order of Order 547 or CardPay 533: a ware's transaction (FeeID set) or a top-up of Fee. */
    private static Order newOrder(JSONObject body) throws JSONException, Refusal {
        int payAccount = body.optInt("PayAccount");
        if (body.optString("FeeID").isEmpty()) {
            if (body.optInt("Fee") <= 0) {
                throw new Refusal(RET_BAD_FIELD, "充值金额错误");
            }
            return newOrder(null, payAccount, body.optInt("Fee"));
        }
        Trans trans = trans(body.optString("TransID"));
        return newOrder(trans, payAccount, amount(trans, discount(payAccount)));
    }

    private static Order newOrder(Trans trans, int payAccount, int fee) {
        Order order = new Order();
        order.payTransId = nextId();
        order.trans = trans;
        order.payAccount = payAccount;
        order.fee = fee;
        sOrders.put(order.payTransId, order);
        return order;
    }

    private static void settle(Order order) throws JSONException {
        order.paid = true;
        if (order.trans != null && order.trans.ware.getInt("fee_type") == 5) {
            sOwned.add(owner(order.trans));
        }
    }

    private static String owner(Trans trans) throws JSONException {
        return trans.account + "|" + trans.appId + "|" + trans.ware.getInt("charge_point");
    }

    private static String feeId(Trans trans) throws JSONException {
        return trans.appId + "-" + trans.ware.getInt("charge_point");
    }

    /** What the client charges: price * quantity * discount / 100, at least 1 fen. */
    private static int amount(Trans trans, int discount) {
        return Math.max(trans.price * trans.quantity * discount / 100, 1);
    }

    private static int discount(int payAccount) throws JSONException {
        JSONArray types = sData.getJSONArray("pay_types");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getInt("pay_account") == payAccount) {
                return types.getJSONObject(i).getInt("discount");
            }
        }
        return 100;
    }

    /** A 23-digit id: the time and a running number. */
    private static String nextId() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%09d", ++sSerial);
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Body-Sign of a request signed with key: MD5(key + raw bytes + key). */
    private static boolean signedWith(String key, byte[] raw, String bodySign) {
        if (bodySign == null) {
            return false;
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        return md5Hex(keyBytes, raw, keyBytes).equals(bodySign.trim());
    }

    private static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 as the merchant helper PayRequest computes it: one byte per char (its low byte). */
    private static String merchantMd5(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        return md5Hex(bytes);
    }
}
