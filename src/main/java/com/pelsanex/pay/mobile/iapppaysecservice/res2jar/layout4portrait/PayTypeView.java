/*
 * Builds a grid of pay-type cells from a list and pads the last row with empty cells so every row
 * has the same number of cells. Each cell is recorded in itemViews in row-major order, and
 * setOnPayTypeClickListener later binds clicks to the cells that exist when it is called, so it
 * must follow setPayTypeList. While cells are built, the balance text views of the payAccount 7
 * and 23 cells are captured. setVBalanceTip and setBalance write to those captured views and do
 * nothing until such a cell exists.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out pay types as a grid of rows separated by dividers. Row width is 5 cells with the
 * isLandscape layout and 3 otherwise.
 */
public class PayTypeView extends LinearLayout {
	/**
	 * Holds every cell, including padding cells with no tag; a cell's index here is the position
	 * passed to the click listener.
	 */
	private List<View> itemViews;
	/**
	 * Maps a payAccount to the drawable id shown as that pay type's icon.
	 */
	private Map<Integer, Integer> drawableByPayAccount;
	/**
	 * Set when a payAccount 7 cell is built; if several such cells are built, the last one wins.
	 */
	private TextView vBalanceView;
	/**
	 * Set the same way for a payAccount 23 cell.
	 */
	private TextView balanceView;
	//横竖屏切换调整
	private static final int PORTRAIT_COLUMNS = 3; // 竖屏每行的view 数量
	private static final int LANDSCAPE_COLUMNS = 5; // 横屏每行的view 数量
	private int column = 3; //排版每行几个view
	private static final int TENCENT_PAY_ACCOUNT = 9; // 财付通的payAccount
	private static final int GAME_PAY_ACCOUNT = 8;//游戏点卡的payAccount
	
	public PayTypeView(Context context) {
		super(context);
		init();
	}
	
	public PayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * 初始化itemViews/drawableByPayAccount/每行列数
	 */
	public void init() {
		itemViews = new ArrayList<View>();
		
		// Every payAccount that can arrive in setPayTypeList needs an entry here. The icon lookup
		// skips a missing key, so that pay type shows no icon.
		drawableByPayAccount = new HashMap<Integer, Integer>();
		drawableByPayAccount.put(TENCENT_PAY_ACCOUNT, Res.drawable(getContext(), "tencent_cft_nor"));
		drawableByPayAccount.put(1, Res.drawable(getContext(), "aipay_zfb_nor"));
		drawableByPayAccount.put(2, Res.drawable(getContext(), "aipay_phone_nor"));
		drawableByPayAccount.put(7, Res.drawable(getContext(), "aipay_v_nor"));
		drawableByPayAccount.put(GAME_PAY_ACCOUNT, Res.drawable(getContext(), "aipay_game_nor"));
		drawableByPayAccount.put(17, Res.drawable(getContext(), "aipay_debit_nor"));
		drawableByPayAccount.put(18, Res.drawable(getContext(), "aipay_credit_nor"));
		drawableByPayAccount.put(19, Res.drawable(getContext(), "aipay_sms_nor"));
		drawableByPayAccount.put(23, Res.drawable(getContext(), "aipay_bfb_nor"));
		drawableByPayAccount.put(0, Res.drawable(getContext(), "aipay_more_type_nor"));
		drawableByPayAccount.put(25, Res.drawable(getContext(), "aipay_yl_nor"));
		setOrientation(LinearLayout.VERTICAL);
		
		//初始化每行的view数量
		if(Constants2.isLandscape){
			column = LANDSCAPE_COLUMNS;
		} else {
			column = PORTRAIT_COLUMNS;
		}
	}

	/**
	 * 设置点币余额提示
	 */
	public void setVBalanceTip(String score) {
		// The score fills the placeholder of the resource format string; the text is built even
		// when there is no view to show it.
		String tip = String.format(Res.getString(getContext(), "aipay_v_balance_tip"), score);
		
		if (vBalanceView != null) {
			vBalanceView.setText(tip);
		}
	}
	
	public void setBalance(int balance) {
		// The balance is in hundredths, so 1250 becomes 12.5; dividing by 100 always terminates,
		// so this divide never throws.
		BigDecimal balanceDe = new BigDecimal(balance);
		balanceDe = balanceDe.divide(new BigDecimal(100));
		float fbalance = balanceDe.floatValue();
		String bLance = String.format(Res.getString(getContext(), "aipay_balance_yuan"), fbalance);
        
		if (balanceView != null) {
			balanceView.setText(bLance);
		}
	}

	/**
	 * 根据支付方式列表设置支付方式
	 * 
	 * @param payTypeList
	 */
	public void setPayTypeList(List<PaytypeSchema> payTypeList) {
		// A null or empty list returns before removeAllViews, so the grid already shown stays in
		// place.
		if (payTypeList == null || payTypeList.size() == 0) {
			return;
		}

		removeAllViews();
		// One divider goes above the first row and one below each row, giving rows + 1 dividers in
		// all.
		addView(createDividerView());
		int rows = 0;
		final int size = payTypeList.size();
		/*
		 * 计算这个有几行
		 */
		if(size % column == 0){
			rows = size / column;
		} else {
			rows = size / column + 1;
		}
		
		for (int i = 0; i < rows; i++) {
			LinearLayout llPayTypeItemContainer = createRowLayout();
			addView(llPayTypeItemContainer);
			addView(createDividerView());
			
			for (int j = 0; j < column; j++) {
				// With 7 items and 3 columns, keys 7 and 8 pass the list end and become padding
				// cells with a null pay type.
				final int key = column * i + j;
		
				PaytypeSchema paytype = null;
				if (key < payTypeList.size()) {
					paytype = payTypeList.get(key);
				}
			
				View item;
				// The first cell of each row gets no left margin and its vertical line hidden;
				// every other cell gets a 1 px left margin.
				if(key % column != 0){
					item = createPayTypeItem(paytype, 1, 0, 0, 0, false);
				} else{
					item = createPayTypeItem(paytype, 0, 0, 0, 0, true);
				}
				llPayTypeItemContainer.addView(item);
				itemViews.add(item);
			}
		}
	}

	private LinearLayout createRowLayout() {
		LinearLayout llPayTypeItemContainer = new LinearLayout(getContext());
		llPayTypeItemContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, so each row sits 1 px below the view above it.
		llParams.setMargins(0, 1, 0, 0);
		llPayTypeItemContainer.setLayoutParams(llParams);
		return llPayTypeItemContainer;
	}

	/**
	 * All cells share the row width equally through weight 1. Cell height is 90dp with the isLandscape
	 * layout and 110dp otherwise.
	 */
	private View createPayTypeItem(PaytypeSchema payType, int left, int top,
			int right, int bottom, boolean needSetItemBackground) {
		View item;
		int height;
		if (Constants2.isLandscape) {
			height = DisplayUtil2.dip2px(90, getContext());
			item = LayoutInflater.from(getContext()).inflate(
					Res.layout(getContext(), "aipay_pay_type_item_h"), null);
		} else {
			height = DisplayUtil2.dip2px(110, getContext());
			item = LayoutInflater.from(getContext()).inflate(
					Res.layout(getContext(), "aipay_pay_type_item_v"), null);
		}
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		llParams.setMargins(left, top, right, bottom);
		llParams.weight = 1.0f;
		item.setLayoutParams(llParams);

		// Hides the cell's vertical separator line.
		if (needSetItemBackground) {
			View vLine = item.findViewById(Res.id(getContext(), "v_v_line"));
			vLine.setVisibility(View.GONE);
		}

		TextView tvPayTypeName = (TextView) item.findViewById(Res.id(
				getContext(), "tv_pay_type_name"));
		ImageView imgPayIcon = (ImageView) item.findViewById(Res.id(
				getContext(), "img_pay_icon"));
		Button btnDiscount = (Button) item.findViewById(Res.id(getContext(),
				"btn_discount"));
		final TextView tvBalance = (TextView) item.findViewById(Res.id(getContext(),
				"tv_balance"));
		
		// Returning false leaves the touch unconsumed, so the icon's own touch handling still
		// runs.
		imgPayIcon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (payType != null) {
			if (payType.getPayAccount() == 7) { // V币
				vBalanceView = tvBalance;
			}

			if (payType.getPayAccount() == 23) { // BFB
				balanceView = tvBalance;
			}

			// Only discounts from 1 to 99 show a badge; 85 becomes 8.5 and 80 becomes 8.0 after
			// setScale(1). Zero, negative or 100-and-above values hide the badge.
			if (payType.getDiscount() > 0 && payType.getDiscount() < 100) {
				BigDecimal discount = new BigDecimal(payType.getDiscount());
				discount = discount.divide(new BigDecimal(10));
				discount = discount.setScale(1);
				btnDiscount.setText(String.format(
						Res.getString(getContext(), "aipay_pay_discount"),
						discount.floatValue()));
			} else {
				btnDiscount.setVisibility(View.GONE);
			}

			tvPayTypeName.setText(payType.getPayAccountDesc());
			// A payAccount missing from the map yields null here, and the icon keeps the layout's
			// default background.
			Integer payIcon = drawableByPayAccount.get(payType.getPayAccount());
			if (payIcon != null) {
				imgPayIcon.setBackgroundResource(payIcon);
			}
			// The tag is read back in setOnPayTypeClickListener and passed to the listener.
			item.setTag(payType);
		} else {
			// Padding cells keep their size from the layout params but show no content and no
			// background.
			tvPayTypeName.setVisibility(View.GONE);
			imgPayIcon.setVisibility(View.GONE);
			btnDiscount.setVisibility(View.GONE);
			tvBalance.setVisibility(View.GONE);
			item.setBackgroundDrawable(null);
		}

		return item;
	}

	private View createDividerView() {
		View dividerView = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil2.dip2px(2, getContext()));
		dividerView.setLayoutParams(params);
		// Each divider is a full-width 2 dp strip.
		dividerView.setBackgroundResource(Res.drawable(getContext(),
				"aipay_h_line"));
		return dividerView;
	}

	public void setOnPayTypeClickListener(final OnPayTypeClickListener listener) {
		// Binds only the cells present now; cells made by a later setPayTypeList get no listener
		// until this is called again.
		for (int i = 0; i < itemViews.size(); i++) {
			final View view = itemViews.get(i);
			final PaytypeSchema payType = (PaytypeSchema) view.getTag();
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With a null listener the cells stay clickable but clicks do nothing; padding
					// cells report a null pay type.
					if(listener != null){
						listener.onPayTypeClick(view, index, payType);
					}
				}
			});
		}
		
	}
	
	public interface OnPayTypeClickListener {
		void onPayTypeClick(View view, int position, PaytypeSchema payType);
	}
}
