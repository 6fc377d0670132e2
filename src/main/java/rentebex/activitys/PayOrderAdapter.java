/*
 * Binds order records, each an Option stored under the "orderdata" key, to rows that show the
 * order's label, description, amount, time and id, plus an exchange button. Clicking the button
 * looks the order up by id in OrderManager and asks the server to verify it. The local order state
 * is then updated from the result code, and the button is redrawn from the order's state on the UI
 * thread. The exchangeButton field is shared by all rows, so each redraw first points it at the
 * button to change.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.callback.OrderCallback;
import rentebex.kengpay.OrderManager;
import rentebex.model.Option;
import rentebex.sdk.CallbackHub;
import rentebex.sdk.ResultCodes;

import rentebex.util.AppContext;
import rentebex.util.Logger;

public class PayOrderAdapter extends SimpleAdapter {

	private List<Map<String, Object>> mRecordData;
	private Context mContext;
	/**
	 * The button that updateButtonState changes; getView sets it to the row being bound, and the
	 * click callbacks reset it to the clicked button because by then it may point at another row.
	 */
	private Button exchangeButton;

	public PayOrderAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mRecordData=data;
		mContext=context;
	}

	/**
	 * Maps an order state to the button: 0 enables it with the exchange label, 1 disables it as
	 * exchanged in blue, and 2 disables it as invalid in red; any other value leaves the button
	 * untouched.
	 */
	public void updateButtonState(int state){
		boolean isEnabled=false;
		switch (state) {
		case 0:
			exchangeButton.setText("兑换");
			exchangeButton.setEnabled(true);
			isEnabled=true;
			break;
		case 1:
			exchangeButton.setText("已兑换");
			exchangeButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_bule);
			exchangeButton.setEnabled(isEnabled);
			break;
		case 2:
			exchangeButton.setText("订单无效");
			exchangeButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_red);
			exchangeButton.setEnabled(isEnabled);
			break;
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		View itemView=super.getView(position, view, viewgroup);
		final String goodsDesc=((Option) mRecordData.get(position).get("orderdata")).label;
		final String exchangeMsg=((Option) mRecordData.get(position).get("orderdata")).desc;
		// The amount is shown through Float.toString, so a weight of 6 appears as "6.0".
		String mount=Float.toString(((Option) mRecordData.get(position).get("orderdata")).weight);
		String createTime=((Option) mRecordData.get(position).get("orderdata")).extra;
		final String orderId=((Option) mRecordData.get(position).get("orderdata")).name;
		
		TextView tvGoodsMsg=(TextView) itemView.findViewById(R.id.payorder_listview_goodsmsg);
		TextView tvExchangeMsg=(TextView) itemView.findViewById(R.id.payorder_listview_msgmsg);
		TextView tvMount=(TextView) itemView.findViewById(R.id.payorder_listview_mountmsg);
		TextView tvCreateTime=(TextView) itemView.findViewById(R.id.payorder_listview_timetmsg);
		TextView tvOrderId=(TextView) itemView.findViewById(R.id.payorder_listview_orderidmsg);
		tvGoodsMsg.setText(goodsDesc);
		tvExchangeMsg.setText(exchangeMsg);
		tvMount.setText(mount);
		tvCreateTime.setText(createTime);
		tvOrderId.setText(orderId);
		
		final int state=((Option) mRecordData.get(position).get("orderdata")).state;
		
		exchangeButton=(Button) itemView.findViewById(R.id.payorder_listview_button);
		exchangeButton.setTag(position);
		updateButtonState(state);
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is looked up again by id rather than taken from the row data, so the
				// state used for redrawing comes from the Option that OrderManager returns.
				final Option option=OrderManager.findOrder(orderId);

				if(option != null){//订单是否存在
					Logger.debug("订单正在处理中。。。");
					
					// The server's answer decides the local state: success and already-paid mark
					// the order delivered, bad request marks it invalid, and unauthorized only
					// shows a warning.
					OrderManager.verifyOrderById(option.name, new OrderCallback() {
						@Override
						public void onResult(int resultCode, String message) {
							if(resultCode == ResultCodes.codeSuccess){
								((Activity)mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Delivery is recorded and the pay callback is told the
										// order type before the button is redrawn from
										// option.state.
										OrderManager.markDelivered(option.name);
										CallbackHub.getPayCallback().onPostPay(true, option.type);
										exchangeButton = (Button) v;
										updateButtonState(option.state);
									}
								});
								AppContext.showToast("订单已发货成功，请进入游戏查看道具发放情况！");
							}else{
								if(resultCode == ResultCodes.codeBadRequest){
									OrderManager.markInvalid(option.name);
									AppContext.showToast("订单无效！");
								}else if(resultCode == ResultCodes.codeAlreadyPaid){
									OrderManager.markDelivered(option.name);
									AppContext.showToast("订单已经完成兑换，无法二次发货！");
								}else if(resultCode == ResultCodes.codeUnauthorized){
									AppContext.showToast("订单签名异常！");
								}
								
								((Activity)mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// This redraw runs for every non-success code, including
										// unauthorized, where no state was changed.
										exchangeButton = (Button) v;
										updateButtonState(option.state);
									}
								});
								
							}
						}
						
						@Override
						public void onError(int code, String message) {
							// A network error changes neither the order nor the button, so the
							// user can tap again.
							AppContext.showToast("网络异常，无法兑换订单");
							Logger.error("订单兑换失败，错误代码："+code+"，错误原因："+message);
						}
					});
				}else{
					AppContext.showToast("订单数据异常！");
				}
				
			}
		});
		
		return itemView;
	}

}
