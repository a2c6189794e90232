/*
 * Builds the portrait screen for paying or topping up with a prepaid card. When payAccountType is
 * 2 the user picks an operator and a listed face value for a phone recharge card; otherwise the
 * user picks a game card type read from preferences and types the amount. The constructor inflates
 * the layout, calls initData to fill the parallel operator key and name lists and the face value
 * list, then sets the texts and attaches listeners. The two ListDialog pickers change the selected
 * indexes and face values, which submit reads to validate input and call PayOrderHelper.payByCard
 * with amounts in hundredths. isCharge switches between topping up, which shows a predicted
 * balance through updatePredictValue, and paying an order, which keeps only face values not below
 * the computed final price.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.ListDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoCardPayView extends LinearLayout implements View.OnClickListener {

    /**
     * The three operator keys for phone recharge cards. initData adds them to cardTypeKeys in this
     * order, and cardTypeCodes maps them to the codes "0", "1" and "2" that submit sends.
     */
    public static final String SZX_PAY_TYPE = "shenzhoufu_pay_szx";
    public static final String UNICOM_PAY_TYPE = "shenzhoufu_pay_unicom";
    public static final String TELECOM_PAY_TYPE = "shenzhoufu_pay_telecom";


    private ViewGroup operatorLayout;
    private ViewGroup faceValueLayout;
    private ViewGroup gameCardLayout;
    private ViewGroup predictLayout;
    private TextView operatorText;
    private TextView faceValueText;
    private EditText gameCardValueInput; //  充值卡充值  卡面值输入框
    private TextView mTitleView;
    private TextView predictValueText; // 预计充值到余额
    private PaytypeSchema paytype; // 通道类型
    private EditText cardNoInput;
    private EditText cardPwdInput;
    private Button submitButton;
    private CashdeskTab tab;
    private PrefsHelper prefs;
    private ListDialog operatorDialog;
    private ListDialog faceValueDialog;
    /**
     * cardTypeKeys and operatorNames are parallel lists: the operator dialog shows the name at an
     * index, and submit and the face value lookup use the key at the same index.
     */
    private List<String> cardTypeKeys;
    private List<String> operatorNames;
    /**
     * Face values are digit strings in hundredths of the shown amount, so "5000" is displayed as
     * 50. selectedFaceValueIndex points into this list, and initData fills it only for phone
     * cards.
     */
    private List<String> faceValues;
    private Map<String, String> cardTypeCodes;

    /**
     * The value 2 selects phone recharge card mode; any other value is game card mode with a typed
     * amount. The constructor overwrites this default from the pay type.
     */
    private int payAccountType = 2;
    private boolean isCharge;
    private int selectedOperatorIndex = 0;
    private int selectedFaceValueIndex = 0;

    /**
     * Tells the adapter which selected index its radio buttons compare against. Each dialog sets
     * it before it is shown.
     */
    private int pickerType = 0; // 0 运营商   1 面值
    private TitleViewBar titleBar;

    public NoCardPayView(Context context, final CashdeskTab _tab, PaytypeSchema _paytype, boolean isCharge) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(Res.layout(context, "aipay_no_card_pay"), this);
        tab = _tab;
        this.paytype = _paytype;
        this.isCharge = isCharge;
        payAccountType = _paytype.getPayAccount();
        prefs = new PrefsHelper(context);

        // initData must run here. It comes after tab, paytype, isCharge, payAccountType and prefs
        // are assigned because it reads all of them, and before the text views are filled from its
        // lists.
        initData();
        mTitleView = (TextView)findViewById(Res.id(context, "pay_select_type"));
        operatorLayout = (ViewGroup)findViewById(Res.id(context, "operatorLayout"));
        faceValueLayout = (ViewGroup)findViewById(Res.id(context, "faceValueLayout"));
        gameCardLayout = (ViewGroup)findViewById(Res.id(context, "game_card_layout"));
        predictLayout = (ViewGroup)findViewById(Res.id(getContext(), "v_predict_layout"));
        gameCardValueInput = (EditText)findViewById(Res.id(context, "game_card_value"));
        operatorText = (TextView)findViewById(Res.id(context, "keyType"));
        faceValueText = (TextView)findViewById(Res.id(context, "faceValue"));
        predictValueText = (TextView)findViewById(Res.id(context, "tv_predict_value"));
        cardNoInput = (EditText)findViewById(Res.id(context, "pay_no"));
        cardPwdInput = (EditText)findViewById(Res.id(context, "pay_pass"));
        submitButton = (Button)findViewById(Res.id(context, "btn_submit"));
        titleBar = (TitleViewBar)findViewById(Res.id(getContext(), "v_title_bar"));
        // The first operator is shown only when initData produced one. With no stored game cards,
        // operatorNames is empty and submit stays disabled.
        if (!operatorNames.isEmpty()) {
            operatorText.setText(operatorNames.get(0));
        } else {
            submitButton.setEnabled(false);
        }
        // Outside charge mode there is no predicted balance, so its row is hidden.
        if(!isCharge){
            predictLayout.setVisibility(GONE);
        }

        // 充值卡键盘和游戏键盘不同
        if (2 == payAccountType) { // 话费充值卡充值

            // If no face value survived the price filter in initData, the invalid-face-value
            // text is shown instead.
            if (faceValues.isEmpty()) {
                faceValueText.setText(Res.getString(tab.hostActivity, "ebpay_invalid_face_value"));
            } else {
                faceValueText.setText(faceValues.get(0));
                // showBalanceText replaces the raw text just set with the formatted amount, for
                // example "5000" shown as 50. updatePredictValue acts only when isCharge is true.
                showBalanceText(faceValues.get(0));
                updatePredictValue(faceValues.get(0));
            }
        } else {
            // Game cards take a typed amount, so the face value picker is hidden and the input
            // field is shown instead.
            faceValueLayout.setVisibility(GONE);
            gameCardLayout.setVisibility(VISIBLE);

        }

        // The title and the tips below depend on both the card mode and isCharge.
        if (2 == payAccountType) { // 话费充值卡充值
            mTitleView.setText(Res.string(context, "aipay_phone_charge_card"));
        } else {
            mTitleView.setText(Res.string(context, "aipay_game_charge_card"));
        }

        // 根据isCharge的属性来设置tips
        if (2 == payAccountType) { // 话费充值卡充值

            if (!isCharge) { // 我要代收
                ((TextView)findViewById(Res.id(getContext(), "tv_tips")))
                .setText(Res.getString(context, "aipay_phone_card_store_tips"));
                findViewById(Res.id(getContext(), "tv_tips")).setVisibility(VISIBLE);
            } else { // 我要买单
                findViewById(Res.id(getContext(), "tv_tips")).setVisibility(GONE);
            }
        } else { // 游戏卡充值
            if (!isCharge) { // 我要代收
                ((TextView)findViewById(Res.id(getContext(), "tv_tips")))
                .setText(Res.getString(context, "aipay_game_card_store_tips1"));
            } else {
                ((TextView)findViewById(Res.id(getContext(), "tv_tips")))
                .setText(Res.getString(context, "aipay_game_card_store_tips"));
            }
            findViewById(Res.id(getContext(), "tv_tips")).setVisibility(VISIBLE);
        }

        // Listeners are attached last, after every view and list exists.
        titleBar.bindTab(tab);
        submitButton.setOnClickListener(this);
        operatorLayout.setOnClickListener(this);
        faceValueLayout.setOnClickListener(this);
        // The watcher updates the predicted balance while the game card amount is typed.
        gameCardValueInput.addTextChangedListener(mTextWatcher);
    }

    /**
     * Rebuilds the operator lists on every call. For phone cards it adds three fixed operators and
     * the face values of the first one (SZX). For game cards it adds the entries stored in
     * preferences.
     */
    public void initData() {
        cardTypeKeys = new ArrayList<String>();
        operatorNames = new ArrayList<String>();

        if (2 == payAccountType) { // 充值卡面值
            faceValues = new ArrayList<String>();
            cardTypeCodes = new HashMap<String, String>();
            cardTypeCodes.put(SZX_PAY_TYPE, "0");
            cardTypeCodes.put(UNICOM_PAY_TYPE, "1"); // 联通充值
            cardTypeCodes.put(TELECOM_PAY_TYPE, "2"); // 电信充值

            cardTypeKeys.add(SZX_PAY_TYPE);
            operatorNames.add(Res.getString(getContext(), "aipay_op_yidong"));

            // Only the first operator's face values are loaded here. Choosing another operator in
            // showOperatorDialog reloads them for that operator's key.
            faceValues = PayConfigHelper.getInstance(tab.hostActivity)
                    .getShenZhouFuPayList(SZX_PAY_TYPE);
            if (!isCharge) { // 非充值模式下只保留不低于最终价格的面值
                // Stores the computed final price on the application object. It is computed again
                // when the operator changes.
                MyApplication.getInstance().mFinalPrice = PayOrderHelper.computeFinalPrice(
                        paytype, MyApplication.getInstance().mPricingMessageResponse);
                List<String> tempList = new ArrayList<>();
                for (int i = 0; i < faceValues.size(); i++) {
                    // Each face value must parse as an integer. Example: values 1000, 3000 and
                    // 5000 with a final price of 3000 keep 3000 and 5000. With a final price above
                    // 5000 the list becomes empty, and the constructor then shows the
                    // invalid-face-value text.
                    if (Integer.valueOf(faceValues.get(i)) >= MyApplication.getInstance().mFinalPrice) {
                        tempList.add(faceValues.get(i));
                    }
                }

                // The list is replaced in place, so faceValues keeps referring to the same list
                // object.
                faceValues.clear();
                faceValues.addAll(tempList);
            }

            cardTypeKeys.add(UNICOM_PAY_TYPE);
            operatorNames.add(Res.getString(getContext(), "aipay_op_liantong"));

            cardTypeKeys.add(TELECOM_PAY_TYPE);
            operatorNames.add(Res.getString(getContext(), "aipay_op_dianxin"));

        } else { // 游戏充值卡
            // Game card operators come from preferences: "dianka_num" gives the count, and each
            // "dianka_i" holds "type#name". The count must be a decimal integer, or parseInt
            // throws.
            String diankaNumStr = prefs.getString("dianka_num", "0");
            int diankaNum = Integer.parseInt(diankaNumStr);
            for (int i = 0; i < diankaNum; i++) {
                String diankaString = prefs.getString("dianka_" + i, "");
                // Empty entries are skipped, so the two lists can be shorter than the count but
                // stay aligned index for index.
                if (!TextUtils.isEmpty(diankaString)) {
                    // 格式： 卡类型#卡名称
                    String[] diankaArray = diankaString.split("#");
                    // Each non-empty entry needs at least one '#', because both parts are read.
                    // For example, "abc#Card A" gives the key "abc" and the name "Card A".
                    String cardType = diankaArray[0];
                    String diankaDesc = diankaArray[1];
                    cardTypeKeys.add(cardType);
                    operatorNames.add(diankaDesc);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Views are matched by resource ids looked up by name, so the inflated layout must use
        // these id names.
        if (v.getId() == Res.id(getContext(), "operatorLayout")) {
            showOperatorDialog();
        } else if (v.getId() == Res.id(getContext(), "faceValueLayout")) {
            showFaceValueDialog();
        } else if (v.getId() == Res.id(getContext(), "btn_submit")) {

            // The button ignores further clicks for 300 ms, restored on the main looper, so a
            // quick double tap does not call submit twice.
            v.setClickable(false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(true);
                }
            }, 300);

            submit();
        }

    }

    /**
     * Checks the input in order and returns after the first failing check with a toast. Only when
     * every check passes does it hand the card data to PayOrderHelper.payByCard, with cardValue in
     * hundredths in both modes.
     */
    public void submit() {

        String cardType = "";
        int cardValue = 0;

        String cardNo = cardNoInput.getText().toString();
        String cardPwd = cardPwdInput.getText().toString();

        if (2 == payAccountType) { // 充值卡
            // The invalid-face-value text serves as the marker that no face value is available;
            // the shown text is compared against it.
            if (Res.getString(tab.hostActivity, "ebpay_invalid_face_value").equals(
                    faceValueText.getText().toString())) { // 没有数据可以选择，先提示 face value is invalid
                showToast(Res.getString(tab.hostActivity, "ebpay_invalid_face_value"));
                return;
            }
            // Phone mode sends the stored face value unchanged, together with the operator code
            // from cardTypeCodes; for example, choosing the unicom operator sends "1".
            int faceValue = Integer.parseInt(faceValues.get(selectedFaceValueIndex));
            cardType = cardTypeCodes.get(cardTypeKeys.get(selectedOperatorIndex));
            cardValue = faceValue;

        } else { // 游戏卡充值，面值可以输入
            String value = gameCardValueInput.getText().toString();
            if (TextUtils.isEmpty(value)) {
                gameCardValueInput.requestFocus();
                showToast(Res.getString(tab.hostActivity, "aipay_value_not_empty"));
                return;
            }
            // Game mode sends the stored card type key itself, not a code.
            cardType = cardTypeKeys.get(selectedOperatorIndex);
            try {
                cardValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                showToast(Res.getString(getContext(), "aipay_value_invalid"));
                return;
            }
            // Only whole yuan values from 1 to 99999 are accepted. Input that is not an integer,
            // such as "1.5", is rejected above.
            if(cardValue <= 0 || cardValue > (99999)) {
                showToast(Res.getString(getContext(), "aipay_value_invalid"));
                return;
            }
            BigDecimal valueDecimal = new BigDecimal(cardValue);
            // Converts the whole amount to hundredths, so 50 becomes 5000, the same unit as the
            // phone face values. At the upper bound of 99999 the result is 9999900, which fits in
            // an int.
            cardValue = valueDecimal.multiply(new BigDecimal(100)).intValue();
        }

        // The card number and password are checked only after the amount, so an amount error is
        // reported first.
        if (TextUtils.isEmpty(cardNo)) {
            showToast(Res.getString(tab.hostActivity, "aipay_card_not_empty"));
            return;
        }
        if (TextUtils.isEmpty(cardPwd)) {
            showToast(Res.getString(tab.hostActivity, "aipay_pwd_not_empty"));
            return;
        }

        // In charge mode the callback resets the tab to its root and shows a long success toast.
        // Otherwise it tells the cash desk activity that the payment succeeded.
        PayOrderHelper.payByCard(isCharge, tab.hostActivity, paytype, MyApplication.getInstance().mPricingMessageResponse,
                payAccountType, cardNo, cardPwd, cardType, cardValue,
                new PageCallback() {
                    @Override
                    public void onPageEvent() {

                        if (isCharge) { // 买单
                            tab.resetToRoot(); // 执行一次刷新
                            Toast.makeText(getContext(),
                                    Res.getString(getContext(), "aipay_v_store_suc"), Toast.LENGTH_LONG)
                                    .show();
                        } else { // 代收处理
                            tab.cashdeskActivity.onPaySucceeded();
                        }
                    }
                });
    }

    /**
     * Caches the two child views of a list row so getView does not look them up again when a row
     * is reused.
     */
    class ViewHolder {
        TextView nameText;
        RadioButton selectorButton;
    }

    /**
     * 选择卡类型列表 ListView Item的数据适配器
     */
    class SelectItemAdapter extends BaseAdapter {
        /**
         * Adapter over a string array of operator names or face values. A null array is treated as
         * empty.
         */
        private String[] items;
        private Context context;

        public SelectItemAdapter(Context context, String[] list) {
            this.context = context;
            this.items = list;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int pos) {
            return items != null ? items[pos] : null;
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new row is inflated only when no recycled view is passed in; a recycled row gets
            // its holder back from the tag set here.
            if (convertView == null) {

                mViewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(Res.layout(context, "aipay_select_item"), null);
                mViewHolder.nameText = (TextView)convertView.findViewById(Res.id(context, "name"));
                mViewHolder.selectorButton = (RadioButton)convertView
                        .findViewById(Res.id(context, "selector_bt"));
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder)convertView.getTag();
            }

            // pickerType decides whether the operator selection or the face value selection marks
            // the radio button.
            if (pickerType == 0) {
                mViewHolder.selectorButton.setChecked(position == selectedOperatorIndex);
            } else {
                mViewHolder.selectorButton.setChecked(position == selectedFaceValueIndex);
            }

            if (null != items && items.length > position) {
                String name = items[position];
                // Names that already contain the card label text are shown as they are. Others,
                // such as a face value "50", are put into the yuan format string.
                if (name.contains(Res.getString(context, "aipay_card_lable"))) {
                    mViewHolder.nameText.setText(name);
                } else {
                    mViewHolder.nameText.setText(String.format(
                            Res.getString(context, "aipay_noard_yuan"), name));
                }
            }

            return convertView;
        }

    }

    /**
     * Shows the operator names with the current one selected. Choosing an operator resets the face
     * value index to 0, reloads the face values for that operator's key and refreshes the texts.
     */
    private void showOperatorDialog() {
        pickerType = 0;
        String[] types = (String[])operatorNames.toArray(new String[operatorNames.size()]);

        if (types == null) {
            return;
        }

        // A second tap while this dialog is open does nothing; otherwise a new dialog is built on
        // every call.
        if (null != operatorDialog && operatorDialog.isShowing()) {
            return;
        }
        operatorDialog = new ListDialog(tab.hostActivity);
        // Errors from show() are swallowed, and the dialog still receives its title, data and
        // listener.
        try {
            operatorDialog.show();
        } catch (Throwable t) {
            // 显示失败时忽略异常
        }
        operatorDialog.setTitleText(Res.string(tab.hostActivity, "aipay_operator_lable"));
        operatorDialog.setData(types, selectedOperatorIndex);
        operatorDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position) {
                selectedOperatorIndex = position;
                selectedFaceValueIndex = 0;
                // The lookup uses the key at the chosen position; for example, position 1 in phone
                // mode uses UNICOM_PAY_TYPE. This line also runs in game card mode.
                faceValues = PayConfigHelper.getInstance(tab.hostActivity).getShenZhouFuPayList(
                        cardTypeKeys.get(position));
                // Applies the same final-price filter as initData, but only for phone cards
                // outside charge mode.
                if (!isCharge) { // 非充值卡,则整理出符合条件的面值

                    if (2 == payAccountType) {
                        MyApplication.getInstance().mFinalPrice = PayOrderHelper.computeFinalPrice(paytype,
                                MyApplication.getInstance().mPricingMessageResponse);

                        List<String> tempList = new ArrayList<>();
                        for (int i = 0; i < faceValues.size(); i++) {
                            if (Integer.valueOf(faceValues.get(i)) >= MyApplication.getInstance().mFinalPrice) {
                                tempList.add(faceValues.get(i));
                            }
                        }
                        faceValues.clear();
                        faceValues.addAll(tempList);
                    }
                }

                operatorText.setText(operatorNames.get(position));
                // In game card mode this branch always sets the invalid text. For phone cards, an
                // empty list after filtering sets it too, and submit then rejects the payment.
                if (null == faceValues || faceValues.isEmpty() || 2 != payAccountType) {
                    faceValueText.setText(Res.getString(tab.hostActivity, "ebpay_invalid_face_value"));
                } else {
                    showBalanceText(faceValues.get(0));
                    updatePredictValue(faceValues.get(0));
                }

            }
        });

    }

    private void showFaceValueDialog() {
        pickerType = 1;
        // Values are shown divided by 100: "5000" displays as "50" and "5050" as "50.5". An empty
        // list opens no dialog.
        String[] toDisplay = new String[faceValues.size()];
        for (int i = 0; i < faceValues.size(); i++) {
            toDisplay[i] = new BigDecimal(faceValues.get(i)).divide(new BigDecimal(100)).toString();
        }

        if (toDisplay == null || toDisplay.length <= 0) {
            return;
        }

        if (null != faceValueDialog && faceValueDialog.isShowing()) {
            return;
        }
        faceValueDialog = new ListDialog(tab.hostActivity);
        try {
            faceValueDialog.show();
        } catch (Throwable t) {
            // 显示失败时忽略异常
        }
        faceValueDialog.setTitleText(Res.string(tab.hostActivity, "aipay_operator_value_lable"));
        faceValueDialog.setData(toDisplay, selectedFaceValueIndex);
        faceValueDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position) {
                // The texts are updated from the raw value at the chosen position, and then the
                // index is stored. The dialog rows and faceValues share the same order, so the
                // index matches both.
                showBalanceText(faceValues.get(position));
                updatePredictValue(faceValues.get(position));
                selectedFaceValueIndex = position;
            }
        });

    }

    /**
     * Shows a value in hundredths as a whole amount: "5000" shows 50. intValue drops any fraction,
     * so "5050" also shows 50.
     */
    private void showBalanceText(String value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.divide(new BigDecimal(100));
        faceValueText.setText(String.format(Res.getString(tab.hostActivity, "aipay_balance_yuan"),
                bd.intValue()));
    }

    /**
     * 支付金额的文本框变化
     **/
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // s 为输入的原价
            if (isCharge) { // 买单才有
                if (!TextUtils.isEmpty(s.toString())) {
                    // The input is in yuan and updatePredictValue expects fen, so "50" becomes
                    // "5000". Text that is not a number, such as a lone ".", hides the prediction.
                    try {
                        updatePredictValue(new BigDecimal(s.toString()).multiply(new BigDecimal(100)).toString());// 传入的是分
                    } catch (NumberFormatException e) {
                        updatePredictValue("");
                    }
                } else {
                    updatePredictValue("");

                }
            }
        }
    };

    /** 更新预计到账费用 _price 原价 **/
    private void updatePredictValue(String _price) {

        // Works only in charge mode. Empty input hides the prediction row. Otherwise the row is
        // shown and the method computes (price − price × ChargeDiscount / 100) / 100 × 10 from a
        // price in hundredths. Example: "5000" with ChargeDiscount 5 gives a fee of 250 and a
        // prediction of 475. The visibility changes are posted to the row's message queue, while
        // the text is set at once.
        if (isCharge) { // 买单才有

            if(TextUtils.isEmpty(_price)){  predictLayout.post(new Runnable() {
            @Override
            public void run() {
                predictLayout.setVisibility(GONE);
            }
        });
        }else{
            predictLayout.post(new Runnable() {
                @Override
                public void run() {
                    predictLayout.setVisibility(VISIBLE);
                }
            });
            BigDecimal originPrice = new BigDecimal(_price);
            //计算折扣后的价格
            BigDecimal feeRate = new BigDecimal(paytype.ChargeDiscount).divide(new BigDecimal(100));
            BigDecimal fee = originPrice.multiply(feeRate);
            BigDecimal predict = originPrice.subtract(fee).divide(new BigDecimal(100)).multiply(new BigDecimal(10));
            // trimSuffix removes only an exact trailing ".0": "475.0" becomes "475", while
            // "475.00" and "47.5" stay unchanged.
            String _tmpPrice = trimSuffix(predict.toString(),".0");// 去掉后缀
            String result = String.format(Res.getString(tab.hostActivity, "aipay_predict_value"),
                    _tmpPrice);
            predictValueText.setText(result);
        }

    }

    }

    /**
     * Returns "" for null or empty input. It cuts at the last occurrence of suffix only when that
     * occurrence ends the string and does not start at index 0, so ".0" on its own stays ".0".
     */
    public static String trimSuffix(String src, String suffix) {
        if (TextUtils.isEmpty(src))
            src = "";
        else {
            int index = src.lastIndexOf(suffix);
            if (index > 0 && src.substring(index, src.length()).equals(suffix)) {
                src = src.substring(0, index);
            }
        }
        return src;
    }

    /**
     * Shows a short toast on the tab's host activity.
     */
    private void showToast(String msg) {
        Toast.makeText(tab.hostActivity, msg, Toast.LENGTH_SHORT).show();
    }

}
