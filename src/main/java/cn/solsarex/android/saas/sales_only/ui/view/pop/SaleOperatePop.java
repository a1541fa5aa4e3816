/*
 * Full-screen PopupWindow with a transparent background offering up to nine sale action buttons.
 * setActions shows exactly those buttons whose code strings appear in the given list. A tap on a
 * button sends the same code string to the registered OnClickListener and then closes the popup.
 * The constructor inflates the layout and binds every button to this class's onClick before the
 * window is set up, so setActions can be called at once. A touch released outside popup_layout
 * also dismisses the popup.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;

import java.util.List;

public class SaleOperatePop extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private View menuView;
	private LinearLayout popup_layout;
	private Button btnSave;
	private Button btnModify;
	private Button btnRevoke;
	private Button btnDelete;
	private Button btnReturn;
	private Button btnSales;
	private Button btnPre;
	private Button btnDaft;
	private Button btnScanPay;
	/**
	 * Receives the action code of the tapped button; while it is null, taps are ignored and the
	 * popup stays open.
	 */
	private OnClickListener listener;

	public SaleOperatePop(Context mContext) {
		this.mContext = mContext;
		initWidget();
		setPopup();
	}

	private void initWidget() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuView = inflater.inflate(R.layout.layout_sale_operate_pop, null);

		popup_layout=menuView.findViewById(R.id.popup_layout);
		btnSave = menuView.findViewById(R.id.btn_save);
		btnModify = menuView.findViewById(R.id.btn_modify);
		btnRevoke = menuView.findViewById(R.id.btn_revoke);
		btnDelete = menuView.findViewById(R.id.btn_delete);
		btnReturn = menuView.findViewById(R.id.btn_return);
		btnSales = menuView.findViewById(R.id.btn_sales);
		btnPre = menuView.findViewById(R.id.btn_pre);
		btnDaft = menuView.findViewById(R.id.btn_daft);
		btnScanPay = menuView.findViewById(R.id.btn_scan_pay);

		btnSave.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		btnRevoke.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnSales.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnDaft.setOnClickListener(this);
		btnScanPay.setOnClickListener(this);
	}

	private void setPopup() {
		// 设置PopupWindow的View
		this.setContentView(menuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		menuView.setOnTouchListener((v, event) -> {
			// Tests the touch point, in menuView coordinates, against popup_layout's edges, and
			// the edges count as inside. For example, with the panel running from top 1200 to
			// bottom 1900, a release at y 1000 dismisses the popup, while a release at y 1900 does
			// not.
			int height = popup_layout.getTop();
			int bottom = popup_layout.getBottom();
			int left = popup_layout.getLeft();
			int right = popup_layout.getRight();
			int y = (int) event.getY();
			int x = (int) event.getX();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height || y > bottom || x < left || x > right) {
					dismiss();
				}
			}
			// Consuming every event, including ACTION_DOWN, is what lets the ACTION_UP arrive
			// here.
			return true;
		});

	}

	/**
	 * Each button is matched against one fixed code. Codes in the list that match no button are
	 * ignored, an empty list hides all nine buttons, and a null list throws NullPointerException.
	 * onClick sends these same codes, so the two mappings must stay in step.
	 */
	public void setActions(List<String> actions) {
		btnSave.setVisibility(actions.contains("SAVE") ? View.VISIBLE : View.GONE);
		btnModify.setVisibility(actions.contains("MODIFY") ? View.VISIBLE : View.GONE);
		btnRevoke.setVisibility(actions.contains("REVOKE") ? View.VISIBLE : View.GONE);
		btnDelete.setVisibility(actions.contains("DELETE") ? View.VISIBLE : View.GONE);
		btnReturn.setVisibility(actions.contains("RETURN") ? View.VISIBLE : View.GONE);
		btnSales.setVisibility(actions.contains("0") ? View.VISIBLE : View.GONE);
		btnPre.setVisibility(actions.contains("10") ? View.VISIBLE : View.GONE);
		btnDaft.setVisibility(actions.contains("3") ? View.VISIBLE : View.GONE);
		btnScanPay.setVisibility(actions.contains("ONLINE_PAY") ? View.VISIBLE : View.GONE);
	}

	/**
	 * 在底部显示弹出框
	 * */
	public void show(View view) {
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View view) {

		// This check comes before the double-click guard, so with no listener set a tap does
		// nothing at all, not even dismiss.
		if (listener == null) {
			return;
		}
		// A tap that ClickUtils.isFastDoubleClick rejects for this view id returns early, leaving
		// the popup open and the listener uncalled.
		if (ClickUtils.isFastDoubleClick(view.getId())) {
			return;
		}

		switch (view.getId()) {
			case R.id.btn_save:
				listener.OnClick("SAVE");
				break;
			case R.id.btn_modify:
				listener.OnClick("MODIFY");
				break;
			case R.id.btn_revoke:
				listener.OnClick("REVOKE");
				break;
			case R.id.btn_delete:
				listener.OnClick("DELETE");
				break;
			case R.id.btn_return:
				listener.OnClick("RETURN");
				break;
			case R.id.btn_sales:
				listener.OnClick("0");
				break;
			case R.id.btn_pre:
				listener.OnClick("10");
				break;
			case R.id.btn_daft:
				listener.OnClick("3");
				break;
			case R.id.btn_scan_pay:
				listener.OnClick("ONLINE_PAY");
				break;
			default:
				break;
		}

		// Dismisses after the listener has run, and only if the popup is still showing, since the
		// listener may already have closed it.
		if(isShowing()){
			dismiss();
		}
	}

	public interface OnClickListener {
		void OnClick(String value);
	}


	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
}
