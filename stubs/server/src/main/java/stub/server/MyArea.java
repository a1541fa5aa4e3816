// Stand-in for the sales back end: the message centre, the annual report share count, the
// owner-seller relation, account cancellation, share statistics and the e-sign package centre.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Tables read here: message (user_id, type, is_read), owner (owner_id, relate_id), share (user_id,
 * share_type 1 sell / 2 buy / 3 stock, share_time, click_num, product_names), share_apply (user_id, company,
 * contact, phone, address, create_time), sign_service (the packages on sale), sign_order (what was bought;
 * paid "1" only when a test marks it, or when it costs nothing), sign_log and cert_log (what the packages were used for).
 */
final class MyArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        // type "5" (the app's message centre) lists every message of the user
        r.get("/message/getMyMessageList", q -> Store.page(messages(q).stream()
                .sorted(Comparator.comparing((JsonObject m) -> Store.s(m, "create_time", "")).reversed())
                .collect(Collectors.toList()), q));
        r.post("/message/messageRead", q -> {
            JsonObject m = messages(q).stream().filter(x -> q.need("message_id").equals(Store.s(x, "message_id")))
                    .findFirst().orElseThrow(() -> new Api.Fail("消息不存在"));
            m.addProperty("is_read", "1");
            return null;
        });
        r.post("/message/messageAllRead", q -> {
            messages(q).forEach(m -> m.addProperty("is_read", "1"));
            return null;
        });
        // the annual report page counts its shares
        r.get("/sellReport/userShare", q -> {
            q.db.insert("report_share", "id", Store.obj("company_id", q.companyId(), "user_id", q.userId(), "time", Store.now()));
            return null;
        });
        // the owner-seller relation
        r.get("/owner/getOwnerSellRelate", q -> {
            JsonObject owner = q.mine("owner").stream().filter(o -> q.need("owner_id").equals(Store.s(o, "owner_id")))
                    .findFirst().orElseThrow(() -> new Api.Fail("货主不存在"));
            return Store.obj("relate_id", Store.s(owner, "relate_id", "0"));
        });
        // the account goes, with its sessions
        r.post("/user/unbind", q -> {
            q.db.remove("user", q.user);
            q.db.sessions.values().removeIf(s -> q.userId().equals(Store.s(s, "user_id")));
            return null;
        });
        // share statistics
        r.get("/Share/getUserShareDetail", this::shareStatistics);
        r.get("/Share/getUserShareDetailList", this::shareLogs);
        // the e-sign package centre
        r.get("/signCharge/getPayCenterData", this::payCenter);
        r.post("/signCharge/saveOrder", this::saveOrder);
        r.get("/signCharge/queryPay", q -> record(q.mine("sign_order").stream()
                .filter(o -> q.need("pay_id").equals(Store.s(o, "pay_id")))
                .findFirst().orElseThrow(() -> new Api.Fail("订单不存在"))));
        r.get("/signCharge/getBuyServiceList", q -> Store.page(q.mine("sign_order").stream()
                .filter(o -> blankOr(q.str("pay_type"), Store.s(o, "pay_type")))
                .filter(o -> blankOr(q.str("pay_status"), paid(o) ? "1" : "0"))
                .filter(o -> inDates(q, Store.s(o, "create_time")))
                .sorted(Comparator.comparing((JsonObject o) -> Store.s(o, "create_time")).reversed())
                .map(MyArea::record).collect(Collectors.toList()), q));
        r.get("/signCharge/getCustomSignLog", q -> Store.page(useLog(q, "sign_log"), q));
        r.get("/signCharge/getCustomCertLog", q -> Store.page(useLog(q, "cert_log"), q));
    }

    private static List<JsonObject> messages(Req q) {
        String type = q.str("type", "5");
        return q.db.where("message", m -> q.userId().equals(Store.s(m, "user_id"))
                && ("5".equals(type) || type.equals(Store.s(m, "type"))));
    }

    private Object shareStatistics(Req q) {
        List<JsonObject> shares = q.db.where("share", s -> q.userId().equals(Store.s(s, "user_id")));
        JsonObject o = Store.obj("sell_num", clicks(shares, "1"), "buy_num", clicks(shares, "2"), "stock_num", clicks(shares, "3"));
        JsonArray details = new JsonArray();
        for (JsonObject a : q.db.where("share_apply", s -> q.userId().equals(Store.s(s, "user_id")))) {
            details.add(Store.obj("viewType", 3, "company", Store.s(a, "company"), "contact", Store.s(a, "contact"),
                    "phone", Store.s(a, "phone"), "address", Store.s(a, "address"), "create_time", Store.s(a, "create_time")));
        }
        o.addProperty("use_num", String.valueOf(details.size()));
        o.add("detail_list", details);
        return o;
    }

    private static String clicks(List<JsonObject> shares, String type) {
        return Store.sum(shares.stream().filter(s -> type.equals(Store.s(s, "share_type"))).collect(Collectors.toList()),
                "click_num").stripTrailingZeros().toPlainString();
    }

    /** The user's shares of one type, grouped by day, newest day first. */
    private Object shareLogs(Req q) {
        Map<String, JsonArray> byDay = new TreeMap<>(Comparator.reverseOrder());
        q.db.where("share", s -> q.userId().equals(Store.s(s, "user_id")) && blankOr(q.str("share_type"), Store.s(s, "share_type")))
                .forEach(s -> {
                    JsonArray day = byDay.computeIfAbsent(Store.s(s, "share_time", "").split(" ")[0], k -> new JsonArray());
                    day.add(Store.obj("index", day.size(), "click_num", Store.s(s, "click_num", "0"),
                            "share_time", Store.s(s, "share_time"), "product_names", Store.s(s, "product_names")));
                });
        JsonArray out = new JsonArray();
        byDay.forEach((date, list) -> {
            JsonObject d = Store.obj("date", date);
            d.add("list", list);
            out.add(d);
        });
        return out;
    }

    private Object payCenter(Req q) {
        List<JsonObject> paid = q.mine("sign_order").stream().filter(MyArea::paid).collect(Collectors.toList());
        long signs = Store.sum(paid, "sign_num").longValue() - q.mine("sign_log").size();
        long certs = certificationsLeft(q);
        JsonObject company = Store.obj("company_name", Store.s(q.company, "name"), "face", Store.s(q.company, "face"),
                "phone", Store.s(q.company, "tel"), "cert_status", Store.s(q.company, "cert_status", "0"),
                "remaining_sign_num", String.valueOf(signs), "remaining_certification_num", String.valueOf(certs));
        JsonObject o = new JsonObject();
        o.add("company_data", company);
        JsonArray services = new JsonArray();
        q.db.table("sign_service").forEach(s -> services.add(s.deepCopy()));
        o.add("service_data", services);
        return o;
    }

    /** Customer certifications left: those of the paid packages less the ones used (cert_log); CustomerArea uses them. */
    static long certificationsLeft(Req q) {
        return Store.sum(q.mine("sign_order").stream().filter(MyArea::paid).collect(Collectors.toList()), "certification_num").longValue()
                - q.mine("cert_log").size();
    }

    /** An order of a package, unpaid until a test marks it paid (the free trial, with nothing to pay, is taken at once, once per company). */
    private Object saveOrder(Req q) {
        JsonObject service = q.db.find("sign_service", "service_id", q.need("service_id"));
        if (service == null) {
            throw new Api.Fail("套餐不存在");
        }
        boolean free = Store.dec(service, "price").signum() == 0;
        if (free && q.mine("sign_order").stream().anyMatch(o -> Objects.equals(Store.s(o, "service_id"), Store.s(service, "service_id")))) {
            throw new Api.Fail("体验套餐只能领取一次");
        }
        String payId = q.db.newId();
        JsonObject order = q.db.insert("sign_order", "order_id", Store.obj("pay_id", payId, "order_sn", q.db.orderNo("CZ"),
                "company_id", q.companyId(), "user_id", q.userId(), "service_id", Store.s(service, "service_id"),
                "pay_type", q.need("pay_type"), "pay_client", q.str("pay_client"), "invite_code", q.str("invite_code"),
                "total_amount", Store.s(service, "price"), "sign_num", Store.s(service, "sign_num"),
                "certification_num", Store.s(service, "certification_num"), "create_time", Store.now(), "paid", free ? "1" : "0"));
        JsonObject info = Store.obj("pay_id", payId, "order_id", Store.s(order, "order_id"),
                "pay_type", Store.s(order, "pay_type"), "pay_status", Store.s(order, "paid"));
        if ("2".equals(Store.s(order, "pay_type")) && !free) {
            // appid and partnerid are fixed text, and sign and noncestr are random tokens; sign is
            // not computed from the other fields, as the signature in WeChat Pay's app payment
            // parameters is, so this data cannot start a real payment.
            info.add("wx_pay_data", Store.obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", "wx" + payId,
                    "noncestr", q.db.token(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package_value", "Sign=WXPay", "sign", q.db.token()));
        }
        return info;
    }

    private static boolean paid(JsonObject order) {
        return "1".equals(Store.s(order, "paid"));
    }

    /** The app's RechargeRecordBean: pay_status "1" only for a paid order. */
    private static JsonObject record(JsonObject o) {
        boolean paid = paid(o);
        return Store.obj("pay_id", Store.s(o, "pay_id"), "order_id", Store.s(o, "order_id"), "order_sn", Store.s(o, "order_sn"),
                "pay_status", paid ? "1" : "0", "pay_type", Store.s(o, "pay_type"), "pay_client", Store.s(o, "pay_client"),
                "create_time", Store.s(o, "create_time"), "sign_num", Store.s(o, "sign_num"),
                "certification_num", Store.s(o, "certification_num"), "total_amount", Store.s(o, "total_amount"),
                "user_id", Store.s(o, "user_id"), "pay_amount", paid ? Store.s(o, "total_amount") : null);
    }

    private static List<JsonObject> useLog(Req q, String table) {
        String word = q.str("word");
        return q.mine(table).stream()
                .filter(l -> blankOr(q.str("custom_id"), Store.s(l, "custom_id")))
                .filter(l -> word == null || word.isBlank() || Store.s(l, "order_no", "").contains(word)
                        || Store.s(l, "deal_user_name", "").contains(word))
                .filter(l -> inDates(q, Store.s(l, "create_time")))
                .collect(Collectors.toList());
    }

    private static boolean blankOr(String wanted, String value) {
        return wanted == null || wanted.isBlank() || wanted.equals(value);
    }

    private static boolean inDates(Req q, String time) {
        String day = time == null ? "" : time.split(" ")[0];
        String from = q.str("start_date"), to = q.str("end_date");
        return (from == null || from.isBlank() || day.compareTo(from) >= 0) && (to == null || to.isBlank() || day.compareTo(to) <= 0);
    }
}
