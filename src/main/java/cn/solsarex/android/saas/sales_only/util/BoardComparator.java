package cn.solsarex.android.saas.sales_only.util;

import android.text.TextUtils;

import cn.solsarex.android.saas.sales_only.entity.GoodsItem;

import java.util.Comparator;

/**
 * Orders by board id descending; items with an empty board id are placed after all others.
 */
public class BoardComparator implements Comparator<GoodsItem> {
    @Override
    public int compare(GoodsItem o1, GoodsItem o2) {
        boolean e1 = TextUtils.isEmpty(o1.getBoard_id());
        boolean e2 = TextUtils.isEmpty(o2.getBoard_id());
        return (e1 || e2) ?
                (e1 == e2 ? 0 : (e1 ? 1 : -1)) : o2.getBoard_id().compareTo(o1.getBoard_id());
    }
}
