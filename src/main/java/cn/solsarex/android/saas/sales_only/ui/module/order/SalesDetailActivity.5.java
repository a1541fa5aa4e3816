package cn.solsarex.android.saas.sales_only.ui.module.order;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.CommonUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ListData_2;
import cn.solsarex.android.saas.sales_only.entity.PaymentType;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.Share;
import cn.solsarex.android.saas.sales_only.entity.ShareExtensionEntity;
import cn.solsarex.android.saas.sales_only.service.CustomerService;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CarCodeEditDialog;
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.CarCodeSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.FileUtils;
import cn.solsarex.android.saas.sales_only.util.ShareUtil;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelper_Box;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_MultipleAccount;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_OtherFee;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.rt.printerlibrary.observer.PrinterObserver;
import io.reactivex.subscribers.DisposableSubscriber;
import java.util.ArrayList;
import java.util.List;

public class SalesDetailActivity extends ProgressActivity implements
        View.OnClickListener, PrinterObserver {
    // 配置信息
    private boolean isEditBox;
    private boolean isOpenPlasticBox;
    private boolean isOpenSaleFee;
    private boolean isOpenFeeChange;
    private Boolean isMultipleAccount;
    private Boolean isRequestAccount;

    // ID
    private String sellId;
    private int selectDeliveryIndex;

    // 数据源
    private List<Account> account_list;
    private ArrayList<GoodsItem> goodsItems;
    private Customer customer;
    private ArrayList<ExtraCharge> extraChargeList;
    private List<PlasticBox> plasticBoxes;
    private SalesDetailPresenter presenter;

    /**
     * 当前账户
     */
    private Account account;

    // TV
    @BindView(2131362288)
    ImageView imgModifyFee;
    @BindView(2131363525)
    TextView tvAccount;
    @BindView(R.id.tv_advances_charge)
    TextView tvAdvancesCharge;
    @BindView(2131363632)
    TextView tvBoxAmount;
    @BindView(2131363639)
    TextView tvBoxNumber;
    TextView tvCarNum;
    private TextView tvCustomerName;
    private TextView tvDeliveryStatus;
    @BindView(R.id.tv_payable_total_amount)
    TextView tvPayableTotalAmount;
    @BindView(2131364334)
    TextView tvTotalAmountOtherOne;


    /**
     * Shows the customer's car codes in a bottom sheet. The add button is hidden once the list
     * reaches the server's max_number. The edit button is hidden when the list is empty. Both
     * checks are made only once, when the sheet opens.
     */
    public void showCarCodeList(ListData_2<String> carCodeList) {
        final ArrayList<String> list = carCodeList.getList();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_car_code_selelct, null);
        RecyclerView rvContent = view.findViewById(R.id.rv_content);
        TextView tvAddCarCode = view.findViewById(R.id.tv_add_car_code);
        TextView tvEditCarCode = view.findViewById(R.id.tv_edit_car_code);
        ViewHolder holder = new ViewHolder(view);
        if (list.size() >= carCodeList.getMax_number()) {
            tvAddCarCode.setVisibility(View.GONE);
        } else if (list.size() <= 0) {
            tvEditCarCode.setVisibility(View.GONE);
        }
        CarCodeSelectAdapter adapter = new CarCodeSelectAdapter(list);
        // The code currently shown in tvCarNum is passed to the adapter so it can be marked in the
        // list.
        adapter.setCar_code(tvCarNum.getText().toString());
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(adapter);
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener((dialog1, view1) -> {
                    if (view1.getId() == R.id.tv_add_car_code) {
                        // The sheet is closed before the edit dialog opens. A newly added code is
                        // written to tvCarNum only after the server accepts it. The local list is
                        // not updated, and errors are ignored silently.
                        dialog1.dismiss();
                        CarCodeEditDialog editDialog
                                = CarCodeEditDialog.newInstance();
                        editDialog.setRightListener(value -> {
                            CustomerService.INSTANCE.addCarCode(customer.getCustom_id(), value)
                                    .compose(ResponseTransformer.transform())
                                    .compose(bindUntilDestroy())
                                    .subscribe(new DisposableSubscriber<Object>() {
                                        @Override
                                        public void onNext(Object result) {
                                            tvCarNum.setText(value);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        });
                        editDialog.show(getFragmentManager(), "dialog");
                    } else if (view1.getId() == R.id.tv_edit_car_code) {
                        // This toggles between normal mode and delete mode. The button text
                        // changes to "返回" (back) while deleting and back to "编辑" (edit) otherwise.
                        if (!adapter.is_edit_enable()) {
                            tvEditCarCode.setText("返回");
                            adapter.set_is_edit_enable(true);
                            adapter.notifyDataSetChanged();
                        } else {
                            tvEditCarCode.setText("编辑");
                            adapter.set_is_edit_enable(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).create();
        dialog.show();

        adapter.setOnItemClickListener((baseQuickAdapter, view12, i) -> {
            dialog.dismiss();
            tvCarNum.setText(list.get(i));
        });

        adapter.addChildClickViewIds(R.id.iv_delete);
        // The row index i is captured when the click happens, and the row is removed only after
        // the server confirms the delete. If the list changes before the response arrives, i may
        // refer to a different row.
        adapter.setOnItemChildClickListener((baseQuickAdapter, view13, i) ->
                CustomerService.INSTANCE
                        .deleteCarCode(customer.getCustom_id(), list.get(i))
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(new DisposableSubscriber<Object>() {
                            @Override
                            public void onNext(Object result) {
                                // After a delete the list is below max_number again, so the add
                                // button is shown. An emptied list leaves edit mode and hides the
                                // edit button.
                                list.remove(i);
                                adapter.notifyDataSetChanged();
                                if (list.size() == 0) {
                                    tvEditCarCode.setText("编辑");
                                    adapter.set_is_edit_enable(false);
                                    adapter.notifyDataSetChanged();
                                }
                                tvAddCarCode.setVisibility(View.VISIBLE);
                                if (list.size() == 0) {
                                    tvEditCarCode.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
    }

    private void showDeliveryDialog() {
        new MaterialDialog.Builder(this)
                .title("请选择配送状态")
                .items("无", "未配送", "已配送")
                .itemsCallbackSingleChoice(selectDeliveryIndex, (dialog, itemView, which, text) -> {
                    selectDeliveryIndex = which;
                    tvDeliveryStatus.setText(text);
                    return false;
                })
                .show();
    }

    public void showOtherFeeDialog(List<PaymentType> paymentTypes) {
        KeyboardHelper_OtherFee keyboardHelper_otherFee = new KeyboardHelper_OtherFee();
        keyboardHelper_otherFee.createDialog(this, paymentTypes, extraChargeList).show();
        // The callback replaces the contents of extraChargeList in place instead of swapping the
        // reference, so the list passed to the dialog stays the same object. The totals are then
        // recomputed.
        keyboardHelper_otherFee.setOnClickListener((otherAccountList, accountSum) -> {
            SalesDetailActivity.this.extraChargeList.clear();
            SalesDetailActivity.this.extraChargeList.addAll(otherAccountList);
            SalesDetailActivity.this.tvAdvancesCharge.setText(String.format("¥ %s", NumberUtils.toStringDecimal(accountSum)));
            count();
        });
    }

    private ArrayList<PlasticBox> boxList;
    /**
     * Replaces plasticBoxes with the given list. In box-edit mode, each goods item's boxes are
     * re-added on top of the current boxList, and then the UI is refreshed. Each addProductBox
     * call ends by resyncing boxList from plasticBoxes.
     */
    public void returnBoxData(List<PlasticBox> boxList) {
        plasticBoxes.clear();
        plasticBoxes.addAll(boxList);
        if(isEditBox) {
            for(int i =0; i< goodsItems.size();i++) {
                addProductBox(i);
            }

        }
        if(isEditBox) {
            UIRefresh();
        }

    }

    /**
     * 减少周转箱数量
     * */
    private void removeProductBox(int position) {
        if(!isOpenPlasticBox){
            return;
        }
        GoodsItem goodsItem = goodsItems.get(position);
        if (goodsItem.getMetarial_info() != null &&
                !TextUtils.isEmpty(goodsItem.getMetarial_info().getMetarial_id())) {
            if (boxList.size() > 0) {
                for (PlasticBox box : boxList) {
                    if (box.getMetarial_id().equals(goodsItem.getMetarial_info().getMetarial_id())) {
                        box.setCount(NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(box.getCount()), NumberUtils.toInt(goodsItem.getPackageValue()))));
                        break;
                    }
                }
            }
        }

    }

    /**
     *  增加周转箱数量
     * */
    private void addProductBox(int position) {
        if(!isOpenPlasticBox){
            return;
        }
        GoodsItem goodsItem = goodsItems.get(position);
        if (goodsItem.getMetarial_info() != null&&
                !TextUtils.isEmpty(goodsItem.getMetarial_info().getMetarial_id())) {
            boolean hasThisOne = false;
            for (PlasticBox plasticBox : plasticBoxes) {
                if (plasticBox.getMetarial_id().equals(goodsItem.getMetarial_info().getMetarial_id())) {
                    hasThisOne = true;
                    break;
                }
            }
            // Materials missing from plasticBoxes are never added to boxList. This keeps the later
            // merge from reporting them as hidden.
            if (hasThisOne) {
                if (boxList.size() > 0) {
                    boolean hasAdd = true;
                    for (PlasticBox box : boxList) {
                        if (box.getMetarial_id().equals(goodsItem.getMetarial_info().getMetarial_id())) {
                            box.setCount(NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toString(box.getCount()), NumberUtils.toInt(goodsItem.getPackageValue()))));
                            hasAdd = false;
                            break;
                        }
                    }
                    // No box in boxList matched the material, so a new box is created from the
                    // item's material info, with the package value as its first count.
                    if (hasAdd) {
                        PlasticBox boxes = new PlasticBox();
                        boxes.setCount(NumberUtils.toStringDecimal(NumberUtils.toInt(goodsItem.getPackageValue())));
                        boxes.setMetarial_id(goodsItem.getMetarial_info().getMetarial_id());
                        boxes.setDeposit(goodsItem.getMetarial_info().getDeposit());
                        boxes.setName(goodsItem.getMetarial_info().getName());
                        boxList.add(boxes);
                    }
                } else {
                    PlasticBox boxes = new PlasticBox();
                    boxes.setCount(NumberUtils.toStringDecimal(NumberUtils.toInt(goodsItem.getPackageValue())));
                    boxes.setMetarial_id(goodsItem.getMetarial_info().getMetarial_id());
                    boxes.setDeposit(goodsItem.getMetarial_info().getDeposit());
                    boxes.setName(goodsItem.getMetarial_info().getName());
                    boxList.add(boxes);
                }
            }
        }

        comparePlasticBox();
    }

    /**
     * Merges the working box list into plasticBoxes by material id, then replaces the working list
     * with plasticBoxes. Entries with a zero count are skipped. Entries with a nonzero count and
     * no matching material in plasticBoxes are dropped, and their names are shown in a toast.
     */
    private void comparePlasticBox() {
        boolean hasNoThisOne;
        List<String> names = new ArrayList<>();
        for (PlasticBox box : boxList) {
            hasNoThisOne = true;

            // A zero-count box is neither copied into plasticBoxes nor reported as hidden. It
            // still disappears when boxList is rebuilt below.
            if(NumberUtils.toDouble(box.getCount()) == 0){
                continue;
            }
            for (PlasticBox boxes : plasticBoxes) {
                if (boxes.getMetarial_id().equals(box.getMetarial_id()) ) {
                    hasNoThisOne = false;
                    boxes.setCount(box.getCount());
                    boxes.setDeposit(box.getDeposit());
                    break;
                }
            }
            if(hasNoThisOne) {
                names.add(box.getName());
            }
        }
        if (!names.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                sb.append(names.get(i));
                if (i != names.size() - 1) {
                    sb.append(",");
                }
            }
            ToastUtils.showShort( sb + "已被隐藏，请注意数据变动！");
        }

        // After this, boxList and plasticBoxes hold the same box objects, so a later count change
        // through boxList also changes the matching entry in plasticBoxes.
        boxList.clear();
        boxList.addAll(plasticBoxes);
    }

    public void showBoxDialog() {
        KeyBoardHelper_Box keyBoardHelper_box = new KeyBoardHelper_Box();
        keyBoardHelper_box.createDialog(this, boxList).show();
        // The dialog's result replaces boxList, and the box count and deposit labels are updated
        // before the totals are recomputed.
        keyBoardHelper_box.setOnClickListener((boxes, totalNumber, totalBoxDepositAmount) -> {
            SalesDetailActivity.this.boxList.clear();
            SalesDetailActivity.this.boxList.addAll(boxes);
            // 总单
            SalesDetailActivity.this.tvBoxNumber.setText(String.format("胶筐    %s个", NumberUtils.toStringDecimal(totalNumber)));
            SalesDetailActivity.this.tvBoxAmount.setText(NumberUtils.toStringDecimal(totalBoxDepositAmount));
            SalesDetailActivity.this.count();
        });
    }

    private AlertDialog dialog_account;

    /**
     * Opens the account picker. It cannot be cancelled by tapping outside and closes only through
     * its buttons or a selection. isRequestAccount is cleared once the picker is built.
     */
    public void showAccountList(final ArrayList<Account> accountList) {
        dialog_account = BottomDialogUtils.INSTANCE.showDialog(activity, R.layout.dialog_account_selelct);
        dialog_account.setCancelable(false);
        View llContent = dialog_account.findViewById(R.id.vg_root);
        ImageView img_close = llContent.findViewById(R.id.img_close);
        RecyclerView accountRv = llContent.findViewById(R.id.rv_content);
        TextView tv_return = llContent.findViewById(R.id.tv_return);
        AccountSelectDialogAdapter accountSelectDialogAdapter = new AccountSelectDialogAdapter(accountList);
        accountRv.setLayoutManager(new GridLayoutManager(this, 2));
        accountRv.setAdapter(accountSelectDialogAdapter);

        img_close.setOnClickListener(v -> dialog_account.dismiss());
        tv_return.setOnClickListener(v -> dialog_account.dismiss());
        if (!dialog_account.isShowing()) {
            dialog_account.show();
        }
        isRequestAccount = false;
        accountSelectDialogAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            Account account = accountList.get(position);
            // The "more" entry opens the multi-account split instead of selecting a single
            // account.
            if ("more".equals(account.getAccountId())) {
                showMultipleAccountList(accountList);
            } else {
                isMultipleAccount = false;
                // The fee edit icon is shown only when sale fees and fee changes are both enabled,
                // and the chosen account is not of type "credit".
                if(isOpenSaleFee
                        && isOpenFeeChange
                        && !"credit".equals(account.getAccountTypeId())){
                    imgModifyFee.setVisibility(View.VISIBLE);
                }else{
                    imgModifyFee.setVisibility(View.GONE);
                }
                dialog_account.dismiss();
                SalesDetailActivity.this.account = account;
                SalesDetailActivity.this.tvAccount.setText(SalesDetailActivity.this.account.getName());
                SalesDetailActivity.this.count();
            }
        });
        // If a multi-account split is already active, its dialog reopens right away on top of the
        // picker.
        if (isMultipleAccount) {
            showMultipleAccountList(accountList);
        }
    }

    private void showMultipleAccountList(ArrayList<Account> accountList) {
        KeyboardHelper_MultipleAccount ukb = new KeyboardHelper_MultipleAccount();
        // The split dialog receives the earlier split (account_list) and the order total,
        // calculated with getOrderTotalAmount(false).
        KeyboardHelper_MultipleAccount multipleAccount = ukb.createDialog(this, accountList, account_list, getOrderTotalAmount(false));
        // This lambda parameter hides the account_list field, so the field is assigned through
        // SalesDetailActivity.this.
        multipleAccount.setOnClickListener(account_list -> {
            isMultipleAccount = true;
            if(isOpenSaleFee){
                imgModifyFee.setVisibility(View.GONE);
            }
            SalesDetailActivity.this.account_list = account_list;
            SalesDetailActivity.this.tvAccount.setText("多账户");
            // The picker may already be closed or never opened, so it is dismissed only while it
            // is showing.
            if (dialog_account != null && dialog_account.isShowing()) {
                dialog_account.dismiss();
            }
            SalesDetailActivity.this.count();
        });
        multipleAccount.show();
    }

    private void showShareTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_type_select, null);
        ViewHolder holder = new ViewHolder(view);

        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.transparent)
                .setOnClickListener((dialog1, view1) -> {
                    // Fast repeated taps are ignored, so a single tap does not send the share
                    // request twice.
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    switch (view1.getId()) {
                        case R.id.tv_share_type_one:
                            // A null share type means the default share. "2" requests a shared
                            // image, and "wechat_work" targets the enterprise WeChat client.
                            presenter.shareOrder(sellId, null);
                            dialog1.dismiss();
                            break;

                        case R.id.tv_share_type_two:
                            presenter.shareOrder(sellId, "2");
                            dialog1.dismiss();
                            break;
                        // 企业微信
                        case R.id.tv_share_type_wechat_work:
                            presenter.shareOrder(sellId, "wechat_work");
                            dialog1.dismiss();
                            break;

                        case R.id.tv_cancel:
                            dialog1.dismiss();
                            break;
                    }
                })
                .create();
        dialog.show();
    }

    public void showShareDialog(Share extraEntity, String shareType) {
        // Type "2" shares the decoded base64 image to WeChat. Nothing is shared when the image is
        // empty or cannot be decoded.
        if ("2".equals(shareType)) {
            if (!TextUtils.isEmpty(extraEntity.getImage_base64())) {
                Bitmap bitmap = FileUtils.INSTANCE.baseToBitmap(extraEntity.getImage_base64());
                if (bitmap != null) {
                    ShareUtil.shareImage(Wechat.NAME, bitmap);
                    // The customer name is copied to the clipboard only for a real customer. An
                    // empty id or id "0" skips the copy.
                    if(!TextUtils.isEmpty(customer.getCustom_id())
                            && !"0".equals(customer.getCustom_id())) {
                        CommonUtils.copyText(this, tvCustomerName.getText().toString());
                    }
                }
            }
        } else {
            // The total shown depends on the sale-fee setting: the fee-inclusive label when fees
            // are on, otherwise the payable label.
            String total = isOpenSaleFee?tvTotalAmountOtherOne.getText().toString():tvPayableTotalAmount.getText().toString();
            // When buyer access is "1", the order goes to the buyer mini-program instead of the
            // platform picker. The shop name is the title text before the first "-"; for a title
            // "A-B" that is "A".
            if("1".equals(extraEntity.getSell_to_customer_open())) {
                ShareUtil.shareBuyersProgram(this,
                        String.format("%s-%s的销售单(金额:%s)，请查阅!",
                        extraEntity.getTitle().split("-")[0], tvCustomerName.getText().toString(),
                        total), extraEntity.getImage_base64(), sellId, extraEntity.getShare_id());
                if(!TextUtils.isEmpty(customer.getCustom_id())
                        && !"0".equals(customer.getCustom_id())) {
                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                }
                return;
            }

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_select, null);
            ViewHolder holder = new ViewHolder(view);
            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(holder)
                    .setGravity(Gravity.BOTTOM)
                    .setContentBackgroundResource(R.color.color_transparent)
                    .setOnClickListener((dialog1, view1) -> {
                        // The share entity is built on every click, including cancel, but it is
                        // used only by the platform branches.
                        Share shareEntity = new Share();
                        shareEntity.setContent(extraEntity.getSummary());
                        shareEntity.setTitle(extraEntity.getTitle());
                        shareEntity.setUrl(extraEntity.getUrl());
                        shareEntity.setImg_url(extraEntity.getImg_url());
                        switch (view1.getId()) {
                            case R.id.tv_wx_friend:
                                shareEntity.setPlatformName(Wechat.NAME);
                                ShareUtil.share(shareEntity);
                                dialog1.dismiss();
                                if(!TextUtils.isEmpty(customer.getCustom_id())
                                        && !"0".equals(customer.getCustom_id())) {
                                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                                }
                                break;
                            case R.id.tv_wx_circle:
                                shareEntity.setPlatformName(WechatMoments.NAME);
                                ShareUtil.share(shareEntity);
                                dialog1.dismiss();
                                if(!TextUtils.isEmpty(customer.getCustom_id())
                                        && !"0".equals(customer.getCustom_id())) {
                                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                                }
                                break;
                            case R.id.tv_wx_qq:
                                shareEntity.setPlatformName(QQ.NAME);
                                ShareUtil.share(shareEntity);
                                dialog1.dismiss();
                                if(!TextUtils.isEmpty(customer.getCustom_id())
                                        && !"0".equals(customer.getCustom_id())) {
                                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                                }
                                break;

                            case R.id.tv_cancel:
                                dialog1.dismiss();
                                break;
                        }
                    }).create();
            dialog.show();
        }
    }

    // 拓客分享
    public void showExtensionDialog(ShareExtensionEntity extraEntity) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_select, null);
        ViewHolder holder = new ViewHolder(view);
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.color_transparent)
                .setOnClickListener((dialog1, view1) -> {
                    Share shareEntity = new Share();
                    shareEntity.setContent(extraEntity.getSummary());
                    shareEntity.setTitle(extraEntity.getTitle());
                    shareEntity.setUrl(extraEntity.getUrl());
                    shareEntity.setImg_url(extraEntity.getImg_url());
                    switch (view1.getId()) {
                        case R.id.tv_wx_friend:
                            shareEntity.setPlatformName(Wechat.NAME);
                            ShareUtil.shareExtension(this, shareEntity, extraEntity.getShare_id());
                            dialog1.dismiss();
                            break;
                        case R.id.tv_wx_circle:
                            shareEntity.setPlatformName(WechatMoments.NAME);
                            ShareUtil.shareExtension(this, shareEntity, extraEntity.getShare_id());
                            dialog1.dismiss();
                            break;
                        case R.id.tv_wx_qq:
                            shareEntity.setPlatformName(QQ.NAME);
                            ShareUtil.shareExtension(this, shareEntity, extraEntity.getShare_id());
                            dialog1.dismiss();
                            break;
                        case R.id.tv_cancel:
                            dialog1.dismiss();
                            break;
                    }
                }).create();
        dialog.show();
    }

    /**
     * 设置TextView的Drawable
     *
     * @param type      Drawable的类型（0:单据状态  1:右箭头  2:上下箭头  3:黑色右箭头）
     * @param start     Drawable的选择（type为0时 0:销售  1:草稿  其他:撤销）
     * @param tv_status TextView
     */

    private void setAttrSelectImage(int type, int start, TextView tv_status) {
        if (type == 0) {
            tv_status.setCompoundDrawablesWithIntrinsicBounds(start == 0 ? getResources().getDrawable(R.mipmap.ic_sales_status) : start == 1 ? getResources().getDrawable(R.mipmap.ic_draft_status) : getResources().getDrawable(R.mipmap.ic_revoke_status), null, null, null);
        } else if (type == 1) {
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, start == 0 ? getResources().getDrawable(R.mipmap.ic_arrow_right) : null, null);
        } else if (type == 2) {
            if (tv_status != null) {
                tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, start == 0 ? getResources().getDrawable(R.mipmap.ic_arrow_up) : getResources().getDrawable(R.mipmap.ic_arrow_down), null);
            }
        } else if (type == 3) {
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, start == 0 ? getResources().getDrawable(R.mipmap.ic_arrow_black_right) : null, null);
        }
    }

}
