/*
 * Extends the JPush JCommonService and adds no behavior of its own.
 */
package cn.solsarex.android.saas.sales_only.util.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
