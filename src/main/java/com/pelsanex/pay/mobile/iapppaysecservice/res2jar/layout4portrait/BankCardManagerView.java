/*
 * Shows the user's bound bank cards in a list and lets each one be unbound after a confirmation.
 * The constructor inflates the layout, shows a loading dialog and requests cashdesk data. That
 * data may be returned at once or come later through payInfoListener; either way it reaches
 * cardHandler as a message. cardHandler closes the loading dialog and fills the shared cards list,
 * or shows an empty or retry prompt. Tapping a row's unbind button records selectedCard and opens
 * a confirm dialog whose positive button sends an unbind request that replies to mHandler, which
 * drops selectedCard from cards, refreshes the views and closes the progress dialog.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.network.UnbindingCardReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.util.PayUtil.PayInfoChangedListener;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡管理界面
 */
public class BankCardManagerView extends RelativeLayout {
	/** 空列表提示 */
	private View emptyView;
	/**
	 * Text inside emptyView, reused for both the no-card message and the retry prompt.
	 */
	private TextView emptyText;
	/** 银行卡列表 */
	private ListView cardList;
	/**
	 * Holds its own list; setCards copies into it rather than keeping the list passed in.
	 */
	private BondCardAdapter cardAdapter;

	/**
	 * Cards now shown; cardHandler refills it on each update and mHandler shrinks it after an
	 * unbind.
	 */
	private List<BondCard> cards;
	/** 选中要解绑的银行卡 */
	private BondCard selectedCard;
	private TitleViewBar titleBar;
	/**
	 * Supplies hostActivity, the context for dialogs, toasts and requests; it must be set before
	 * initViews and startLoading run.
	 */
	private CashdeskTab tab;
	private CashdeskResponse.Content cashdesk;
	/**
	 * Whichever handler sees the result first dismisses this and sets it to null, so later
	 * handlers skip it.
	 */
	private IPayLoadingDialog loadingDialog;

	/**
	 * Receives the reply of the unbind request sent in confirmUnbind, on the looper of the thread
	 * that built the view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 3 removes selectedCard and refreshes the list; any other value shows the
			// failure toast. The empty view covers both a list just emptied and one never loaded.
			if (msg.what == 3) {
				if (cards != null && cards.size() > 0) {
					cards.remove(selectedCard);
					PayUtil.getInstance().checkNetwork(
							tab.hostActivity,
							PayUtil.getInstance().getKey(0),
							PayConfigHelper
									.getInstance(tab.hostActivity)
									.getEbPayConfig().partnerId,
							0, true);
					if (cards != null && cards.size() > 0) {
						emptyView.setVisibility(View.GONE);
						cardList.setVisibility(View.VISIBLE);
						// setCards copies the shortened list into the adapter and notifies it.
						cardAdapter.setCards(cards);
					} else {
						emptyText.setText(Res.string(tab.hostActivity,
								"aipay_no_card"));
						emptyText.setClickable(false);
						emptyView.setVisibility(View.VISIBLE);
						cardList.setVisibility(View.GONE);
					}
				} else {
					emptyText.setText(Res
							.string(tab.hostActivity, "aipay_no_card"));
					emptyText.setClickable(false);
					emptyView.setVisibility(View.VISIBLE);
					cardList.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(tab.hostActivity,
						Res.getString(tab.hostActivity, "ebpay_binding_fail"),
						Toast.LENGTH_LONG).show();
			}

			// mProgressDialog is set only after the confirm button is pressed; the catch also
			// absorbs a call made while it is still null.
			try {
				mProgressDialog.dismiss();
			} catch (Throwable t) {

			}
		}
	};

	/**
	 * Leaves tab, the views and cardHandler unset, so the methods that use them need the
	 * two-argument constructor.
	 */
	public BankCardManagerView(Context context) {
		super(context);
	}

	public BankCardManagerView(Context context, CashdeskTab tab) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		int layoutId = Res.layout(context, "bankcard_manager_layout");
		LayoutInflater.from(context).inflate(layoutId, this);
		this.tab = tab;
		// cardHandler is bound to the constructing thread's looper and must exist before
		// startLoading, because fetchCashdesk posts to it.
		Looper looper = Looper.myLooper();
		cardHandler = new CardMessageHandler(looper);
		initViews(tab);
		startLoading(tab);
	}

	/**
	 * Looks up views in the inflated layout, so it must follow the inflate call; the list stays
	 * hidden behind an empty adapter until card data arrives.
	 */
	private void initViews(final CashdeskTab tab) {
		findViewById(Res.id(this.getContext(), "img_title")).setVisibility(
				View.GONE);
		TextView textTitle = (TextView) findViewById(Res.id(this.getContext(),
				"text_title"));
		textTitle.setText(Res.getString(getContext(), "more_page_tab_2"));
		textTitle.setVisibility(VISIBLE);

		emptyView = findViewById(Res.id(this.getContext(), "empty_view"));
		emptyText = (TextView) emptyView.findViewById(Res.id(this.getContext(),
				"no_banks_text"));
		emptyText.setText(Res.string(this.getContext(), "aipay_no_card"));

		cardList = (ListView) findViewById(Res.id(this.getContext(), "bc_list"));
		cardList.setVisibility(View.GONE);
		cardAdapter = new BondCardAdapter(tab.hostActivity, null);
		cardList.setAdapter(cardAdapter);
		// Disables the list itself; unbinding goes through each row's button listener.
		cardList.setEnabled(false);
		titleBar = (TitleViewBar) findViewById(Res.id(this.getContext(),
				"v_title_bar"));
		titleBar.bindTab(tab);
	}

	private void startLoading(CashdeskTab tab) {
		loadingDialog = new IPayLoadingDialog(tab.hostActivity);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage(tab.hostActivity.getString(Res.string(
				tab.hostActivity, "aipay_dialog_loading")));
		// A failure to show the dialog is ignored, so the fetch still starts.
		try {
			loadingDialog.show();
		} catch (Throwable t) {

		}
		fetchCashdesk();
	}

	/**
	 * Also serves as the retry action of the failure view. A non-null return is posted to
	 * cardHandler at once; on null nothing is posted here, and payInfoListener, passed along,
	 * posts its own messages.
	 */
	private void fetchCashdesk() {
		cashdesk = PayUtil.getInstance().getCashdesk(
				tab.hostActivity,
				1,
				MyApplication.getInstance().mAccessToken,
				PayConfigHelper.getInstance(tab.hostActivity).getEbPayConfig().partnerId,
				0, payInfoListener, true);
		if (cashdesk != null) {
			Message message = Message.obtain();
			message.what = MSG_UPDATE_CARDLIST;
			message.arg1 = MSG_UPDATE_CARDLIST;
			message.obj = cashdesk;
			// Dropping a queued update keeps only the newest content pending; arg1 is set but
			// handleMessage reads only what and obj.
			if (cardHandler.hasMessages(MSG_UPDATE_CARDLIST)) {
				cardHandler.removeMessages(MSG_UPDATE_CARDLIST);
			}
			cardHandler.sendMessage(message);
		}
	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	class CardViewHolder {
		RemoteImageView cardImage;
		TextView cardName;
		TextView unbindButton;
	}

	/**
	 * 把银行卡绑定到 cardList，每个item的视图为 aipay_list_item_bond_card 布局
	 */
	class BondCardAdapter extends BaseAdapter {
		/**
		 * Null until the first setCards call, which then creates a private list.
		 */
		private List<BondCard> cards;
		private Context context;

		public BondCardAdapter(Context context, List<BondCard> cards) {
			this.context = context;
			this.cards = cards;
		}

		/**
		 * Clears and refills the adapter's own list; a null argument empties it without calling
		 * notifyDataSetChanged.
		 */
		public void setCards(List<BondCard> cards) {
			if (this.cards != null) {
				this.cards.clear();
			} else {
				this.cards = new ArrayList<BondCard>();
			}

			if (cards != null) {
				this.cards.addAll(cards);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardViewHolder mViewHolder;
			// New rows are inflated with no parent and tagged with a holder; recycled rows reuse
			// theirs.
			if (convertView == null) {
				mViewHolder = new CardViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(
						Res.layout(context, "aipay_list_item_bond_card"), null);
				mViewHolder.cardName = (TextView) convertView.findViewById(Res
						.id(context, "tv_card_name"));
				mViewHolder.cardImage = (RemoteImageView) convertView
						.findViewById(Res.id(context, "card_img"));
				mViewHolder.unbindButton = (TextView) convertView
						.findViewById(Res.id(context, "unbind_card"));
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (CardViewHolder) convertView.getTag();
			}
			// A position outside the list returns the row without rebinding it.
			if (cards != null && cards.size() > position) {
				final BondCard card = cards.get(position);
				// A card_type of 1 is shown as credit and any other value as debit.
				String payMode = card.card_type == 1 ? Res.getString(
						BankCardManagerView.this.getContext(),
						"ebpay_pay_mode_credit") : Res.getString(
						BankCardManagerView.this.getContext(),
						"ebpay_pay_mode_debit");
				// Shows only the last four characters, e.g. account_no 12345678 gives ****5678;
				// fewer than four characters make substring throw.
				mViewHolder.cardName.setText(card.bank_name + "\t" + payMode
						+ "\t" + "****"
						+ card.account_no.substring(card.account_no.length() - 4));
				mViewHolder.cardImage.setImageURL(card.bank_url);

				mViewHolder.unbindButton.setText(Res.string(context,
						"aipay_unbind_card"));
				final CardViewHolder holder = mViewHolder;
				// The listener is replaced on each bind, so a recycled row always acts on the card
				// now at its position.
				mViewHolder.unbindButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!ToolUtils.isNetworkAvailable(context)) {
							Toast.makeText(
									BankCardManagerView.this.getContext(),
									Res.getString(
											BankCardManagerView.this
													.getContext(),
											"ebpay_no_network"),
									Toast.LENGTH_SHORT).show();
						} else {
							// 防止连续点击，200ms后恢复可点击
							holder.unbindButton.setClickable(false);
							// The delayed re-enable is posted on mHandler, so it runs on the
							// view's looper.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (holder.unbindButton != null) {
										holder.unbindButton.setClickable(true);
									}
								}
							}, 200);
							// Recorded before the dialog opens so mHandler knows which card to
							// remove when the reply arrives.
							selectedCard = card;
							confirmUnbind(card.account_no);
						}
					}
				});
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return cards != null ? cards.size() : 0;
		}

		/**
		 * Expects pos below getCount(); List.get throws otherwise.
		 */
		@Override
		public Object getItem(int pos) {
			return cards != null ? cards.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			// Positions serve as ids, so ids shift when a card is removed.
			return pos;
		}

	}

	/**
	 * 确认解绑
	 * 
	 * @param cardNo
	 *            ：要解绑的卡号
	 */
	private void confirmUnbind(final String cardNo) {
		final PromptDialog dialog = new PromptDialog(tab.hostActivity);
		try {
			// The dialog is shown first and configured afterwards; a failed show is ignored.
			dialog.show();
		} catch (Throwable t) {

		}

		dialog.setCancelable(false);
		dialog.setMessage(Res.getString(tab.hostActivity, "ebpay_unlock_bounding"));
		dialog.setNegativeBtn(Res.getString(tab.hostActivity, "ebpay_cancel"), null);
		dialog.setPositiveBtn(Res.getString(tab.hostActivity, "ebpay_confirm"),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Kept in the field so mHandler can dismiss it once the unbind reply
						// arrives.
						mProgressDialog = new LoadingDialog(tab.hostActivity,
								Res.getString(tab.hostActivity, "ebpay_unbinding"));
						try {
							mProgressDialog.show();
						} catch (Throwable t) {

						}
						// mHandler receives the result; cardNo is the account number of the row
						// that was tapped.
						new UnbindingCardReq(tab.hostActivity)
								.unbinding(mHandler, cardNo);
						try {
						dialog.dismiss();
					} catch (Throwable t) {

					}
					}
				});
	}

	/**
	 * Both callbacks close the loading dialog and forward to cardHandler, which updates the views.
	 */
	private PayInfoChangedListener payInfoListener = new PayInfoChangedListener() {

		@Override
		public void onChangeSucceed(int payMode, CashdeskResponse.Content content) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Throwable t) {

				}
				loadingDialog = null;
			}
			Message message = Message.obtain();
			message.what = MSG_UPDATE_CARDLIST;
			message.arg1 = MSG_UPDATE_CARDLIST;
			message.obj = content;
			if (cardHandler.hasMessages(MSG_UPDATE_CARDLIST)) {
				cardHandler.removeMessages(MSG_UPDATE_CARDLIST);
			}
			cardHandler.sendMessage(message);
		}

		@Override
		public void onChangeFailed(int payType, int payMode, String msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Throwable t) {

				}
				loadingDialog = null;
			}
			Message message = Message.obtain();
			message.what = MSG_UPDATE_CARDLIST_FAILED;
			// At most one failure message stays queued.
			if (cardHandler.hasMessages(MSG_UPDATE_CARDLIST_FAILED)) {
				cardHandler.removeMessages(MSG_UPDATE_CARDLIST_FAILED);
			}
			cardHandler.sendMessage(message);
		}
	};

	/**
	 * The what codes cardHandler handles; neither equals the 3 that mHandler checks.
	 */
	private final int MSG_UPDATE_CARDLIST = 0x2;
	private final int MSG_UPDATE_CARDLIST_FAILED = 0x1;
	private Handler cardHandler;
	/**
	 * Null until the user confirms an unbind.
	 */
	private LoadingDialog mProgressDialog = null;

	/**
	 * Applies cashdesk results to the list on the looper given at construction.
	 */
	private class CardMessageHandler extends Handler {

		public CardMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Results posted straight from fetchCashdesk skip the listener, so the loading dialog
			// is also closed here.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Throwable t) {

				}
				loadingDialog = null;
			}
			switch (msg.what) {
			case MSG_UPDATE_CARDLIST:
				CashdeskResponse.Content content = null;
				if (msg.obj != null && msg.obj instanceof CashdeskResponse.Content) {
					content = (CashdeskResponse.Content) msg.obj;
				}

				// A missing level or an empty bind_card_arr falls to the no-card view.
				if (content != null && content.pay != null && content.pay.easypay != null
						&& content.pay.easypay.bind_card_arr != null
						&& content.pay.easypay.bind_card_arr.length > 0) {
					// cards is refilled in place, so mHandler's later removal works on this same
					// list.
					if (cards == null) {
						cards = new ArrayList<BondCard>();
					} else {
						cards.clear();
					}

					for (BondCard bc : content.pay.easypay.bind_card_arr) {
						cards.add(bc);
					}

					cardList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					cardAdapter.setCards(cards);
				} else {
					cardList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyText.setText(Res.string(tab.hostActivity, "aipay_no_card"));
					emptyText.setClickable(false);
				}

				break;
			case MSG_UPDATE_CARDLIST_FAILED:
				cardList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyText.setText(Res.string(tab.hostActivity, "aipay_re_get"));
				emptyText.setClickable(false);
				// Tapping the empty view retries the whole fetch; the listener stays set after a
				// later success.
				emptyView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						fetchCashdesk();
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

}
