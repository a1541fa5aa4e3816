package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesOrderNoDataDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesDetailAccountAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesDetailAdvancedAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesDetailBoxAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.SalesDetailAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter;
import cn.solsarex.android.saas.sales_only.util.BoardComparator;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpUtils;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine;
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine;
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SalesDetailActivity extends ProgressActivity implements
        View.OnClickListener, PrinterObserver 
	{
	@BindView(R.id.ll_account)
	LinearLayout llAccount;
	@BindView(2131362525)
	LinearLayout llBottom;
	@BindView(R.id.tv_total_amount_other_one)
	TextView tvTotalAmountOtherOne;
	@BindView(R.id.tv_account_received_amount)
	TextView tvAccountReceivedAmount;
	private TextView tvGoodsCategory;
	private TextView tvPackage;
	private TextView tvWeight;
	private TextView tvGoodsAmount;
	private LinearLayout llCarNum;
	private LinearLayout llProductDetail;
	private LinearLayout llProductDetailText;
	private EditText etCarNumber;
	TextView tvCarNum;
	@BindView(R.id.ll_box)
	LinearLayout llBox;
	@BindView(R.id.ll_advance_charge)
	LinearLayout llAdvanceCharge;
	@BindView(R.id.ll_sales_fee)
	LinearLayout llSalesFee;
	@BindView(R.id.tv_sale_fee_amount)
	TextView tvSaleFeeAmount;
	@BindView(R.id.ll_setting_attr)
	LinearLayout llSettingAttr;
	@BindView(R.id.tv_box_number)
	TextView tvBoxNumber;
	@BindView(R.id.tv_box_amount)
	TextView tvBoxAmount;
	@BindView(R.id.tv_advances_charge)
	TextView tvAdvancesCharge;
	@BindView(R.id.tv_payable_total_amount)
	TextView tvPayableTotalAmount;

	@BindView(R.id.tv_amount_pop_type)
	TextView tvAmountPopType;
	@BindView(R.id.rcy_amount_pop)
	RecyclerView rcyAmountPop;
	@BindView(R.id.iv_amount_pop_close)
	ImageView ivAmountPopClose;
	@BindView(R.id.rl_amount_pop)
	RelativeLayout rlAmountPop;

	private UploadImageCommonAdapter uploadImageAdapter;
	private List<LocalMedia> selectImage;
	private SalesOrder salesOrder;
	private Account account;
	private Boolean isMultipleAccount;
	private List<Account> account_list;
	private Double floorAmount;
	private String sellId;
	private String salesStatus;
	private String orderDefault;
	private String action;
	private boolean isCanModify;
	private boolean isOnlineOrder;
	private boolean isCanChange;
	private BoardComparator boardComparator;

	private Customer customer;
	private ArrayList<GoodsItem> goodsItems;
	private List<SalesOrder.Choose> accountList;
	private ArrayList<ExtraCharge> extraChargeList;
	private ArrayList<PlasticBox> boxList;
	private List<UploadImageEntity> uploadImageList;
	private String discountPrice;
	private boolean isOpenPlasticBox;
	private boolean isOpenTax;
	private boolean isOpenSaleFee;
	private boolean isModifyOrder;
	private boolean isFirstEntryModifyView;
	private double saleFeeAmount;

	private SalesDetailPresenter presenter;
	private SalesDetailAdapter salesDetailAdapter;

	private void showAmountPop(int from) {
		//after click, change color
		switch (from) {
			case 0:
				llBox.setBackgroundResource(R.drawable.shape_rec_str_0cc276_f3_r4);
				break;
			case 1:
				llAdvanceCharge.setBackgroundResource(R.drawable.shape_rec_str_0cc276_f3_r4);
				break;
			default:
				llAccount.setBackgroundResource(R.drawable.shape_rec_str_0cc276_f3_r4);
				break;
		}

		// The middle argument switches the marker state on here (1) and back off when the pop
		// closes (0). The account case passes no text view.
		setAttrSelectImage(2, 1, from == 0 ? tvBoxAmount : (from == 1 ? tvAdvancesCharge : null));

		rlAmountPop.setVisibility(View.VISIBLE);
		rcyAmountPop.setLayoutManager(new LinearLayoutManager(this));
		ivAmountPopClose.setOnClickListener(v -> {
			if (rlAmountPop.getVisibility() == View.VISIBLE) {
				rlAmountPop.setVisibility(View.GONE);
				setAttrSelectImage(2, 0, from == 0 ? tvBoxAmount : (from == 1 ? tvAdvancesCharge : null));
				switch (from) {
					case 0:
						llBox.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
						break;
					case 1:
						llAdvanceCharge.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
						break;
					default:
						llAccount.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
						break;
				}
			}
		});

		// The pop is lifted above the bottom bar and the settings row, plus the fee row when the
		// sale fee is open, so it does not cover them. The account list only clears the bottom
		// bar.
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) rlAmountPop.getLayoutParams());
		if (from == 0) {
			SalesDetailBoxAdapter detailBoxAdapter = new SalesDetailBoxAdapter(boxList);
			rcyAmountPop.setAdapter(detailBoxAdapter);
			int height = llBottom.getMeasuredHeight() + llSettingAttr.getMeasuredHeight();
			params.bottomMargin = isOpenSaleFee ? height + llSalesFee.getMeasuredHeight()
					: height;
			rlAmountPop.setLayoutParams(params);
			tvAmountPopType.setText("胶筐明细");
		} else if (from == 1) {
			SalesDetailAdvancedAdapter detailAdvancedAdapter = new SalesDetailAdvancedAdapter(extraChargeList);
			rcyAmountPop.setAdapter(detailAdvancedAdapter);
			int height = llBottom.getMeasuredHeight() + llSettingAttr.getMeasuredHeight();
			params.bottomMargin = isOpenSaleFee ? height + llSalesFee.getMeasuredHeight()
					: height;
			rlAmountPop.setLayoutParams(params);
			tvAmountPopType.setText("垫付费用明细");
		} else {
			List<SalesOrder.Choose> accountListNew = new ArrayList<>();
			// Prepaid funds used on the order are shown as a leading pseudo-account row, but only
			// when the amount is non-zero.
			if (NumberUtils.toDouble(salesOrder.getTotal_prepare_used_amount()) != 0) {
				SalesOrder.Choose e = new SalesOrder.Choose();
				e.setAccount_name("预收款");
				e.setPrice(salesOrder.getTotal_prepare_used_amount());
				accountListNew.add(e);
			}

			// Copies are made so the pop's list can hold the extra prepaid row without adding it
			// to accountList itself.
			for (SalesOrder.Choose choose : accountList) {
				SalesOrder.Choose e = new SalesOrder.Choose();
				e.setAccount_name(choose.getAccount_name());
				e.setPrice(choose.getPrice());
				e.setService_amount(choose.getService_amount());
				accountListNew.add(e);
			}
			SalesDetailAccountAdapter detailAccountAdapter = new SalesDetailAccountAdapter(accountListNew);
			detailAccountAdapter.setShowFee(isOpenSaleFee);
			rcyAmountPop.setAdapter(detailAccountAdapter);
			params.bottomMargin = llBottom.getMeasuredHeight();
			rlAmountPop.setLayoutParams(params);
			tvAmountPopType.setText("结算账户");
		}
	}

	private void showPermissionDialog() {
		// Once the user has granted the permissions, this flag skips the explanatory dialog on
		// later visits. The runtime permission request itself still runs each time.
		if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
			judgePermission();
		} else {
			String desc = getResources().getString(R.string.permission_album_description);
			PermissionConfirmDialog dialog = PermissionConfirmDialog.Companion.newInstance(desc);
			dialog.setOnClickListener(new PermissionConfirmDialog.OnClickListener() {
				@Override
				public void onConfirm(int type) {
					if (type == 2) {
						judgePermission();
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "permission");
		}
	}

	private void judgePermission() {
		// At most 3 images are kept in total, so the picker only allows the remaining slots. With
		// 2 already uploaded, the user can pick 1 more. With 3 uploaded, the limit passed to the
		// picker is 0.
		int maxSelectNum = 3;
		if (!uploadImageList.isEmpty()) {
			maxSelectNum = 3 - uploadImageList.size();
		}
		RxPermissions rxPermissions = new RxPermissions(this);
		int finalMaxSelectNum = maxSelectNum;
		rxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
				.subscribe(granted -> {
					if (granted) {
						SpUtils.put("sp_is_album_permission_agree", true);
						PictureSelector.create(this)
								.openGallery(SelectMimeType.ofImage())
								.setImageEngine(GlideEngine.Companion.createGlideEngine())
								.setCompressEngine(new ImageFileCompressEngine())
								.setSandboxFileEngine(new MeSandboxFileEngine())
								.isPageSyncAlbumCount(true) // 相册列表数量是否同步已选数量
								.setSelectionMode(SelectModeConfig.MULTIPLE)
								.isDisplayCamera(true)
								.isPreviewImage(true)
								.setMaxSelectNum(finalMaxSelectNum)
								.forResult(188);
					} else {
						ToastUtils.showShort("读取内存卡权限被拒绝");
					}
				});
	}

	private String getImagePath(int position) {
		String imagePath = "";
		// The path is chosen by processing state. A cropped but uncompressed image uses the crop
		// path. Any compressed image uses the compress path. Otherwise the original path is used.
		if (selectImage.get(position).isCut() && !selectImage.get(position).isCompressed()) {
			imagePath = selectImage.get(position).getCutPath();
		} else if (selectImage.get(position).isCompressed()
				|| (selectImage.get(position).isCut() && selectImage.get(position).isCompressed())) {
			imagePath = selectImage.get(position).getCompressPath();
		} else {
			imagePath = selectImage.get(position).getPath();
		}
		return imagePath;
	}

	/**
	 * The original, unprocessed path is kept as the local path of an uploaded entry, even when a
	 * cropped or compressed file was the one sent.
	 */
	private String getImagePrimaryPath(int position) {
		return selectImage.get(position).getPath();
	}

	private void uploadImageData(int index) {
		File file = new File(getImagePath(index));
		if (!file.exists()) {
			ToastUtils.showShort("文件不存在，请修改文件路径");
			return;
		}
		presenter.uploadImageData(index, file);
	}

	public void returnUploadImageData(boolean isSuccess, int index, Map<String, String> map) {
		if (isSuccess) {
			ToastUtils.showShort("上传成功");
			UploadImageEntity imageEntity = new UploadImageEntity();
			imageEntity.setPath(map.get("url"));
			imageEntity.setUrl(map.get("url"));
			imageEntity.setLocalPath(getImagePrimaryPath(index));
			imageEntity.setFilename(map.get("filename"));
			uploadImageList.add(imageEntity);
			uploadImageAdapter.notifyDataSetChanged();
			// Uploads run one at a time. Each success starts the next index, so a batch of three
			// files makes three sequential presenter calls, and the chain stops at the first
			// failure.
			if (selectImage.size() > index + 1) {
				uploadImageData(index + 1);
			}
		} else {
			ToastUtils.showShort("上传失败");
			// On failure, the failed entry is dropped from selectImage. Indices after it shift
			// down by one, and no further uploads are started for this batch.
			if (!selectImage.isEmpty() && selectImage.size() - 1 >= index) {
				selectImage.remove(index);
			}
		}
	}

	private void showOperateDialog(int action) {
		String content = "";
		if (action == 1) {
			// The order type is decided by comparing salesStatus with orderDefault. A match means
			// a regular sale; anything else is treated as a pre-sale. Online orders get the refund
			// notice.
			if (salesStatus.equals(orderDefault)) {
				content = "1".equals(salesOrder.is_online_order()) ? "在线支付的订单撤销后支付款将原路退回，是否撤销该销售单？" : "是否撤销该销售单？";
			} else {
				content = "是否撤销该预售单？";
			}
		} else {
			content = "是否删除该草稿单？";
		}
		new MaterialDialog.Builder(activity)
				.title("提醒")
				.content(content)
				.positiveText("确定")
				.negativeText("取消")
				.onPositive((dialog, which) -> {
					if (action == 1) {
						// The first argument is true for a pre-sale, using the same comparison as
						// the dialog text.
						presenter.requestRevoke(!salesStatus.equals(orderDefault), sellId);
					} else if (action == 2) {
						presenter.requestDelete(sellId);
					}
				})
				.show();
	}

	/**
	 * The box totals are refreshed before sorting and counting so the amounts stay in step.
	 * Sorting happens before notify so the list shows the new order.
	 */
	private void UIRefresh(){
		if(isOpenPlasticBox){
			countProductBox();
		}

		//排序
		if(SystemSettingsUtils.isOpenBoard()){
			Collections.sort(goodsItems, boardComparator);
		}
		salesDetailAdapter.notifyDataSetChanged();
		llProductDetail.setVisibility(goodsItems.isEmpty() ? View.GONE : View.VISIBLE);
		llProductDetailText.setVisibility(goodsItems.isEmpty() ? View.GONE : View.VISIBLE);

		count();
	}
	public void countProductBox(){
		tvBoxNumber.setText(String.format("胶筐     %s个", GoodUtil.getBoxTotalCount(boxList)));
		tvBoxAmount.setText(String.format("¥%s", NumberUtils.toStringDecimal(GoodUtil.getBoxTotalAmount(boxList))));

	}
	private void count() {
		tvGoodsCategory.setText(String.valueOf(goodsItems.size()));
		tvPackage.setText(String.format("%s件", GoodUtil.getTotalCount(goodsItems)));
		tvWeight.setText(String.format("%s%s", GoodUtil.getTotalNetWeight(goodsItems), SystemSettingsUtils.INSTANCE.getWeightUnit()));
		// The goods amount shown is the goods total minus the discount, with two decimals.
		tvGoodsAmount.setText(String.format("¥ %s",NumberUtils.toString(GoodUtil.getGoodsTotalPrice(goodsItems) - NumberUtils.toDouble(discountPrice), 2)));
		double totalAmount = getOrderTotalAmount(false);

		if (isOpenSaleFee) {
			// An order that is neither changeable nor being modified shows the stored server
			// totals instead of recalculated ones.
			if ((!isCanChange && !isModifyOrder)) {
				saleFeeAmount = NumberUtils.toDouble(salesOrder.getTotal_service_amount());
				totalAmount = NumberUtils.toDouble(salesOrder.getTotal_amount());
			} else {
				// With several accounts, the fee is the sum of each account's service amount. With
				// a single account, no fee is charged when the total is not positive or the
				// account is on credit.
				if (isMultipleAccount) {
					saleFeeAmount = 0;
					for (Account account : account_list) {
						saleFeeAmount = NumberUtils.add(saleFeeAmount, NumberUtils.toString(account.getService_amount()));
					}
				} else {
					if (totalAmount <= 0) {
						saleFeeAmount = 0;
					} else if ("credit".equals(this.account.getAccountTypeId())) {
						saleFeeAmount = 0;
					} else {
						// On the first pass after entering modify mode, the stored fee is kept.
						// Afterwards it is recalculated from the total and the account's fee rate.
						// The flag is cleared after any recalculation.
						if (isFirstEntryModifyView) {
							saleFeeAmount = NumberUtils.toDouble(salesOrder.getTotal_service_amount());
						} else {
							saleFeeAmount = GoodUtil.getSaleAccountFee(NumberUtils.toString(totalAmount), this.account.getFee());
						}
					}
				}
				isFirstEntryModifyView = false;
			}
			//含手续费
			tvSaleFeeAmount.setText(String.format("手续费：¥%s", saleFeeAmount));
			tvTotalAmountOtherOne.setText(String.format("¥%s", NumberUtils.toStringDecimal(totalAmount)));
			// The received amount shown includes the fee on top of the collected payments.
			tvAccountReceivedAmount.setText(NumberUtils.toStringDecimal(getReceivedAmount() + saleFeeAmount));
		} else {
			if (!isCanChange && !isModifyOrder) {
				totalAmount = NumberUtils.toDouble(salesOrder.getTotal_amount());
			}
			tvPayableTotalAmount.setText(String.format("¥%s", NumberUtils.toStringDecimal(totalAmount)));
		}
	}

	private double getOrderTotalAmount(boolean isPrint) {
		double totalAmount = 0;
		double taxAmount = 0;
		if (isOpenTax) {
			for (GoodsItem goodsItem : goodsItems) {
				taxAmount = taxAmount + NumberUtils.toDouble(goodsItem.getTax_amount());
			}
		}

		totalAmount = GoodUtil.getTotalAmount(salesOrder.getRounding_type(), salesOrder.getRounding_method(),
				salesOrder.getPrecision(), goodsItems, boxList, extraChargeList,
				isPrint? 0d : floorAmount, NumberUtils.toDouble(discountPrice), taxAmount);
		return totalAmount;
	}

	private double getReceivedAmount() {
		double price = 0;
		if (isMultipleAccount) {
			for (Account account : account_list) {
				price += NumberUtils.toDouble(account.getPrice());
			}
		} else {
			// A credit account, or no account at all, counts as nothing received.
			if (account != null && !"credit".equals(account.getAccountTypeId())) {
				price = getOrderTotalAmount(false);
			}
		}
		return price;
	}

	private void freshCarCodeVisibility() {
		if (SalesSettingsUtils.Companion.isOpenCarCode()) {
			llCarNum.setVisibility(View.VISIBLE);
			// The car number is only editable when the customer id is exactly "0". Other customers
			// show it read-only.
			if (!TextUtils.isEmpty(customer.getCustom_id()) && customer.getCustom_id().equals("0")) {
				tvCarNum.setVisibility(View.GONE);
				etCarNumber.setVisibility(View.VISIBLE);
			} else {
				tvCarNum.setVisibility(View.VISIBLE);
				etCarNumber.setVisibility(View.GONE);
			}
		} else {
			llCarNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in a fixed order, and the first one that fails shows its own prompt or dialog and
	 * returns false. Account checks are skipped when the order cannot be modified or is an online
	 * order.
	 */
	public Boolean checkData() {
		if (isCanModify && !isOnlineOrder) {
			if ((!isMultipleAccount && account == null)) {
				ToastUtils.showShort("请填写收款账户");
				return false;
			}
			if (!isMultipleAccount && account != null && "more".equals(account.getAccountId())) {
				ToastUtils.showShort("请填写收款账户");
				return false;
			}
			if (isMultipleAccount) {
				if (account_list == null || account_list.size() == 0) {
					ToastUtils.showShort("请填写收款账户");
					return false;
				}
			}
		}

		if (goodsItems.isEmpty()) {
			ToastUtils.showShort("请先选择商品");
			return false;
		}

		//判断是否已开通在线收款
		if (isOnlineOrder) {
			// If online payment is not enabled, the apply page opens instead of saving.
			if (!"1".equals(SpUtils.getString("sp_open_online_pay"))) {
				ScanPayApplyActivity.Companion.start(
						this,
						R.style.AppTheme,
						Constant.ONLINE_PAY_APPLY_INTRODUCE_URL,
						HttpUtils.INSTANCE.getHeadParams(),
						"扫码收银"
				);
				return false;
			}
		}

		ArrayList<String> warnList = new ArrayList<>();
		List<Integer> index = new ArrayList<>();
		for (int i = 0; i < goodsItems.size(); i++) {
			GoodsItem item = goodsItems.get(i);
			// Fixed and fixed-multi-unit items need a positive package count, and bulk items need
			// a positive weight. Calibration items are flagged only when weight, package count and
			// tare are all zero.
			if (item.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
				if (NumberUtils.toDouble(item.getPackageValue()) <= 0) {
					warnList.add(item.getName());
					index.add(i);
				}
			} else {
				if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
					if (NumberUtils.toDouble(item.getWeight()) <= 0) {
						warnList.add(item.getName());
						index.add(i);
					}
				} else if (TransformUtil.INSTANCE.isCalibration(item.getIfFixed())) {
					if (NumberUtils.toDouble(item.getWeight()) == 0 && NumberUtils.toDouble(item.getPackageValue()) == 0 && NumberUtils.toDouble(item.getTare()) == 0) {
						warnList.add(item.getName());
						index.add(i);
					}
				}
			}
		}

		//以下代码按索引从大到小排列，防止list remove后 位置改变
		Collections.reverse(index);
		if (!warnList.isEmpty()) {
			SalesOrderNoDataDialog salesOrderNoDataDialog = SalesOrderNoDataDialog.newInstance(warnList);
			salesOrderNoDataDialog.setRightListener(() -> {
				for (int i : index) {
					// This bounds check skips any index that no longer fits the list, for example
					// if the list changed between the check and the dialog confirm.
					if (i >= 0 && i < goodsItems.size()) {
						goodsItems.remove(i);
					}
				}
				UIRefresh();

				// After the empty lines are dropped, validation runs again from the start, so any
				// later check (accounts, cost price, stock warnings) can still block the save. If
				// every item was removed, nothing is submitted.
				if (!goodsItems.isEmpty()) {
					if (checkData()) {
						if (isModifyOrder) {
							requestModify();
						} else {
							saveOrder();
						}
					}
				} else {
					ToastUtils.showShort("请先选择商品");
				}
			});
			salesOrderNoDataDialog.show(getSupportFragmentManager(), "dialog");
			return false;
		}

		// This check is evaluated twice: once to test for any entries, and again to supply them to
		// the dialog.
		if (!checkProductCostPrice().isEmpty()) {
			showCostPriceAdjustDialog(checkProductCostPrice());
			return false;
		}

		GoodWarnEntity warningList = GoodUtil.getWarningList(goodsItems);

		if (!TextUtils.isEmpty(warningList.getLowerWarningLimitOutName())) {
			showGoodWarnDialog(true, warningList.getLowerWarningLimitOutName());
			return false;
		}

		if (!TextUtils.isEmpty(warningList.getLowerWarningNoLimitOutName())) {
			showGoodWarnDialog(false, warningList.getLowerWarningNoLimitOutName());
			return false;
		}

		return true;
	}


}
