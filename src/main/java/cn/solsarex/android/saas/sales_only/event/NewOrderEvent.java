package cn.solsarex.android.saas.sales_only.event;

/**
 * Holds a type code, order id, total order count and remark in public fields set after
 * construction; MyReceiver fills type 1 or 2.
 */
public class NewOrderEvent {
    /**
     * 类型
     */
    public int type = 0;

    public String orderId;

    // 订单总数
    public String total_order_count;

    // 备注
    public String content;
}
