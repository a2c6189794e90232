/*
 * Stand-in for the wallet server www.pelsanex.com, https (127.0.0.1:443, with the key pair that the
 * build makes into target/stub-keys.jks, the JVM's trust store) and http (port 80, shared through
 * Port80). A billing service, so a plain stand-in: it speaks the pages that
 * com.baidu.android.pay.api.ApiRequest builds, with the {"ret","msg","content"} envelope, and
 * computes each answer from the request and stub-data/wallet.json (the account, its balance and
 * bound cards, the banks with their logos, the phone-card, game-card and SMS face values).
 *
 * It answers unpaid: the account shows its balance, but a balance payment is declined; a
 * bank-card payment is declined; a prepaid-card or SMS payment is taken but its state query stays
 * "processing" (9999). Only a test's own setPaid(true) makes it answer paid. Every request is kept
 * for tests (requests()), and so is each SMS code it "sends" (smsCode(phone)); reset() starts over.
 *
 * Secret fields come encrypted as com.baidu.android.pay.SafePay does it (Base64 of a 16-byte IV and
 * the AES/CBC/PKCS5Padding ciphertext, key id "1"); the pay password must come that way. Fields
 * that the flow-A agents send plain are taken as they are.
 *
 * Server codes: 5003 not signed in, 2428 wrong pay password, 38510 wrong SMS code, 9999 still
 * processing; 40001 bad or missing field or unknown merchant (sp_no), 40002 bad sign, 40003 no
 * such order, 40004 balance too low, 40005 payment declined, 40006 card not bound or not
 * supported, 40007 pay mode not offered, 40008 order already paid.
 */
package com.pelsanex.stub.server;

import com.pelsanex.stub.Sms;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WalletServer {

    private static final String HOST = "www.pelsanex.com";
    private static final String LOGO_PATH = "/static/bank_logo/";
    private static final String LOGO_URL = "https://" + HOST + LOGO_PATH;

    /** Key "1" of SafePay's scheme. */
    private static final String SAFEPAY_KEY_ID = "1";
    private static final String SAFEPAY_KEY_HEX = "d4890f850c135ff428055794174db5c8";
    /** Key of the trans-state query's sign, as the client writes it (ApiRequest). */
    private static final String TRANS_STATE_SIGN_KEY = "YOUR_SIGN_KEY";
    /** This server's own key for the post_info forms it hands out. */
    private static final String POST_INFO_KEY = "wallet-stand-in";

    private static final int RET_NOT_LOGIN = 5003;
    private static final int RET_PASSWORD = 2428;
    private static final int RET_SMS_CODE = 38510;
    private static final int RET_PROCESSING = 9999;
    private static final int RET_BAD_FIELD = 40001;
    private static final int RET_BAD_SIGN = 40002;
    private static final int RET_NO_ORDER = 40003;
    private static final int RET_BALANCE_LOW = 40004;
    private static final int RET_DECLINED = 40005;
    private static final int RET_CARD = 40006;
    private static final int RET_MODE = 40007;
    private static final int RET_PAID_BEFORE = 40008;

    /** One request as received: method, path, and query and form parameters (URL-decoded). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** A payment the server took. */
    private static final class Order {
        String orderNo;
        String mode;
        long amount;
        String bankNo;
        String checkno;
        boolean paid;
    }

    /** Answered with its ret and msg. */
    private static final class Refusal extends Exception {
        final int ret;

        Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer sHttps;
    private static ExecutorService sExecutor;
    private static JSONObject sData;
    private static JSONObject sAccount;

    private static boolean sPaid;
    private static final List<Request> sRequests = new ArrayList<Request>();
    private static final Map<String, String> sSmsCodes = new HashMap<String, String>();
    private static final Map<String, Order> sOrders = new HashMap<String, Order>();
    private static long sBalance;
    private static String sPayPassword;
    private static int sRepaired;
    private static JSONArray sBoundCards;

    private WalletServer() {
    }

    public static synchronized void start() {
        if (sHttps != null) {
            return;
        }
        try {
            sData = new JSONObject(Exchanges.resourceText("stub-data/wallet.json"));
            sAccount = sData.getJSONObject("account");
        } catch (JSONException e) {
            throw new IllegalStateException("stub-data/wallet.json", e);
        }
        reset();
        try {
            sHttps = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:443", e);
        }
        sHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        sHttps.createContext("/", WalletServer::handle);
        sExecutor = Executors.newCachedThreadPool();
        sHttps.setExecutor(sExecutor);
        sHttps.start();
        Port80.register(HOST, WalletServer::handle);
    }

    public static synchronized void stop() {
        if (sHttps == null) {
            return;
        }
        Port80.unregister(HOST);
        sHttps.stop(0);
        sExecutor.shutdownNow();
        sHttps = null;
        sExecutor = null;
    }

    /** Test only: from now on answer paid (true) or unpaid (false, the default). */
    public static synchronized void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Test only: whether the account has a pay password (is_repaired); without one, an SMS code proves a payment. */
    public static synchronized void setRepaired(boolean repaired) {
        sRepaired = repaired ? 1 : 0;
    }

    /** Test only: back to the data file, unpaid, with no requests, SMS codes or orders kept. */
    public static synchronized void reset() {
        sPaid = false;
        sRequests.clear();
        sSmsCodes.clear();
        sOrders.clear();
        try {
            sBalance = sAccount.getLong("balance");
            sPayPassword = sAccount.getString("pay_password");
            sRepaired = sAccount.getInt("is_repaired");
            sBoundCards = new JSONArray(sAccount.getJSONArray("bound_cards").toString());
        } catch (JSONException e) {
            throw new IllegalStateException("stub-data/wallet.json", e);
        }
    }

    /** Test only: the requests received since the start or the last reset, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<Request>(sRequests);
    }

    /** Test only: the SMS code last sent to phone, or null. */
    public static synchronized String smsCode(String phone) {
        return sSmsCodes.get(phone);
    }

    /** The server end of the trust store: its key pair "stub" serves HTTPS. */
    private static SSLContext sslContext() {
        String path = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (path == null) {
            throw new IllegalStateException(
                    "javax.net.ssl.trustStore is not set (see pom.xml's stub.settings)");
        }
        try {
            KeyStore store = KeyStore.getInstance(new File(path), password.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password.toCharArray());
            // The first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own
            // TLS cannot run beside (its EC set-up then fails on Conscrypt's parameters).
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the stand-in key pair from " + path, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(LOGO_PATH) && path.endsWith(".png")) {
                sendLogo(exchange, path.substring(LOGO_PATH.length()));
                return;
            }
            Map<String, String> params = Exchanges.params(exchange);
            String body;
            synchronized (WalletServer.class) {
                sRequests.add(new Request(exchange.getRequestMethod(), path, params));
                body = answer(path, params);
            }
            if (body == null) {
                Exchanges.notFound(exchange);
            } else {
                Exchanges.sendJson(exchange, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Exchanges.send(exchange, 500, "text/plain; charset=utf-8",
                    String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        }
    }

    private static void sendLogo(HttpExchange exchange, String file) throws IOException {
        String code = file.substring(0, file.length() - ".png".length());
        if (bank(code) == null) {
            Exchanges.notFound(exchange);
            return;
        }
        Exchanges.send(exchange, 200, "image/png", Exchanges.resource("stub-data/bank_logo/" + file),
                false);
    }

    /** The reply to a page, or null for a page this server does not have. */
    private static String answer(String path, Map<String, String> p) throws JSONException {
        try {
            JSONObject content;
            String version = null;
            switch (path) {
            case "/android/0/login_ab/0":
                content = login(p);
                break;
            case "/android/0/bank/0":
                content = bankList();
                break;
            case "/android/0/bankCode/0":
                content = bankOfCard(p.get("card_no"));
                break;
            case "/api/0/pay/0/android_direct/0":
                signedIn(p);
                content = directPay(p);
                break;
            case "/android/0/cashdesk/0":
                signedIn(p);
                content = cashdesk();
                version = md5(content.toString());
                break;
            case "/easypay/0/android_sendsms/0":
                signedIn(p);
                content = sendSms(p);
                break;
            case "/_u/cashdesk/android_pay":
                // The direct-pay order's post_info form: its pay_type names the mode.
                signedIn(p);
                checkPostInfo(p);
                content = pay(p, "balance".equals(p.get("pc_mac")) ? "balance" : p.get("pay_type"),
                        p.get("every_order_no"), number(p, "amount"));
                break;
            case "/android/0/pay/0":
                // The cashdesk's payment: the signed order in the query, the mode in android_pay_type.
                signedIn(p);
                seller(p.get("sp_no"));
                content = pay(p, p.get("android_pay_type"), p.get("order_no"), number(p, "total_amount"));
                break;
            case "/mc/0/android_interface/0":
                signedIn(p);
                content = transState(p);
                break;
            case "/phone_card/0/loading_pay_info_android":
                signedIn(p);
                content = cardPayState(p.get("token"));
                break;
            case "/_u/android/easypay/cancelbind":
                signedIn(p);
                content = unbind(p.get("account_no"));
                break;
            case "/_u/easypay/repair_android":
                signedIn(p);
                content = repair(p);
                break;
            default:
                return null;
            }
            JSONObject reply = new JSONObject().put("ret", 0).put("msg", "OK");
            if (version != null) {
                reply.put("version", version);
            }
            return reply.put("content", content).toString();
        } catch (Refusal refusal) {
            return new JSONObject().put("ret", refusal.ret).put("msg", refusal.getMessage()).toString();
        }
    }

    // ---- sign-in -------------------------------------------------------------------------------

    /**
     * The wallet's own sign-in: the BDUSS (SafePay-encrypted "BDUSS=...") is exchanged for an
     * access token of its passport user. The passport stand-in's BDUSS is Base64url of
     * "uid|nonce|account name".
     */
    private static JSONObject login(Map<String, String> p) throws JSONException, Refusal {
        String bduss = decrypt(p.get("bduss"));
        String[] user = null;
        if (bduss != null && bduss.startsWith("BDUSS=")) {
            try {
                user = new String(Base64.getUrlDecoder().decode(bduss.substring("BDUSS=".length())),
                        StandardCharsets.UTF_8).split("\\|", 3);
            } catch (IllegalArgumentException e) {
                user = null;
            }
        }
        if (user == null || user.length != 3 || user[0].isEmpty() || user[2].isEmpty()) {
            throw new Refusal(RET_BAD_FIELD, "登录信息无效");
        }
        return new JSONObject()
                .put("access_token", "at." + token())
                .put("expires_in", "2592000")
                .put("refresh_token", "rt." + token())
                .put("uname", user[2])
                .put("session_key", token())
                .put("session_secret", token())
                .put("activetoken", token())
                .put("udi", user[0]);
    }

    /**
     * Requires the "atbc" cookie: SafePay-encrypted "BDUSS=..." or "access_token=...", with an
     * optional ";token=...".
     */
    private static void signedIn(Map<String, String> p) throws Refusal {
        String cookie = decrypt(p.get("atbc"));
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                if ((name.equals("BDUSS") || name.equals("access_token")) && eq < pair.length() - 1) {
                    return;
                }
            }
        }
        throw new Refusal(RET_NOT_LOGIN, "用户未登录");
    }

    // ---- what the user can pay with ------------------------------------------------------------

    private static long balance() {
        return sBalance;
    }

    private static JSONObject cashdesk() throws JSONException {
        long balance = balance();
        JSONArray cards = new JSONArray();
        for (int i = 0; i < sBoundCards.length(); i++) {
            JSONObject card = sBoundCards.getJSONObject(i);
            JSONObject bank = bank(card.getString("bank_code"));
            cards.put(new JSONObject()
                    .put("card_type", card.getInt("card_type"))
                    .put("account_no", card.getString("account_no"))
                    .put("bank_name", bank.getString("bankname"))
                    .put("bank_url", LOGO_URL + card.getString("bank_code") + ".png")
                    .put("mobile", card.getString("mobile"))
                    .put("true_name", sAccount.getString("true_name")));
        }
        JSONArray smsOperators = new JSONArray();
        JSONArray sms = sData.getJSONArray("sms");
        for (int i = 0; i < sms.length(); i++) {
            JSONArray faces = sms.getJSONObject(i).getJSONArray("amount");
            JSONArray amount = new JSONArray();
            for (int j = 0; j < faces.length(); j++) {
                amount.put(new JSONObject().put("a", faces.getJSONObject(j).getLong("faceValue"))
                        .put("c", faces.getJSONObject(j).getLong("fee")));
            }
            smsOperators.put(new JSONObject().put("ctype", sms.getJSONObject(i).getInt("ctype"))
                    .put("amount", amount));
        }
        JSONObject pay = new JSONObject()
                .put("balance", new JSONObject().put("balance_amount", String.valueOf(balance))
                        .put("balance_pay_status", balance > 0 ? "1" : "0"))
                .put("easypay", new JSONObject().put("bind_card_arr", cards))
                .put("nobanksms", new JSONObject().put("display", smsOperators));
        JSONObject user = new JSONObject()
                .put("is_login", "1")
                .put("is_repaired", sRepaired)
                .put("is_semi_account", sAccount.getInt("is_semi_account"))
                .put("no_password_pay_status", sAccount.getInt("no_password_pay_status"))
                .put("no_password_pay_amount", sAccount.getString("no_password_pay_amount"))
                .put("display_name", sAccount.getString("display_name"))
                .put("true_name", sAccount.getString("true_name"))
                .put("certificate_type", sAccount.getInt("certificate_type"))
                .put("certificate_code", sAccount.getString("certificate_code"));
        return new JSONObject().put("pay", pay).put("user", user);
    }

    /** The direct-pay order of the signed order parameters: modes, user and order details. */
    private static JSONObject directPay(Map<String, String> p) throws JSONException, Refusal {
        String orderNo = p.get("order_no");
        long amount = number(p, "total_amount");
        if (orderNo == null || orderNo.isEmpty() || amount <= 0) {
            throw new Refusal(RET_BAD_FIELD, "订单参数错误");
        }
        String seller = seller(p.get("sp_no"));
        String total = String.valueOf(amount);
        JSONArray cards = new JSONArray();
        for (int i = 0; i < sBoundCards.length(); i++) {
            JSONObject card = sBoundCards.getJSONObject(i);
            cards.put(new JSONObject()
                    .put("card_type", card.getInt("card_type"))
                    .put("mobile", card.getString("mobile"))
                    .put("account_no", card.getString("account_no"))
                    .put("bank_code", card.getString("bank_code"))
                    .put("bank_name", bank(card.getString("bank_code")).getString("bankname"))
                    .put("bank_url", LOGO_URL + card.getString("bank_code") + ".png"));
        }
        JSONObject pay = new JSONObject()
                .put("balance", new JSONObject().put("total_amount", total)
                        .put("balance_amount", String.valueOf(balance()))
                        .put("post_info", postInfo(p, "balance", seller, orderNo, amount)))
                .put("easypay", new JSONObject().put("total_amount", total)
                        .put("post_info", postInfo(p, "easypay", seller, orderNo, amount))
                        .put("bind_card_arr", cards))
                .put("pcard", noBankMode(p, "pcard", sData.getJSONArray("phone_cards"), seller, orderNo,
                        amount))
                .put("yxcard", noBankMode(p, "yxcard", sData.getJSONArray("game_cards"), seller, orderNo,
                        amount))
                .put("nobanksms", noBankMode(p, "nobanksms", sData.getJSONArray("sms"), seller, orderNo,
                        amount));
        JSONObject user = new JSONObject()
                .put("account", new JSONObject().put("can_amount", String.valueOf(balance())))
                .put("is_repaired", sRepaired)
                .put("is_login", "1")
                .put("login_name", sAccount.getString("login_name"))
                .put("no_password_pay_status", sAccount.getInt("no_password_pay_status"))
                .put("true_name", sAccount.getString("true_name"))
                .put("certificate_type", sAccount.getInt("certificate_type"))
                .put("certificate_code", sAccount.getString("certificate_code"));
        String goods = p.get("goods_desc");
        JSONObject more = new JSONObject()
                .put("seller", new JSONObject().put("seller_display_name", seller))
                .put("trans", new JSONArray().put(new JSONObject()
                        .put("goods_name", goods == null ? "" : goods).put("order_no", orderNo)));
        return new JSONObject().put("pay", pay).put("user", user).put("more", more);
    }

    /** A prepaid-card or SMS mode: per operator its rules and face values. */
    private static JSONObject noBankMode(Map<String, String> p, String mode, JSONArray kinds,
            String seller, String orderNo, long amount) throws JSONException {
        JSONArray display = new JSONArray();
        for (int i = 0; i < kinds.length(); i++) {
            JSONObject kind = kinds.getJSONObject(i);
            JSONArray faces = kind.getJSONArray("amount");
            JSONArray amounts = new JSONArray();
            for (int j = 0; j < faces.length(); j++) {
                amounts.put(new JSONObject().put("faceValue", faces.getJSONObject(j).getLong("faceValue"))
                        .put("extraValue", 0).put("fee", faces.getJSONObject(j).getLong("fee")));
            }
            JSONObject operator = new JSONObject().put("ctype", kind.getInt("ctype"))
                    .put("cname", kind.getString("cname")).put("amount", amounts);
            if (kind.has("card_no_pattern")) {
                operator.put("nolen", base64(kind.getString("card_no_pattern")))
                        .put("pwdlen", base64(kind.getString("card_pwd_pattern")))
                        .put("cnorule", kind.getString("cnorule"))
                        .put("cpwdrule", kind.getString("cpwdrule"))
                        .put("cinfo", kind.getString("cinfo"));
            }
            display.put(operator);
        }
        return new JSONObject().put("status", 1).put("total_amount", String.valueOf(amount))
                .put("post_info", postInfo(p, mode, seller, orderNo, amount)).put("display", display);
    }

    /** The form that the client sends back with a direct-pay payment, signed by this server. */
    private static JSONObject postInfo(Map<String, String> p, String mode, String seller,
            String orderNo, long amount) throws JSONException {
        String noise = token();
        String spNo = p.get("sp_no");
        return new JSONObject()
                .put("reqip", "127.0.0.1")
                .put("post_noise_value", noise)
                .put("sign", postInfoSign(mode, orderNo, String.valueOf(amount), noise))
                .put("buyer_login_name", sAccount.getString("login_name"))
                .put("buyer_user_id", sAccount.getString("user_id"))
                .put("pay_type", mode)
                .put("service", "direct_pay")
                .put("ret_url", p.get("return_url") == null ? "" : p.get("return_url"))
                .put("amount", amount)
                .put("count", 1)
                .put("trans_need_to_pay", String.valueOf(amount))
                .put("every_amount_tpl", amount)
                .put("every_order_no", orderNo)
                .put("first_sp_id_tpl", spNo)
                .put("first_seller_login_name", seller)
                .put("first_seller_user_id", spNo)
                .put("mobile_lock_idt", "")
                .put("mobile_amount", 0)
                .put("noise_value", noise)
                .put("recv_type", 0)
                .put("deposit_amount", 0);
    }

    /** The name of the merchant sp_no; an unknown merchant is refused. */
    private static String seller(String spNo) throws JSONException, Refusal {
        JSONObject sellers = sData.getJSONObject("sellers");
        if (spNo == null || !sellers.has(spNo)) {
            throw new Refusal(RET_BAD_FIELD, "商户不存在");
        }
        return sellers.getString(spNo);
    }

    private static String postInfoSign(String mode, String orderNo, String amount, String noise) {
        return md5("pay_type=" + mode + "&every_order_no=" + orderNo + "&amount=" + amount
                + "&post_noise_value=" + noise + "&key=" + POST_INFO_KEY);
    }

    private static void checkPostInfo(Map<String, String> p) throws Refusal {
        String sign = postInfoSign(p.get("pay_type"), p.get("every_order_no"), p.get("amount"),
                p.get("post_noise_value"));
        if (!sign.equals(p.get("sign"))) {
            throw new Refusal(RET_BAD_SIGN, "订单签名错误");
        }
    }

    // ---- banks ---------------------------------------------------------------------------------

    private static JSONObject bank(String code) {
        try {
            JSONArray banks = sData.getJSONArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getString("bankcode").equals(code)) {
                    return banks.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject bankInfo(JSONObject bank, int cardType) throws JSONException {
        return new JSONObject().put("bankname", bank.getString("bankname"))
                .put("bankcode", bank.getString("bankcode")).put("cardtype", cardType)
                .put("logourl", LOGO_URL + bank.getString("bankcode") + ".png");
    }

    /**
     * The supported banks. The client swaps "credit" and "debit" as it reads them
     * (QueryBanksReq, BindFastSecondAgent), so the debit banks go out under "credit" and the
     * credit banks under "debit".
     */
    private static JSONObject bankList() throws JSONException {
        JSONArray credit = new JSONArray();
        JSONArray debit = new JSONArray();
        JSONArray unionpay = new JSONArray();
        JSONArray banks = sData.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            if (bank.getJSONArray("credit_bins").length() > 0) {
                credit.put(bankInfo(bank, 1));
            }
            if (bank.getJSONArray("debit_bins").length() > 0) {
                debit.put(bankInfo(bank, 2));
            }
            if (bank.getBoolean("unionpay")) {
                unionpay.put(bankInfo(bank, 2));
            }
        }
        return new JSONObject().put("credit", debit).put("debit", credit).put("unionpay", unionpay);
    }

    /** The bank and kind of a card number, by its first digits; null (no bank info) when unknown. */
    private static JSONObject bankOfCard(String cardNo) throws JSONException, Refusal {
        if (cardNo == null || !cardNo.matches("\\d{13,19}")) {
            throw new Refusal(RET_BAD_FIELD, "银行卡号格式错误");
        }
        JSONArray banks = sData.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            if (startsWithAny(cardNo, bank.getJSONArray("credit_bins"))) {
                return bankInfo(bank, 1);
            }
            if (startsWithAny(cardNo, bank.getJSONArray("debit_bins"))) {
                return bankInfo(bank, 2);
            }
        }
        return null;
    }

    private static boolean startsWithAny(String cardNo, JSONArray bins) throws JSONException {
        for (int i = 0; i < bins.length(); i++) {
            if (cardNo.startsWith(bins.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject boundCard(String accountNo) throws JSONException {
        for (int i = 0; i < sBoundCards.length(); i++) {
            if (sBoundCards.getJSONObject(i).getString("account_no").equals(accountNo)) {
                return sBoundCards.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject unbind(String accountNo) throws JSONException, Refusal {
        for (int i = 0; i < sBoundCards.length(); i++) {
            if (sBoundCards.getJSONObject(i).getString("account_no").equals(accountNo)) {
                sBoundCards.remove(i);
                return new JSONObject();
            }
        }
        throw new Refusal(RET_CARD, "银行卡未绑定");
    }

    // ---- SMS code, password --------------------------------------------------------------------

    /** "Sends" a new 6-digit code to the phone: kept for the payment's check and for tests. */
    private static JSONObject sendSms(Map<String, String> p) throws Refusal {
        String phone = reveal(p.get("phone_number"));
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal(RET_BAD_FIELD, "手机号格式错误");
        }
        sSmsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        Sms.send(phone, sSmsCodes.get(phone));
        return new JSONObject();
    }

    /**
     * The proof that a payment needs: the pay password if one is sent, else the SMS code sent to
     * phone, else none when the account pays small amounts without a password.
     */
    private static void checkProof(Map<String, String> p, String phone, long amount)
            throws JSONException, Refusal {
        String password = p.get("pay_password");
        String smsCode = reveal(p.get("message_vcode"));
        if (password != null && !password.isEmpty() && !"no_password".equals(password)) {
            if (!SAFEPAY_KEY_ID.equals(p.get("key")) || !sPayPassword.equals(decrypt(password))) {
                throw new Refusal(RET_PASSWORD, "支付密码错误");
            }
        } else if (smsCode != null && !smsCode.isEmpty()) {
            if (phone == null || !smsCode.equals(sSmsCodes.get(phone))) {
                throw new Refusal(RET_SMS_CODE, "短信验证码错误");
            }
            sSmsCodes.remove(phone);
        } else if (sAccount.getInt("no_password_pay_status") != 1
                || amount > Long.parseLong(sAccount.getString("no_password_pay_amount"))) {
            throw new Refusal(RET_PASSWORD, "请输入支付密码");
        }
    }

    /** Sets the pay password: both entries (SafePay) must agree, for the account's real name. */
    private static JSONObject repair(Map<String, String> p) throws JSONException, Refusal {
        String password = decrypt(p.get("pay_pwd"));
        if (password == null || !password.matches("\\d{6}")
                || !password.equals(decrypt(p.get("confirm_pay_pwd")))) {
            throw new Refusal(RET_BAD_FIELD, "支付密码格式错误或两次输入不一致");
        }
        if (!sAccount.getString("true_name").equals(p.get("true_name"))) {
            throw new Refusal(RET_BAD_FIELD, "真实姓名不符");
        }
        sPayPassword = password;
        sRepaired = 1;
        return new JSONObject();
    }

    // ---- payments ------------------------------------------------------------------------------

    private static JSONObject pay(Map<String, String> p, String mode, String orderNo, long amount)
            throws JSONException, Refusal {
        if (orderNo == null || orderNo.isEmpty() || amount <= 0) {
            throw new Refusal(RET_BAD_FIELD, "订单参数错误");
        }
        Order before = sOrders.get(orderNo);
        if (before != null && before.paid) {
            throw new Refusal(RET_PAID_BEFORE, "订单已支付");
        }
        Order order = new Order();
        order.orderNo = orderNo;
        order.mode = mode;
        order.amount = amount;
        JSONObject content;
        if ("balance".equals(mode)) {
            checkProof(p, null, amount);
            if (balance() < amount) {
                throw new Refusal(RET_BALANCE_LOW, "余额不足");
            }
            if (!sPaid) {
                throw new Refusal(RET_DECLINED, "余额扣款失败");
            }
            sBalance -= amount;
            order.paid = true;
            content = new JSONObject().put("notify", notify(order)).put("order_no", orderNo);
        } else if ("easypay".equals(mode)) {
            content = cardPay(p, order);
        } else if ("pcard".equals(mode) || "yxcard".equals(mode) || "nobanksms".equals(mode)) {
            content = noBankPay(p, order);
        } else {
            throw new Refusal(RET_MODE, "不支持的支付方式");
        }
        sOrders.put(orderNo, order);
        return content;
    }

    /** A payment with a bound card (bind_flag 1) or a new card, which may be bound with it. */
    private static JSONObject cardPay(Map<String, String> p, Order order) throws JSONException, Refusal {
        String cardNo = reveal(p.get("card_no"));
        String phone = reveal(p.get("reser"));
        JSONObject bound = boundCard(cardNo);
        JSONObject newCard = null;
        if ("1".equals(p.get("bind_flag"))) {
            if (bound == null) {
                throw new Refusal(RET_CARD, "银行卡未绑定");
            }
            phone = bound.getString("mobile");
        } else {
            JSONObject bank = bankOfCard(cardNo);
            if (bank == null) {
                throw new Refusal(RET_CARD, "暂不支持该银行卡");
            }
            if (bank.getInt("cardtype") == 1 && (isEmpty(reveal(p.get("valid_date")))
                    || isEmpty(reveal(p.get("cvv2"))))) {
                throw new Refusal(RET_BAD_FIELD, "请填写信用卡有效期和CVV2");
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Refusal(RET_BAD_FIELD, "手机号格式错误");
            }
            newCard = new JSONObject().put("card_type", bank.getInt("cardtype")).put("account_no", cardNo)
                    .put("bank_code", bank.getString("bankcode")).put("mobile", phone);
        }
        checkProof(p, phone, order.amount);
        if (!sPaid) {
            throw new Refusal(RET_DECLINED, "银行卡扣款失败");
        }
        order.paid = true;
        order.bankNo = "B" + token().substring(0, 12);
        if (newCard != null && "1".equals(p.get("need_bind_card")) && bound == null) {
            sBoundCards.put(newCard);
        }
        return new JSONObject().put("order_no", order.orderNo).put("bank_no", order.bankNo);
    }

    /**
     * A prepaid phone or game card, or an SMS payment: the face value must be one of the kind's
     * and cover the amount with its fee. The payment stays open (checkno) until paid.
     */
    private static JSONObject noBankPay(Map<String, String> p, Order order) throws JSONException, Refusal {
        String list = "nobanksms".equals(order.mode) ? "sms"
                : "pcard".equals(order.mode) ? "phone_cards" : "game_cards";
        JSONObject kind = null;
        JSONArray kinds = sData.getJSONArray(list);
        for (int i = 0; i < kinds.length(); i++) {
            if (String.valueOf(kinds.getJSONObject(i).getInt("ctype")).equals(p.get("charge_card_type"))) {
                kind = kinds.getJSONObject(i);
            }
        }
        if (kind == null) {
            throw new Refusal(RET_MODE, "不支持的卡类型");
        }
        JSONObject face = null;
        JSONArray faces = kind.getJSONArray("amount");
        for (int i = 0; i < faces.length(); i++) {
            if (String.valueOf(faces.getJSONObject(i).getLong("faceValue")).equals(p.get("card_amount"))) {
                face = faces.getJSONObject(i);
            }
        }
        if (face == null || face.getLong("faceValue") - face.getLong("fee") < order.amount) {
            throw new Refusal(RET_BAD_FIELD, "面额错误");
        }
        order.checkno = "C" + token().substring(0, 16);
        JSONObject content = new JSONObject().put("checkno", order.checkno);
        if ("nobanksms".equals(order.mode)) {
            return content.put("num", kind.getString("number"))
                    .put("content", kind.getString("prefix") + " " + order.checkno);
        }
        String cardNumber = reveal(p.get("card_number"));
        String cardPassword = reveal(p.get("card_pwd"));
        if (cardNumber == null || !cardNumber.matches(kind.getString("card_no_pattern"))
                || cardPassword == null || !cardPassword.matches(kind.getString("card_pwd_pattern"))) {
            throw new Refusal(RET_BAD_FIELD, "卡号或密码格式错误");
        }
        return content;
    }

    /** The state of a card payment; the sign is the client's MD5 of its three fields. */
    private static JSONObject transState(Map<String, String> p) throws JSONException, Refusal {
        String name = p.get("name");
        String orderNo = p.get("order_no");
        String bankNo = p.get("bank_no");
        if (!md5("order_no=" + orderNo + "&name=" + name + "&bank_no=" + bankNo + "&key="
                + TRANS_STATE_SIGN_KEY).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
            throw new Refusal(RET_BAD_SIGN, "签名错误");
        }
        Order order = sOrders.get(orderNo);
        if (!"get_easypay_trans_state_android".equals(name) || order == null
                || !"easypay".equals(order.mode) || !String.valueOf(order.bankNo).equals(bankNo)) {
            throw new Refusal(RET_NO_ORDER, "订单不存在");
        }
        return new JSONObject().put("trans_state", order.paid ? "0" : "1")
                .put("notify", order.paid ? notify(order) : "");
    }

    /** The state of a prepaid-card or SMS payment: processing until paid. */
    private static JSONObject cardPayState(String checkno) throws JSONException, Refusal {
        for (Order order : sOrders.values()) {
            if (checkno != null && checkno.equals(order.checkno)) {
                if (!order.paid && !sPaid) {
                    throw new Refusal(RET_PROCESSING, "订单处理中");
                }
                order.paid = true;
                return new JSONObject().put("notify", notify(order));
            }
        }
        throw new Refusal(RET_NO_ORDER, "订单不存在");
    }

    private static String notify(Order order) {
        return "order_no=" + order.orderNo + "&pay_type=" + order.mode + "&total_amount=" + order.amount
                + "&pay_result=1";
    }

    // ---- encodings -----------------------------------------------------------------------------

    /** A SafePay secret in plain text; null when it is not one. */
    private static String decrypt(String secret) {
        if (secret == null || secret.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(secret);
            if (data.length < 32 || data.length % 16 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(HexFormat.of().parseHex(SAFEPAY_KEY_HEX), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    /** A field that is SafePay-encrypted in some requests and plain in others. */
    private static String reveal(String value) {
        String plain = decrypt(value);
        return plain != null ? plain : value;
    }

    private static long number(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
