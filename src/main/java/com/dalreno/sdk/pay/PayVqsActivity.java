/*
 * Shows a top-up screen where the player picks a preset amount from a grid or types a coin count,
 * chooses one of three payment methods, and starts payment through PayFunc. The amount lives in
 * mhtOrderAmt, which the grid clicks, the text watcher and setText all rewrite, and which the grid
 * adapter also reads to decide which cell is highlighted. Payment outcomes come back through
 * onActivityResult and are reported to the pay listener held by VqsManager, as are back presses. A
 * customer-service line is filled in separately once getQQ's request succeeds.
 */
package com.dalreno.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpManger;
import com.dalreno.sdk.utils.Encrypt;
import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.sdk.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayVqsActivity extends Activity implements View.OnClickListener {

	private TextView vqs_vqspay_activity_back_tv;
	private TextView vqs_vqspay_activity_service_tv;
	private GridView pay_kinds_gridview;
	private EditText vqs_vqspay_set_et;
	private TextView vqs_pay_total_price_tv;
	private TextView vqs_pay_total_coin_tv;
	private ImageView vqs_vqspay_ali_iv;
	private ImageView vqs_vqspay_wechat_iv;
	private TextView vqs_vqspay_ali_tv;
	private TextView vqs_vqspay_wechat_tv;
	private TextView vqs_pay_topay_tv;
	/**
	 * Preset prices in yuan; each is shown as price times 100 platform coins, so 50 is listed as
	 * 5000 coins.
	 */
	private int[] grid_coin = { 20, 30, 50, 100, 200, 500 };
	private GridAdapter adapter;
	private int grid_position = 0;

	/**
	 * Selected method: 0, 1 or 2, matching the ali, wechat and qq views; setKinds and Pay both
	 * switch on it.
	 */
	private int paykind = 0;
	/**
	 * Order amount as a string of hundredths, price times 100; it starts at 2000 for the first
	 * preset.
	 */
	private String mhtOrderAmt;
	private String mhtOrderName = "vqs游戏";
	private String paygameorder = "";
	private String customparameter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getIdByName(this, "layout", "vqs_vqspay_activity"));
		initView();
		getQQ();
	}

	private void initView() {
		vqs_vqspay_activity_back_tv = (TextView) ViewUtils.find(this, "id", "vqs_vqspay_activity_back_tv");
		pay_kinds_gridview = (GridView) ViewUtils.find(this, "id", "pay_kinds_gridview");
		vqs_vqspay_set_et = (EditText) ViewUtils.find(this, "id", "vqs_vqspay_set_et");
		vqs_vqspay_ali_iv = (ImageView) ViewUtils.find(this, "id", "vqs_vqspay_ali_iv");
		vqs_vqspay_wechat_iv = (ImageView) ViewUtils.find(this, "id", "vqs_vqspay_wechat_iv");
		vqs_vqspay_qq_iv = (ImageView) ViewUtils.find(this, "id", "vqs_vqspay_qq_iv");
		vqs_vqspay_ali_tv = (TextView) ViewUtils.find(this, "id", "vqs_vqspay_ali_tv");
		vqs_vqspay_wechat_tv = (TextView) ViewUtils.find(this, "id", "vqs_vqspay_wechat_tv");
		vqs_vqspay_qq_tv = (TextView) ViewUtils.find(this, "id", "vqs_vqspay_qq_tv");
		vqs_pay_total_price_tv = (TextView) ViewUtils.find(this, "id", "vqs_pay_total_price_tv");
		vqs_pay_total_coin_tv = (TextView) ViewUtils.find(this, "id", "vqs_pay_total_coin_tv");
		vqs_pay_topay_tv = (TextView) ViewUtils.find(this, "id", "vqs_pay_topay_tv");
		vqs_vqspay_activity_service_tv = (TextView) ViewUtils.find(this, "id", "vqs_vqspay_activity_service_tv");

		vqs_vqspay_activity_back_tv.setOnClickListener(this);
		vqs_pay_topay_tv.setOnClickListener(this);
		vqs_vqspay_ali_tv.setOnClickListener(this);
		vqs_vqspay_wechat_tv.setOnClickListener(this);
		vqs_vqspay_qq_tv.setOnClickListener(this);

		adapter = new GridAdapter();
		pay_kinds_gridview.setAdapter(adapter);
		// Seeds the amount before the first getView so the adapter's comparison with mhtOrderAmt
		// can highlight the first cell.
		mhtOrderAmt = String.valueOf(grid_coin[0] * 100);

		vqs_vqspay_set_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty entry is treated as a custom amount via the out-of-range index 7;
				// clearing the field sets the price text to "0", which Pay reads as nothing to
				// pay.
				if (!OtherUtils.isEmpty(s.toString())) {
					setText(7);
					grid_position = 7;
					adapter.notifyDataSetChanged();
				} else {
					vqs_pay_total_price_tv.setText("0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Updates the price label and mhtOrderAmt. For a preset, the price is the yuan value, e.g. 30
	 * gives "30.0" and amount 3000. Otherwise the typed text is coins, so "2500" gives price 25.0
	 * and amount back to 2500.
	 */
	private void setText(int position) {
		String coin;
		if (position < grid_coin.length) {
			coin = String.valueOf(grid_coin[position]);
			vqs_pay_total_price_tv.setText(coin + ".0");
		} else {
			coin = vqs_vqspay_set_et.getText().toString();
			coin = String.valueOf(Float.valueOf(coin) / 100);
			vqs_pay_total_price_tv.setText(coin);
		}
		// Goes through float and truncates to int, so the amount is always a whole number of
		// hundredths.
		mhtOrderAmt = String.valueOf((int) (Float.valueOf(coin) * 100));
	}

	@Override
	public void onClick(View v) {
		if (OtherUtils.isclicked(v, vqs_vqspay_activity_back_tv)) {
			VqsManager.getInstance().getPayListener().PayCancel("cancel");
			finish();
		} else if (OtherUtils.isclicked(v, vqs_pay_topay_tv)) {
			Pay();
		} else if (OtherUtils.isclicked(v, vqs_vqspay_ali_tv)) {
			paykind = 0;
			setKinds();
		} else if (OtherUtils.isclicked(v, vqs_vqspay_wechat_tv)) {
			paykind = 1;
			setKinds();
		} else if (OtherUtils.isclicked(v, vqs_vqspay_qq_tv)) {
			paykind = 2;
			setKinds();
		}
	}

	/**
	 * Hides all three check marks and then shows only the one for paykind, so exactly one is
	 * visible after any method tap.
	 */
	private void setKinds() {
		vqs_vqspay_ali_iv.setVisibility(View.INVISIBLE);
		vqs_vqspay_wechat_iv.setVisibility(View.INVISIBLE);
		vqs_vqspay_qq_iv.setVisibility(View.INVISIBLE);
		switch (paykind) {
		case 0:
			vqs_vqspay_ali_iv.setVisibility(View.VISIBLE);
			break;
		case 1:
			vqs_vqspay_wechat_iv.setVisibility(View.VISIBLE);
			break;
		case 2:
			vqs_vqspay_qq_iv.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Does nothing while the price label reads exactly "0", the value the text watcher writes when
	 * the field is emptied.
	 */
	private void Pay() {
		if (!vqs_pay_total_price_tv.getText().toString().equals("0")) {
			// Derives a platform code from VqsManager.PAY_STYLE: "0" maps to "11", endings "12" or
			// "22" map to themselves, and anything else leaves it empty.
			String pay_platform = "";
			if (VqsManager.PAY_STYLE.equals("0")) {
				pay_platform = "11";
			} else if (VqsManager.PAY_STYLE.endsWith("12")) {
				pay_platform = "12";
			} else if (VqsManager.PAY_STYLE.endsWith("22")) {
				pay_platform = "22";
			}
			// Each method passes its own code as the fourth argument; the same name, amount, order
			// and custom parameter go to every call.
			switch (paykind) {
			case 0:
				PayFunc.goToPay(PayVqsActivity.this, mhtOrderName, mhtOrderAmt, "12", paygameorder, "2", customparameter, pay_platform);
				break;
			case 1:
				// For method 1, platform "11" is sent as "21"; "12" and "22" pass through
				// unchanged.
				if (pay_platform.equals("11")) {
					pay_platform = "21";
				}
				PayFunc.goToPay(PayVqsActivity.this, mhtOrderName, mhtOrderAmt, "13", paygameorder, "2", customparameter, pay_platform);
				break;
            case 2:
                // Under platform "22", method 2 only shows a toast and no payment starts.
                if (pay_platform.equals("22")) {
                    Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show();
                } else {
                    PayFunc.goToPay(PayVqsActivity.this, mhtOrderName, mhtOrderAmt, "25", paygameorder, "2", customparameter, pay_platform);
                }
                break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 4128 carries respCode and respMessage extras, and both are checked
		// independently, so one result can trigger two reports and two toasts.
		if (resultCode == 4128) {
			String respCode = data.getExtras().getString("respCode");
			String respMessage = data.getExtras().getString("respMessage");
			if (!TextUtils.isEmpty(respCode)) {
				// "01" reports success and finishes, "00" reports cancel and "-1" reports failure;
				// any other code reports nothing here.
				if ("01".equals(respCode)) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					VqsManager.getInstance().getPayListener().PaySuccess("success");
					finish();
				}
				if ("00".equals(respCode)) {
					Toast.makeText(getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
					VqsManager.getInstance().getPayListener().PayCancel("cancel");
				}
				if ("-1".equals(respCode)) {
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
					VqsManager.getInstance().getPayListener().PayFailure("failure");
				}
			}
			if (!TextUtils.isEmpty(respMessage)) {
				// respMessage is parsed by PayResult: "9000" shows a toast and finishes, "8000" is
				// reported to the listener as a cancel, and any other status is reported as a
				// failure.
				PayResult result = new PayResult(respMessage);
				result.getResult();
				String resultStatus = result.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayVqsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayVqsActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					VqsManager.getInstance().getPayListener().PayCancel("cancel");
				} else {
					Toast.makeText(PayVqsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					VqsManager.getInstance().getPayListener().PayFailure("failure");
				}
			}
		} else {
			// Other result codes are only handled when an Intent came back; respCode is then
			// compared against four values.
			if (null != data) {
				String respCode = data.getExtras().getString("respCode");
				String errorCode = data.getExtras().getString("errorCode");
				String respMsg = data.getExtras().getString("respMsg");
				StringBuilder temp = new StringBuilder();
				if (respCode.equals("00")) {
					temp.append("交易状态:成功");
					VqsManager.getInstance().getPayListener().PaySuccess("success");
					finish();
				}
				if (respCode.equals("02")) {
					temp.append("交易状态:取消");
					VqsManager.getInstance().getPayListener().PayCancel("cancel");
				}
				if (respCode.equals("01")) {
					temp.append("交易状态:失败").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);
					VqsManager.getInstance().getPayListener().PayFailure("failure");
				}
				// An unknown status "03" is reported to the listener as a failure, with the error
				// code and message in the toast.
				if (respCode.equals("03")) {
					temp.append("交易状态:未知").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);
					VqsManager.getInstance().getPayListener().PayFailure("failure");
				}
				Toast.makeText(this, temp.toString(), Toast.LENGTH_SHORT).show();
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Reports the cancel before the default back handling closes the activity, so the listener
		// hears about every back-press exit.
		VqsManager.getInstance().getPayListener().PayCancel("cancel");
		super.onBackPressed();
	}

	/* ------------------------grid适配 grid_coin与 pay_kinds_gridview------------- */

	class GridAdapter extends BaseAdapter {

		/**
		 * Always six cells, one per preset; item and id lookups return placeholders, since getView
		 * reads grid_coin directly.
		 */
		public int getCount() {
			return grid_coin.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is not used.
			View v = View.inflate(PayVqsActivity.this, ViewUtils.getIdByName(PayVqsActivity.this, "layout", "vqs_payvqs_grid_item"), null);
			TextView vqs_vqspay_item_coin = (TextView) ViewUtils.find(v, "id", "vqs_vqspay_item_coin");
			TextView vqs_vqspay_item_price = (TextView) ViewUtils.find(v, "id", "vqs_vqspay_item_price");
			vqs_vqspay_item_coin.setText(grid_coin[position] * 100 + "平台币");
			vqs_vqspay_item_price.setText("售价 : " + grid_coin[position] + "元");
			// A cell is highlighted when its price times 100 equals the current amount, not by
			// grid_position, so typing 5000 coins also highlights the 50 cell.
			if (Long.valueOf(mhtOrderAmt) != grid_coin[position] * 100) {
				vqs_vqspay_item_coin.setTextColor(getResources().getColor(ViewUtils.getIdByName(PayVqsActivity.this, "color", "vqs_main_color")));
				vqs_vqspay_item_price.setTextColor(getResources().getColor(ViewUtils.getIdByName(PayVqsActivity.this, "color", "vqs_main_color")));
				v.setBackground(getResources().getDrawable(ViewUtils.getIdByName(PayVqsActivity.this, "drawable", "vqs_vqspay_item_unclick_bg")));
			} else {
				vqs_vqspay_item_coin.setTextColor(Color.WHITE);
				vqs_vqspay_item_price.setTextColor(Color.WHITE);
				v.setBackground(getResources().getDrawable(ViewUtils.getIdByName(PayVqsActivity.this, "drawable", "vqs_vqspay_item_clicked_bg")));
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					grid_position = position;
					setText(position);
					// Writing the coin count into the field fires the text watcher, which reruns
					// setText(7) from the typed value. For the 50 cell, "5000" gives price 50.0
					// and amount 5000 again, so the result matches the preset path.
					vqs_vqspay_set_et.setText(String.valueOf(grid_coin[position] * 100));
					adapter.notifyDataSetChanged();
				}
			});
			return v;
		}
	}

	//qq-----------------------------------------------------------------------------------------------
	private TextView vqs_vqspay_qq_tv;
	private ImageView vqs_vqspay_qq_iv;
	/**
	 * Fetches the support contacts once, from onCreate. The reply is decoded with Encrypt.decode
	 * and used only when its error field is "0". Up to two qq entries are read, missing ones stay
	 * empty, and any parse error is printed and ignored, so the service text is left unchanged.
	 */
	private void getQQ(){
		HttpManger.getInstance().post("http://v3.sdk-service.example/qqserver", new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					String error = json.getString("error");
					if (!OtherUtils.isEmpty(error) && error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						JSONArray qq = data.getJSONArray("qq");
						String qq1 = "";
						String qq2 = "";
						if(!OtherUtils.isEmpty(qq) && qq.length() > 0){
							qq1 = qq.getJSONObject(0).getString("qq");
							if(qq.length() > 1) {
								qq2 = qq.getJSONObject(1).getString("qq");
							}
						}
						String phone = data.getString("hotline");
						vqs_vqspay_activity_service_tv.setText("温馨提示：\n支付成功后，可能会有5-10分钟延迟，如有问题请联系客服\n客服QQ1："+qq1+"   客服QQ2："+qq2+" \n24小时热线: "+phone);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// On request failure the service text is left as it is.
			@Override
			public void onFailure(String errorID) {

			}
		});

	}
}
