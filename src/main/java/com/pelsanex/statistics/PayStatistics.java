package com.pelsanex.statistics;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.plat.MyApplication;
import com.iapppay.SessionStore;

public class PayStatistics {
    public static void reportPayRequest(PayController mActivity) {
        String UID = MyApplication.getInstance().mUID;
        long timestamp = System.currentTimeMillis();
        String AppId = MyApplication.getInstance().WaresId;
        int chargepoint = MyApplication.getInstance().ChargePoint;
        int quantity = MyApplication.getInstance().Quantity;  //商品数量
        int FinalPrice = MyApplication.getInstance().mFinalPrice;
        String ProdInfo = "";    //商品信息
        int FeeType = MyApplication.getInstance().mFeeType; //计费类型
        String channel = "" + MyApplication.getInstance().mPayType;    //支付渠道
        String orderID = MyApplication.getInstance().mTransID;
        Logger.e("payrequest price:" + FinalPrice + " orderID:" + orderID + " payType:" + channel + " feeType" +FeeType);
        SessionStore.onPayRequest(UID, timestamp, AppId, chargepoint, quantity, FinalPrice, ProdInfo, FeeType, channel, orderID);
    }


    public static void reportPaySuccess(PayController mActivity) {
        String UID = MyApplication.getInstance().mUID;
        long timestamp = System.currentTimeMillis();
        String AppId = MyApplication.getInstance().WaresId;
        int chargepoint = MyApplication.getInstance().ChargePoint;
        int quantity = MyApplication.getInstance().Quantity;  //商品数量
        int FinalPrice = MyApplication.getInstance().mFinalPrice;
        String ProdInfo = "";    //商品信息
        int FeeType = mActivity.mFeeType; //计费类型
        String channel = "" + MyApplication.getInstance().mPayType;    //支付渠道
        String orderID = MyApplication.getInstance().exOrderNo;
        Logger.e("paysuccess price:" + FinalPrice + " orderID:" + orderID + " payType:" + channel + " feeType" +FeeType);
        SessionStore.onPaySuccess(UID, timestamp, AppId, chargepoint, quantity, FinalPrice, ProdInfo, FeeType, channel, orderID);
    }
}
