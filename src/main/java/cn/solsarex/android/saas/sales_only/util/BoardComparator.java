package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.saas.sales_only.entity.GoodsItem;

import java.util.Comparator;

/**
 * Orders by board id descending; if either id is empty it returns 1, which breaks the Comparator
 * contract, so sort results with empty ids depend on the sort order.
 */
public class BoardComparator implements Comparator<GoodsItem> {
    @Override
    public int compare(GoodsItem o1, GoodsItem o2) {
        return (TextUtils.isEmpty(o1.getBoard_id()) || TextUtils.isEmpty(o2.getBoard_id())) ?
                1 : o2.getBoard_id().compareTo(o1.getBoard_id());
    }
}
