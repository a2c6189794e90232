/*
 * Runs a payment screen for three modes: gateway top-up card (5), game card (6) and phone-bill
 * payment (7). It keeps all selection state in a NoCardPayAgent that the dialogs, save/restore and
 * the message handler read and write. onCreate builds the agent, restores or reads the mode,
 * inflates the layout, binds views and then calls changePayMode, which refreshes the operator and
 * face-value text. Clicking the operator or face-value row fills mAgent.dialogStrings and shows
 * managed dialog 5 or 6, whose onPrepareDialog binds those strings and writes the picked position
 * back into the agent before refreshing the tips. Payment goes through mAgent.realDoPay, and
 * results come back as messages to PayMessageHandler, which shows toasts, opens the retry dialog
 * or calls a_2.c.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.agent.NoCardPayAgent;
import com.baidu.android.pay.model.NoBankMode;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.a_2;

import java.math.BigDecimal;

@SuppressLint({"NewApi", "HandlerLeak"})
public final class NoCardPayActivity extends AbstractPayActivity implements
		View.OnClickListener {

	// Bundle keys for the agent's dialog state. onSaveInstanceState writes under these keys and
	// onCreate reads them back, so both sides must use the same names.
	private final static String SAVED_DIALOG_STRINGS = "saved_dialog_strings";

	private final static String SAVED_DIALOG_VALUES = "saved_dialog_values";

	private final static String SAVED_DIALOG_SEL_POS = "saved_dialog_sel";

	private final static String SAVED_SEL_FV = "SAVED_SEL_FV";

	private final static String SAVED_SEL_FEE = "SAVED_SEL_FEE";

	private LinearLayout mPayCardArea;// 网关充值卡布局
	private EditText mPayNo; // 充值卡号
	private EditText mPayPass; // 充值卡密码
	private TextView mPayTip;
	private TextView mSelectTip;

	private RelativeLayout mOperatorLayout;

	private TextView mKeyType;

	private RelativeLayout mFaceValueLayout;

	private TextView mFaceValue;

	// Holds the mode, operators, dialog lists and last chosen value and fee. It is created first
	// in onCreate, and every other method reads it without a null check.
	private NoCardPayAgent mAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The agent gets this activity, the calling pid and a PayMessageHandler, so its results
		// arrive in PayMessageHandler.handleMessage.
		mAgent = new NoCardPayAgent(this, getCallingPid(),
				new PayMessageHandler());
		mAgent.setTotalAmount(mTotalAmount);
		// When the agent rejects mPayContent, this returns before the layout is added and before
		// initUI, so the view fields stay null in that case.
		if (!mAgent.isDataValid(mPayContent)) {
			return;
		}

		// On re-creation, the dialog arrays, mode, selected position and last face value and fee
		// come from the Bundle written by onSaveInstanceState. Otherwise only the mode is read
		// from the Intent; its default of -1 fails the check below and finishes the activity.
		if (savedInstanceState != null) {
			mAgent.dialogStrings = savedInstanceState
					.getStringArray(SAVED_DIALOG_STRINGS);
			mAgent.dialogfaceValues = savedInstanceState
					.getLongArray(SAVED_DIALOG_VALUES);
			mAgent.mCurrentPayMode = savedInstanceState
					.getInt("com.baidu.android.pay.extra_from_where");
			mAgent.dialogSelPos = savedInstanceState.getInt(SAVED_DIALOG_SEL_POS);
			mAgent.lastedSelectedFaceValue = savedInstanceState.getLong(SAVED_SEL_FV);
			mAgent.lastedSelectedFee = savedInstanceState.getLong(SAVED_SEL_FEE);
		} else {
			// 获取默认的支付渠道
			mAgent.mCurrentPayMode = getIntent().getIntExtra(
					"com.baidu.android.pay.extra_from_where", -1);
		}

		// 7: 话费支付, 5: 网关充值卡, 6: 游戏点卡
		if (mAgent.mCurrentPayMode == 7
				|| mAgent.mCurrentPayMode == 5
				|| mAgent.mCurrentPayMode == 6) {
			// The layout must be added before initUI, because initUI looks up every view with
			// findViewById. initData is called before changePayMode, which reads the selected
			// operator from the agent.
			addContentView(Res
					.layout(this, "ebpay_layout_no_card_pay"));
			mAgent.initData();
			initUI();
			changePayMode(mAgent.mCurrentPayMode);
		} else {
			// Any other mode, including the -1 default, closes the activity.
			finish();
		}

	}

	// Binds views from the inflated layout by resource name and attaches listeners. The same
	// mTextWather watches both the card number and the password, so an edit to either one
	// re-evaluates the pay button.
	private void initUI() {
		mPayTip = (TextView) findViewById(Res.id(this, "noBankPayTip"));
		mSelectTip = (TextView) findViewById(Res.id(this, "pay_select_type"));
		mOperatorLayout = (RelativeLayout) findViewById(Res.id(this,
				"operatorLayout"));
		mKeyType = (TextView) findViewById(Res.id(this, "keyType"));
		mFaceValueLayout = (RelativeLayout) findViewById(Res.id(this,
				"faceValueLayout"));
		mFaceValue = (TextView) findViewById(Res.id(this, "faceValue"));
		mPayCardArea = (LinearLayout) findViewById(Res.id(this,
				"pay_card_area"));
		mPayNo = (EditText) findViewById(Res.id(this, "pay_no"));
		mPayPass = (EditText) findViewById(Res.id(this, "pay_pass"));

		mOperatorLayout.setOnClickListener(this);
		mFaceValueLayout.setOnClickListener(this);

		mPayNo.addTextChangedListener(mTextWather);
		mPayPass.addTextChangedListener(mTextWather);

	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name through Res.id at click time and compared with the clicked
		// view's id.
		if (Res.id(this, "operatorLayout") == v.getId()) {
			chooseOperators();
		} else if (Res.id(this, "faceValueLayout") == v.getId()) {
			chooseFaceValue();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Mirrors the restore in onCreate. The mode is stored under the same key the launching
		// Intent extra uses.
		outState.putStringArray(SAVED_DIALOG_STRINGS, mAgent.dialogStrings);
		outState.putLongArray(SAVED_DIALOG_VALUES, mAgent.dialogfaceValues);
		outState.putInt("com.baidu.android.pay.extra_from_where", mAgent.mCurrentPayMode);
		outState.putInt(SAVED_DIALOG_SEL_POS, mAgent.dialogSelPos);
		outState.putLong(SAVED_SEL_FV, mAgent.lastedSelectedFaceValue);
		outState.putLong(SAVED_SEL_FEE, mAgent.lastedSelectedFee);

	}

	// Asks the agent to prepare the operator list, then shows dialog 5 only if that list has at
	// least one string; a null or empty list shows nothing.
	private void chooseOperators() {
		mAgent.chooseOperators();
		if (mAgent.dialogStrings != null && mAgent.dialogStrings.length > 0) {
			GlobalUtil.safeShowDialog(this, 5);
		}
	}

	@SuppressWarnings("deprecation")
	private void chooseFaceValue() {

		// Takes the selected operator of the active mode and calls a_2.c with a per-mode key.
		NoBankMode.Operator tmpOperator = null;
		switch (mAgent.mCurrentPayMode) {
		case 5:// 网关充值卡
			tmpOperator = mAgent.pcard.getSelectedOperator();
			a_2.c(this, "phoneSelValue", "");
			break;
		case 6:// 游戏点卡
			tmpOperator = mAgent.yxcard.getSelectedOperator();
			a_2.c(this, "gameSelValue", "");
			break;
		case 7:// 话费支付
			tmpOperator = mAgent.nobanksms.getSelectedOperator();
			a_2.c(this, "smsSelValue", "");
			break;

		default:
			break;
		}

		long selectedValue = tmpOperator.getSelectedValue();
		// A selected value of zero or less only raises a toast; no dialog is built.
		if (selectedValue <= 0) {
			showToast(Res
					.string(this, "ebpay_invalid_face_value"));
		} else {
			// Face values come from the operator, given mTotalAmount, and are in fen. The dialog
			// list is rebuilt from them on every call.
			mAgent.dialogfaceValues = tmpOperator
					.getFaceArrayValues(mTotalAmount);
			if (mAgent.dialogfaceValues == null
					|| mAgent.dialogfaceValues.length == 0) {
				showToast(Res.string(this, "ebpay_invalid_face_value"));
			} else {
				mAgent.dialogStrings = new String[mAgent.dialogfaceValues.length];
				// -1 means no row is preselected. It stays -1 unless the operator's selected value
				// appears in the list; if it appears more than once, the last match wins.
				mAgent.dialogSelPos = -1;
				for (int i = 0; i < mAgent.dialogfaceValues.length; i++) {
					String value;
					// The unit is chosen by divisibility. 1234 fails %10 and uses the fen format;
					// 1250 passes %10 but fails %100 and uses the jiao format; 5000 passes both
					// and uses the yuan format. In every case the value passed is value/100 as a
					// float, e.g. 12.34, 12.5 or 50.0.
					if (mAgent.dialogfaceValues[i] % DELTA_JIAO != 0) {
						value = String
								.format(
										getString(Res.string(this,
												"ebpay_whole_price_fen")),
										mAgent.dialogfaceValues[i] / DELTA_FEN2YUAN);// 分为单位
					} else if (mAgent.dialogfaceValues[i] % DELTA_YUAN != 0) {
						value = String.format(getString(Res.string( this,
								"ebpay_whole_price_jiao")),
								mAgent.dialogfaceValues[i] / DELTA_FEN2YUAN);// 角为单位
					} else {
						value = String
								.format(
										getString(Res.string(this,
												"ebpay_whole_price_yuan")),
										mAgent.dialogfaceValues[i] / DELTA_FEN2YUAN);// 元为单位
					}
					mAgent.dialogStrings[i] = value;

					if (selectedValue == mAgent.dialogfaceValues[i]) {
						mAgent.dialogSelPos = i;
					}
				}

				if (mAgent.dialogStrings != null
						&& mAgent.dialogStrings.length > 0) {
					// Dialog 6 is the face-value list; onPrepareDialog binds the dialogStrings and
					// dialogSelPos set just above.
					GlobalUtil.safeShowDialog(this, 6);
				}
			}
		}
	}

	// 选择运营商或面值变化后给出的反馈信息
	private void changeOperatorOrFaceValue() {
		// Both the operator and the extra text depend on the mode. Mode 7 has no extra text and
		// checks the SIM instead.
		NoBankMode.Operator tmpOperator = null;
		String addInfo = "";

		// 根据不同的渠道显示不同的附加信息
		switch (mAgent.mCurrentPayMode) {
		case 5:// 网关充值卡
			tmpOperator = mAgent.pcard.getSelectedOperator();
			addInfo = tmpOperator.cinfo;
			break;
		case 6:// 游戏点卡
			tmpOperator = mAgent.yxcard.getSelectedOperator();
			addInfo = tmpOperator.cinfo;
			break;
		case 7:// 话费支付

			tmpOperator = mAgent.nobanksms.getSelectedOperator();
			addInfo = "";
			// A result of -1 means the SIM is unusable; any other result is compared with the
			// selected operator's ctype.
			int mt = NoBankMode.getSystemOperator(this);
			if (mt == -1) {// SIM卡不可用
				showToast(Res.string(this, "ebpay_sim_none"));
			} else if (tmpOperator.ctype != mt) {// 与系统运营商不匹配

				// Only the three codes checked below map to a carrier name string. For any other
				// code tmp stays empty and no mismatch toast is shown.
				String tmp = "";
				if (mt == 6001) {
					tmp = getString(Res.string(this, "ebpay_mobile"));
				} else if (mt == 6003) {
					tmp = getString(Res.string(this, "ebpay_telecom"));
				} else if (mt == 6002) {
					tmp = getString(Res.string(this, "ebpay_unicom"));
				}
				if (!TextUtils.isEmpty(tmp)) {
					showToast(getString(
							Res.string(this, "ebpay_sim_mismatch"), tmp));
				}

			}
			break;

		default:
			break;
		}

		// setAssistText gets an empty string in mode 7 and the operator's cinfo in the card modes.
		setAssistText(addInfo);

		setAboutPayTips(tmpOperator);

	}

	// Fills the operator name, face value and cost tip for op; a null op leaves every view as it
	// was.
	private void setAboutPayTips(NoBankMode.Operator op) {
		if (op != null) {
			mKeyType.setText(op.getcName());
			NoBankMode.FaceValue fValue = op.getSelectedFaceValue();
			// With no selected face value, the row and the pay button are disabled and
			// mNoFaceValue is set, which also keeps the text watcher from enabling the button.
			if (fValue == null) {
				mFaceValue.setText(Res
						.getString(this, "ebpay_invalid_face_value"));
				mPayTip.setVisibility(View.GONE);
				mFaceValueLayout.setEnabled(false);
				mFaceValueLayout.setClickable(false);
				setPayBtnEnabled(false);
				mNoFaceValue = true;
			} else {
				mNoFaceValue = false;
				// Only phone-bill mode enables the button here; the card modes wait for the text
				// watcher to see both fields filled.
				if (mAgent.mCurrentPayMode == 7) {
					setPayBtnEnabled(true);
				}

				mFaceValueLayout.setEnabled(true);
				mFaceValueLayout.setClickable(true);
				mPayTip.setVisibility(View.VISIBLE);

				long fee = fValue.fee;
				String value;

				// Uses the same fen/jiao/yuan choice as chooseFaceValue, so the row text matches
				// the dialog entry.
				if (fValue.faceValue % DELTA_JIAO != 0) {
					value = String.format(
							Res.getString(this, "ebpay_whole_price_fen"),
							fValue.faceValue / DELTA_FEN2YUAN);// 分为单位
				} else if (fValue.faceValue % DELTA_YUAN != 0) {
					value = String.format(
							Res.getString(this, "ebpay_whole_price_jiao"),
							fValue.faceValue / DELTA_FEN2YUAN);// 角为单位
				} else {
					value = String.format(
							Res.getString(this, "ebpay_whole_price_yuan"),
							fValue.faceValue / DELTA_FEN2YUAN);// 元为单位
				}
				mFaceValue.setText(value);

				// BigDecimal keeps the subtraction exact. For example, face value 5000, total 3000
				// and fee 100 give a surplus of 1900, and transformationPrice receives 3100, 100
				// and 1900.
				BigDecimal totalAmount = new BigDecimal(mTotalAmount);
				BigDecimal bigFee = new BigDecimal(fee);
				BigDecimal selectedValue = new BigDecimal(fValue.faceValue);

				BigDecimal surplus = selectedValue.subtract(totalAmount)
						.subtract(bigFee);

				String tip;
				// The two branches differ only in the format resource; the three arguments are the
				// same.
				if (mAgent.mCurrentPayMode == 7) {
					String str = Res.getString(this, "ebpay_pay_tip2");
					tip = String.format(str, transformationPrice(
							totalAmount.add(bigFee).toString()),
							transformationPrice(bigFee.toString()),
							transformationPrice(surplus.toString()));
				} else {
					String str = Res.getString(this, "ebpay_pay_tip1");
					tip = String.format(str, transformationPrice(
							totalAmount.add(bigFee).toString()),
							transformationPrice(bigFee.toString()),
							transformationPrice(surplus.toString()));
				}
				// The formatted tip is parsed as HTML, so the format resources may carry markup.
				mPayTip.setText(Html.fromHtml(tip));

			}
		}
	}

	// Card fields are cleared only on a real mode change. onCreate passes the mode it already
	// stored, so text the framework restores is kept.
	protected void changePayMode(int payMode) {
		if (payMode != mAgent.mCurrentPayMode) {
			if (mPayNo != null) {
				mPayNo.setText("");
			}
			if (mPayPass != null) {
				mPayPass.setText("");
			}
		}

		// The mode is stored before the switch because changeOperatorOrFaceValue, called at the
		// end, reads it from the agent.
		mAgent.mCurrentPayMode = payMode;
		switch (payMode) {
		case 5:// 网关充值卡
			mPayCardArea.setVisibility(View.VISIBLE);
			// The gateway card number accepts digits only, while the game card (case 6) accepts
			// text; both modes mask the password.
			mPayNo.setInputType(InputType.TYPE_CLASS_NUMBER);
			mPayPass
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mSelectTip.setText(Res.getString(this,
					"ebpay_no_card_pay_tip1"));
			// The card modes start with the button off until the text watcher sees both fields
			// filled.
			setPayBtnEnabled(false);
			break;
		case 6:// 游戏点卡
			mPayCardArea.setVisibility(View.VISIBLE);
			mPayNo.setInputType(InputType.TYPE_CLASS_TEXT);
			mPayPass
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mSelectTip.setText(Res.getString(this,
					"ebpay_no_card_pay_tip2"));
			setPayBtnEnabled(false);
			break;
		case 7:// 话费支付
			mSelectTip.setText(Res.getString(this,
					"ebpay_no_card_pay_tip1"));
			// Phone-bill mode needs no card number or password, so the area is hidden and the
			// button enabled. setAboutPayTips may disable the button again when no face value
			// exists.
			mPayCardArea.setVisibility(View.GONE);
			setPayBtnEnabled(true);
			break;
		default:
			break;
		}

		changeOperatorOrFaceValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logd("onActivityResult requestCode=" + requestCode
				+ "#resultCode=" + resultCode);
		// A RESULT_OK for request 20 closes this screen too.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Runs before each showing of a managed dialog, so list data and click listeners are rebound
	// every time from the agent's current state.
	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
		case 5: {
			ListDialog operatorDialog = (ListDialog) dialog;
			// Game-card mode gets the game-card title; the other modes use the operator title.
			if (mAgent.mCurrentPayMode == 6) {
				operatorDialog.setTitleText(
						Res.string(this, "ebpay_choose_game_card"));
			} else {
				operatorDialog.setTitleText(Res.string(this,
						"ebpay_choose_operator"));
			}
			if (mAgent.dialogStrings != null) {
				operatorDialog.setData(mAgent.dialogStrings,
						mAgent.dialogSelPos);
				operatorDialog
						.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position) {
								LogUtil.logd("选择了第" + position + "个");
								GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
								// The picked position becomes the selected operator index on the
								// active mode's card object, then the tips are refreshed.
								switch (mAgent.mCurrentPayMode) {
								case 5:// 网关充值卡
									mAgent.pcard.selectedOPos = position;
									a_2.c(NoCardPayActivity.this, 
											"phoneSeledOperator", 
											mAgent.pcard.getSelectedOperatorName());
									break;
								case 6:// 游戏点卡
									mAgent.yxcard.selectedOPos = position;
									a_2.c(NoCardPayActivity.this, 
											"gameSeledOperator", 
											mAgent.yxcard.getSelectedOperatorName());
									break;
								case 7:// 话费支付
									mAgent.nobanksms.selectedOPos = position;
									a_2.c(NoCardPayActivity.this, 
											"smsSeledOperator", 
											mAgent.nobanksms.getSelectedOperatorName());
									break;
								default:
									break;
								}

								changeOperatorOrFaceValue();
							}

						});
			}
		}
			break;

		// Dialog 6 shares dialogStrings and dialogSelPos with dialog 5. Its position indexes
		// dialogfaceValues, which chooseFaceValue built in the same order as the strings.
		case 6: {
			ListDialog faceValueDialog = (ListDialog) dialog;
			faceValueDialog.setTitleText(Res.string(this,
					"ebpay_choose_face_value"));
			if (mAgent.dialogStrings != null) {
				faceValueDialog.setData(mAgent.dialogStrings,
						mAgent.dialogSelPos);
				faceValueDialog
						.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position) {
								LogUtil.logd("选择了第" + position + "个");
								GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
								switch (mAgent.mCurrentPayMode) {
								case 5:// 网关充值卡
									mAgent.pcard.getSelectedOperator()
											.setSelectedValue(
													mAgent.dialogfaceValues[position]);
									a_2.c(NoCardPayActivity.this, 
											"phoneSeledValue", 
											"" + mAgent.dialogfaceValues[position]);
									break;
								case 6:// 游戏点卡
									mAgent.yxcard.getSelectedOperator()
											.setSelectedValue(
													mAgent.dialogfaceValues[position]);
									a_2.c(NoCardPayActivity.this, 
											"gameSeledValue", 
											"" + mAgent.dialogfaceValues[position]);
									break;
								case 7:// 话费支付
									mAgent.nobanksms.getSelectedOperator()
											.setSelectedValue(
													mAgent.dialogfaceValues[position]);
									a_2.c(NoCardPayActivity.this, 
											"smsSeledValue", 
											"" + mAgent.dialogfaceValues[position]);
									break;
								default:
									break;
								}

								changeOperatorOrFaceValue();
							}

						});
			}
		}
			break;

		// Shows three amounts converted from fen by multiplying by 0.01 and rounding half-even to
		// two places. For face value 5000, total 3000 and fee 100 it shows 50.00, 31.00 and 19.00.
		case 12: {
			PromptDialog realPayDialog = (PromptDialog) dialog;

			realPayDialog.setTitle(Res.string(this,
					"ebpay_submit_pay"));
			BigDecimal bigLoanAmount = new BigDecimal(mTotalAmount);
			BigDecimal bigRate = new BigDecimal(0.01);
			BigDecimal biglastedSelectedFaceValue = new BigDecimal(
					mAgent.lastedSelectedFaceValue);
			BigDecimal biglastedSelectedFee = new BigDecimal(
					mAgent.lastedSelectedFee);

			realPayDialog.setMessage(getString(
					Res.string(this, "ebpay_ebpay_real_pay_tip"),
					biglastedSelectedFaceValue.multiply(bigRate)
							.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString(),
					bigLoanAmount.add(biglastedSelectedFee).multiply(bigRate)
							.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString(),
					biglastedSelectedFaceValue.subtract(bigLoanAmount)
							.subtract(biglastedSelectedFee).multiply(bigRate)
							.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
			realPayDialog.setPositiveBtn(Res.string(this,
					"ebpay_submit_pay"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
					// Only the confirm button starts payment; the cancel button just dismisses the
					// dialog.
					mAgent.realDoPay();
				}
			});
			realPayDialog.setNegativeBtn(
					Res.string(this, "ebpay_cancel"), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
						}
					});
		}
			break;
		// Shows mDialogMsg, which the handler sets before showing this dialog, and calls realDoPay
		// again on the retry button.
		case 13: {
			PromptDialog prompt = (PromptDialog) dialog;
			prompt.setMessage(mDialogMsg);
			prompt.setNegativeBtn(
					Res.string(this, "ebpay_cancel"), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
						}
					});
			prompt.setPositiveBtn(
					Res.string(this, "ebpay_retry"), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
							mAgent.realDoPay();
						}
					});
		}
			break;
		// Both buttons of dialog 172 only dismiss it.
		case 172:
			PromptDialog simDialog = (PromptDialog) dialog;
			simDialog.setMessage(Res.string(this,
					"ebpay_sms_quan_xian"));
			simDialog.setPositiveBtn(Res.string(this,
					"ebpay_change_pay_modes"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
				}
			});
			simDialog.setNegativeBtn(Res.string(this,
					"ebpay_cancel"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
				}
			});
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	protected boolean isFormValid() {
		// Validation is left to the agent, which gets the current card number and password text.
		return mAgent.isFormValid(mPayNo.getText().toString(), mPayPass
				.getText().toString());
	}

	@Override
	protected void doPay() {
		// The agent call runs after dialog 1 is shown.
		GlobalUtil.safeShowDialog(this, 1);
		mAgent.realDoPay();
	}

	// The agent reports through message codes. what 80 carries assist text in obj, 4 picks an
	// error toast by arg1, 88 opens the retry dialog, and 24576 to 24578 pass a per-mode key to
	// a_2.c; any other code goes to BaseHandler.
	@SuppressLint("HandlerLeak")
	class PayMessageHandler extends BaseHandler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 80) {
				setAssistText((String) msg.obj);
			} else if (msg.what == 4) {
				// These are separate ifs, but a given arg1 matches at most one of them.
				if (msg.arg1 == 81) {
					showToast(Res
							.string(NoCardPayActivity.this, "ebpay_invalid_face_value"));
				}
				if (msg.arg1 == 84) {
					showToast(Res
							.string(NoCardPayActivity.this, "ebpay_money_not_enough"));
				}
				if (msg.arg1 == 85) {
					showToast(Res.string(NoCardPayActivity.this,
							"ebpay_card_error"));
				}

				if (msg.arg1 == 86) {
					showToast(Res.string(NoCardPayActivity.this,
							"ebpay_pass_error"));
				}
				if (msg.arg1 == 87) {
					showToast(Res.string(NoCardPayActivity.this,
							"ebpay_sms_exception"));
				}

			} else if (msg.what == 88) {

				// arg1 13 is used directly as the dialog id, so dialog 13 opens with the
				// resolve-error text. 2197 opens the same dialog with the pay-fail text.
				if (msg.arg1 == 13) {
					mDialogMsg = getString(
							Res.string(NoCardPayActivity.this, "ebpay_resolve_error"));
					GlobalUtil.safeShowDialog(NoCardPayActivity.this,
							msg.arg1);
				} else if (msg.arg1 == 2197) {
					mDialogMsg = getString(
							Res.string(NoCardPayActivity.this, "ebpay_pay_fail"));
					GlobalUtil.safeShowDialog(NoCardPayActivity.this,
							13);
				}
			} else if (msg.what == 24576) {
				// arg1 24579 records an operator selection, and 0, 1 and 2 record confirmPay with
				// the click, success or failure text for phone-bill mode.
				if (msg.arg1 == 24579) {
					a_2.c(NoCardPayActivity.this, "smsSelOperator", "");
				} else if (msg.arg1 == 0) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_sms_pay_click"));
				} else if (msg.arg1 == 1) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_sms_pay_ok"));
				} else if (msg.arg1 == 2) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_sms_pay_fail"));
				}
			} else if (msg.what == 24577) {
				// Same scheme as above, with the gateway-card keys and texts.
				if (msg.arg1 == 24579) {
					a_2.c(NoCardPayActivity.this, "phoneselected_operator", "");
				} else if (msg.arg1 == 0) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_pccard_pay_click"));
				} else if (msg.arg1 == 1) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_pccard_pay_ok"));
				} else if (msg.arg1 == 2) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_pccard_pay_fail"));
				}
			} else if (msg.what == 24578){
				// Same scheme again, with the game-card keys and texts.
				if (msg.arg1 == 24579) {
					a_2.c(NoCardPayActivity.this, "gameSelOperator", "");
				} else if (msg.arg1 == 0) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_gmcard_pay_click"));
				} else if (msg.arg1 == 1) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_gmcard_pay_ok"));
				} else if (msg.arg1 == 2) {
					a_2.c(NoCardPayActivity.this, "confirmPay",
							Res.getString(NoCardPayActivity.this, "ebpay_gmcard_pay_fail"));
				}
			} else {
				super.handleMessage(msg);
			}	
		}
	}

	// setAboutPayTips sets this when the operator has no face value. The text watcher reads it, so
	// typing cannot re-enable the pay button.
	private boolean mNoFaceValue = false;

	// Amounts are in fen, with 100 fen to a yuan and 10 to a jiao. Dividing by the float constant
	// gives fractional yuan.
	private static final int DELTA_YUAN = 100;

	private static final float DELTA_FEN2YUAN = 100f;

	private static final int DELTA_JIAO = 10;

	// Only afterTextChanged does anything. Phone-bill mode ignores edits because its card fields
	// are hidden. In the card modes the button is enabled only when a face value exists and both
	// fields are non-empty.
	private TextWatcher mTextWather = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mAgent.mCurrentPayMode == 7) {
				return;
			}
			if (mNoFaceValue) {
				setPayBtnEnabled(false);
			} else if (!TextUtils.isEmpty(mPayNo.getText().toString())
					&& !TextUtils.isEmpty(mPayPass.getText().toString())) {
				setPayBtnEnabled(true);
			} else {
				setPayBtnEnabled(false);
			}
		}
	};

}
