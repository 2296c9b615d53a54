/*
 * Shows a payment-channel picker for one order and hands the chosen channel to a presenter that
 * places the order. startGetPayChannel packs the order and role details into intent extras, and
 * onCreate reads them back, binds the views and asks the presenter for channels. The presenter
 * calls back onGetCoinInfo and onGetChannelList, which builds one tile per channel and resizes the
 * panel. A tile click calls a place-order method on the presenter, whose success callbacks open a
 * web payment, invoke a reflectively loaded class or run APAssist. Outcomes are reported through
 * CallbackHelper, using -102 for cancel and -106 for failure.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.PayContract;
import com.valrovan.official.contract.impl.PayPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.sdkp.APAssist;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.PayChannel;
import com.valrovan.sdk.vo.PayResult;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Implements PayContract.View so that the presenter built in mPresenter can call the on... methods
 * back on this activity.
 */
public class PyActivity extends BaseActivity implements PayContract.View {
	
	/**
	 * Keys shared by startGetPayChannel and initParam; both sides must use the same key or the
	 * value arrives as null, 0 or the default.
	 */
	public static final String EXTRA_ORDER_ID = "orderId";
	public static final String EXTRA_GOOD_NAME = "goodName";

	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_SERVER_NO = "serverNo";
	public static final String EXTRA_EXTENSION = "extension";
	public static final String EXTRA_ROLE_NAME = "roleName";
	public static final String EXTRA_IS_FIXED = "is_fixed";
	public static final String EXTRA_ROLE_LEVEL = "role_level";
	public static final String EXTRA_ROLE_ID = "roleId";

	// 横屏支持5个支付渠道
	private static final int PAY_CHANNEL_MAX_LAND = 5;
	// 竖屏支持3个支付渠道
	private static final int PAY_CHANNEL_MAX_PORT = 3;

	private ImageButton mCloseBtn;// 关闭按钮
	private RelativeLayout mBgLayout;// 背景色布局
	private TextView mInfoGoodnameTxt;// 商品名称
	private TextView mInfoAmountTxt;// 金额
	private TextView mInfoAccountTxt;// 账号

	private HorizontalScrollView mScroll;// 横向滚动视图
	private ImageButton mLeftBtn;// 左按钮
	private ImageButton mRightBtn;// 右按钮

	private TextView mTipsTxt;

	private LinearLayout mScrollLayout;// 滚动布局，动态添加图标视图

	private TextView mQqTxt;
	private TextView mWeixinTxt;
	private TextView mPhoneTxt;

	private String mOrderId;
	private String mGoodName;
	private long mAmount;
	private String mServerNo;
	private String mExtension;
	private String mRoleName;
	private boolean mIsFixed;
	private String mRoleId;
	private String mRoleLevel;

	/**
	 * Created when the field is initialized, with this activity passed as both arguments; one
	 * presenter serves the whole life of the screen.
	 */
	private PayContract.Presenter mPresenter = new PayPresenter(this, this);

	/**
	 * 发起充值请求
	 *
	 * @param context
	 *            上下文
	 * @param orderId
	 *            订单号
	 * @param goodName
	 *            物品名称
	 * @param amount
	 *            订单总金额
	 * @param serverNo
	 *            区服号
	 * @param roleId
	 *            角色id
	 * @param roleName
	 *            角色名称
	 * @param roleLevel
	 *            角色等级
	 * @param extension
	 *            扩展字段
	 * @param isFixed
	 *            金额是否固定
	 */
	public static void startGetPayChannel(Context context, String orderId,
			String goodName, long amount, String serverNo, String roleId,
			String roleName, String roleLevel, String extension, boolean isFixed) {
		Intent intent = new Intent(context, PyActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_GOOD_NAME, goodName);
		intent.putExtra(EXTRA_AMOUNT, amount);
		intent.putExtra(EXTRA_SERVER_NO, serverNo);
		intent.putExtra(EXTRA_ROLE_NAME, roleName);
		intent.putExtra(EXTRA_EXTENSION, extension);
		intent.putExtra(EXTRA_IS_FIXED, isFixed);
		intent.putExtra(EXTRA_ROLE_LEVEL, roleLevel);
		intent.putExtra(EXTRA_ROLE_ID, roleId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout(...) and id(...) look up resources by name rather than through generated
		// constants.
		setContentView(layout("ln4_py"));

		// initParam must run first: setupView shows mGoodName and mAmount, and the channel request
		// sends mAmount.
		initParam();
		setupView();
		// The amount is sent divided by 100 as a decimal string, e.g. 650 becomes "6.5".
		mPresenter.getPayChannelList(String.valueOf(mAmount / 100.0));
	}

	private void setupView() {
		mBgLayout = (RelativeLayout) findViewById(id("ln4_py_bg_layout"));
		mCloseBtn = (ImageButton) findViewById(id("ln4_py_close_btn"));
		mInfoGoodnameTxt = (TextView) findViewById(id("ln4_py_info_goodname_txt"));
		mInfoAmountTxt = (TextView) findViewById(id("ln4_py_info_amount_txt"));
		mInfoAccountTxt = (TextView) findViewById(id("ln4_py_info_account_txt"));
		mScroll = (HorizontalScrollView) findViewById(id("ln4_py_scroll"));
		mScrollLayout = (LinearLayout) findViewById(id("ln4_py_scroll_layout"));
		mLeftBtn = (ImageButton) findViewById(id("ln4_py_left_btn"));
		mRightBtn = (ImageButton) findViewById(id("ln4_py_right_btn"));

		mTipsTxt = (TextView) findViewById(id("ln4_py_tips_txt"));

		mQqTxt = (TextView) findViewById(id("ln4_py_qq_txt"));
		mWeixinTxt = (TextView) findViewById(id("ln4_py_weixin_txt"));
		mPhoneTxt = (TextView) findViewById(id("ln4_py_phone_txt"));

		PayChannelEvent listener = new PayChannelEvent();
		mCloseBtn.setOnClickListener(listener);
		mInfoGoodnameTxt.setText(mGoodName);
		// Same division as the channel request; 650 shows as "￥6.5", because a double prints
		// without trailing zeros.
		mInfoAmountTxt.setText("￥" + String.valueOf(mAmount / 100.0));
		// Shows an empty account when no user is logged in.
		mInfoAccountTxt
				.setText(ValroVanContext.currentUser == null ? "" : ValroVanContext.currentUser.getAccount());

		// Each contact row is shown and made clickable only when its value is non-null and
		// non-empty; otherwise GONE collapses its space.
		if (ValroVanContext.initResultBean.qq != null
				&& !"".equals(ValroVanContext.initResultBean.qq)) {
			mQqTxt.setText(ValroVanContext.initResultBean.txt_qq + "："
					+ ValroVanContext.initResultBean.qq);
			mQqTxt.setOnClickListener(listener);
		} else {
			mQqTxt.setVisibility(View.GONE);
		}

		if (ValroVanContext.initResultBean.weixin != null
				&& !"".equals(ValroVanContext.initResultBean.weixin)) {
			mWeixinTxt.setText(ValroVanContext.initResultBean.txt_weixin + "："
					+ ValroVanContext.initResultBean.weixin);
			mWeixinTxt.setOnClickListener(listener);
		} else {
			mWeixinTxt.setVisibility(View.GONE);
		}

		if (ValroVanContext.initResultBean.phone != null
				&& !"".equals(ValroVanContext.initResultBean.phone)) {
			mPhoneTxt.setText(ValroVanContext.initResultBean.txt_phone + "："
					+ ValroVanContext.initResultBean.phone);
			mPhoneTxt.setOnClickListener(listener);
		} else {
			mPhoneTxt.setVisibility(View.GONE);
		}

		// 默认隐藏布局，未有数据
		mBgLayout.setVisibility(View.INVISIBLE);
	}

	private void initParam() {
		mOrderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		mGoodName = getIntent().getStringExtra(EXTRA_GOOD_NAME);
		mAmount = getIntent().getLongExtra(EXTRA_AMOUNT, 0);
		mServerNo = getIntent().getStringExtra(EXTRA_SERVER_NO);
		mRoleName = getIntent().getStringExtra(EXTRA_ROLE_NAME);
		mExtension = getIntent().getStringExtra(EXTRA_EXTENSION);
		// A missing is_fixed extra counts as fixed, and a missing amount as 0.
		mIsFixed = getIntent().getBooleanExtra(EXTRA_IS_FIXED, true);
		mRoleLevel = getIntent().getStringExtra(EXTRA_ROLE_LEVEL);
		mRoleId = getIntent().getStringExtra(EXTRA_ROLE_ID);
	}

	@Override
	public void onGetCoinInfo(PayChannel payCoinInfo) {
		mTipsTxt.setText(payCoinInfo.getLnTips());
	}

	@Override
	public void onGetChannelList(long amount, List<PayChannel.ChannelInfo> channelList) {
		int channelMax;
		// Landscape only when width is strictly greater than height; a square screen gets the
		// portrait limit of 3.
		if (AndroidUtil.getScreenPixWidth(PyActivity.this) > AndroidUtil
				.getScreenPixHeight(PyActivity.this)) {
			channelMax = PAY_CHANNEL_MAX_LAND;
		} else {
			channelMax = PAY_CHANNEL_MAX_PORT;
		}

		// Replaces the launch amount with the presenter's amount, which the order methods and the
		// UnionPay success result then use.
		mAmount = amount;

		// Each tile is a third of the scroll view's current width, e.g. 300 px gives 100 px tiles;
		// this needs mScroll to be laid out already.
		int width = mScroll.getWidth() / 3;
		// Clears earlier tiles so that a repeated callback does not add duplicates.
		mScrollLayout.removeAllViews();

		OnPayChannelSelect onSelect = new OnPayChannelSelect();
		for (PayChannel.ChannelInfo i : channelList) {
			View v = getLayoutInflater().inflate(layout("ln4_py_selector"),
					null);
			ImageView img = (ImageView) v
					.findViewById(id("ln4_py_selector_img"));
			TextView txt = (TextView) v
					.findViewById(id("ln4_py_selector_txt"));

			// A supplied bitmap wins over the resource id.
			if (i.getIconResBmp() == null) {
				img.setImageResource(i.getIconResId());
			} else {
				img.setImageBitmap(i.getIconResBmp());
			}
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);

			txt.setText(i.getName());
			// The tag carries the ChannelInfo that OnPayChannelSelect reads back on click.
			v.setTag(i);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(param);

			mScrollLayout.addView(v);
			v.setOnClickListener(onSelect);
		}

		FrameLayout.LayoutParams p;
		int size = channelList.size();
		// With 100 px tiles in landscape: 3 channels are centred with hidden arrows; 4 widen the
		// panel by 100 minus both arrow widths and drop the arrows; 7 widen it by (5-3)*100 = 200
		// and show the arrows for scrolling. In portrait the limit is 3, so 4 channels already
		// take the last branch, with zero growth.
		if (size <= PAY_CHANNEL_MAX_PORT) {
			// 支付渠道数小于等于竖屏最大渠道数，水平滚动视图居中显示
			p = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			mScrollLayout.setLayoutParams(p);

			mLeftBtn.setVisibility(View.INVISIBLE);
			mRightBtn.setVisibility(View.INVISIBLE);
		} else if (size <= channelMax) {
			// 支付渠道数小于等于当前视图（横竖屏）最大渠道数，水平滚动视图居中显示，扩大背景布局的宽度
			p = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			mScrollLayout.setLayoutParams(p);

			mBgLayout.getLayoutParams().width += (size - PAY_CHANNEL_MAX_PORT)
					* width - mLeftBtn.getWidth() - mRightBtn.getWidth();

			mLeftBtn.setVisibility(View.INVISIBLE);
			mRightBtn.setVisibility(View.INVISIBLE);

			// Zero widths hand the arrows' space back to the widened tile row.
			mLeftBtn.getLayoutParams().width = 0;
			mRightBtn.getLayoutParams().width = 0;
		} else {
			// 支付渠道数大于当前视图（横竖屏）最大渠道数，水平滚动视图居左显示，可滑动
			p = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Left gravity keeps the first tile at the start, so the remaining tiles are reached
			// by scrolling.
			p.gravity = Gravity.LEFT | Gravity.CENTER;
			mScrollLayout.setLayoutParams(p);

			mBgLayout.getLayoutParams().width += (channelMax - PAY_CHANNEL_MAX_PORT)
					* width;

			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.VISIBLE);
		}

		// The shift listener needs the channel count to work out the width of one tile.
		OnPayChannelShift onShift = new OnPayChannelShift(channelList.size());
		mLeftBtn.setOnClickListener(onShift);
		mRightBtn.setOnClickListener(onShift);

		// Stops the edge glow on API 9 and above; older versions get a zero fading edge instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		} else {
			mScroll.setFadingEdgeLength(0);
		}

		// The panel, hidden in setupView, becomes visible only once the tiles and sizes are set.
		mBgLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * ---------------------------------------多渠道充值回调处理------------------
	 * --------------------------------
	 */
	@Override
	public void onPlaceWebOrderSucc(String url, String hackjs, long amount,
			String payIdentify) {
		// The web screen reports the charge result itself, so this picker closes.
		PyWebViewActivity.startPay(PyActivity.this, url, hackjs, amount,
				payIdentify);
		finish();
	}

	@Override
	public void onPlaceUPPayOrderSucc(String tn, String serverMode,
			long amount, String payIdentify) {
		try {
			// The class and method names are assembled from character codes and resolved by
			// reflection, so the library they name is not needed at compile time; any failure,
			// including a missing class, lands in the catch.
			String ts = StringUtils.charImplode(new int[] { 99, 111, 109, 46, 117, 110, 105, 111, 110,
					112, 97, 121, 46, 85, 80, 80, 97, 121, 65, 115, 115, 105,
					115, 116, 69, 120 });
			Class<?> UPPayClazz = Class.forName(ts);

			ts = StringUtils.charImplode(new int[] { 115, 116, 97, 114, 116, 80, 97, 121 });

			Method startPay = UPPayClazz.getMethod(ts, Context.class, String.class,
					String.class, String.class, String.class);
			// Static call (null receiver) with this activity as Context, two null strings, then tn
			// and serverMode; onActivityResult handles the "pay_result" that comes back.
			startPay.invoke(null, this, null, null, tn, serverMode);

		} catch (Exception e) {
			// Any exception is reported as failure -106 with the not-supported text.
			e.printStackTrace();
			// 未依赖银联包
			CallbackHelper.onChargeFailure(-106,
					string("ln4_py_up_not_support"));
		}
	}

	@Override
	public void onPlaceAliPayOrderSucc(String orderId, String partner,
			String seller_email, String private_key, String notify_url,
			String callback_url, long amount, String payIdentify) {
		// Trims seller_email, orderId and partner while leaving null as null; the key and URLs are
		// passed unchanged.
		seller_email = seller_email != null ? seller_email.trim()
				: seller_email;
		orderId = orderId != null ? orderId.trim() : orderId;

		partner = partner != null ? partner.trim() : partner;
		// Uses the good name from launch, not a value from the callback, together with the amount
		// the callback supplies.
		APAssist.newInstance(this, partner, seller_email, private_key,
				notify_url, callback_url).doPay(orderId, mGoodName,
				string("ln4_py_py_tips"), amount);
	}

	/*
	 * ------------------------------------End-------------------------------
	 * ------------
	 */

	@Override
	public void onShowNotice(String msg) {
		// A null message shows no dialog.
		if (msg != null)
			NoticeDialogActivity.showNoticeDialog(this,
					string("ln4_py_bulletin"), msg, null);
	}

	@Override
	public void onBackPressed() {
		// super closes the screen, and leaving it this way is reported as a cancel (-102).
		super.onBackPressed();

		// 取消支付
		CallbackHelper.onChargeFailure(-102,
				string("ln4_py_cancel"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the "pay_result" extra without regard to case. "success" reports mAmount under
		// PAY_TYPE_UPACP, "fail" gives -106 and "cancel" gives -102. Any other non-null value
		// reports nothing but still closes; a null value leaves the screen open.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String str = bundle.getString("pay_result");

			if (str != null) {
				if (str.equalsIgnoreCase("success")) {
					PayResult payResult = new PayResult();
					payResult.setAmount(mAmount);
					payResult.setPayIdentify(PayChannel.PAY_TYPE_UPACP);

					CallbackHelper.onChargeSuccess(payResult);
				} else if (str.equalsIgnoreCase("fail")) {
					CallbackHelper.onChargeFailure(-106,
							string("ln4_py_fail"));
				} else if (str.equalsIgnoreCase("cancel")) {
					// 取消支付
					CallbackHelper.onChargeFailure(
							-102,
							string("ln4_py_cancel"));
				}
				finish();
			}
		}
	}

	/** 点击关闭或其他按钮触发 */
	private class PayChannelEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener serves four views and dispatches by view id.
			if (mCloseBtn.getId() == v.getId()) {
				PyActivity.this.finish();

				// 取消支付
				CallbackHelper.onChargeFailure(
						-102,
						string("ln4_py_cancel"));
			}else if (mQqTxt.getId() == v.getId()) {
				// Copies the value and shows a toast made of the copied text plus the row's label.
				copy(ValroVanContext.initResultBean.qq, ValroVanContext.initResultBean.txt_qq);
			} else if (mWeixinTxt.getId() == v.getId()) {
				copy(ValroVanContext.initResultBean.weixin, ValroVanContext.initResultBean.txt_weixin);
			} else if (mPhoneTxt.getId() == v.getId()) {
				call(ValroVanContext.initResultBean.phone);
			}
		}

		void call(String what) {
			systemCall(what);
		}

		void copy(String what, String tips) {
			systemCopy(what);
			Toast.makeText(PyActivity.this, string("ln4_py_copied") + tips, Toast.LENGTH_SHORT).show();
		}
	}

	/** 手动滑动渠道图标 */
	private class OnPayChannelShift implements View.OnClickListener {
		/**
		 * Number of tiles; the row width divided by this gives one tile's step.
		 */
		private int channelSize;

		public OnPayChannelShift(int channelSize) {
			this.channelSize = channelSize;
		}

		/**
		 * Example: a 700 px row with 7 channels gives step 100. At scrollX 250 the offset is 50,
		 * so left scrolls by -150 to 100 and right scrolls by 150 to 400. At scrollX 200 the
		 * offset is 0, so the moves are -100 and +100.
		 */
		@Override
		public void onClick(View v) {
			// 图标间的间距
			int step = mScrollLayout.getWidth() / channelSize;
			// 当前滑动的位置相对图标间距的位移
			int offset = mScroll.getScrollX() % step;

			if (v.getId() == mLeftBtn.getId()) {
				// 向左
				mScroll.smoothScrollBy(-offset - step, 0);

				shiftDelay();
			} else if (v.getId() == mRightBtn.getId()) {
				// 向右

				shiftDelay();

				mScroll.smoothScrollBy(offset == 0 ? step : step + step
						- offset, 0);

			}
		}

		/** 禁用两个按钮和滚动视图一段时间 */
		private void shiftDelay() {
			// Buttons and scroll are disabled for 250 ms, so clicks do not stack while the smooth
			// scroll runs.
			mLeftBtn.setEnabled(false);
			mRightBtn.setEnabled(false);
			mScroll.setEnabled(false);

			mScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLeftBtn.setEnabled(true);
					mRightBtn.setEnabled(true);
					mScroll.setEnabled(true);
				}
			}, 250);
		}

	}

	/** 选择某个渠道触发 */
	private class OnPayChannelSelect implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag set in onGetChannelList; every order sends mAmount and the channel's client
			// identify.
			PayChannel.ChannelInfo channel = (PayChannel.ChannelInfo) v.getTag();
			onSelectPayChannel(channel);
		}

		/**
		 * 选择某个渠道触发
		 *
		 * @param channel
		 */
		private void onSelectPayChannel(PayChannel.ChannelInfo channel) {

			// SDK channels are routed by identify to the UnionPay or Alipay presenter call; every
			// non-SDK channel becomes a web order.
			if (channel.isSdk()) {
				if (PayChannel.PAY_TYPE_UPACP.equals(channel.getIdentify())) {
					// 银联充值
					mPresenter.placeUPPayOrder(mOrderId, mGoodName, mAmount,
							channel.getClientIdentify(), mServerNo, mRoleId,
							mRoleName, mRoleLevel, mExtension);
				} else if (PayChannel.PAY_TYPE_ALIPAY.equals(channel
						.getIdentify())) {
					// Alipay原生充值
					mPresenter.placeAliPayOrder(mOrderId, mGoodName, mAmount,
							channel.getClientIdentify(), mServerNo, mRoleId,
							mRoleName, mRoleLevel, mExtension);
				} else if (PayChannel.PAY_TYPE_WECHAT.equals(channel
						.getIdentify())) {
					// 微信原生充值
				}
			} else {
				// 网页充值
				mPresenter.placeWebOrder(mOrderId, mGoodName, mAmount,
						channel.getClientIdentify(), mServerNo, mRoleId,
						mRoleName, mRoleLevel, mExtension);
			}
		}
	}

}
