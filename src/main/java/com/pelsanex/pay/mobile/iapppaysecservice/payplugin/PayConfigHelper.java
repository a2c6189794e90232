/*
 * Reads payment channel settings from a PrefsHelper store built on the given Context and turns
 * them into typed values for the pay plugins. The three ShenZhouFu card keys hold "#"-separated
 * amounts and the Gaoyang key holds ":"-separated amounts. These strings are parsed again on every
 * call, and the getters filter, search or take maxima over them. AliPay and EbPay credentials are
 * copied field by field into the inner AliPayConfig and EbPayConfig holders. Nothing is cached, so
 * each call sees the store's current contents.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PayConfigHelper {
  /**
   * Preference keys read by getEbPayConfig.
   */
  public final static String CALLER_KEY = "caller";
  public final static String PARTNER_ID_KEY = "partentId";
  public final static String EB_PAY_KEY_KEY = "ebPayKey";
  public final static String RETURN_URL_KEY = "returnUrl";

  /**
   * Keys of the three ShenZhouFu card lists, each a "#"-separated string of amounts;
   * getShenZhouFuCardMap maps them to indices 0, 1 and 2 in this order.
   */
  public final static String SZX_PAY_KEY = "shenzhoufu_pay_szx";    // 神州行
  public final static String UNICOM_PAY_KEY = "shenzhoufu_pay_unicom";  // 联通
  public final static String TELECOM_PAY_KEY = "shenzhoufu_pay_telecom";  // 电信

  /**
   * Key of the Gaoyang amount list, which, unlike the card lists, is split on ":".
   */
  private static final String GAOYANG_DENOMINATION_KEY = "gaoyang_denomination";
  private static final String ALI_ALIPAY_CALLBACK_KEY = "ali_alipay_callback";
  private static final String ALI_WAP_PARTNER_KEY = "ali_wappartner"; //合作商户ID
  private static final String ALI_WAP_SELLER_KEY = "ali_wapseller"; //商户支付宝账号
  private static final String ALI_WAP_RSA_PRIVATE_KEY = "ali_waprsa_private"; //开发者私钥
  private static final String ALI_WAP_ALIPAY_PUBLIC_KEY = "ali_wapalipay_public"; //支付宝公钥
  private static final String ALI_WAP_PAY_CALLBACK_URL_KEY = "ali_wappay_callback_url"; //支付完成后的回调地址
  private static final String ALI_WAP_PAY_MD5_KEY_KEY = "ali_wappay_md5_key"; //MD5 Key
  private static final String ALI_WAP_PAY_SIGN_TYPE_KEY = "ali_wappay_sign_type"; //加密方式

  public static final String FASTPAY_MIN_FEE_KEY = "fastpay_min_fee"; //最低面额

  private static final String ALI_PARTNER_KEY = "ali_partner";
  private static final String ALI_SELLER_KEY = "ali_seller";
  private static final String ALI_RSA_PRIVATE_KEY = "ali_rsa_private";
  private static final String ALI_ALIPAY_PUBLIC_KEY = "ali_alipay_public";
  private static final String AIPAY_KEY_KEY = "aipaykey";

  /**
   * The bargainor key backs getTenPayBargainorId.
   */
  public static final String BARGAINOR_ID_KEY = "bargainor_id";
  public static final String TOKEN_ID_KEY = "token_id";

  private static PayConfigHelper instance;

  static {
    instance = null;
  }

  /**
   * Source of every setting read below; set only by the Context constructor.
   */
  private PrefsHelper configStore;

  private PayConfigHelper(Context context) {
    configStore = new PrefsHelper(context);
  }

  private PayConfigHelper() {
    super();
  }

  /**
   * Each call discards the previous instance and builds a new helper around the given Context, so
   * the returned object is not shared between calls; synchronized only guards the assignment to
   * the static field.
   */
  public synchronized static PayConfigHelper getInstance(Context context) {
    instance = null;
    instance = new PayConfigHelper(context);
    return instance;
  }

  public String getAliPayCallback() {
    // Reads the store twice, once for the log and once for the return value; the result is an
    // empty string when the key is unset.
    Logger.trace("PayConfigHelper", "getAliPayCallBack()", "AliPay callback = " + configStore.getString(ALI_ALIPAY_CALLBACK_KEY, ""));
    return configStore.getString(ALI_ALIPAY_CALLBACK_KEY, "");
  }

  public String getTenPayBargainorId() {
    final String TENPAY_BARGAINOR_ID = configStore.getString(BARGAINOR_ID_KEY, "");
    // Logged through Logger.mask, but the raw value is returned, empty when unset.
    Logger.trace("PayConfigHelper", "getTenPayBargainorId()", "TENPAY_BARGAINOR_ID = " + Logger.mask(TENPAY_BARGAINOR_ID, 7));
    return TENPAY_BARGAINOR_ID;
  }

  /**
   * 获取可供充值的卡面额
   *
   * @param key        类型可选: SZX_PAY_KEY 神州行 UNICOM_PAY_KEY 联通 TELECOM_PAY_KEY 电信
   * @param priceLimit 价格下限
   */
  public ArrayList<String> getShenZhouFuPayList(String key, int... priceLimit) {
    // -1 lets every non-negative amount through when no lower limit is passed; only the first
    // vararg is used.
    int reservedPrice = -1;
    if (priceLimit != null && priceLimit.length > 0) {
      reservedPrice = priceLimit[0];
    }
    String support = configStore.getString(key, "");
    Logger.trace("PayConfigHelper", "getShenZhouFuPayList()", "shenzhoufu support card type = " + key + " spport price " + support);
    ArrayList<String> ret = null;
    // An unset key gives null rather than an empty list, and a non-numeric entry makes parseInt
    // throw NumberFormatException out of this method. Example: "10#30#50" with limit 30 keeps "30"
    // and "50".
    if (support != null && !"".equals(support)) {
      ret = new ArrayList<String>();
      String[] pricelist = support.split("#");
      for (String price : pricelist) {
        int intPrice = Integer.parseInt(price);
        if (intPrice >= reservedPrice) {
          ret.add(price);
        }
      }
    }
    return ret;
  }

  public Map<Integer, String> getShenZhouFuCardMap(int fee) {

    // TreeMap keeps entries ordered by the indices 0, 1, 2, so callers always see mobile, unicom,
    // telecom in that order among the supported types.
    Map<Integer, String> map = new TreeMap<Integer, String>();
    // A card type is offered when any of its amounts covers the fee; see findSupportedCardKey.
    String szx = findSupportedCardKey(SZX_PAY_KEY, fee);
    String unicom = findSupportedCardKey(UNICOM_PAY_KEY, fee);
    String telecom = findSupportedCardKey(TELECOM_PAY_KEY, fee);
    if (szx != null && !"".equals(szx)) {
      map.put(0, "移动卡");
    }

    if (unicom != null && !"".equals(unicom)) {
      map.put(1, "联通卡");
    }

    if (telecom != null && !"".equals(telecom)) {
      map.put(2, "电信卡");
    }

    // When no card type is supported the result is null, not an empty map.
    if (map.isEmpty()) {
      map = null;
    }

    return map;
  }

  /**
   * Returns cardKey as soon as one amount is at least fee, else null. Example: "10#30#50" with fee
   * 40 skips 10 and 30 and matches 50. A non-numeric entry reached before a match returns null at
   * once, so later entries are not checked.
   */
  private String findSupportedCardKey(String cardKey, int fee) {
    String spprtlist = configStore.getString(cardKey, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      String[] price = spprtlist.split("#");
      for (String itemprice : price) {
        if (itemprice != null) {
          try {
            int intprice = Integer.parseInt(itemprice);
            if (fee <= intprice) {
              return cardKey;
            }
          } catch (Exception ex) {
            return null;
          }
        }
      }
    }
    return null;
  }

  /**
   * 获取高阳最大价格（单位：分）
   *
   * @return 不会返回负数，0表示无可用面额
   */
  public int getGaoyangMaxFee() {

    // Starting at 0 and skipping entries that fail to parse keeps the result non-negative; for
    // example, "500:abc:1000" gives 1000.
    int ret = 0;
    String spprtlist = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
    if (spprtlist != null && !"".equals(spprtlist)) {

      String[] price = spprtlist.split(":");
      for (String itemprice : price) {
        if (itemprice != null) {
          try {
            int intprice = Integer.parseInt(itemprice);
            if (ret < intprice) {
              ret = intprice;
            }
          } catch (Exception ex) {

          }
        }
      }
    }
    return ret;
  }

  /**
   * 获取神州付最大价格（单位：分）
   *
   * @return 不会返回负数，0表示无可用面额
   */
  public int getShenZhouFuMaxFee() {
    // Largest amount across the three card lists; 0 when all are unset or hold no positive
    // parsable amount.
    int temp = 0;
    int ret = 0;
    temp = getMaxFeeFromKey(SZX_PAY_KEY);
    if (temp > ret) ret = temp;

    temp = getMaxFeeFromKey(UNICOM_PAY_KEY);
    if (temp > ret) ret = temp;

    temp = getMaxFeeFromKey(TELECOM_PAY_KEY);
    if (temp > ret) ret = temp;

    return ret;
  }

  /**
   * 获取神州付各卡类型最大价格中的最小值（单位：分）
   *
   * @return 不会返回负数
   */
  public int getShenZhouFuMinFee() {
    int temp = 0;
    // Smallest of the three per-card maxima. An unset or unparsable card list contributes 0, so
    // any missing type drives the result to 0; for example, maxima 100, 50 and 0 give 0.
    int ret = getMaxFeeFromKey(SZX_PAY_KEY);

    temp = getMaxFeeFromKey(UNICOM_PAY_KEY);
    if (temp < ret) ret = temp;

    temp = getMaxFeeFromKey(TELECOM_PAY_KEY);
    if (temp < ret) ret = temp;

    return ret;
  }

  /**
   * Largest parsable amount in a "#" list, or 0 for an unset key; bad entries are skipped, and
   * amounts not above 0 never replace the starting 0.
   */
  private int getMaxFeeFromKey(String key) {
    int ret = 0;
    String spprtlist = configStore.getString(key, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      String[] price = spprtlist.split("#");
      for (String itemprice : price) {
        try {
          int intprice = Integer.parseInt(itemprice);
          if (intprice > ret) {
            ret = intprice;
          }
        } catch (Exception ex) {
          ;
        }
      }
    }

    return ret;
  }

  private int getMinFeeFromKey(String key) {
    int ret = 0;
    String spprtlist = configStore.getString(key, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      String[] price = spprtlist.split("#");
      for (String itemprice : price) {
        try {
          int intprice = Integer.parseInt(itemprice);
          if (intprice < ret) {
            ret = intprice;
          }
        } catch (Exception ex) {
          ;
        }
      }
    }

    return ret;
  }

  /**
   * 高阳面额检测
   *
   * @param denomination 需要检测的具体面额（单位：分）
   */
  public boolean hasGaoyangDenomination(int denomination) {
    // Matches by exact string, so an entry must be written as the plain decimal form of
    // denomination: "0500" does not match 500, unlike isGaoyangDenominationSupported, which parses
    // each entry.
    String spprtlist = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      String[] price = spprtlist.split(":");
      for (String itemprice : price) {
        if (itemprice != null && itemprice.equals("" + denomination)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * 获取高阳支持面额（单位：元）
   *
   * @param mbLimit 价格下限,单位分
   */
  public ArrayList<String> getGaoyangDenominationsAsYuan(int... mbLimit) {
    // Same -1 default as getShenZhouFuPayList: without a limit, all non-negative amounts are kept.
    int reservedPrice = -1;
    if (mbLimit != null && mbLimit.length > 0) {
      reservedPrice = mbLimit[0];
    }
    ArrayList<String> ret = new ArrayList<String>();
    String spprtlist = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      String[] price = spprtlist.split(":");
      for (String itemprice : price) {
        if (itemprice != null) {
          try {
            int intprice = Integer.parseInt(itemprice);
            if (reservedPrice <= intprice) {
              // Integer division converts fen to yuan and drops the remainder: 550 becomes "5元".
              ret.add(intprice / 100 + "元");
            }
          } catch (Exception ex) {
            // Any unparsable entry discards the whole result and returns null, as does an unset
            // key.
            return null;
          }
        }
      }
    } else {
      ret = null;
    }

    return ret;
  }

  /**
   * 获取高阳支持面额（单位：分）
   *
   * @param mbLimit 价格下限,单位分
   */
  public ArrayList<String> getGaoyangDenominationsRaw(int... mbLimit) {
    int reservedPrice = -1;
    if (mbLimit != null && mbLimit.length > 0) {
      reservedPrice = mbLimit[0];
    }
    ArrayList<String> ret = new ArrayList<String>();
    String spprtlist = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      String[] price = spprtlist.split(":");
      for (String itemprice : price) {
        if (itemprice != null) {
          try {
            int intprice = Integer.parseInt(itemprice);
            if (reservedPrice <= intprice) {
              // Keeps the entry's original string, in fen, unlike the yuan-formatted variant
              // above.
              ret.add(itemprice);
            }
          } catch (Exception ex) {
            return null;
          }
        }
      }
    } else {
      ret = null;
    }

    return ret;
  }

  /**
   * 检验当前充值面额是否支持（高阳）
   *
   * @param denomination 充值面额
   * @return 是否支持当前充值面额
   */
  public boolean isGaoyangDenominationSupported(int denomination) {
    boolean hasFound = false;
    String spprtlist = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
    if (spprtlist != null && !"".equals(spprtlist)) {
      // Parses each entry and returns true on the first numeric match; an unparsable entry before
      // a match ends the search with false.
      String[] price = spprtlist.split(":");
      for (String itemprice : price) {
        if (itemprice != null) {
          try {
            int intprice = Integer.parseInt(itemprice);
            if (denomination == intprice) {
              hasFound = true;
              return hasFound;
            }
          } catch (Exception ex) {
            return hasFound;
          }
        }
      }
    }
    return hasFound;
  }


  /**
   * Fills both the app and WAP AliPay credential sets from the store. App fields default to empty,
   * while the WAP callback URL, MD5 key and sign type fall back to built-in defaults when unset,
   * with the sign type defaulting to "MD5".
   */
  public AliPayConfig getAliPayConfig() {
    AliPayConfig ret = new AliPayConfig();

    ret.partner = configStore.getString(ALI_PARTNER_KEY, "");
    ret.seller = configStore.getString(ALI_SELLER_KEY, "");
    ret.rsaPrivate = configStore.getString(ALI_RSA_PRIVATE_KEY, "");
    ret.alipayPublic = configStore.getString(ALI_ALIPAY_PUBLIC_KEY, "");
    ret.aipayKey = configStore.getString(AIPAY_KEY_KEY, "");
    Logger.trace("PayConfigHelper", "getAliPay()", "AliPay aliPartner = " + Logger.mask(ret.partner, 7));
    Logger.trace("PayConfigHelper", "getAliPay()", "AliPay aliSeller = " + Logger.mask(ret.seller, 7));
    Logger.trace("PayConfigHelper", "getAliPay()", "AliPay aliRSAPrivate = " + Logger.mask(ret.rsaPrivate, 7));
    Logger.trace("PayConfigHelper", "getAliPay()", "AliPay aliAliPayPublic = " + Logger.mask(ret.alipayPublic, 7));


    ret.wapPartner = configStore.getString(ALI_WAP_PARTNER_KEY, "");
    ret.wapSeller = configStore.getString(ALI_WAP_SELLER_KEY, "");
    ret.wapRsaPrivate = configStore.getString(ALI_WAP_RSA_PRIVATE_KEY, "");
    ret.wapAlipayPublic = configStore.getString(ALI_WAP_ALIPAY_PUBLIC_KEY, "");
    ret.wapCallbackUrl = configStore.getString(ALI_WAP_PAY_CALLBACK_URL_KEY, "http://www.paycallback.example/");
    ret.wapMd5Key = configStore.getString(ALI_WAP_PAY_MD5_KEY_KEY, "YOUR_MD5_KEY");
    ret.wapSignType = configStore.getString(ALI_WAP_PAY_SIGN_TYPE_KEY, "MD5");

    System.out.println("p = " + configStore.getString(ALI_WAP_PARTNER_KEY, ""));
    System.out.println("p1 = " + configStore.getString(ALI_WAP_PAY_CALLBACK_URL_KEY, ""));
    System.out.println("p2 = " + configStore.getString(ALI_WAP_PAY_SIGN_TYPE_KEY, ""));
    System.out.println("p3 = " + Logger.mask(configStore.getString(ALI_WAP_PAY_MD5_KEY_KEY, ""), 7));
    return ret;
  }

  /**
   * Copies the three EbPay entries, each empty when unset.
   */
  public EbPayConfig getEbPayConfig() {
    EbPayConfig ret = new EbPayConfig();

    ret.partnerId = configStore.getString(PARTNER_ID_KEY, "");
    ret.payKey = configStore.getString(EB_PAY_KEY_KEY, "");
    ret.returnUrl = configStore.getString(RETURN_URL_KEY, "");

    return ret;
  }

  /**
   * Non-static inner holders, so each needs a helper instance and is created by the getters above;
   * the fields are plain public strings.
   */
  public class EbPayConfig {
    public String partnerId;
    public String payKey;
    public String returnUrl;
  }

  public class AliPayConfig {
    public String partner; //商户ID
    public String seller; //商家支付宝帐号
    public String rsaPrivate; //商户私钥
    public String alipayPublic; //支付宝公钥
    public String aipayKey;

    public String wapPartner; //商户ID
    public String wapSeller; //商家支付宝帐号
    public String wapRsaPrivate; //商户私钥
    public String wapAlipayPublic; //支付宝公钥
    public String wapCallbackUrl; //支付宝成功后的回调
    public String wapMd5Key; //MD5
    public String wapSignType; //Sign Type
  }
}
