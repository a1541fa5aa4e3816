// Stand-in for the sales back end: online payment by scanning, POS and direct charges,
// printers and print settings, and the favourites of the settings screens.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An online payment ("online_pay") or a charge ("sell_charge") is unpaid when made; it counts as paid
 * only once a test marks it (StubServer.markPaid sets paid "1"), and then, the first time the app asks,
 * its amount is received on the order. Cloud printers are "cloud_printer"; print jobs "cloud_print".
 */
final class PaySettingsArea implements Routes.Area {

    /** Order types of a payment, as ScanPayCheckEntity names them: 1 sale, 3 merged sales, 4 receipt. */
    static final String SALE = "1", MERGED = "3", RECEIPT = "4";

    @Override
    public void register(Routes r) {
        // ---- scan-to-pay ----
        r.get("/account/getOnlinePayTypeList", q -> "1".equals(Store.s(q.company, "is_open_online_pay"))
                ? q.mine("online_pay_type").stream().map(t -> Store.obj("pay_type", Store.s(t, "pay_type"), "name", Store.s(t, "name"),
                "fee", Store.s(t, "fee"))).collect(Collectors.toList())
                : new ArrayList<>());
        r.post("/sell/sellOnlinePay", q -> onlinePay(q, SALE, "sell_id"));
        r.post("/sell/sellOnlineReceipt", q -> onlinePay(q, SALE, "sell_id"));
        r.post("/sell/sellMergeOnlinePay", q -> onlinePay(q, MERGED, "deal_id"));
        r.post("/receipt/receiptOnlinePay", q -> onlinePay(q, RECEIPT, "receipt_id"));
        r.post("/paymentLog/checkOnlinePayResult", q -> {
            JsonObject p = q.mineById("online_pay", "pay_id", Store.s(q.json(), "pay_id", q.str("pay_id", "")));
            boolean paid = "1".equals(Store.s(p, "paid"));
            if (paid && !"1".equals(Store.s(p, "applied"))) {
                p.addProperty("applied", "1");
                if (SALE.equals(Store.s(p, "order_type"))) {
                    receive(q, Store.s(p, "deal_id"), Store.dec(p, "total_amount"));
                }
            }
            return Store.obj("pay_id", Store.s(p, "pay_id"), "deal_id", Store.s(p, "deal_id"), "order_type", Store.s(p, "order_type"),
                    "total_amount", Store.s(p, "total_amount"), "pay_status", paid ? "1" : "0", "account_name", Store.s(p, "account_name"));
        });

        // ---- charges on an order ----
        r.post("/sell/charge", q -> {
            JsonObject sell = q.mineById("sell", "sell_id", q.need("sell_id"));
            BigDecimal amount = amount(q.need("amount"));
            if (amount.compareTo(Store.dec(sell, "owed_amount")) > 0) {
                throw new Api.Fail("收款金额不能大于应收金额");
            }
            JsonObject acc = q.mineById("account", "account_id", q.need("account_id"));
            String payType = q.str("pay_type", "9");
            JsonObject c = charge(q, sell, payType, amount, acc);
            // Cash is in the hand at once; a paid-by-code charge waits for its payment.
            if ("9".equals(payType)) {
                c.addProperty("pay_status", "1");
                receive(q, Store.s(sell, "sell_id"), amount);
            }
            return Store.obj("deal_id", Store.s(sell, "sell_id"), "pay_id", Store.s(c, "charge_id"), "pay_status", Store.s(c, "pay_status"),
                    "pay_type", payType, "order_type", SALE, "total_amount", Store.money(amount), "result_code", "", "result_msg", "");
        });
        // The terminal's own answer for a POS charge: RESULT 0 is a completed transaction.
        r.post("/sell/updateIcbcPay", q -> {
            JsonObject b = q.json();
            JsonObject sell = q.mineById("sell", "sell_id", Store.s(b, "sell_id"));
            JsonObject acc = q.mineById("account", "account_id", Store.s(b, "account_id"));
            BigDecimal amount = Store.dec(b, "amount").movePointLeft(2);
            JsonObject c = charge(q, sell, "7", amount, acc);
            c.addProperty("deal_order_no", Store.s(b, "ref_no", ""));
            if (Store.dec(b, "result_code").signum() == 0 && amount.signum() > 0) {
                c.addProperty("pay_status", "1");
                receive(q, Store.s(sell, "sell_id"), amount);
            } else {
                c.addProperty("result_msg", Store.s(b, "description", "交易失败"));
            }
            return null;
        });
        r.get("/sell/chargeLog", q -> {
            String sellId = q.need("sell_id");
            return Store.page(q.mine("sell_charge").stream().filter(c -> sellId.equals(Store.s(c, "order_id")))
                    .map(c -> {
                        JsonObject d = c.deepCopy();
                        if (!"1".equals(Store.s(c, "pay_status")) && "1".equals(Store.s(c, "paid"))) {
                            d.addProperty("pay_status", "1");
                        }
                        return d;
                    }).collect(Collectors.toList()), q);
        });
        r.post("/paymentLog/posCharge", q -> {
            JsonObject rec = Store.obj("company_id", q.companyId(), "user_id", q.userId(), "create_time", Store.now());
            for (String k : List.of("sell_id", "amount", "pay_type", "ref_no", "term_no")) {
                rec.addProperty(k, q.str(k, ""));
            }
            q.db.insert("pos_charge", "pos_charge_id", rec);
            return null;
        });

        // ---- printers ----
        r.get("/system/printerConfig", q -> q.mine("printer_config"));
        r.get("/print/getPrinterList", q -> {
            String types = q.str("mode_types", "");
            return Store.page(q.mine("cloud_printer").stream()
                    .filter(p -> types.isEmpty() || List.of(types.split(",")).contains(Store.s(p, "model_type")))
                    .collect(Collectors.toList()), q);
        });
        r.get("/printerSet/getPrintCloudList", q -> Store.page(q.mine("cloud_printer"), q));
        r.post("/printerSet/saveShopConfig", q -> {
            JsonObject b = q.json();
            String modelType = Store.s(b, "model_type", "");
            if (!List.of("6", "7").contains(modelType)) {
                throw new Api.Fail("请选择打印机型号");
            }
            if (Store.s(b, "name", "").isEmpty() || Store.s(b, "device_no", "").isEmpty() || Store.s(b, "shop_id", "").isEmpty()) {
                throw new Api.Fail("请填写完整的打印机信息");
            }
            String id = Store.s(b, "id", "");
            if (q.mine("cloud_printer").stream().anyMatch(p -> Store.s(b, "device_no").equals(Store.s(p, "device_no")) && !id.equals(Store.s(p, "id")))) {
                throw new Api.Fail("该打印机已添加");
            }
            JsonObject p = id.isEmpty() ? q.db.insert("cloud_printer", "id", Store.obj("company_id", q.companyId(), "status", "1", "users", new JsonArray()))
                    : q.mineById("cloud_printer", "id", id);
            for (String f : List.of("model_type", "name", "device_no", "shop_id")) {
                p.addProperty(f, Store.s(b, f));
            }
            p.addProperty("model_type_name", "7".equals(modelType) ? "得实云打印机" : "芯烨云打印机");
            p.addProperty("shop_name", Store.s(q.db.find("shop", "shop_id", Store.s(b, "shop_id")), "name", ""));
            p.addProperty("mac", "");
            p.addProperty("is_printer", false);
            return p;
        });
        r.post("/printerSet/deleteShopConfig", q -> {
            q.db.remove("cloud_printer", q.mineById("cloud_printer", "id", q.need("id")));
            return null;
        });
        r.get("/printerSet/printDemo", q -> {
            JsonObject p = q.mineById("cloud_printer", "id", q.need("id"));
            q.db.insert("cloud_print", "print_id", Store.obj("company_id", q.companyId(), "device_no", Store.s(p, "device_no"),
                    "content", "打印测试\n" + Store.s(p, "name"), "create_time", Store.now()));
            return null;
        });
        r.get("/printerSet/getUserList", q -> {
            JsonObject p = q.mineById("cloud_printer", "id", q.need("id"));
            List<String> chosen = strings(SellArea.arr(p, "users"));
            String word = q.str("word", "");
            return Store.page(MallArea.users(q).stream()
                    .filter(u -> Store.s(u, "name", "").contains(word) || Store.s(u, "phone", "").contains(word))
                    .peek(u -> u.addProperty("checked", chosen.contains(Store.s(u, "user_id")) ? "1" : "0"))
                    .collect(Collectors.toList()), q);
        });
        r.post("/printerSet/addPrintUser", q -> {
            JsonObject p = q.mineById("cloud_printer", "id", q.need("printer_config_id"));
            JsonArray users = new JsonArray();
            for (String id : q.str("ids", "").split(",")) {
                if (!id.isEmpty()) {
                    users.add(id);
                }
            }
            p.add("users", users);
            return null;
        });

        // ---- print template ----
        // For printing (is_print "1") the list is what the print code reads: one table of all the fields for
        // each of the five copies (the fifth is the hand-held printer's); the template is the company's.
        r.get("/printSet/getSellPrintSet", q -> Store.obj("sell_print_template_id", Store.s(q.company, "sell_print_template_id", "1"),
                "print_set", Store.obj("print_head_set", Store.s(q.company, "name"), "print_foot_set", "", "foot_print_font", "0",
                        "qr_code_wx", "", "qr_code_note", "", "print_num", "1", "hand_print_set", "0", "is_same_row", "0", "is_merge_goods", "0"),
                "list", "1".equals(q.str("is_print", "")) ? copies(printSet(q)) : printSet(q).get("list")));
        r.post("/printSet/saveSellPrintSet", q -> {
            JsonElement sent = q.jsonBody();
            if (sent == null || !sent.isJsonArray()) {
                throw new Api.Fail("打印设置不正确");
            }
            JsonObject set = printSet(q);
            for (JsonObject table : SellArea.objects(sent.getAsJsonArray())) {
                for (JsonObject f : SellArea.objects(SellArea.arr(table, "detail"))) {
                    JsonObject mine = SellArea.objects(SellArea.arr(set, "list")).stream()
                            .flatMap(t -> SellArea.objects(SellArea.arr(t, "detail")).stream())
                            .filter(x -> Store.s(x, "set_field_name", "").equals(Store.s(f, "set_field_name")))
                            .findFirst().orElseThrow(() -> new Api.Fail("没有打印字段 " + Store.s(f, "set_field_name")));
                    String name = Store.s(f, "diy_field_name", "");
                    if (name.length() > 8) {
                        throw new Api.Fail("字段名称最多8个字");
                    }
                    mine.addProperty("diy_field_name", name);
                    mine.addProperty("show_state", "1".equals(Store.s(f, "show_state")) ? "1" : "0");
                    mine.addProperty("print_font", "1".equals(Store.s(f, "print_font")) ? "1" : "0");
                }
            }
            return null;
        });

        // ---- favourites ----
        r.get("/owner/usualList", q -> {
            boolean all = q.num("show_all", 0) == 1;
            String word = q.str("keyword", "");
            return Store.page(q.mine("owner").stream()
                    .filter(o -> all || "1".equals(Store.s(o, "is_usually")))
                    .filter(o -> Store.s(o, "name", "").contains(word))
                    .map(o -> Store.obj("owner_id", Store.s(o, "owner_id"), "name", Store.s(o, "name"), "state", Store.s(o, "is_usually", "0")))
                    .collect(Collectors.toList()), q);
        });
        r.post("/owner/setUsual", q -> setUsual(q, "owner", "owner_id", "owner_ids"));
        // The owners (货主列表), by name; an owner without a state is in use ("0").
        r.get("/owner/index", q -> {
            String word = q.str("keyword", "");
            String state = q.str("state", "");
            return Store.page(q.mine("owner").stream()
                    .filter(o -> Store.s(o, "name", "").contains(word))
                    .filter(o -> state.isEmpty() || state.equals(Store.s(o, "state", "0")))
                    .collect(Collectors.toList()), q);
        });
        r.post("/metarial/setUsual", q -> setUsual(q, "metarial", "metarial_id", "metarial_ids"));
        r.post("/metarial/updateMetarialOrder", q -> {
            List<String> order = q.strs("orders");
            for (int i = 0; i < order.size(); i++) {
                q.mineById("metarial", "metarial_id", order.get(i)).addProperty("display_order", String.valueOf(i + 1));
            }
            return null;
        });
        r.get("/account/getUserUsuallyAccountList", q -> q.mine("account").stream()
                .map(a -> Store.obj("account_id", Store.s(a, "account_id"), "name", Store.s(a, "name"),
                        "state", Store.dec(a, "is_usually").intValue(), "is_default", Store.s(a, "is_default", "0")))
                .collect(Collectors.toList()));
        r.post("/account/saveUsuallyAccount", q -> setUsual(q, "account", "account_id", "account_ids"));
        r.post("/account/saveDefaultAccount", q -> {
            JsonObject a = q.mineById("account", "account_id", q.need("account_id"));
            if (!"1".equals(Store.s(a, "is_usually"))) {
                throw new Api.Fail("请先将该账户设为常用账户");
            }
            q.mine("account").forEach(x -> x.addProperty("is_default", "0"));
            a.addProperty("is_default", "1");
            return null;
        });
    }

    // ---- payments ----

    /** A payment of an order: scanned from the customer's code (pay_method 1) or shown as a code (2). */
    private static Object onlinePay(Req q, String orderType, String idField) {
        JsonObject b = q.json();
        if (!"1".equals(Store.s(q.company, "is_open_online_pay"))) {
            throw new Api.Fail("尚未开通扫码收银");
        }
        String dealId = Store.s(b, idField, "");
        if (dealId.isEmpty()) {
            throw new Api.Fail("缺少单据");
        }
        if (SALE.equals(orderType)) {
            q.mineById("sell", "sell_id", dealId);
        }
        String payType = Store.s(b, "pay_type", "");
        JsonObject type = q.mine("online_pay_type").stream().filter(t -> payType.equals(Store.s(t, "pay_type"))).findFirst()
                .orElseThrow(() -> new Api.Fail("请选择支付方式"));
        BigDecimal amount = amount(Store.s(b, "total_amount", ""));
        String method = Store.s(b, "pay_method", "");
        if ("1".equals(method) && Store.s(b, "auth_code", "").isEmpty()) {
            throw new Api.Fail("未识别到付款码");
        }
        if (!List.of("1", "2").contains(method)) {
            throw new Api.Fail("支付方式不正确");
        }
        JsonObject p = q.db.insert("online_pay", "pay_id", Store.obj("company_id", q.companyId(), "deal_id", dealId,
                "order_type", orderType, "pay_type", payType, "pay_method", method, "auth_code", Store.s(b, "auth_code", ""),
                "total_amount", Store.money(amount), "total_service_amount", Store.money(Store.dec(b, "total_service_amount")),
                "account_name", Store.s(type, "name"), "paid", "0", "create_user_id", q.userId(), "create_time", Store.now()));
        return Store.obj("pay_id", Store.s(p, "pay_id"), "pay_type", payType, "pay_method", method, "total_amount", Store.money(amount),
                "code_url", "2".equals(method) ? "pay://stand-in/" + Store.s(p, "pay_id") : null, "pay_statue", "0");
    }

    private static BigDecimal amount(String v) {
        BigDecimal a;
        try {
            a = new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new Api.Fail("请输入有效的收款金额");
        }
        if (a.signum() <= 0) {
            throw new Api.Fail("请输入有效的收款金额");
        }
        return a;
    }

    private static JsonObject charge(Req q, JsonObject sell, String payType, BigDecimal amount, JsonObject acc) {
        return q.db.insert("sell_charge", "charge_id", Store.obj("company_id", q.companyId(), "order_id", Store.s(sell, "sell_id"),
                "payment_no", q.db.orderNo("SK"), "deal_order_no", "", "pay_type", payType, "pay_status", "0", "paid", "0",
                "amount", Store.money(amount), "account_id", Store.s(acc, "account_id"), "custom_name", Store.s(sell, "custom_name"),
                "pay_time", Store.now(), "result_msg", ""));
    }

    /** Money received on a sales order: what it owes goes down, and so does its customer's balance. */
    private static void receive(Req q, String sellId, BigDecimal amount) {
        JsonObject o = q.mineById("sell", "sell_id", sellId);
        BigDecimal received = Store.dec(o, "received_amount").add(amount);
        BigDecimal owed = Store.dec(o, "total_amount").subtract(received);
        o.addProperty("received_amount", Store.money(received));
        o.addProperty("total_received_amount", Store.money(received));
        o.addProperty("owed_amount", Store.money(owed));
        o.addProperty("amount_owed", Store.money(owed));
        o.addProperty("total_owed_amount", Store.money(owed));
        o.addProperty("received_state", owed.signum() <= 0 ? "1" : "2");
        q.db.addOwed(q.companyId(), Store.s(o, "custom_id"), amount.negate());
    }

    // ---- settings ----

    /** The company's sales-order print template, made from the default fields on first use. */
    private static JsonObject printSet(Req q) {
        JsonObject set = q.mine("print_set").stream().findFirst().orElse(null);
        if (set == null) {
            JsonArray list = new JsonArray();
            // The field names the print code (YBXPrintfHelper, RongDaPrint1) knows; it needs a label for each
            // field it prints. Prepayment and the maintainer are off, as they are in the print code.
            String[][] tables = {
                    {"表头", "客户", "流水号", "订单号", "车牌", "门店", "仓库", "号码", "销售员", "日期", "送货员", "收银时间",
                            "客户地址", "维护人"},
                    {"商品", "商品序号", "批次号", "货主", "等级", "溯源码", "产地", "数量", "净重", "去皮", "重量", "单价", "佣金", "小计"},
                    {"表尾", "商品合计", "手续费", "抹零", "本单总金额", "本单欠款", "总欠款", "付款方式", "预收款核销", "打印时间", "备注"}};
            List<String> off = List.of("维护人", "预收款核销");
            for (String[] t : tables) {
                JsonArray detail = new JsonArray();
                for (int i = 1; i < t.length; i++) {
                    detail.add(Store.obj("set_field_name", t[i], "diy_field_name", "", "show_state", off.contains(t[i]) ? "0" : "1", "print_font", "0"));
                }
                JsonObject table = Store.obj("name", t[0]);
                table.add("detail", detail);
                list.add(table);
            }
            set = Store.obj("company_id", q.companyId());
            set.add("list", list);
            q.db.insert("print_set", "print_set_id", set);
        }
        return set;
    }

    /** The template's fields in one table, once for each of the five copies. */
    private static JsonArray copies(JsonObject set) {
        JsonArray fields = new JsonArray();
        SellArea.objects(SellArea.arr(set, "list")).forEach(t -> fields.addAll(SellArea.arr(t, "detail")));
        JsonArray copies = new JsonArray();
        for (int i = 1; i <= 5; i++) {
            JsonObject copy = Store.obj("name", "");
            copy.add("detail", fields.deepCopy());
            copies.add(copy);
        }
        return copies;
    }

    /** Marks records usual (state "1") or not ("0"); the usual ones are what the billing screens offer. */
    private static Object setUsual(Req q, String table, String idField, String idsField) {
        String state = q.str("state", "");
        if (!List.of("0", "1").contains(state)) {
            throw new Api.Fail("状态不正确");
        }
        List<String> ids = q.strs(idsField);
        if (ids.isEmpty()) {
            throw new Api.Fail("请选择");
        }
        for (String id : ids) {
            q.mineById(table, idField, id).addProperty("is_usually", state);
        }
        if ("account".equals(table) && "0".equals(state)) {
            // An account that is no longer usual cannot stay the default one.
            ids.forEach(id -> q.mineById(table, idField, id).addProperty("is_default", "0"));
        }
        return null;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
