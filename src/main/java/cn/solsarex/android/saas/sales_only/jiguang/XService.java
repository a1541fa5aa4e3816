package cn.solsarex.android.saas.sales_only.jiguang;

import cn.jpush.android.service.JCommonService;

/**
 * Extends JPush's JCommonService with no added behavior, giving the app its own concrete subclass.
 */
public class XService extends JCommonService {

}
