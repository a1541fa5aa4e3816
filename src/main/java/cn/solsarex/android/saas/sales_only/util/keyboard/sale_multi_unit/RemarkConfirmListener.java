/*
 * Handles confirmation from the product-remark dialog: stores the remark on the shared helper's
 * entity, redraws the helper's remark label to match, then closes the helper's dialog.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit;

import androidx.core.content.ContextCompat;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ProductRemarkDialog;

class RemarkConfirmListener implements ProductRemarkDialog.OnClickListener{
    final KeyBoardHelperMultiUnit helper;
    //商品备注点击确定回调
    RemarkConfirmListener(KeyBoardHelperMultiUnit helper){
        this.helper=helper;
    }
    @Override
    public void onConfirm(String remark) {
        helper.entity.setRemark(remark);

        // A null or empty remark brings back the placeholder prompt, the lighter color and the
        // leading icon; otherwise the remark itself is shown, with the icon moved to the end.
        if (helper.entity.getRemark() != null && !helper.entity.getRemark().isEmpty()) {
            helper.tvRemark.setText(helper.entity.getRemark());
            helper.tvRemark.setTextColor(ContextCompat.getColor(helper.mContext, R.color.color_374151));
            helper.tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);

        }else{
            helper.tvRemark.setText("添加商品备注");
            helper.tvRemark.setTextColor(ContextCompat.getColor(helper.mContext, R.color.color_6b7280));
            helper.tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
        }
        helper.remarkDialog.dismiss();
    }

}
