package cn.solsarex.android.saas.sales_only.event;

/**
 * Holds a change type and an order id in public fields that the sender fills in after
 * construction.
 */
public class DuomaiOrderChangeEvent {

    // 修改标记，默认 0
    public int type = 0;
    public String orderId;
}
