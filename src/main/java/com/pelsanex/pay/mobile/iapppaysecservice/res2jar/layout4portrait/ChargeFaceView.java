/*
 * Lets the user pick a preset charge amount or type a whole amount, shows a predicted value, and
 * submits it through a payment call chosen by the pay account of the PaytypeSchema given at
 * construction. The constructor inflates the layout, wires the listeners and builds a grid of
 * preset buttons. Preset taps and typing both write the shared selectedAmount field and restyle
 * the grid through updateSelection. The submit button calls submitPayment, which checks the amount
 * and hands its value in cents to a PayOrderHelper or PayUtil call. The completion callbacks
 * either add the amount to the app balance or show a toast, and then return the tab to its root
 * page.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.PayResultHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.ResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;
import com.pelsanex.pay.mobile.message.paramlist.ChargetypeSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 填写充值金额
 */
public class ChargeFaceView extends LinearLayout implements View.OnClickListener {

	/**
	 * 充值档位选择列数
	 */
	private static final int DEFAULT_COLUMN = 3;

	/**
	 * Column count used in landscape; with the 11 presets it gives 3 rows of 4, and the last row
	 * holds one empty cell.
	 */
	private static final int WIDE_COLUMN = 4;
	
	/**
	 * Set by the constructor before buildValueButtons runs, since the row count and the filler
	 * cells depend on it.
	 */
	private int column = DEFAULT_COLUMN;

	/**
	 * 充值档位
	 */
	private int[] chargeValues;

	/**
	 * 其他金额输入
	 */
	private EditText otherValueInput;

	/**
	 * 预计获得数值
	 */
	private TextView predictView;

	/**
	 * 充值按钮
	 */
	private Button submitButton;

	/**
	 * 清空按钮
	 */
	private Button clearButton;

	/**
	 * 充值档位布局容器
	 */
	private LinearLayout valuesContainer;

	/**
	 * 选中的充值金额
	 */
	private int selectedAmount = 0;

	/**
	 * 充值档位层控件列表
	 */
	private List<View> valueButtons;

	private PaytypeSchema payType;

	/**
	 * Copied from the schema at construction; submitPayment switches on it to pick the payment
	 * call, and account 23 also gets a balance check first.
	 */
	private int payAccount;

	private CashdeskTab tab;

	private TitleViewBar titleBar;

	/**
	 * Keeps selectedAmount in step with the input: non-empty text becomes the amount and clears
	 * the preset highlight, while empty text zeroes it and hides the prediction and clear button.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s.toString())) {
				// The text is parsed as a whole number, so typing 25 selects 25 and shows a
				// predicted 250.
				selectedAmount = Integer.parseInt(s.toString());
				updateSelection(-1);
				updatePredict(selectedAmount);
				clearButton.setVisibility(View.VISIBLE);
			} else {
				// 清除选中的值
				selectedAmount = 0;
				updateSelection(-1);
				predictView.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			}
		}
	};

	private ValueSelectListener valueListener = new ValueSelectListener() {

		@Override
		public void onValueSelected(View itemView, int index, int value) {
			// Clearing the input runs mTextWatcher, which sets selectedAmount to 0 and deselects
			// every button, so the tapped value must be stored after this line.
			otherValueInput.setText("");
			InputMethodManager imm = (InputMethodManager) tab.hostActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(otherValueInput.getWindowToken(), 0); // 强制隐藏键盘

			selectedAmount = value;
			updateSelection(index);
			updatePredict(value);
		}
	};

	public ChargeFaceView(Context context, CashdeskTab tab, PaytypeSchema type) {
		super(context);

		// Landscape lays the presets out four per row, portrait three per row.
		if (Constants2.isLandscape) {
			column = WIDE_COLUMN;
		} else {
			column = DEFAULT_COLUMN;
		}
		
		this.tab = tab;
		payType = type;
		payAccount = type.getPayAccount();
		valueButtons = new ArrayList<View>();

		// The fixed presets; their order is the grid's row-by-row order and the index reported on
		// taps.
		chargeValues = new int[] { 1, 2, 5, 10, 15, 20, 25, 30, 50, 75, 100 };

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(getContext()).inflate(
				Res.layout(context, "aipay_charge_face"), this);
		valuesContainer = (LinearLayout) findViewById(Res.id(context,
				"v_charge_values"));
		otherValueInput = (EditText) findViewById(Res.id(context,
				"et_other_value"));
		predictView = (TextView) findViewById(Res.id(context,
				"tv_predict_value"));
		submitButton = (Button) findViewById(Res.id(context, "btn_submit"));
		clearButton = (Button) findViewById(Res.id(context, "btn_clear"));

		titleBar = (TitleViewBar) findViewById(Res
				.id(getContext(), "v_title_bar"));
		titleBar.bindTab(tab);

		submitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		otherValueInput.addTextChangedListener(mTextWatcher);
		// Focusing the input drops any preset choice and the prediction, so a later submit uses
		// only what is typed.
		otherValueInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 清除选中的值
					selectedAmount = 0;
					updateSelection(-1);
					predictView.setVisibility(View.GONE);
				}

			}
		});

		buildValueButtons();
	}

	/**
	 * 创建档位
	 */
	private void buildValueButtons() {

		// rowCount is the ceiling of total / column: 11 presets in 3 columns give 11 / 3 + 1 = 4
		// rows, and in 4 columns 11 / 4 + 1 = 3 rows.
		int rowCount = 0;
		int total = chargeValues.length;
		if (total % column == 0) {
			rowCount = total / column;
		} else {
			rowCount = total / column + 1;
		}

		int index = 0;
		for (int i = 0; i < rowCount; i++) {
			LinearLayout layout = createRow();
			valuesContainer.addView(layout);

			// Every row gets exactly column buttons; cells past the last preset get value 0, which
			// becomes a transparent untagged filler, so all rows split their width equally.
			for (int j = 0; j < column; j++) {
				int value = 0;
				if (index < chargeValues.length) {
					value = chargeValues[index];
				}
				int marginLeft = DisplayUtil2.dip2px(20, getContext());
				Button button = createValueButton(value, marginLeft, 0, 0, 0);
				layout.addView(button);
				valueButtons.add(button);

				index++;
			}

		}

		// Only tagged buttons, those holding a preset value, get a click listener, so filler cells
		// do nothing when tapped.
		for (int i = 0; i < valueButtons.size(); i++) {
			Button btn = (Button) valueButtons.get(i);
			final int _index = i;
			if (btn.getTag() != null) {
				btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						valueListener.onValueSelected(v, _index,
								(Integer) btn.getTag());
					}
				});
			}

		}
	}

	/**
	 * 更新选中状态
	 */
	private void updateSelection(int index) {
		// Passing -1 matches no index, so every real button gets the normal background and loses
		// focus; fillers are skipped because they carry no tag.
		for (int i = 0; i < valueButtons.size(); i++) {
			Button btn = (Button) valueButtons.get(i);
			if (btn.getTag() != null) {
				if (i == index) {
					// requestFocus needs the button to be focusable in touch mode, so both flags
					// are set first.
					btn.setFocusableInTouchMode(true);
					btn.setFocusable(true);
					btn.requestFocus();
					btn.setBackgroundResource(Res.drawable(getContext(),
							"aipay_charge_value_checked"));
				} else {
					btn.clearFocus();
					btn.setBackgroundResource(Res.drawable(getContext(),
							"aipay_charge_value_nor"));
				}
			}
		}
	}

	private LinearLayout createRow() {
		int marginTop = DisplayUtil2.dip2px(12, getContext());
		int marginRight = DisplayUtil2.dip2px(20, getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins(0, marginTop, marginRight, 0);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(lp);

		return layout;
	}

	/**
	 * Weight 1 and a 40 dp height let the buttons of a row share its width equally; a value of 0
	 * gives a blank with no text or tag.
	 */
	private Button createValueButton(int value, int marginLeft, int marginTop,
			int marginRight, int marginBottom) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil2.dip2px(
						40, getContext()));
		lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		lp.weight = 1f;

		Button button = new Button(getContext());
		button.setLayoutParams(lp);
		button.setTextColor(Res.getColor(getContext(), "aipay_text_555555"));
		if (value > 0) {
			button.setText(String.format(
					Res.getString(getContext(), "aipay_balance_yuan"), value));
			// The tag holds the value as an Integer; the click listener reads it back, and
			// updateSelection uses its presence to tell real buttons from fillers.
			button.setTag(value);
			button.setBackgroundResource(Res.drawable(getContext(),
					"aipay_charge_value_nor"));
		} else {
			button.setBackgroundColor(Res.getColor(getContext(),
					"aipay_transparent"));
		}

		return button;
	}

	/**
	 * 显示预计获得的数值
	 */
	private void updatePredict(int predict) {
		// The predicted value is ten times the amount, so an amount of 5 shows 50.
		String p = String.format(
				Res.getString(getContext(), "aipay_predict_value"),
				predict * 10);
		predictView.setVisibility(View.VISIBLE);
		predictView.setText(p);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == Res.id(getContext(), "btn_submit")) {
			// The submit button stays unclickable for 1000 ms on the main thread, so further taps
			// in that window do not start a second submit.
			v.setClickable(false);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setClickable(true);
				}
			}, 1000);
			submitPayment();
		}
		if (v.getId() == Res.id(getContext(), "btn_clear")) {
			otherValueInput.setText("");
			selectedAmount = 0;
			updateSelection(-1);
			predictView.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交充值订单
	 */
	public void submitPayment() {
		// Accepted amounts run from 1 to 99999; 0 means nothing is picked or typed, and anything
		// out of range shows the error toast and stops.
		if (selectedAmount <= 0 || selectedAmount > 99999) {
			showToast(Res.getString(getContext(), "aipay_pay_value_error"));
			return;
		}

		// For account 23 the amount in cents must not exceed the cashdesk balance: 5 selected is
		// 500 cents, so a balance of "300" shows the shortage toast.
		if ((payAccount == 23)
				&& (getAmountInCents() > new BigDecimal(
						tab.cashdeskContent.pay.balance.balance_amount)
						.intValue())) {
			showToast(Res.getString(getContext(), "aipay_v_bfb_laking"));
			return;
		}

		// Accounts 17, 18 and 23 share payByType with type codes 7, 6 and 1; any account not
		// listed does nothing.
		switch (payAccount) {
		case 1:
		case 24:
			payByBalance();
			break;
		case 9:
			payByTenpay(9);
			break;
		case 17:
			payByType(7, payAccount);
			break;
		case 18:
			payByType(6, payAccount);
			break;
		case 23:
			payByType(1, payAccount);
			break;
		case 25:
			payByCharge25();
			break;
		default:
			break;
		}
	}

	/**
	 * 充值金额，单位为分
	 */
	public int getAmountInCents() {
		// Multiplies the selected amount by 100, so 25 gives 2500.
		BigDecimal amount = new BigDecimal(selectedAmount)
				.multiply(new BigDecimal(100));
		return amount.intValue();
	}

	public void payByCharge25() {
		PayOrderHelper.payByUnionPay(true, tab.hostActivity, payType,
				MyApplication.getInstance().mPricingMessageResponse,
				25, getAmountInCents());
	}

	/**
	 * Serves accounts 1 and 24; on the page event the amount in cents, recomputed from
	 * selectedAmount at that moment, is added to the app's mBalance before the tab resets.
	 */
	public void payByBalance() {
		PayOrderHelper.startAlipayPay(true, tab, payType,
				MyApplication.getInstance().mPricingMessageResponse,
				payAccount, getAmountInCents(), new PageCallback() {

					@Override
					public void onPageEvent() {
						MyApplication.getInstance().mBalance += new BigDecimal(
								selectedAmount).multiply(new BigDecimal(100))
								.intValue();
						tab.resetToRoot();
					}
				});
	}

	/**
	 * The parameter shadows the payType field, so this.payType is the schema passed on.
	 */
	private void payByTenpay(int payType) {
		PayOrderHelper.startTenpayPay(true, tab, this.payType,
				MyApplication.getInstance().mPricingMessageResponse, payType,
				getAmountInCents(), new PageCallback() {

					@Override
					public void onPageEvent() {
						MyApplication.getInstance().mBalance += new BigDecimal(
								selectedAmount).multiply(new BigDecimal(100))
								.intValue();
						tab.resetToRoot();
					}
				});
	}

	/**
	 * type is the code given to doPay and PayResultHandler, while the order request uses the
	 * payAccount field.
	 */
	private void payByType(int type, int paytype) {
		
		PayOrderHelper.requestBaiduOrder(true, tab.hostActivity, payType,
				MyApplication.getInstance().mPricingMessageResponse, payAccount,
				getAmountInCents(), new ResultCallback() {
					
					@Override
					public void onResult(boolean isSucc, String baiduOrder) {
						if (isSucc) {
							PayUtil.getInstance().updateOrder(true,baiduOrder);
						}else {
							PayUtil.getInstance().updateOrder(false,baiduOrder);
						}
					}
				});
		// isAliable becomes true when any fetched charge type has account 25; only then does doPay
		// get a callback that runs payByCharge25.
		boolean isAliable = false;
		ArrayList<ChargetypeSchema> allCharges = MyApplication.getInstance().mGetChargeListMsgResponse
				.getChargetypeList();
		for (ChargetypeSchema charge : allCharges) {
			if (25 == charge.PayAccount) {
				isAliable = true;
			}
		}

		ArrayList<PaytypeSchema> allPays = MyApplication.getInstance().mPricingMessageResponse
				.getPaytypeList();
		// Keeps the last pay type with account 17 from the pricing response; its discount goes to
		// doPay, or 0 when there is none.
		PaytypeSchema schematmp = null;
		for (PaytypeSchema charge : allPays) {
			if (17 == charge.PayAccount) {
				schematmp = charge;
			}
		}

		PayUtil.getInstance().doPay(
				tab.hostActivity,
				type,
				null,
				tab.cashdeskContent,
				String.valueOf(this.getAmountInCents()),
				Res.getString(getContext(), "aipay_v_store"),
				MyApplication.getInstance().mPricingMessageResponse.WaresName,
				MyApplication.getInstance().mPricingMessageResponse.CpName,
				MyApplication.getInstance().mPricingMessageResponse.CpServiceNo,
				new PayResultHandler(tab, true, type, new PageCallback() {
					@Override
					public void onPageEvent() {
						// On success a long toast is shown and the tab returns to its root page;
						// no balance is added on this path.
						Toast.makeText(getContext(),
								Res.getString(getContext(),
										"aipay_v_store_suc"), Toast.LENGTH_LONG)
								.show();
						tab.resetToRoot();
					}
				}),
				isAliable ? new PayUtil.HanXinCallBack() {

					@Override
					public void callBack() {
						payByCharge25();
					}
				} : null,
				schematmp != null ? schematmp.getDiscount() : 0
						);
	}


	private void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static interface ValueSelectListener {

		public void onValueSelected(View itemView, int index, int value);
	}
}
