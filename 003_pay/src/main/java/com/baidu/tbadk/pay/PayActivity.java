/*
 * Runs a props purchase from start to end. On creation it reads the purchase parameters from the
 * launching intent or from saved state, and posts a buy request to the server. It turns the
 * returned pay info into a PaymentInfo and hands it to the DQCashier payment flow. When the
 * cashier reports success, it polls the server for the order's pay status, retrying once after a
 * delay if payment is not yet confirmed, then closes itself and opens the shop web page. Both HTTP
 * tasks and listeners are registered before the first request is sent. They are unregistered,
 * along with any pending poll, in onDestroy.
 */
package com.baidu.tbadk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.adp.framework.MessageManager;
import com.baidu.adp.framework.listener.HttpMessageListener;
import com.baidu.adp.framework.message.HttpMessage;
import com.baidu.adp.framework.message.HttpResponsedMessage;
import com.baidu.dq.DQCashier;
import com.baidu.dq.callback.DQCallback;
import com.baidu.dq.dto.PaymentInfo;
import com.baidu.dq.result.PaymentResult;
import com.baidu.dq.util.enumeration.EncodingType;
import com.baidu.dq.util.enumeration.SignType;
import com.baidu.tbadk.BaseActivity;
import com.baidu.tbadk.TbConfig;
import com.baidu.tbadk.TbadkApplication;
import com.baidu.tbadk.browser.TbWebViewActivity;
import com.baidu.tbadk.core.atomData.PayActivityConfig;
import com.baidu.tbadk.core.util.TiebaStatic;
import com.baidu.tbadk.task.TbHttpMessageTask;
import com.baidu.tieba.R;

public class PayActivity extends BaseActivity {
	private static final int SEND_GETINFO_MSG = 1;
	/**
	 * Delay before the single re-poll of pay status: 5 * 60 * 1000 = 300000 ms, which is five
	 * minutes.
	 */
	private static final int RESEND_INTERVAL = 5 * 60 * 1000;

	/**
	 * Request code stamped into every PaymentInfo; onActivityResult only reacts to results that
	 * carry this code.
	 */
	private static final int REQUEST_RECHARGE = 1001;
	/**
	 * Sign method codes sent by the server; buildPaymentInfo maps them to SignType.
	 */
	private static final int SIGN_METHOD_MD5 = 1;
	private static final int SIGN_METHOD_RSA = 2;
	/**
	 * Pay status codes from the pay-info response; each of them ends the activity, except
	 * PAY_STATUS_NO_SUC the first time it is seen.
	 */
	private static final int PAY_STATUS_SUC = 0;
	private static final int PAY_STATUS_FAIL = 1;
	private static final int PAY_STATUS_NO_SUC = 2;
	private static final int PAY_STATUS_NO_ORDER = 3;

	static {
		// Runs once when the class loads and maps PayActivityConfig to this activity, so launching
		// that config starts this screen.
		TbadkApplication.getInst().RegisterIntent(PayActivityConfig.class, PayActivity.class);
	}

	private PayView mView;
	private String pay_type;
	private String props_id;
	private String quan_num;
	private String is_left;
	private String props_mon;
	/**
	 * Order id reported by the cashier on success; sendGetPayinfoMessage sends it as pay_id, so it
	 * must be set before polling.
	 */
	private String mOrderId;
	/**
	 * Built from the buy response and kept so pay() can run again when the cashier returns
	 * RESULT_OK.
	 */
	private PaymentInfo mPaymentInfo;
	/**
	 * Set once the one delayed re-poll has been scheduled; a second "not yet paid" status then
	 * ends the activity instead of waiting again.
	 */
	private boolean hasResendGetMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here. The view must exist because sendBuypropsMessage shows its
		// progress, the fields must be loaded because the request reads them, and the listeners
		// must be registered before the request goes out.
		super.onCreate(savedInstanceState);
		initUI();
		initData(savedInstanceState);
		registerBuypropsListener();
		registerGetpayinfoListener();
		sendBuypropsMessage();
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the activity; it only handles the delayed re-poll message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_GETINFO_MSG:
				// 重新拉取支付结果
				sendGetPayinfoMessage();
				break;
			default:
				break;
			}
		}

	};

	private void initUI() {
		this.mView = new PayView(this);
	}

	private void initData(Bundle savedInstanceState) {
		// A fresh launch reads intent extras, and a recreated activity reads the bundle written by
		// onSaveInstanceState under the same keys. Absent extras leave the fields null.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null) {
				this.pay_type = intent.getStringExtra("pay_type");
				this.props_id = intent.getStringExtra("props_id");
				this.quan_num = intent.getStringExtra("quan_num");
				this.is_left = intent.getStringExtra("is_left");
				this.props_mon = intent.getStringExtra("props_mon");
			}
		} else {
			this.pay_type = savedInstanceState.getString("pay_type");
			this.props_id = savedInstanceState.getString("props_id");
			this.quan_num = savedInstanceState.getString("quan_num");
			this.is_left = savedInstanceState.getString("is_left");
			this.props_mon = savedInstanceState.getString("props_mon");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must stay identical to those read in initData, or restored purchases lose their
		// parameters.
		outState.putString("pay_type", this.pay_type);
		outState.putString("props_id", this.props_id);
		outState.putString("quan_num", this.quan_num);
		outState.putString("is_left", this.is_left);
		outState.putString("props_mon", this.props_mon);
	}

	/**
	 * Handles the buy response; the cast below relies on registerBuypropsListener having set
	 * ResponseBuypropsMessage as this command's response class.
	 */
	private HttpMessageListener mBuypropsListener = new HttpMessageListener(1007008) {
		@Override
		public void onMessage(HttpResponsedMessage responsedMessage) {
			if (responsedMessage == null || responsedMessage.getCmd() != 1007008) {
				finishSelf();
				return;
			}
			int status_code = responsedMessage.getStatusCode();
			int error_code = responsedMessage.getError();
			ResponseBuypropsMessage buypropsMessage = (ResponseBuypropsMessage) responsedMessage;

			// Defaults let the log string be built even when the response has no pay info.
			String orderId = "";
			String goodsName = "";
			int payAmount = 0;
			int productAmount = 0;

			if (buypropsMessage.getBuypropsData() != null && buypropsMessage.getBuypropsData().getPay_info() != null) {
				orderId = buypropsMessage.getBuypropsData().getPay_info().getOrderId();
				goodsName = buypropsMessage.getBuypropsData().getPay_info().getGoodsName();
				payAmount = buypropsMessage.getBuypropsData().getPay_info().getAmount();
				productAmount = buypropsMessage.getBuypropsData().getPay_info().getProductAmount();
			}
			String resultString = "orderId: " + orderId + "goodsName: " + goodsName + "amount: " + payAmount
					+ "productAmount: " + productAmount;

			// Only HTTP 200 with error 0 counts as success; the pay info is then converted and the
			// cashier is started.
			if (status_code == 200 && error_code == 0) {
				if (buypropsMessage.getBuypropsData() != null) {
					TiebaStatic.payLog(buypropsMessage.getErrorString(), error_code, "buyPropsReturn", resultString);
					mPaymentInfo = buildPaymentInfo(buypropsMessage.getBuypropsData().getPay_info());
					pay();
				}
			} else {
				mView.hideProgress();
				// Falls back to the generic network error text when the server gave no message.
				if (TextUtils.isEmpty(buypropsMessage.getErrorString())) {
					showToast(R.string.neterror);
				} else {
					showToast(buypropsMessage.getErrorString());
				}
				// 非后台服务器错误不需要记录log
				if (status_code == 200) {
					TiebaStatic.payLog(buypropsMessage.getErrorString(), error_code, "buyPropsReturn", resultString);
				}
				finishSelf();
			}
		}
	};

	/**
	 * Handles the pay-status poll; status stays -1 in the log string when the response has no
	 * result data.
	 */
	private HttpMessageListener mGetPayinfoListener = new HttpMessageListener(1007009) {
		@Override
		public void onMessage(HttpResponsedMessage responsedMessage) {
			if (responsedMessage == null || responsedMessage.getCmd() != 1007009) {
				finishSelfAndRefresh();
				return;
			}
			int status_code = responsedMessage.getStatusCode();
			int error_code = responsedMessage.getError();
			ResponseGetPayinfoMessage payinfoMessage = (ResponseGetPayinfoMessage) responsedMessage;

			int status = -1;
			if (payinfoMessage.getPayInfoResultData() != null) {
				status = payinfoMessage.getPayInfoResultData().getPay_status();
			}
			String resultString = "pay_status: " + status;
			if (status_code == 200 && error_code == 0) {
				if (payinfoMessage.getPayInfoResultData() != null) {
					TiebaStatic.payLog(payinfoMessage.getErrorString(), error_code, "getpayinfoReturn",
							resultString);
					// A "not yet paid" status is checked at most twice. The first time schedules a
					// re-poll after RESEND_INTERVAL, and the second time gives up and opens the
					// shop page.
					if (payinfoMessage.getPayInfoResultData().getPay_status() == PAY_STATUS_NO_SUC) {
                        // 支付未成功只进行两次判断
						if (hasResendGetMsg) {
							finishSelfAndRefresh();
						} else {
							hasResendGetMsg = true;
							mHandler.sendMessageDelayed(mHandler.obtainMessage(SEND_GETINFO_MSG),
									RESEND_INTERVAL);
						}
					} else if (payinfoMessage.getPayInfoResultData().getPay_status() == PAY_STATUS_SUC) {
						// Success, failure, no-order and any unknown status all close the activity
						// and open the shop page in the same way.
						finishSelfAndRefresh();
					} else if (payinfoMessage.getPayInfoResultData().getPay_status() == PAY_STATUS_FAIL) {
						finishSelfAndRefresh();
					} else if (payinfoMessage.getPayInfoResultData().getPay_status() == PAY_STATUS_NO_ORDER) {
						finishSelfAndRefresh();
					} else {
						finishSelfAndRefresh();
					}
				}
			} else {
				// 非后台服务器错误不需要记录log
				if (status_code == 200) {
					TiebaStatic.payLog(payinfoMessage.getErrorString(), error_code, "getpayinfoReturn",
							resultString);
				}
				// A failed poll request closes the activity without a toast and without opening
				// the shop page.
				finishSelf();
			}
		}
	};

	private void sendBuypropsMessage() {
		// Progress stays visible until a buy error or a cashier callback hides it.
		mView.showProgress();
		HttpMessage msg = new HttpMessage(1007008);
		msg.setTag(1007008);
		msg.addParam("pay_type", this.pay_type);
		msg.addParam("props_id", this.props_id);
		msg.addParam("quan_num", this.quan_num);
		msg.addParam("is_left", this.is_left);
		msg.addParam("props_mon", this.props_mon);
		String resultString = "pay_type: " + this.pay_type + "props_id: " + this.props_id + "quan_num: "
				+ this.quan_num + "is_left: " + this.is_left + "props_mon: " + this.props_mon;
		TiebaStatic.payLog("", 0, "buyprops", resultString);
		sendMessage(msg);
	}

	/**
	 * Binds command 1007008 to its server path and response class, so MessageManager can decode
	 * the reply into ResponseBuypropsMessage before mBuypropsListener receives it.
	 */
	private void registerBuypropsListener() {
		MessageManager msgManager = MessageManager.getInstance();
		String dataUrl = TbConfig.SERVER_ADDRESS + "c/e/mema/buyprops";
		TbHttpMessageTask task = new TbHttpMessageTask(1007008, dataUrl);
		task.setResponsedClass(ResponseBuypropsMessage.class);
		msgManager.registerTask(task);
		msgManager.registerListener(this.mBuypropsListener);
	}

	private void registerGetpayinfoListener() {
		MessageManager msgManager = MessageManager.getInstance();
		String dataUrl = TbConfig.SERVER_ADDRESS + "c/e/mema/getpayinfo";
		TbHttpMessageTask task = new TbHttpMessageTask(1007009, dataUrl);
		task.setResponsedClass(ResponseGetPayinfoMessage.class);
		msgManager.registerTask(task);
		msgManager.registerListener(this.mGetPayinfoListener);
	}

	private void sendGetPayinfoMessage() {
		// Uses the order id stored by the cashier's onSuccess callback; it is null if polling
		// starts before that.
		String pay_id = mOrderId;
		HttpMessage msg = new HttpMessage(1007009);
		msg.setTag(1007009);
		msg.addParam("pay_id", pay_id);
		String resultString = "pay_id: " + pay_id;
		TiebaStatic.payLog("", 0, "getpayinfo", resultString);
		sendMessage(msg);
	}

	/**
	 * Does nothing when mPaymentInfo is null. Error and failure callbacks show a toast and open
	 * the shop page, while success stores the order id and starts polling.
	 */
	private void pay() {
		if (mPaymentInfo != null) {
			DQCashier.getInstance().pay(PayActivity.this, mPaymentInfo, new DQCallback<PaymentResult>() {
				public void onComplete() {
					super.onComplete();
					mView.hideProgress();
				}

				@Override
				public void onError(PaymentResult result) {
					super.onError(result);
					mView.hideProgress();
					showToast(R.string.pay_fail);
					if (result != null) {
						String str = "orderId:" + result.orderId + "goodsName: " + result.goodsName + "amount: "
								+ result.payAmount + "productAmount: " + result.productAmount;
						TiebaStatic.payLog("", result.orderStatus, "onError", str);
					}
					finishSelfAndRefresh();
				}

				@Override
				public void onFailure(PaymentResult result) {
					super.onFailure(result);
					mView.hideProgress();
					showToast(R.string.pay_fail);
					if (result != null) {
						String str = "orderId:" + result.orderId + "goodsName: " + result.goodsName + "amount: "
								+ result.payAmount + "productAmount: " + result.productAmount;
						TiebaStatic.payLog("", result.orderStatus, "onFailure", str);
					}
					finishSelfAndRefresh();
				}

				@Override
				public void onSuccess(PaymentResult result) {
					super.onSuccess(result);
					if (result != null) {
						String str = "orderId:" + result.orderId + "goodsName: " + result.goodsName + "amount: "
								+ result.payAmount + "productAmount: " + result.productAmount;
						TiebaStatic.payLog("", result.orderStatus, "onSuccess", str);
						mOrderId = result.orderId;
						sendGetPayinfoMessage();
					}
				}

			});
		}
	}

	/**
	 * Unknown sign methods keep the MD5 default, and a null charset or any value other than "1" or
	 * "2" keeps UTF8. Currency is turned into text with String.valueOf. Returns null for null pay
	 * info, which makes pay() do nothing.
	 */
	private PaymentInfo buildPaymentInfo(BuypropsData.PayInfo payInfo) {
		if (payInfo != null) {
			SignType signType = SignType.MD5;
			if (payInfo.getSignMethod() == SIGN_METHOD_MD5) {
				signType = SignType.MD5;
			} else if (payInfo.getSignMethod() == SIGN_METHOD_RSA) {
				signType = SignType.RSA;
			}

			EncodingType charSet = EncodingType.UTF8;
			if (payInfo.getCharset() != null) {
				if (payInfo.getCharset().equals("1")) {
					charSet = EncodingType.UTF8;
				}
				if (payInfo.getCharset().equals("2")) {
					charSet = EncodingType.GBK;
				}
			}
			String currency = String.valueOf(payInfo.getCurrency());
			return buildPaymentInfo(payInfo.getBduss(), payInfo.getClientIp(), currency, payInfo.getDevice(),
					payInfo.getGoodsName(), payInfo.getOrderId(), payInfo.getAmount(), payInfo.getProductAmount(),
					payInfo.getReturnUrl(), payInfo.getSign(), signType, payInfo.getSecurityTimeStamp(), charSet,
					payInfo.getVersion());
		}
		return null;
	}

	/**
	 * Copies the server values into a PaymentInfo and adds the fixed request code and the current
	 * account as uid.
	 */
	private PaymentInfo buildPaymentInfo(String bduss, String clientIp, String currency, String deviceId,
			String goodsName, String orderId, int payAmount, int productAmount, String returnUrl, String sign,
			SignType signType, String timeStamp, EncodingType charset, String version) {

		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.bduss = bduss;
		paymentInfo.charset = charset;
		paymentInfo.clientIp = clientIp;
		paymentInfo.currency = currency;
		paymentInfo.deviceId = deviceId;
		paymentInfo.goodsName = goodsName;
		paymentInfo.orderId = orderId;
		paymentInfo.payAmount = payAmount;
		paymentInfo.productAmount = productAmount;
		paymentInfo.requestCode = REQUEST_RECHARGE;
		paymentInfo.returnUrl = returnUrl;
		paymentInfo.securityTimeStamp = timeStamp;
		paymentInfo.sign = sign;
		paymentInfo.signType = signType;
		paymentInfo.uid = TbadkApplication.getCurrentAccount();
		paymentInfo.version = version;
		return paymentInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RECHARGE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				pay();
				break;
			case Activity.RESULT_CANCELED:
				this.finishSelf();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onChangeSkinType(int mSkinType) {
		super.onChangeSkinType(mSkinType);
		mView.onChangeSkinType(mSkinType);
	}

	@Override
	protected void onDestroy() {
		// Unregisters both listeners so responses arriving later do not reach a finished activity,
		// and drops any pending re-poll.
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(mBuypropsListener);
		MessageManager.getInstance().unRegisterListener(mGetPayinfoListener);
		mHandler.removeMessages(SEND_GETINFO_MSG);
	}
	
	private void finishSelfAndRefresh() {
		// finish() does not return early, so the shop web page is still started after the activity
		// is marked finishing.
		finish();
		String url = TbadkApplication.getInst().gettShopUrl();
		TbWebViewActivity.startActivity(this, url);
	}
	
	private void finishSelf() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finishSelf();
		}
		return super.onKeyDown(keyCode, event);
	}
}
