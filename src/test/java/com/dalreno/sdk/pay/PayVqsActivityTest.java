/*
 * Drives PayVqsActivity under Robolectric against a local SdkServer. A proxy PayListener records
 * each call name into heard, so tests can assert the order of outcomes, such as
 * "PayCancel;PaySuccess;". tearDown resets the static PAY_STYLE so that a test which changes it
 * does not affect the others.
 */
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
import android.widget.GridView;
import android.widget.TextView;

import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.utils.ViewUtils;
import com.dalreno.server.SdkServer;
import com.payservice.PayServiceActivity;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// 像游戏一样设置支付回调并打开支付页面，像玩家一样点击和输入
@RunWith(RobolectricTestRunner.class)
public class PayVqsActivityTest {
	private final StringBuilder heard = new StringBuilder();
	private PayVqsActivity activity;
	private SdkServer server;

	// SDK 服务器替身始终开着，页面不会访问外网
	@Before
	public void setUp() throws Exception {
		server = SdkServer.fromDataFile();
		server.pointProxyHere();
		open();
	}

	private void open() {
		// Listener calls return the builder from append; the PayListener methods are void, so that
		// value is dropped.
		VqsManager.getInstance().setPayListener((PayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PayListener.class}, (proxy, method, args) -> heard.append(method.getName()).append(';')));
		// setup() runs the lifecycle through resume, so the page is fully shown before a test
		// touches it.
		activity = Robolectric.buildActivity(PayVqsActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		VqsManager.PAY_STYLE = "0";
		server.stop();
	}

	private View view(String id) {
		return ViewUtils.find(activity, "id", id);
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private TextView item(int position, String id) {
		// Drains pending main-looper work so the grid has its children before getChildAt is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) ViewUtils.find(((GridView) view("pay_kinds_gridview")).getChildAt(position), "id", id);
	}

	private Intent pay() {
		// Returns null when the click started nothing, which the tests read as "no order sent".
		view("vqs_pay_topay_tv").performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensWithSixAmountsTheFirstHighlighted() {
		assertEquals("2000平台币", item(0, "vqs_vqspay_item_coin").getText().toString());
		assertEquals(6, ((GridView) view("pay_kinds_gridview")).getChildCount());
		assertEquals("售价 : 20元", item(0, "vqs_vqspay_item_price").getText().toString());
		assertEquals(0xffffffff, item(0, "vqs_vqspay_item_coin").getCurrentTextColor());
		assertEquals(0xff1565c0, item(5, "vqs_vqspay_item_coin").getCurrentTextColor());
	}

	@Test
	public void tappedOrTypedAmountSetsTheTotal() {
		((View) item(2, "vqs_vqspay_item_coin").getParent()).performClick();
		// 5000 coins cost 50.0, the same rate of 100 coins per yuan as 2000 coins at 20.
		assertEquals("50.0", text("vqs_pay_total_price_tv"));
		assertEquals("5000", text("vqs_vqspay_set_et"));
		assertEquals(0xffffffff, item(2, "vqs_vqspay_item_coin").getCurrentTextColor());

		((TextView) view("vqs_vqspay_set_et")).setText("1234");
		// Typed amounts use the same rate, so 1234 coins give 12.34, and the order carries the
		// typed text.
		assertEquals("12.34", text("vqs_pay_total_price_tv"));
		assertEquals("1234", pay().getStringExtra("orderAmt"));
		((TextView) view("vqs_vqspay_set_et")).setText("");
		assertEquals("0", text("vqs_pay_total_price_tv"));
		assertNull(pay());
	}

	@Test
	public void payMethodMarksItsCheckImage() {
		view("vqs_vqspay_wechat_tv").performClick();
		assertEquals(View.VISIBLE, view("vqs_vqspay_wechat_iv").getVisibility());
		assertEquals(View.INVISIBLE, view("vqs_vqspay_ali_iv").getVisibility());
		assertEquals(View.INVISIBLE, view("vqs_vqspay_qq_iv").getVisibility());
	}

	/**
	 * Compares amount, channel, platform and orderType as one list, so a failure shows all four
	 * values.
	 */
	private void assertOrder(String channel, String platform) {
		Intent order = pay();
		assertEquals(PayServiceActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(List.of("2000", channel, platform, "2"), List.of(order.getStringExtra("orderAmt"),
				order.getStringExtra("payChannelType"), order.getStringExtra("payPlatform"), order.getStringExtra("orderType")));
	}

	@Test
	public void payHandsTheOrderToThePaymentService() {
		// With no method tapped, the order has channel 12 and platform 11; wechat gives 13 and 21,
		// and qq gives 25 and 11, all with PAY_STYLE "0".
		assertOrder("12", "11");
		view("vqs_vqspay_wechat_tv").performClick();
		assertOrder("13", "21");
		view("vqs_vqspay_qq_tv").performClick();
		assertOrder("25", "11");
	}

	@Test
	public void qqIsNotSupportedOnPlatform22() {
		VqsManager.PAY_STYLE = "22";
		view("vqs_vqspay_qq_tv").performClick();
		assertNull(pay());
		assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentServiceAnswerReachesTheListener() {
		Intent order = pay();
		// The order intent starts PayServiceActivity, and its result code and intent are fed back
		// to the page; in this run that answer is a failure.
		PayServiceActivity service = Robolectric.buildActivity(PayServiceActivity.class, order).setup().get();
		shadowOf(activity).receiveResult(order, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		assertEquals("PayFailure;", heard.toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("交易状态:失败\n错误码:"));
	}

	private void answer(int resultCode, String name, String value) {
		shadowOf(activity).receiveResult(pay(), resultCode, new Intent().putExtra(name, value));
	}

	@Test
	public void fedResultsReachTheListener() {
		// Five answers produce four listener calls. The page stays open through the 8000 and 4000
		// answers and closes on 9000 and on respCode "00".
		answer(Activity.RESULT_OK, "respCode", "02");
		// The result code 4128 arrives with PayResult's name={value} text in the respMessage
		// extra.
		answer(4128, "respMessage", "resultStatus={8000};memo={};result={}");
		answer(4128, "respMessage", "resultStatus={4000};memo={失败};result={}");
		assertFalse(activity.isFinishing());
		answer(4128, "respMessage", "resultStatus={9000};memo={};result={ok}");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// open() installs a new listener but keeps heard, so later calls are appended.
		open();
		answer(Activity.RESULT_OK, "respCode", "00");
		assertTrue(activity.isFinishing());
		assertEquals("PayCancel;PayCancel;PayFailure;PaySuccess;", heard.toString());
	}

	@Test
	public void backCancelsAndCloses() {
		// The back link and the back key each produce one PayCancel.
		view("vqs_vqspay_activity_back_tv").performClick();
		assertTrue(activity.isFinishing());
		open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("PayCancel;PayCancel;", heard.toString());
	}

	private String serviceText() throws InterruptedException {
		// Polls up to 200 times, every 50 ms, for about 10 s in all, draining the main looper so
		// the server's answer can reach the view.
		for (int i = 0; i < 200 && text("vqs_vqspay_activity_service_tv").isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text("vqs_vqspay_activity_service_tv");
	}

	@Test
	public void customerServiceComesFromTheSdkServer() throws Exception {
		assertTrue(serviceText().endsWith("客服QQ1：800012345   客服QQ2：800067890 \n24小时热线: 400-000-1234"));
		server.stop();
		// With only one QQ number the second slot stays empty; reopening the page makes it ask the
		// new server.
		server = new SdkServer(List.of("800055555"), "400-1");
		server.pointProxyHere();
		open();
		assertTrue(serviceText().endsWith("客服QQ1：800055555   客服QQ2： \n24小时热线: 400-1"));
	}
}
