package com.dalreno.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.utils.ViewUtils;
import com.dalreno.server.SdkServer;
import com.payservice.PayServiceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// 像游戏一样打开支付页面（先设置支付回调），像玩家一样点击和输入
@RunWith(RobolectricTestRunner.class)
public class PayVqsActivityTest {
	private static final int WHITE = 0xffffffff;
	private static final int MAIN_COLOR = 0xff1565c0;

	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() {
		VqsManager.getInstance().setPayListener(new PayListener() {
			@Override
			public void PaySuccess(String result) {
				heard.add("success " + result);
			}

			@Override
			public void PayCancel(String result) {
				heard.add("cancel " + result);
			}

			@Override
			public void PayFailure(String result) {
				heard.add("failure " + result);
			}
		});
	}

	@After
	public void tearDown() {
		VqsManager.PAY_STYLE = "0";
	}

	private static PayVqsActivity open() {
		return Robolectric.buildActivity(PayVqsActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(Activity activity, String id) {
		return (T) ViewUtils.find(activity, "id", id);
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static TextView coin(GridView grid, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) ViewUtils.find(grid.getChildAt(position), "id", "vqs_vqspay_item_coin");
	}

	private static Intent pay(PayVqsActivity activity) {
		view(activity, "vqs_pay_topay_tv").performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	@Test
	public void screenOpensWithSixAmountsTheFirstHighlighted() {
		GridView grid = view(open(), "pay_kinds_gridview");
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("2000平台币", coin(grid, 0).getText().toString());
		assertEquals("售价 : 20元", ((TextView) ViewUtils.find(grid.getChildAt(0), "id", "vqs_vqspay_item_price")).getText().toString());
		assertEquals(WHITE, coin(grid, 0).getCurrentTextColor());
		assertEquals("50000平台币", coin(grid, 5).getText().toString());
		assertEquals(MAIN_COLOR, coin(grid, 5).getCurrentTextColor());
	}

	@Test
	public void tappedOrTypedAmountSetsTheTotal() {
		PayVqsActivity activity = open();
		GridView grid = view(activity, "pay_kinds_gridview");
		coin(grid, 2);
		grid.getChildAt(2).performClick();
		assertEquals("50.0", text(activity, "vqs_pay_total_price_tv"));
		assertEquals("5000", text(activity, "vqs_vqspay_set_et"));
		assertEquals(WHITE, coin(grid, 2).getCurrentTextColor());
		assertEquals(MAIN_COLOR, coin(grid, 0).getCurrentTextColor());

		EditText amount = view(activity, "vqs_vqspay_set_et");
		amount.setText("1234");
		assertEquals("12.34", text(activity, "vqs_pay_total_price_tv"));
		assertEquals("1234", pay(activity).getStringExtra("orderAmt"));
		amount.setText("");
		assertEquals("0", text(activity, "vqs_pay_total_price_tv"));
		assertNull(pay(activity));
	}

	@Test
	public void payMethodMarksItsCheckImage() {
		PayVqsActivity activity = open();
		view(activity, "vqs_vqspay_wechat_tv").performClick();
		assertEquals(View.VISIBLE, view(activity, "vqs_vqspay_wechat_iv").getVisibility());
		assertEquals(View.INVISIBLE, view(activity, "vqs_vqspay_ali_iv").getVisibility());
		assertEquals(View.INVISIBLE, view(activity, "vqs_vqspay_qq_iv").getVisibility());
	}

	private static void assertOrder(Intent order, String amount, String channel, String platform) {
		assertEquals(PayServiceActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(amount, order.getStringExtra("orderAmt"));
		assertEquals(channel, order.getStringExtra("payChannelType"));
		assertEquals(platform, order.getStringExtra("payPlatform"));
		assertEquals("2", order.getStringExtra("orderType"));
	}

	@Test
	public void payHandsTheOrderToThePaymentService() {
		PayVqsActivity activity = open();
		assertOrder(pay(activity), "2000", "12", "11");
		view(activity, "vqs_vqspay_wechat_tv").performClick();
		assertOrder(pay(activity), "2000", "13", "21");
		view(activity, "vqs_vqspay_qq_tv").performClick();
		assertOrder(pay(activity), "2000", "25", "11");
	}

	@Test
	public void qqIsNotSupportedOnPlatform22() {
		VqsManager.PAY_STYLE = "22";
		PayVqsActivity activity = open();
		view(activity, "vqs_vqspay_qq_tv").performClick();
		assertNull(pay(activity));
		assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
		view(activity, "vqs_vqspay_wechat_tv").performClick();
		assertOrder(pay(activity), "2000", "13", "22");
	}

	@Test
	public void paymentServiceAnswerReachesTheListener() {
		PayVqsActivity activity = open();
		Intent order = pay(activity);
		PayServiceActivity service = Robolectric.buildActivity(PayServiceActivity.class, order).setup().get();
		assertTrue(service.isFinishing());
		shadowOf(activity).receiveResult(order, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		assertEquals(List.of("failure failure"), heard);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("交易状态:失败\n错误码:"));
	}

	private static void answer(PayVqsActivity activity, int resultCode, String name, String value) {
		shadowOf(activity).receiveResult(pay(activity), resultCode, new Intent().putExtra(name, value));
	}

	@Test
	public void fedResultsReachTheListener() {
		PayVqsActivity activity = open();
		answer(activity, Activity.RESULT_OK, "respCode", "02");
		answer(activity, 4128, "respMessage", "resultStatus={8000};memo={};result={}");
		answer(activity, 4128, "respMessage", "resultStatus={4000};memo={失败};result={}");
		assertEquals(List.of("cancel cancel", "cancel cancel", "failure failure"), heard);
		assertFalse(activity.isFinishing());

		answer(activity, 4128, "respMessage", "resultStatus={9000};memo={};result={ok}");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		PayVqsActivity paid = open();
		answer(paid, Activity.RESULT_OK, "respCode", "00");
		assertEquals("success success", heard.get(3));
		assertTrue(paid.isFinishing());
	}

	@Test
	public void backCancelsAndCloses() {
		PayVqsActivity activity = open();
		view(activity, "vqs_vqspay_activity_back_tv").performClick();
		assertTrue(activity.isFinishing());
		PayVqsActivity other = open();
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertEquals(List.of("cancel cancel", "cancel cancel"), heard);
	}

	private static String serviceText(SdkServer server) throws Exception {
		server.pointProxyHere();
		try {
			TextView service = view(open(), "vqs_vqspay_activity_service_tv");
			for (int i = 0; i < 200 && service.length() == 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return service.getText().toString();
		} finally {
			server.stop();
		}
	}

	@Test
	public void customerServiceComesFromTheSdkServer() throws Exception {
		assertTrue(serviceText(SdkServer.fromDataFile())
				.endsWith("客服QQ1：800012345   客服QQ2：800067890 \n24小时热线: 400-000-1234"));
		assertTrue(serviceText(new SdkServer(List.of("800055555"), "400-1"))
				.endsWith("客服QQ1：800055555   客服QQ2： \n24小时热线: 400-1"));
	}
}
