// Stand-in for the sales back end: the statement's print settings, cloud printing of statements and
// receipts, and sharing an other receivable.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The statement print settings are the company's own list (made with every field shown on first
 * read; the app has no path that changes them). A cloud print is a "cloud_print" record like the
 * other areas keep: the cloud printer is outside.
 */
final class FinancePrintArea implements Routes.Area {

    private static final String[][] STATEMENT_FIELDS = {{"title", "标题"}, {"custom", "客户"}, {"shop", "门店"},
            {"staff", "打印人"}, {"print_time", "打印时间"}, {"type", "单据类型"}, {"product_name", "商品名称"},
            {"product_quantity", "数量"}, {"product_price", "单价"}, {"subtotal", "小计"}, {"material_name", "周转筐"},
            {"income_type", "收支类型"}};

    @Override
    public void register(Routes r) {
        r.get("/printSet/getCustomCheckPrintSet", q -> {
            if (!q.company.has("custom_check_print_set")) {
                JsonArray list = new JsonArray();
                int id = 1;
                for (String[] f : STATEMENT_FIELDS) {
                    list.add(Store.obj("id", String.valueOf(id++), "company_id", q.companyId(), "shop_id", q.shopId(),
                            "set_field", f[0], "set_field_name", f[1], "diy_field_name", "", "show_state", "1",
                            "print_font", "0", "create_time", Store.now(), "update_time", Store.now()));
                }
                q.company.add("custom_check_print_set", list);
            }
            return Store.obj("list", q.company.get("custom_check_print_set"));
        });
        r.get("/xpPrint/customCheckXpPrint", q -> {
            String customId = q.need("custom_id");
            JsonObject c = q.mineById("customer", "custom_id", customId);
            return print(q, "custom_check", customId, Store.s(c, "name"), q.str("ids", ""));
        });
        r.get("/xpPrint/receiptXpPrint", q -> {
            JsonObject rec = q.mineById("receipt", "receipt_id", q.need("receipt_id"));
            return print(q, "receipt", Store.s(rec, "receipt_id"), Store.s(rec, "order_no"), "");
        });
        r.get("/otherReceivable/shareOrder", q -> {
            JsonObject o = q.mineById("other_receivable", "other_receivable_id", q.need("other_receivable_id"));
            return FinanceArea.share(q, "其他应收单 " + Store.s(o, "order_no"), "other_receivable", Store.s(o, "other_receivable_id"),
                    Ledger.customerName(q, Store.s(o, "custom_id")) + " 应收 " + Store.money(Store.dec(o, "amount")) + "元");
        });
    }

    private static Object print(Req q, String kind, String refId, String orderNo, String ids) {
        String device = q.str("device_id", "");
        if (device.isEmpty()) {
            throw new Api.Fail("请先设置云打印机");
        }
        q.db.insert("cloud_print", "print_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(),
                "device_id", device, "kind", kind, "ref_id", refId, "order_no", orderNo, "ids", ids, "time", Store.now()));
        return null;
    }
}
