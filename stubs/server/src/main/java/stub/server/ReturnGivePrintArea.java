// Stand-in for the sales back end: sharing a sales return and cloud printing of returns and give-away
// orders.
package stub.server;

import com.google.gson.JsonObject;

/**
 * A cloud print is a "cloud_print" record (the printer's device_id, what is printed and its id):
 * the cloud printer itself is outside, so the job is only kept where a test or a person can read it.
 */
final class ReturnGivePrintArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.get("/sellReturn/shareSellReturnOrder", q -> {
            JsonObject o = q.mineById("sell_return", "return_id", q.need("return_id"));
            return FinanceArea.share(q, "销售退货单", "sell_return", Store.s(o, "return_id"),
                    Store.s(o, "custom_name", "散客") + " 退货 " + Store.s(o, "total_amount", "0") + "元");
        });
        r.get("/sellReturn/sellReturnXpPrint", q -> print(q, "sell_return",
                q.mineById("sell_return", "return_id", q.need("return_id")), "return_id"));
        r.get("/xpPrint/sellGiveXpPrint", q -> print(q, "sell_give",
                q.mineById("sell_give", "sell_give_id", q.need("sell_give_id")), "sell_give_id"));
    }

    private static Object print(Req q, String kind, JsonObject order, String idField) {
        String device = q.str("device_id", "");
        if (device.isEmpty()) {
            throw new Api.Fail("请先设置云打印机");
        }
        q.db.insert("cloud_print", "print_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(),
                "device_id", device, "kind", kind, "ref_id", Store.s(order, idField), "order_no", Store.s(order, "order_no"),
                "time", Store.now()));
        return null;
    }
}
