/*
 * Process-wide holder for one list of product images, created lazily on first getInstance() call.
 */
package cn.solsarex.android.saas.sales_only.util;

import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem;

import java.util.ArrayList;
import java.util.List;

public class GoodImgManager {
    private List<GoodItem.Img> mImgList = new ArrayList<>();
    private static GoodImgManager mInstance;

    private GoodImgManager() {
    }

    public static GoodImgManager getInstance() {
        if (mInstance == null) {
            mInstance = new GoodImgManager();
        }
        return mInstance;
    }

    public void setImgList(List<GoodItem.Img> list) {
        // Cleared then refilled in place, so a list obtained earlier from getList() sees the new
        // contents.
        mImgList.clear();
        mImgList.addAll(list);
    }

    public List<GoodItem.Img> getList() {
        return mImgList;
    }
}
