/*
 * Full-screen PopupWindow that shows a caller-supplied RecyclerView adapter inside popup_layout
 * over a 40% black dim, anchored at the bottom of the window. The constructor inflates the layout
 * and finds its children before setPopup installs them in the window, so the other methods can use
 * the fields straight away. A tap on the cancel text or a touch released outside popup_layout
 * closes it.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.saas.sales_only.R;

public class ProductMultiUnitSelectPop extends PopupWindow{

	private Context mContext;
	private View menuView;
	private TextView tv_cancel;
	private TextView tvTitle;
	private RecyclerView recycler_view;
	private LinearLayout popup_layout;
	private OnClickListener listener;
	private TextView tvTitleLabel;

	/**
	 * Valid only while the RecyclerView's params are LinearLayout.LayoutParams; otherwise the cast
	 * throws ClassCastException.
	 */
	public LinearLayout.LayoutParams getLayoutParams() {
		return (LinearLayout.LayoutParams) recycler_view.getLayoutParams();
	}

	public RecyclerView getRecycler_view() {
		return recycler_view;
	}

	public ProductMultiUnitSelectPop(Context mContext) {
		this.mContext = mContext;
		initWidget();
		setPopup();
	}

	private void initWidget() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		menuView = inflater.inflate(R.layout.widget_popup_select_multi_unit_common, null);

		tvTitle = menuView.findViewById(R.id.tv_title);
		tvTitleLabel = menuView.findViewById(R.id.tv_title_label);

		recycler_view = menuView.findViewById(R.id.recycler_view);
		popup_layout=menuView.findViewById(R.id.popup_layout);

		tv_cancel = menuView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(view -> {
			dismiss();
		});
	}

	/**
	 * Installs a new vertical LinearLayoutManager on every call, before swapping in the adapter.
	 */
	public void setAdapter(RecyclerView.Adapter adapter) {
		recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
		recycler_view.setAdapter(adapter);
	}

	/**
	 * Shows the title view and sets the label beside it to a fixed text, whatever name is passed.
	 */
	public void setTitle(String name) {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(name);
		tvTitleLabel.setText("选择等级");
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
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x66000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		menuView.setOnTouchListener((v, event) -> {
			// Compares the touch point, in menuView coordinates, with popup_layout's edges, and
			// the edges count as inside. For example, with the panel running from top 800 to
			// bottom 1600, a release at y 400 dismisses the popup, while a release at y 800 leaves
			// it open.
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
			// Returning true consumes every event, including the ACTION_DOWN that must be accepted
			// for the later ACTION_UP to reach this listener.
			return true;
		});

	}

	/**
	 * 在底部显示弹出框
	 * */
	public void show(View view) {
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public interface OnClickListener {
		void OnClick(String value);
	}


	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
}
