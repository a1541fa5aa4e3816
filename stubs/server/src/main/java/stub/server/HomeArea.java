// Stand-in for the sales back end: the calls MainActivity makes at start, the warehouse list,
// the version check and the statistics log of AnalysisApi.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Settings live on their records: company.system_config, company.have_store, company.is_open_online_pay,
 * company.annual_report, shop.shop_set, shop.work_setting, the membership's sell_auth, and one
 * "sales_settings" record per user and company. The counter is open while the shop has an
 * "open_file" record without close_time.
 */
final class HomeArea implements Routes.Area {

    /** Sales orders in these states count as sold: "0" sold, "10" presale (not "3" draft, nor revoked). */
    private static final List<String> SOLD = List.of("0", "10");

    @Override
    public void register(Routes r) {
        r.get("/sellSummary/sellerStatistics", this::sellerStatistics);
        r.get("/system/get", q -> section(q.company, "system_config"));
        r.get("/system/getHandSystemSet", HomeArea::salesSettings);
        r.post("/system/updateHandSystemSet", q -> {
            JsonObject set = salesSettings(q);
            for (Map.Entry<String, JsonElement> e : q.json().entrySet()) {
                if (!List.of("set_id", "company_id", "user_id").contains(e.getKey())) {
                    set.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        r.get("/system/getShopSet", q -> {
            JsonObject shop = q.mineById("shop", "shop_id", q.str("shop_id", q.shopId()));
            JsonObject set = section(shop, "shop_set");
            set.addProperty("shop_id", Store.s(shop, "shop_id"));
            return set;
        });
        r.get("/app/getStoreConfig", q -> Store.obj("have_store", Store.s(q.company, "have_store", "0")));
        r.get("/sell/getHandSellAuth", q -> section(q.member, "sell_auth"));
        r.get("/openFile/checkWork", this::checkWork);
        r.get("/company/getCompanyOnlineState", q -> Store.obj("is_open_online_pay", Store.s(q.company, "is_open_online_pay", "0")));
        r.get("/annualReport/annualReportCheck", q -> {
            String open = Store.s(q.company, "annual_report", "0");
            return Store.obj("is_show", open, "is_open", open);
        });
        r.get("/message/getMessageNoReadCount", this::noReadCount);
        r.get("/callCar/indexCarOrderStatus", q -> q.mine("car_order").stream()
                .filter(o -> !"1".equals(Store.s(o, "is_finish")))   // the car area sets is_finish "1" when an order ends
                .reduce((a, b) -> b).map(o -> Store.obj("id", Store.s(o, "id"))).orElse(null));
        r.get("/version/check", q -> {
            JsonObject v = q.db.config.getAsJsonObject("app_version").deepCopy();
            v.addProperty("have_new", compareVersions(Store.s(v, "version"), q.str("version", "0")) > 0 ? "1" : "0");
            return v;
        });
        r.get("/warehouse/index", q -> {
            String shopId = q.str("shop_id");
            int state = q.num("state", 0);
            boolean usable = "1".equals(q.str("filter_warehouse"));
            List<JsonObject> list = q.mine("warehouse").stream()
                    .filter(w -> shopId == null || shopId.isEmpty() || shopId.equals(Store.s(w, "shop_id")))
                    .filter(w -> state == 0 || String.valueOf(state).equals(Store.s(w, "state")))
                    .filter(w -> !usable || "1".equals(Store.s(w, "state")))
                    .sorted(Comparator.comparing(w -> Store.dec(w, "display_order")))
                    .collect(Collectors.toList());
            return Store.page(list, q);
        });
        // AnalysisApi: the statistics log only records what it is sent.
        r.openPost("/statistics/saveDailyStatisticsLog", q -> log(q, "type", "browse_page"));
        r.openGet("/statistics/versionDownloadLog", q -> log(q, "version"));
    }

    /** Today's totals of the seller's sold orders in the shop's working date (today when the counter is closed). */
    private Object sellerStatistics(Req q) {
        JsonObject open = openFile(q);
        String date = open == null ? Store.today() : Store.s(open, "open_date");
        List<JsonObject> sold = q.mine("sell").stream()
                .filter(o -> Objects.equals(q.userId(), Store.s(o, "sell_user_id")))
                .filter(o -> date.equals(Store.s(o, "tdate")) && SOLD.contains(Store.s(o, "state")))
                .collect(Collectors.toList());
        return Store.obj("sellCount", String.valueOf(sold.size()),
                "sellTotal", Store.money(Store.sum(sold, "total_amount")),
                "incomeTotal", Store.money(Store.sum(sold, "received_amount")),
                "owedTotal", Store.money(Store.sum(sold, "owed_amount")),
                "floor_amount", Store.money(Store.sum(sold, "floor_amount")));
    }

    /** WorkSetting: the shop's print and stock settings plus whether its counter is open. */
    private Object checkWork(Req q) {
        JsonObject shop = q.mineById("shop", "shop_id", q.shopId());
        JsonObject w = section(shop, "work_setting");
        JsonObject open = openFile(q);
        w.addProperty("is_work", open != null);
        w.addProperty("is_first", false);
        w.addProperty("open_id", open == null ? "" : Store.s(open, "open_id"));
        w.addProperty("open_date", open == null ? "" : Store.s(open, "open_date"));
        String since = Store.s(open, "open_time");
        long minutes = since == null ? 0 : Duration.between(LocalDateTime.parse(since,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), LocalDateTime.now()).toMinutes();
        w.addProperty("work_long", String.valueOf(minutes));
        return w;
    }

    /** The shop's open counter, or null. A seeded one without a date was opened when the server started. */
    private static JsonObject openFile(Req q) {
        JsonObject open = q.mine("open_file").stream()
                .filter(o -> Objects.equals(q.shopId(), Store.s(o, "shop_id")) && Store.s(o, "close_time") == null)
                .findFirst().orElse(null);
        if (open != null && Store.s(open, "open_date") == null) {
            open.addProperty("open_date", Store.today());
            open.addProperty("open_time", Store.now());
        }
        return open;
    }

    /** The user's handheld sales settings in this company; a user without one gets a new empty record. */
    private static JsonObject salesSettings(Req q) {
        JsonObject set = q.mine("sales_settings").stream()
                .filter(o -> Objects.equals(q.userId(), Store.s(o, "user_id"))).findFirst().orElse(null);
        return set != null ? set : q.db.insert("sales_settings", "set_id",
                Store.obj("company_id", q.companyId(), "user_id", q.userId()));
    }

    /** Unread messages of the user, by their category (system, notice, todo). */
    private Object noReadCount(Req q) {
        List<JsonObject> unread = q.db.where("message", m -> Objects.equals(q.userId(), Store.s(m, "user_id"))
                && "0".equals(Store.s(m, "is_read")));
        long todo = unread.stream().filter(m -> "todo".equals(Store.s(m, "category"))).count();
        return Store.obj("total_no_read_msg_count", String.valueOf(unread.size()),
                "no_read_system_msg_count", String.valueOf(unread.stream().filter(m -> "system".equals(Store.s(m, "category"))).count()),
                "no_read_notice_msg_count", String.valueOf(unread.stream().filter(m -> "notice".equals(Store.s(m, "category"))).count()),
                "no_read_todo_msg_count", String.valueOf(todo),
                "no_read_todo_notice_count", String.valueOf(todo));
    }

    private static Object log(Req q, String... fields) {
        JsonObject o = Store.obj("time", Store.now(), "path", q.path);
        for (String f : fields) {
            o.addProperty(f, q.str(f));
        }
        q.db.insert("statistics_log", "id", o);
        return null;
    }

    /** A copy of a settings object held on a record (empty when it has none). */
    private static JsonObject section(JsonObject rec, String name) {
        return rec != null && rec.has(name) ? rec.getAsJsonObject(name).deepCopy() : new JsonObject();
    }

    /** Compares dotted version numbers, e.g. "1.10" > "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        try {
            return i < p.length ? Integer.parseInt(p[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
