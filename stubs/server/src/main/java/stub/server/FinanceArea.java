// Stand-in for the sales back end: customer statements (对账), receipts (收款) with their online payment,
// column settings, dunning posters and the trend chart.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A "receipt" record: custom_id, receipt_type (1 by document, 2 by amount), amount (what the accounts
 * took, in choose), discount_amount, prepare_used (advance receipts drawn, in prepare_lines), lines
 * [{type, id, pay}] (what it settled on each document), state "0" valid / "1" revoked, pay_status
 * "1" applied / "0" waiting for an online payment (then nothing is settled until the payment is paid).
 * More than owed becomes an opening-debt credit (system_config.is_overcharge_to_init "1") or a
 * negative other receivable linked to the receipt. Online payments ("receipt_pay") stay unpaid until
 * a test marks them paid.
 */
final class FinanceArea implements Routes.Area {

    private static final Map<String, String[][]> DEFAULT_COLUMNS = Map.of(
            "app/financialLog/customList", new String[][]{{"amount_owed", "欠款金额"}, {"owed_count", "欠款笔数"},
                    {"over_due_amount_owed", "逾期欠款"}, {"warning_amount_owed", "即将逾期"}, {"amount_prepare", "预收款"},
                    {"longest_owed_days", "最长欠款天数"}, {"first_owed_date", "首次欠款日期"}, {"operate", "操作"}},
            "app/financialLog/customReceiptList", new String[][]{{"tdate", "收款日期"}, {"amount_receivable", "应收金额"},
                    {"amount_received", "实收金额"}, {"discount_amount", "优惠金额"}, {"prepare_receipt_amount", "预收款抵扣"},
                    {"receipt_user_name", "收款人"}},
            "app/financialLog/customReceiptDetail", new String[][]{{"deal_type_name", "单据类型"}, {"tdate", "业务日期"},
                    {"product_name", "商品"}, {"owed_amount", "欠款金额"}, {"payed_amount", "本次核销"}});

    @Override
    public void register(Routes r) {
        r.get("/financialLog/customList", this::customList);
        r.get("/financialLog/customCounterOwedList", q -> docList(q, false));
        r.get("/financialLog/customOwedList", q -> docList(q, false));
        r.get("/financialLog/customDetail", q -> docList(q, true));
        r.get("/financialLog/customReceiptList", this::receiptList);
        r.get("/financialLog/customCounterList", this::todayOwed);
        r.get("/receipt/customReceiptList", this::todayReceipts);
        r.get("/financialLog/customBaseDetail", this::baseDetail);
        r.get("/financialLog/customDetailFinancialLog", q -> {
            List<JsonObject> log = financialLog(q, q.need("custom_id"));
            JsonObject page = Store.page(log, q);
            page.addProperty("count", String.valueOf(log.size()));
            return page;
        });
        r.get("/financialLog/getCustomOwedAmount", this::owedAmount);
        r.get("/receipt/getCustomOwedAmount", this::owedAmount);
        r.post("/financialLog/customAccount", q -> {
            String id = q.need("custom_id");
            JsonArray ids = new JsonArray();
            Ledger.docs(q, id).stream().filter(d -> Store.dec(d, "owed_amount").signum() != 0).forEach(d -> ids.add(Store.s(d, "id")));
            return Store.obj("custom_id", id, "custom_name", Ledger.customerName(q, id),
                    "amount_receivable", Store.money(Ledger.owed(q, id)), "ids", ids);
        });
        r.get("/financialLog/getSearchHistory", q -> {
            JsonArray words = new JsonArray();
            q.mine("search_history").stream().filter(h -> Objects.equals(q.userId(), Store.s(h, "user_id")))
                    .sorted(Comparator.comparing((JsonObject h) -> Store.s(h, "time")).reversed())
                    .map(h -> Store.s(h, "keyword")).distinct().limit(20).forEach(words::add);
            return Store.obj("start", 0, "list", q.num("start", 0) > 0 ? new JsonArray() : words);
        });
        r.get("/financialLog/emptySearchHistory", q -> {
            q.db.table("search_history").removeIf(h -> Objects.equals(q.userId(), Store.s(h, "user_id")) && Objects.equals(q.companyId(), Store.s(h, "company_id")));
            return null;
        });
        r.post("/receipt/add", this::addReceipt);
        r.post("/receipt/revoke", this::revokeReceipt);
        r.post("/financialLog/revokeReceive", this::revokeReceipt);
        r.get("/receipt/detail", this::receiptDetail);
        r.get("/financialLog/customPayDetail", this::receiptDetail);
        r.post("/receipt/pay", this::pay);
        r.post("/receipt/queryPay", this::queryPay);
        r.get("/receipt/shareReceiptOrder", q -> {
            JsonObject rec = q.mineById("receipt", "receipt_id", q.need("receipt_id"));
            return share(q, "收款单", "receipt", Store.s(rec, "receipt_id"), Ledger.customerName(q, Store.s(rec, "custom_id"))
                    + " 收款 " + Store.s(rec, "amount") + "元");
        });
        // The chosen documents (ids) and, with init_amount_set "1", the opening debt.
        r.get("/receipt/shareOwedOrder", q -> {
            JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
            String id = Store.s(c, "custom_id");
            List<String> ids = List.of(q.str("ids", "").split(","));
            BigDecimal owed = Store.sum(accountIds(q, c).stream().flatMap(one -> Ledger.docs(q, one).stream())
                    .filter(d -> ids.contains(Store.s(d, "id"))).collect(Collectors.toList()), "owed_amount")
                    .add("1".equals(q.str("init_amount_set")) ? Ledger.initOwed(c) : BigDecimal.ZERO);
            return share(q, "对账单", "owed", id, Ledger.customerName(q, id) + " 欠款 " + Store.money(owed) + "元");
        });
        r.get("/columnsSet/detail", q -> columns(q, q.need("cols_type")));
        r.post("/columnsSet/save", q -> {
            String type = q.need("cols_type");
            JsonObject set = q.mine("columns_set").stream().filter(s -> type.equals(Store.s(s, "cols_type"))
                    && Objects.equals(q.userId(), Store.s(s, "user_id"))).findFirst()
                    .orElseGet(() -> q.db.insert("columns_set", "id", Store.obj("company_id", q.companyId(), "user_id", q.userId(), "cols_type", type)));
            set.add("cols_value", q.json().has("cols_value") ? q.json().get("cols_value") : new JsonArray());
            return null;
        });
        r.get("/collect/getList", q -> Store.page(q.db.table("collect_post").stream().map(p -> {
            JsonObject v = p.deepCopy();
            if (Store.s(v, "url", "").startsWith("/")) {
                v.addProperty("url", StubServer.current().baseUrl() + Store.s(v, "url"));
            }
            return v;
        }).collect(Collectors.toList()), q));
        r.post("/collect/clickCollect", q -> {
            JsonObject p = q.db.find("collect_post", "id", q.need("id"));
            if (p == null) {
                throw new Api.Fail("海报不存在");
            }
            p.addProperty("click_count", String.valueOf(Store.dec(p, "click_count").intValue() + 1));
            q.db.insert("collect_log", "log_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(), "post_id", Store.s(p, "id"), "time", Store.now()));
            return null;
        });
        // The badge counts posters added since the user last opened the poster list.
        r.get("/collect/getCollectionCountByUser", q -> {
            String seen = Store.s(q.user, "collect_seen", "");
            return Store.obj("count", String.valueOf(q.db.table("collect_post").stream()
                    .filter(p -> Store.s(p, "create_time", "").compareTo(seen) > 0).count()));
        });
        r.post("/collect/updateCollectionLog", q -> {
            q.user.addProperty("collect_seen", Store.now());
            return null;
        });
        r.get("/dataCenter/getCustomerFinancialTrend", this::trend);
        r.get("/paymentType/index", q -> Store.page(paymentTypes(q, q.str("state"), q.str("type")), q));
    }

    // ---- statements ----

    /** Per customer figures for the statement overview, documents limited to the shop when one is given. */
    private static JsonObject row(Req q, JsonObject c, String shopId) {
        JsonObject v = CustomerArea.view(q, c);
        String id = Store.s(c, "custom_id");
        List<JsonObject> docs = Ledger.docs(q, id).stream().filter(shop(shopId)).collect(Collectors.toList());
        BigDecimal init = shopId == null || shopId.isEmpty() ? Ledger.initOwed(c) : BigDecimal.ZERO;
        BigDecimal owed = init, overdue = BigDecimal.ZERO, warning = BigDecimal.ZERO, today = BigDecimal.ZERO;
        int count = init.signum() != 0 ? 1 : 0, due = 0;
        String first = null;
        for (JsonObject d : docs) {
            BigDecimal o = Store.dec(d, "owed_amount");
            owed = owed.add(o);
            if (o.signum() == 0) {
                continue;
            }
            count++;
            String state = Ledger.dueState(c, d);
            overdue = state.equals("overdue") ? overdue.add(o) : overdue;
            warning = state.equals("warning") ? warning.add(o) : warning;
            due += state.equals("due") ? 1 : 0;
            today = Store.today().equals(Store.s(d, "tdate")) ? today.add(o) : today;
            if (o.signum() > 0 && (first == null || Store.s(d, "tdate", "").compareTo(first) < 0)) {
                first = Store.s(d, "tdate");
            }
        }
        List<JsonObject> todayReceipts = receipts(q, id, Store.today(), Store.today());
        v.addProperty("amount_owed", Store.money(owed));
        v.addProperty("owed_count", String.valueOf(count));
        v.addProperty("over_due_amount_owed", Store.money(overdue));
        v.addProperty("warning_amount_owed", Store.money(warning));
        v.addProperty("due_count", due);
        v.addProperty("today_amount_owed", Store.money(today));
        v.addProperty("today_receipt_amount", Store.money(Store.sum(todayReceipts, "amount")));
        v.addProperty("first_owed_date", first == null ? "" : first);
        v.addProperty("longest_owed_days", first == null || first.length() < 10 ? "0"
                : String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(first.substring(0, 10)), LocalDate.now())));
        return v;
    }

    private Object customList(Req q) {
        String keyword = q.str("keyword", "");
        if (!keyword.isEmpty()) {
            q.db.insert("search_history", "id", Store.obj("company_id", q.companyId(), "user_id", q.userId(), "keyword", keyword, "time", Store.now()));
        }
        String shopId = q.str("shop_id");
        List<JsonObject> all = CustomerArea.customers(q, null, q.str("type_id"), null, null, false).stream()
                .map(c -> row(q, q.db.find("customer", "custom_id", Store.s(c, "custom_id")), shopId)).collect(Collectors.toList());
        String filter = q.str("filter_owed", "0");
        Predicate<JsonObject> owedOnly = c -> Store.dec(c, "amount_owed").signum() != 0;
        List<JsonObject> list = all.stream()
                .filter(c -> keyword.isEmpty() || Store.s(c, "name", "").contains(keyword) || Store.s(c, "phone", "").contains(keyword))
                .filter(c -> switch (filter) {
                    case "1" -> owedOnly.test(c);
                    case "2" -> Store.dec(c, "due_count").signum() > 0;
                    case "3" -> Store.dec(c, "over_due_amount_owed").signum() > 0;
                    case "4" -> Store.dec(c, "warning_amount_owed").signum() > 0;
                    default -> true;
                }).collect(Collectors.toList());
        String by = q.str("order_by");
        if (by != null && !by.isEmpty()) {
            Comparator<JsonObject> cmp = by.endsWith("_date") ? Comparator.comparing(c -> Store.s(c, by, ""))
                    : Comparator.comparing(c -> Store.dec(c, by));
            list.sort("desc".equals(q.str("order_type")) ? cmp.reversed() : cmp);
        }
        List<JsonObject> todayReceipts = receipts(q, null, Store.today(), Store.today());
        List<JsonObject> todayDocs = q.mine("customer").stream().flatMap(c -> Ledger.docs(q, Store.s(c, "custom_id")).stream())
                .filter(shop(shopId)).filter(d -> Store.today().equals(Store.s(d, "tdate")) && Store.dec(d, "owed_amount").signum() > 0)
                .collect(Collectors.toList());
        JsonObject page = Store.page(list, q);
        page.addProperty("totalCount", list.size());
        page.addProperty("keyword", keyword);
        page.add("stat", Store.obj("custom_count", String.valueOf(all.size()),
                "custom_owed_count", String.valueOf(all.stream().filter(owedOnly).count()),
                "total_owed_count", String.valueOf(all.stream().mapToInt(c -> Store.dec(c, "owed_count").intValue()).sum()),
                "total_amount_owed", Store.money(Store.sum(all, "amount_owed")),
                "today_receipt_count", String.valueOf(todayReceipts.size()),
                "today_receipt_amount", Store.money(Store.sum(todayReceipts, "amount")),
                "today_total_owed_count", String.valueOf(todayDocs.size()),
                "today_total_amount_owed", Store.money(Store.sum(todayDocs, "owed_amount")),
                "custom_warning_count", String.valueOf(all.stream().filter(c -> Store.dec(c, "warning_amount_owed").signum() > 0).count()),
                "custom_overdue_count", String.valueOf(all.stream().filter(c -> Store.dec(c, "over_due_amount_owed").signum() > 0).count()),
                "custom_due_count", String.valueOf(all.stream().filter(c -> Store.dec(c, "due_count").signum() > 0).count())));
        return page;
    }

    private static Predicate<JsonObject> shop(String shopId) {
        return d -> shopId == null || shopId.isEmpty() || shopId.equals(Store.s(d, "shop_id"));
    }

    /** The customer and the customers linked to it (a head account shows theirs too), or the one chosen by real_custom_id. */
    private static List<String> accountIds(Req q, JsonObject c) {
        String real = q.str("real_custom_id");
        if (real != null && !real.isEmpty() && !"0".equals(real)) {
            return List.of(real);
        }
        List<String> ids = new ArrayList<>();
        ids.add(Store.s(c, "custom_id"));
        if (c.has("link_custom_list") && c.get("link_custom_list").isJsonArray()) {
            c.getAsJsonArray("link_custom_list").forEach(e -> ids.add(Store.s(e.getAsJsonObject(), "custom_id")));
        }
        return ids;
    }

    /** A customer's documents as CustomerDocData: owed ones (filte 2) or all of them with the receipts (withReceipts), filtered and paged. */
    private Object docList(Req q, boolean withReceipts) {
        JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
        List<JsonObject> docs = new ArrayList<>();
        for (String id : accountIds(q, c)) {
            docs.addAll(Ledger.docs(q, id));
            if (withReceipts) {
                listed(q, id, null, null).forEach(r -> docs.add(receiptDoc(q, r)));
            }
        }
        String from = q.str("start_date", q.str("begin_date", "")), to = q.str("end_date", "");
        String orderNo = q.str("order_no", ""), word = q.str("word", "");
        boolean owedOnly = "2".equals(q.str("filte")) || "1".equals(q.str("filter_owed"));
        List<JsonObject> list = docs.stream()
                .filter(shop(q.str("shop_id")))
                .filter(d -> !owedOnly || Store.dec(d, "owed_amount").signum() != 0)
                .filter(d -> !"1".equals(q.str("filter_pay")) || "6".equals(Store.s(d, "deal_type_id")))
                .filter(d -> !"1".equals(q.str("filter_return")) || "4".equals(Store.s(d, "deal_type_id")))
                .filter(d -> from.isEmpty() || Store.s(d, "tdate", "").compareTo(from) >= 0)
                .filter(d -> to.isEmpty() || Store.s(d, "tdate", "").compareTo(to) <= 0)
                .filter(d -> orderNo.isEmpty() || Store.s(d, "deal_order_no", "").contains(orderNo))
                .filter(d -> word.isEmpty() || Store.s(d, "deal_order_no", "").contains(word) || d.get("products").toString().contains(word))
                .filter(d -> q.str("pay_state_id", "").isEmpty() || q.str("pay_state_id").equals(Store.s(d, "pay_state_id")))
                .filter(d -> q.str("deal_type_id", "").isEmpty() || q.str("deal_type_id").equals(Store.s(d, "deal_type_id")))
                .sorted(Comparator.comparing((JsonObject d) -> Store.s(d, "tdate", "")).thenComparing(d -> Store.s(d, "atime", "")).reversed())
                .collect(Collectors.toList());
        BigDecimal dueAmount = BigDecimal.ZERO, overAmount = BigDecimal.ZERO;
        int dueCount = 0, overCount = 0;
        for (JsonObject d : list) {
            String state = Ledger.dueState(c, d);
            if (state.equals("overdue")) {
                overCount++;
                overAmount = overAmount.add(Store.dec(d, "owed_amount"));
            } else if (Store.dec(d, "owed_amount").signum() > 0) {
                dueCount++;
                dueAmount = dueAmount.add(Store.dec(d, "owed_amount"));
            }
        }
        String id = Store.s(c, "custom_id");
        List<JsonObject> prepare = Ledger.unusedPrepare(q, id);
        BigDecimal prepareLeft = prepare.stream().map(Ledger::prepareLeft).reduce(BigDecimal.ZERO, BigDecimal::add);
        JsonObject page = Store.page(list, q);
        page.addProperty("totalCount", list.size());
        page.addProperty("amount", Store.money(Store.sum(list, "owed_amount")));
        page.addProperty("last_share_time", Store.s(c, "last_share_time", ""));
        page.add("init", Store.obj("deal_type_id", Ledger.INIT, "deal_type_name", "期初", "custom_id", id,
                "amount", Store.money(Store.dec(c, "init_amount")), "owed_amount", Store.money(Ledger.initOwed(c))));
        page.add("metarial", crates(q, id));
        boolean linked = c.has("link_custom_list") && c.get("link_custom_list").isJsonArray() && c.getAsJsonArray("link_custom_list").size() > 0;
        page.add("stat", Store.obj("total_count", String.valueOf(list.size()),
                "total_due_count", String.valueOf(dueCount), "total_due_amount", Store.money(dueAmount),
                "total_over_due_count", String.valueOf(overCount), "total_over_due_amount", Store.money(overAmount),
                "amount_receivable", Store.money(Store.sum(list, "amount_receivable")),
                "amount_received", Store.money(Store.sum(list, "amount_received")),
                "amount_owed", Store.money(Store.sum(list, "owed_amount")),
                "discount_amount", Store.money(Store.sum(list, "discount_amount")),
                "amount_prepare", Store.money(prepareLeft),
                "total_amount_owed", Store.money(Ledger.owed(q, id)),
                "link_custom_type", linked ? "2" : "3",
                "un_used_prepare_count", String.valueOf(prepare.size()),
                "un_used_prepare_amount", Store.money(prepareLeft)));
        return page;
    }

    /** Crates the customer took with sales (metarials on "sell"), returned (valid "metarial_return") and still holds. */
    private static JsonObject crates(Req q, String customId) {
        long out = 0, back = 0;
        for (JsonObject s : q.mine("sell")) {
            if (customId.equals(Store.s(s, "custom_id")) && Ledger.KINDS.get("2").validStates().contains(Store.s(s, "state", "0"))) {
                out += count(s);
            }
        }
        for (JsonObject r : q.mine("metarial_return")) {
            if (customId.equals(Store.s(r, "custom_id")) && "0".equals(Store.s(r, "state", "0"))) {
                back += count(r);
            }
        }
        return Store.obj("total", String.valueOf(out), "return", String.valueOf(back), "owed", String.valueOf(out - back));
    }

    private static long count(JsonObject rec) {
        long n = 0;
        if (rec.has("metarials") && rec.get("metarials").isJsonArray()) {
            for (JsonElement e : rec.getAsJsonArray("metarials")) {
                n += Store.dec(e.getAsJsonObject(), "count").longValue();
            }
        }
        return n;
    }

    /** Applied receipts of the company (of one customer when customId is given) with tdate in [from, to] (null = open). */
    private static List<JsonObject> receipts(Req q, String customId, String from, String to) {
        return listed(q, customId, from, to).stream().filter(r -> "1".equals(Store.s(r, "pay_status"))).collect(Collectors.toList());
    }

    /** Valid receipts, also those still waiting for their online payment. */
    private static List<JsonObject> listed(Req q, String customId, String from, String to) {
        return q.mine("receipt").stream()
                .filter(r -> "0".equals(Store.s(r, "state")))
                .filter(r -> customId == null || customId.equals(Store.s(r, "custom_id")))
                .filter(r -> from == null || from.isEmpty() || Store.s(r, "tdate", "").compareTo(from) >= 0)
                .filter(r -> to == null || to.isEmpty() || Store.s(r, "tdate", "").compareTo(to) <= 0)
                .collect(Collectors.toList());
    }

    /** A receipt as a CustomerDoc row (type 6). */
    private static JsonObject receiptDoc(Req q, JsonObject r) {
        String id = Store.s(r, "receipt_id");
        BigDecimal receivable = Store.dec(r, "amount").add(Store.dec(r, "discount_amount")).add(Store.dec(r, "prepare_used"));
        JsonObject d = Store.obj("id", id, "receipt_id", id, "deal_id", id, "deal_type_id", "6", "deal_type_name", "收款",
                "deal_order_no", Store.s(r, "order_no"), "tdate", Store.s(r, "tdate"), "atime", Store.s(r, "create_time"),
                "custom_id", Store.s(r, "custom_id"), "custom_name", Ledger.customerName(q, Store.s(r, "custom_id")),
                "shop_id", Store.s(r, "shop_id"), "shop_name", Ledger.shopName(q, Store.s(r, "shop_id")),
                "amount", Store.s(r, "amount"), "amount_receivable", Store.money(receivable), "amount_received", Store.s(r, "amount"),
                "discount_amount", Store.s(r, "discount_amount"), "prepare_receipt_amount", Store.s(r, "prepare_used"),
                "owed_amount", "0.00", "account_name", accountNames(q, r), "receipt_user_name", Ledger.userName(q, Store.s(r, "receipt_user_id")),
                "create_user_name", Ledger.userName(q, Store.s(r, "create_user_id")),
                "is_online_order", Store.s(r, "is_online_order"), "pay_status", Store.s(r, "pay_status"), "state", Store.s(r, "state"));
        d.add("products", new JsonArray());
        return d;
    }

    private static String accountNames(Req q, JsonObject r) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray("choose")) {
            names.add(Store.s(q.db.find("account", "account_id", Store.s(e.getAsJsonObject(), "account_id")), "name", ""));
        }
        return String.join("/", names);
    }

    private Object receiptList(Req q) {
        JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
        List<JsonObject> list = new ArrayList<>();
        for (String id : accountIds(q, c)) {
            listed(q, id, q.str("start_date"), q.str("end_date")).stream().filter(shop(q.str("shop_id")))
                    .forEach(r -> list.add(receiptDoc(q, r)));
        }
        String by = q.str("order_by", "tdate");
        Comparator<JsonObject> cmp = by.equals("tdate") || by.endsWith("_name") ? Comparator.comparing(d -> Store.s(d, by, ""))
                : Comparator.comparing(d -> Store.dec(d, by));
        list.sort("asc".equals(q.str("order_type")) ? cmp : cmp.reversed());
        JsonObject page = Store.page(list, q);
        page.addProperty("totalCount", list.size());
        page.addProperty("amount", Store.money(Store.sum(list, "amount_received")));
        page.add("stat", Store.obj("total_count", String.valueOf(list.size()),
                "amount_receivable", Store.money(Store.sum(list, "amount_receivable")),
                "amount_received", Store.money(Store.sum(list, "amount_received")),
                "discount_amount", Store.money(Store.sum(list, "discount_amount")),
                "amount_prepare", Store.money(Store.sum(list, "prepare_receipt_amount"))));
        return page;
    }

    /** Customers with debt added on the date (today by default): CustomTodayOweListData. */
    private Object todayOwed(Req q) {
        String date = q.str("date", Store.today()), keyword = q.str("keyword", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.mine("customer")) {
            List<JsonObject> docs = Ledger.docs(q, Store.s(c, "custom_id")).stream().filter(shop(q.str("shop_id")))
                    .filter(d -> date.equals(Store.s(d, "tdate")) && Store.dec(d, "owed_amount").signum() > 0).collect(Collectors.toList());
            if (!docs.isEmpty() && (keyword.isEmpty() || Store.s(c, "name", "").contains(keyword))) {
                JsonObject v = CustomerArea.view(q, c);
                v.addProperty("today_amount_owed", Store.money(Store.sum(docs, "owed_amount")));
                v.addProperty("owed_count", String.valueOf(docs.size()));
                v.addProperty("total_count", String.valueOf(docs.size()));
                rows.add(v);
            }
        }
        sortRows(q, rows, "today_amount_owed");
        JsonObject page = Store.page(rows, q);
        return Store.obj("stat", Store.obj("totalCustomCount", String.valueOf(rows.size()),
                        "totalOwedCount", String.valueOf(rows.stream().mapToInt(r -> Store.dec(r, "total_count").intValue()).sum()),
                        "todayOwedAmount", Store.money(Store.sum(rows, "today_amount_owed"))),
                "customList", page.get("list"));
    }

    /** Customers who paid in the date range (today by default): CustomTodayListData. */
    private Object todayReceipts(Req q) {
        String from = q.str("start_date", q.str("date", Store.today())), to = q.str("end_date", q.str("date", Store.today()));
        String keyword = q.str("keyword", "");
        List<JsonObject> all = receipts(q, null, from, to).stream().filter(shop(q.str("shop_id"))).collect(Collectors.toList());
        Map<String, List<JsonObject>> byCustomer = all.stream().collect(Collectors.groupingBy(r -> Store.s(r, "custom_id"), LinkedHashMap::new, Collectors.toList()));
        List<JsonObject> rows = new ArrayList<>();
        byCustomer.forEach((id, rs) -> {
            JsonObject c = q.db.find("customer", "custom_id", id);
            if (c != null && (keyword.isEmpty() || Store.s(c, "name", "").contains(keyword))) {
                JsonObject v = CustomerArea.view(q, c);
                v.addProperty("today_receipt_amount", Store.money(Store.sum(rs, "amount")));
                v.addProperty("total_count", String.valueOf(rs.size()));
                rows.add(v);
            }
        });
        sortRows(q, rows, "today_receipt_amount");
        JsonObject page = Store.page(rows, q);
        page.addProperty("total_custom_count", String.valueOf(rows.size()));
        page.addProperty("total_receipt_count", String.valueOf(rows.stream().mapToInt(r -> Store.dec(r, "total_count").intValue()).sum()));
        page.addProperty("total_receipt_amount", Store.money(Store.sum(rows, "today_receipt_amount")));
        return page;
    }

    private static void sortRows(Req q, List<JsonObject> rows, String def) {
        String by = q.str("order_by", def);
        Comparator<JsonObject> cmp = Comparator.comparing(r -> Store.dec(r, by));
        rows.sort("asc".equals(q.str("order_type")) ? cmp : cmp.reversed());
    }

    private Object baseDetail(Req q) {
        JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
        String id = Store.s(c, "custom_id");
        JsonObject v = row(q, c, null);
        List<JsonObject> docs = Ledger.docs(q, id);
        List<JsonObject> sells = docs.stream().filter(d -> "2".equals(Store.s(d, "deal_type_id"))).collect(Collectors.toList());
        List<JsonObject> rs = receipts(q, id, null, null);
        rs.sort(Comparator.comparing((JsonObject r) -> Store.s(r, "tdate", "")).thenComparing(r -> Store.s(r, "create_time", "")));
        BigDecimal owed = Store.dec(v, "amount_owed"), risk = Store.dec(c, "risk_amount");
        JsonObject d = Store.obj("custom_id", id, "name", Store.s(c, "name"), "phone", Store.s(c, "phone"),
                "type_id", Store.s(c, "type_id"), "type_name", Store.s(v, "type_name"),
                "bill_cycle_unit", Store.s(c, "bill_cycle_unit", "1"), "bill_cycle_val", Store.s(c, "bill_cycle_val", "-1"),
                "warning_cycle_val", Store.s(c, "warning_cycle_val", "-1"), "is_can_debt", Store.s(c, "is_can_debt", "1"),
                "is_owed", Store.s(c, "is_owed", "0"), "is_limit_owed", Store.s(c, "is_limit_owed", "0"),
                "is_shop_init_amount", Store.s(c, "is_shop_init_amount", "0"), "is_phone_consistent", Store.s(c, "is_phone_consistent", "0"),
                "risk_amount", Store.money(risk), "left_risk_amount", Store.money(risk.subtract(owed).max(BigDecimal.ZERO)),
                "owed_amount", Store.money(owed), "owed_num", Store.s(v, "owed_count"),
                "over_due_num", String.valueOf(docs.stream().filter(x -> Ledger.dueState(c, x).equals("overdue")).count()),
                "total_sell_amount", Store.money(Store.sum(sells, "amount_receivable")),
                "total_owed_amount", Store.money(Store.sum(sells, "amount_receivable").subtract(Store.sum(sells, "amount_received"))
                        .add(Store.dec(c, "init_amount"))),
                "total_owed_num", String.valueOf(sells.size()),
                "total_received_amount", Store.money(Store.sum(rs, "amount")), "total_received_num", String.valueOf(rs.size()),
                "left_pre_amount", Store.s(v, "amount_prepare"),
                "link_custom_id", Store.s(c, "link_custom_id", ""),
                "link_custom_type", c.has("link_custom_list") && c.getAsJsonArray("link_custom_list").size() > 0 ? "1" : "3");
        if (!rs.isEmpty()) {
            JsonObject last = rs.get(rs.size() - 1);
            d.addProperty("receipt_id", Store.s(last, "receipt_id"));
            d.addProperty("receipt_date", Store.s(last, "tdate"));
            d.addProperty("receipt_amount", Store.s(last, "amount"));
            d.addProperty("receipt_date_desc", daysAgo(Store.s(last, "tdate")));
        }
        if (!sells.isEmpty()) {
            JsonObject last = sells.get(sells.size() - 1);
            d.addProperty("sell_id", Store.s(last, "id"));
            d.addProperty("sell_date", Store.s(last, "tdate"));
            d.addProperty("sell_amount", Store.s(last, "amount_receivable"));
            d.addProperty("sell_date_desc", daysAgo(Store.s(last, "tdate")));
        }
        List<JsonObject> log = financialLog(q, id);
        JsonArray first = new JsonArray();
        log.stream().limit(10).forEach(first::add);
        d.add("financialList", Store.obj("count", String.valueOf(log.size()), "list", first));
        return d;
    }

    private static String daysAgo(String date) {
        if (date == null || date.length() < 10) {
            return "";
        }
        long n = ChronoUnit.DAYS.between(LocalDate.parse(date.substring(0, 10)), LocalDate.now());
        return n <= 0 ? "今天" : n + "天前";
    }

    /**
     * The customer's debt changes, newest first: opening-debt entries, each document with what it owed
     * when made (what it owes now plus what receipts settled on it), and each applied receipt.
     */
    private static List<JsonObject> financialLog(Req q, String customId) {
        JsonObject c = q.mineById("customer", "custom_id", customId);
        List<Object[]> events = new ArrayList<>(); // time, id (made in this order), tdate, text, delta
        List<JsonObject> inits = q.mine("init_amount_record").stream().filter(o -> customId.equals(Store.s(o, "custom_id"))).collect(Collectors.toList());
        BigDecimal recorded = BigDecimal.ZERO;
        for (JsonObject o : inits) {
            BigDecimal delta = Store.dec(o, "init_amount").subtract(Store.dec(o, "before_init_amount"));
            recorded = recorded.add(delta);
            events.add(new Object[]{Store.s(o, "create_time", ""), seq(o, "id"), Store.s(o, "tdate", ""), "期初数据入账", delta});
        }
        BigDecimal seeded = Store.dec(c, "init_amount").subtract(recorded);
        if (seeded.signum() != 0) {
            events.add(new Object[]{"", 0L, Store.s(c, "tdate", ""), "期初数据入账", seeded});
        }
        Map<String, BigDecimal> settled = new java.util.HashMap<>();
        for (JsonObject r : receipts(q, customId, null, null)) {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : r.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                settled.merge(Store.s(l, "id"), Store.dec(l, "pay"), BigDecimal::add);
                total = total.add(Store.dec(l, "pay"));
            }
            events.add(new Object[]{Store.s(r, "create_time", ""), seq(r, "receipt_id"), Store.s(r, "tdate", ""), "收款单" + Store.s(r, "order_no"), total.negate()});
        }
        for (JsonObject d : Ledger.docs(q, customId)) {
            BigDecimal made = Store.dec(d, "owed_amount").add(settled.getOrDefault(Store.s(d, "id"), BigDecimal.ZERO));
            if (made.signum() != 0) {
                events.add(new Object[]{Store.s(d, "atime", ""), seq(d, "id"), Store.s(d, "tdate", ""),
                        Store.s(d, "deal_type_name") + "单" + Store.s(d, "deal_order_no", ""), made});
            }
        }
        events.sort(Comparator.comparing((Object[] e) -> (String) e[0]).thenComparing(e -> (Long) e[1]));
        List<JsonObject> out = new ArrayList<>();
        BigDecimal balance = BigDecimal.ZERO;
        for (Object[] e : events) {
            BigDecimal delta = (BigDecimal) e[4];
            balance = balance.add(delta);
            out.add(0, Store.obj("tdate", e[2], "financial_log_desc",
                    e[3] + "，更改欠款" + Store.money(delta) + "元，余额" + Store.money(balance) + "元"));
        }
        return out;
    }

    private static long seq(JsonObject o, String idField) {
        String id = Store.s(o, idField, "0");
        return id.matches("\\d+") ? Long.parseLong(id) : 0L;
    }

    private Object owedAmount(Req q) {
        String id = q.need("custom_id");
        q.mineById("customer", "custom_id", id);
        BigDecimal left = Ledger.unusedPrepare(q, id).stream().map(Ledger::prepareLeft).reduce(BigDecimal.ZERO, BigDecimal::add);
        return Store.obj("amount_receivable", Store.money(Ledger.owed(q, id)),
                "is_have_prepare", left.signum() > 0 ? "1" : "0", "un_used_prepare_amount", Store.money(left));
    }

    // ---- receipts ----

    private Object addReceipt(Req q) {
        JsonObject b = q.json();
        String customId = q.need("custom_id");
        JsonObject c = q.mineById("customer", "custom_id", customId);
        BigDecimal amount = Store.dec(b, "amount"), discount = Store.dec(b, "discount_amount");
        JsonArray choose = b.has("choose") && b.get("choose").isJsonArray() ? b.getAsJsonArray("choose") : new JsonArray();
        BigDecimal accounts = BigDecimal.ZERO;
        for (JsonElement e : choose) {
            q.mineById("account", "account_id", Store.s(e.getAsJsonObject(), "account_id"));
            accounts = accounts.add(Store.dec(e.getAsJsonObject(), "price"));
        }
        if (accounts.compareTo(amount) != 0 && !choose.isEmpty()) {
            throw new Api.Fail("收款账户金额合计与实收金额不一致");
        }
        if (amount.signum() < 0 || discount.signum() < 0) {
            throw new Api.Fail("金额不能为负数");
        }
        if (amount.signum() > 0 && choose.isEmpty() && !"1".equals(Store.s(b, "is_online_order"))) {
            throw new Api.Fail("请选择收款账户");
        }
        // advance receipts drawn: by order (prepare_type 1) or a lump sum taken oldest first (2)
        JsonArray prepareLines = new JsonArray();
        BigDecimal prepareUsed = BigDecimal.ZERO;
        if ("1".equals(Store.s(b, "prepare_type")) && b.has("prepareOrders") && b.get("prepareOrders").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("prepareOrders")) {
                JsonObject p = q.mineById("prepare_receipt", "prepare_receipt_id", Store.s(e.getAsJsonObject(), "id"));
                BigDecimal use = Store.dec(e.getAsJsonObject(), "this_used_amount");
                if (!customId.equals(Store.s(p, "custom_id")) || !"0".equals(Store.s(p, "state", "0")) || use.compareTo(Ledger.prepareLeft(p)) > 0) {
                    throw new Api.Fail("预收款单" + Store.s(p, "order_no") + "可用金额不足");
                }
                prepareLines.add(Store.obj("id", Store.s(p, "prepare_receipt_id"), "amount_used", Store.money(use)));
                prepareUsed = prepareUsed.add(use);
            }
        } else if ("2".equals(Store.s(b, "prepare_type"))) {
            BigDecimal want = Store.dec(b, "total_prepare_used_amount");
            for (JsonObject p : Ledger.unusedPrepare(q, customId)) {
                BigDecimal use = want.subtract(prepareUsed).min(Ledger.prepareLeft(p));
                if (use.signum() > 0) {
                    prepareLines.add(Store.obj("id", Store.s(p, "prepare_receipt_id"), "amount_used", Store.money(use)));
                    prepareUsed = prepareUsed.add(use);
                }
            }
            if (prepareUsed.compareTo(want) < 0) {
                throw new Api.Fail("预收款余额不足");
            }
        }
        BigDecimal pool = amount.add(discount).add(prepareUsed);
        if (pool.signum() == 0) {
            throw new Api.Fail("请输入收款金额");
        }
        // what the receipt settles on each document
        JsonArray lines = new JsonArray();
        List<JsonObject> wanted = new ArrayList<>();
        if ("1".equals(Store.s(b, "receipt_type"))) {
            if (b.has("orders") && b.get("orders").isJsonArray()) {
                b.getAsJsonArray("orders").forEach(e -> wanted.add(e.getAsJsonObject()));
            }
            if (wanted.isEmpty()) {
                throw new Api.Fail("请选择要收款的单据");
            }
            wanted.sort(Comparator.comparing(o -> Store.dec(o, "pay_amount")));   // credits first, they add to what can be settled
        } else {
            if (Ledger.initOwed(c).signum() > 0) {
                wanted.add(Store.obj("id", "", "pay_amount", Store.money(Ledger.initOwed(c))));
            }
            for (JsonObject d : Ledger.docs(q, customId)) {
                if (Store.dec(d, "owed_amount").signum() > 0) {
                    wanted.add(Store.obj("id", Store.s(d, "id"), "pay_amount", Store.s(d, "owed_amount")));
                }
            }
        }
        Map<String, BigDecimal> left = new java.util.HashMap<>();   // what each document still owes, so none is settled past zero
        left.put(customId, Ledger.initOwed(c));
        Ledger.docs(q, customId).forEach(d -> left.put(Store.s(d, "id"), Store.dec(d, "owed_amount")));
        for (JsonObject o : wanted) {
            String type = Ledger.typeOf(q, customId, Store.s(o, "id")), id = Store.s(o, "id", "").isEmpty() ? customId : Store.s(o, "id");
            BigDecimal pay = Store.dec(o, "pay_amount"), owes = left.get(id);
            pay = pay.signum() > 0 ? pay.min(pool).min(owes.max(BigDecimal.ZERO)) : pay.max(owes.min(BigDecimal.ZERO));
            if (pay.signum() == 0) {
                continue;
            }
            lines.add(Store.obj("type", type, "id", id, "pay", Store.money(pay)));
            left.put(id, owes.subtract(pay));
            pool = pool.subtract(pay);
        }
        boolean online = "1".equals(Store.s(b, "is_online_order"));
        if (online && pool.signum() > 0) {
            throw new Api.Fail("扫码收款实收金额不能大于应收金额");
        }
        String shopId = Store.s(b, "shop_id", q.shopId());
        JsonObject r = q.db.insert("receipt", "receipt_id", Store.obj("company_id", q.companyId(), "shop_id", shopId,
                "custom_id", customId, "order_no", q.db.orderNo("SK"), "tdate", Store.s(b, "tdate", Store.today()),
                "receipt_type", Store.s(b, "receipt_type", "2"), "amount", Store.money(amount), "discount_amount", Store.money(discount),
                "total_service_amount", Store.money(Store.dec(b, "total_service_amount")), "prepare_used", Store.money(prepareUsed),
                "excess", Store.money(pool), "is_online_order", online ? "1" : "0", "pay_status", "0", "state", "0",
                "note", Store.s(b, "note", ""), "receipt_user_id", Store.s(b, "receipt_user_id", q.userId()),
                "create_user_id", q.userId(), "create_time", Store.now()));
        r.add("choose", choose);
        r.add("lines", lines);
        r.add("prepare_lines", prepareLines);
        r.add("images", b.has("images") && b.get("images").isJsonArray() ? b.get("images") : new JsonArray());
        if (!online) {
            settle(q, r);
        }
        return Store.obj("receipt_id", Store.s(r, "receipt_id"), "amount_received", Store.s(r, "amount"),
                "account_name", accountNames(q, r), "custom_name", Store.s(c, "name"));
    }

    /** Applies a receipt: settles its lines, draws its advance receipts and books what was paid beyond the debt. */
    private static void settle(Req q, JsonObject r) {
        for (JsonElement e : r.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            Ledger.apply(q, Store.s(l, "type"), Store.s(l, "id"), Store.dec(l, "pay"));
        }
        for (JsonElement e : r.getAsJsonArray("prepare_lines")) {
            JsonObject p = q.mineById("prepare_receipt", "prepare_receipt_id", Store.s(e.getAsJsonObject(), "id"));
            p.addProperty("used_amount", Store.money(Store.dec(p, "used_amount").add(Store.dec(e.getAsJsonObject(), "amount_used"))));
        }
        BigDecimal excess = Store.dec(r, "excess");
        if (excess.signum() > 0) {
            JsonObject config = q.company.has("system_config") ? q.company.getAsJsonObject("system_config") : new JsonObject();
            if ("1".equals(Store.s(config, "is_overcharge_to_init"))) {
                r.getAsJsonArray("lines").add(Store.obj("type", Ledger.INIT, "id", Store.s(r, "custom_id"), "pay", Store.money(excess), "excess", true));
                Ledger.apply(q, Ledger.INIT, Store.s(r, "custom_id"), excess);
            } else {
                JsonObject o = q.db.insert("other_receivable", "other_receivable_id", Store.obj("company_id", q.companyId(),
                        "shop_id", Store.s(r, "shop_id"), "custom_id", Store.s(r, "custom_id"), "order_no", q.db.orderNo("QTYS"),
                        "tdate", Store.s(r, "tdate"), "amount", Store.money(excess.negate()), "owed_amount", Store.money(excess.negate()),
                        "settle_amount", "0.00", "state", "0", "receipt_id", Store.s(r, "receipt_id"), "note", "收款超出欠款部分",
                        "create_user_id", q.userId(), "create_time", Store.now()));
                r.addProperty("other_receivable_id", Store.s(o, "other_receivable_id"));
                Ledger.book(q, Ledger.KINDS.get("44"), o, 1);
            }
        }
        r.addProperty("pay_status", "1");
    }

    /** Undoes settle(). */
    private static void unsettle(Req q, JsonObject r) {
        String otherId = Store.s(r, "other_receivable_id");
        if (otherId != null) {
            JsonObject o = q.mineById("other_receivable", "other_receivable_id", otherId);
            if (Store.dec(o, "settle_amount").signum() != 0) {
                throw new Api.Fail("关联的其他应收单已核销，不能撤销");
            }
            Ledger.book(q, Ledger.KINDS.get("44"), o, -1);
            o.addProperty("state", "1");
            r.remove("other_receivable_id");
        }
        JsonArray lines = r.getAsJsonArray("lines");
        for (int i = lines.size() - 1; i >= 0; i--) {
            JsonObject l = lines.get(i).getAsJsonObject();
            Ledger.apply(q, Store.s(l, "type"), Store.s(l, "id"), Store.dec(l, "pay").negate());
            if (l.has("excess")) {
                lines.remove(i);   // booked again if the receipt is applied again
            }
        }
        for (JsonElement e : r.getAsJsonArray("prepare_lines")) {
            JsonObject p = q.mineById("prepare_receipt", "prepare_receipt_id", Store.s(e.getAsJsonObject(), "id"));
            p.addProperty("used_amount", Store.money(Store.dec(p, "used_amount").subtract(Store.dec(e.getAsJsonObject(), "amount_used"))));
        }
        r.addProperty("pay_status", "0");
    }

    private Object revokeReceipt(Req q) {
        JsonObject r = q.mineById("receipt", "receipt_id", q.need("receipt_id"));
        if (!"0".equals(Store.s(r, "state"))) {
            throw new Api.Fail("该收款单已撤销");
        }
        if ("1".equals(Store.s(r, "pay_status"))) {
            unsettle(q, r);
            r.addProperty("pay_status", "1");
        }
        r.addProperty("state", "1");
        r.addProperty("revoke_time", Store.now());
        r.addProperty("revoke_user_id", q.userId());
        return null;
    }

    private Object receiptDetail(Req q) {
        JsonObject r = q.mineById("receipt", "receipt_id", q.need("receipt_id"));
        JsonObject d = receiptDoc(q, r);
        d.addProperty("order_no", Store.s(r, "order_no"));
        d.addProperty("total_amount", Store.s(r, "amount"));
        d.addProperty("total_service_amount", Store.s(r, "total_service_amount"));
        d.addProperty("note", Store.s(r, "note"));
        d.addProperty("create_time", Store.s(r, "create_time"));
        d.addProperty("receipt_type_name", "1".equals(Store.s(r, "receipt_type")) ? "按单收款" : "按金额收款");
        d.addProperty("state_text", "0".equals(Store.s(r, "state")) ? "已收款" : "已撤销");
        boolean waiting = "0".equals(Store.s(r, "state")) && "1".equals(Store.s(r, "is_online_order")) && "0".equals(Store.s(r, "pay_status"));
        d.addProperty("expire_time", waiting ? String.valueOf(LocalDateTime.parse(Store.s(r, "create_time").replace(' ', 'T'))
                .plusMinutes(30).atZone(ZoneId.systemDefault()).toEpochSecond()) : "0");
        d.addProperty("is_show_sell_fee", Store.dec(r, "total_service_amount").signum() > 0 ? "1" : "0");
        JsonArray accounts = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("choose")) {
            JsonObject a = e.getAsJsonObject();
            accounts.add(Store.obj("account_id", Store.s(a, "account_id"), "account_name",
                    Store.s(q.db.find("account", "account_id", Store.s(a, "account_id")), "name", ""),
                    "amount", Store.s(a, "price"), "service_amount", Store.s(a, "service_amount", "0")));
        }
        d.add("receipt_detail", accounts);
        JsonArray orders = new JsonArray(), print = new JsonArray();
        List<JsonObject> docs = Ledger.docs(q, Store.s(r, "custom_id"));
        for (JsonElement e : r.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject doc = docs.stream().filter(x -> Objects.equals(Store.s(l, "id"), Store.s(x, "id"))).findFirst().orElse(null);
            String type = Store.s(l, "type");
            String name = Ledger.INIT.equals(type) ? "期初" : Ledger.KINDS.get(type).name();
            String product = doc == null ? "" : doc.getAsJsonArray("products").asList().stream()
                    .map(p -> Store.s(p.getAsJsonObject(), "product_name")).collect(Collectors.joining("、"));
            String tdate = doc == null ? Store.s(r, "tdate") : Store.s(doc, "tdate");
            orders.add(Store.obj("deal_type_id", Ledger.INIT.equals(type) ? "" : type, "deal_type_name", name,
                    "old_order_id", Store.s(l, "id"), "order_no", doc == null ? "" : Store.s(doc, "deal_order_no"), "tdate", tdate,
                    "amount", Store.s(l, "pay"), "payed_amount", Store.s(l, "pay"),
                    "owed_amount", doc == null ? Store.money(Ledger.initOwed(q.mineById("customer", "custom_id", Store.s(r, "custom_id")))) : Store.s(doc, "owed_amount"),
                    "product_name", product));
            print.add(Store.obj("deal_type_name", name, "tdate", tdate, "amount", Store.s(l, "pay"), "product", product));
        }
        d.add("order_list", orders);
        d.add("print_order", print);
        JsonArray prepare = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("prepare_lines")) {
            JsonObject p = q.mineById("prepare_receipt", "prepare_receipt_id", Store.s(e.getAsJsonObject(), "id"));
            prepare.add(Store.obj("id", Store.s(p, "prepare_receipt_id"), "order_no", Store.s(p, "order_no"), "tdate", Store.s(p, "tdate"),
                    "amount_used", Store.s(e.getAsJsonObject(), "amount_used")));
        }
        d.add("prepare_receipt_list", prepare);
        String otherId = Store.s(r, "other_receivable_id");
        JsonObject other = otherId == null ? null : q.db.find("other_receivable", "other_receivable_id", otherId);
        d.addProperty("is_other_receipt", other != null ? "1" : "0");
        d.addProperty("other_receivable_id", otherId == null ? "" : otherId);
        d.addProperty("other_receivable_amount", other == null ? "0.00" : Store.s(other, "amount"));
        d.addProperty("other_receivable_order_no", other == null ? "" : Store.s(other, "order_no"));
        d.add("images", r.get("images"));
        return d;
    }

    /** Starts an online payment of a receipt: until the payment is paid the receipt settles nothing. */
    private Object pay(Req q) {
        JsonObject r = q.mineById("receipt", "receipt_id", q.need("receipt_id"));
        if (!"0".equals(Store.s(r, "state"))) {
            throw new Api.Fail("该收款单已撤销");
        }
        if ("1".equals(Store.s(r, "pay_status"))) {
            unsettle(q, r);
        }
        JsonObject p = q.db.insert("receipt_pay", "pay_id", Store.obj("company_id", q.companyId(), "receipt_id", Store.s(r, "receipt_id"),
                "pay_type", q.str("pay_type", ""), "amount", Store.s(r, "amount"), "payment_no", q.db.orderNo("PAY"),
                "paid", "0", "create_time", Store.now()));
        return Store.obj("pay_status", "0", "pay_type", Store.s(p, "pay_type"), "deal_id", Store.s(r, "receipt_id"),
                "pay_id", Store.s(p, "pay_id"), "payment_no", Store.s(p, "payment_no"),
                "pay_data", Store.obj("code_url", StubServer.current().baseUrl() + "/pay/qr?pay_id=" + Store.s(p, "pay_id")));
    }

    /** The state of an online payment; once it is marked paid the receipt is applied. */
    private Object queryPay(Req q) {
        JsonObject p = q.str("pay_id", "").isEmpty()
                ? q.mine("receipt_pay").stream().filter(x -> Objects.equals(q.str("receipt_id"), Store.s(x, "receipt_id"))).reduce((a, b) -> b).orElse(null)
                : q.db.find("receipt_pay", "pay_id", q.str("pay_id"));
        if (p == null) {
            throw new Api.Fail("支付记录不存在");
        }
        JsonObject r = q.mineById("receipt", "receipt_id", Store.s(p, "receipt_id"));
        boolean paid = "1".equals(Store.s(p, "paid"));
        if (paid && "0".equals(Store.s(r, "state")) && "0".equals(Store.s(r, "pay_status"))) {
            settle(q, r);
            p.addProperty("pay_time", Store.now());
        }
        return Store.obj("custom_id", Store.s(r, "custom_id"), "custom_name", Ledger.customerName(q, Store.s(r, "custom_id")),
                "deal_order_no", Store.s(r, "order_no"), "payment_no", Store.s(p, "payment_no"), "amount", Store.s(p, "amount"),
                "pay_id", Store.s(p, "pay_id"), "pay_status", paid ? "1" : "0", "pay_type", Store.s(p, "pay_type"),
                "pay_time", Store.s(p, "pay_time", ""));
    }

    /** Records a share and answers the app's Share (the share page itself is not served). */
    static JsonObject share(Req q, String title, String kind, String refId, String summary) {
        JsonObject config = q.company.has("system_config") ? q.company.getAsJsonObject("system_config") : new JsonObject();
        JsonObject s = q.db.insert("share", "share_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(), "kind", kind,
                "ref_id", refId, "ids", q.str("ids", ""), "time", Store.now()));
        String id = Store.s(s, "share_id");
        if ("owed".equals(kind)) {
            q.mineById("customer", "custom_id", refId).addProperty("last_share_time", Store.now());
        }
        return Store.obj("share_id", id, "title", title, "summary", summary, "content", summary,
                "url", StubServer.current().baseUrl() + "/share/" + kind + "?share_id=" + id, "img_url", "", "image_base64", "",
                "custom_check_share_type", Store.s(config, "custom_check_share_type", "0"), "sell_to_customer_open", "0");
    }

    // ---- settings, trend, payment types ----

    private static Object columns(Req q, String type) {
        JsonObject set = q.mine("columns_set").stream().filter(s -> type.equals(Store.s(s, "cols_type"))
                && Objects.equals(q.userId(), Store.s(s, "user_id"))).findFirst().orElse(null);
        if (set != null) {
            return Store.obj("cols_type", type, "cols_value", set.get("cols_value"));
        }
        JsonArray cols = new JsonArray();
        for (String[] f : DEFAULT_COLUMNS.getOrDefault(type, new String[0][])) {
            cols.add(Store.obj("field", f[0], "name", f[1], "is_show", "1"));
        }
        return Store.obj("cols_type", type, "cols_value", cols);
    }

    /** The customer's sales, new debt and repayments per day (per month for ranges over two months) in the range. */
    private Object trend(Req q) {
        String id = q.need("custom_id");
        String to = q.str("end_date", Store.today()), from = q.str("start_date", LocalDate.parse(to).minusDays(6).toString());
        boolean byMonth = ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to)) > 62;
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (LocalDate d = LocalDate.parse(from); !d.isAfter(LocalDate.parse(to)); d = d.plusDays(1)) {
            String key = byMonth ? d.toString().substring(0, 7) : d.toString();
            rows.computeIfAbsent(key, k -> Store.obj("date", k, "sell_amount", "0.00", "sell_num", "0", "owed_amount", "0.00",
                    "owed_num", "0", "payback_amount", "0.00", "payback_num", "0"));
        }
        boolean any = false;
        for (JsonObject d : Ledger.docs(q, id)) {
            JsonObject row = rows.get(byMonth ? Store.s(d, "tdate", "").substring(0, Math.min(7, Store.s(d, "tdate", "").length())) : Store.s(d, "tdate"));
            if (row != null && "2".equals(Store.s(d, "deal_type_id"))) {
                any = true;
                add(row, "sell_amount", "sell_num", Store.dec(d, "amount_receivable"));
                if (Store.dec(d, "owed_amount").signum() > 0) {
                    add(row, "owed_amount", "owed_num", Store.dec(d, "owed_amount"));
                }
            }
        }
        for (JsonObject r : receipts(q, id, from, to)) {
            JsonObject row = rows.get(byMonth ? Store.s(r, "tdate").substring(0, 7) : Store.s(r, "tdate"));
            if (row != null) {
                any = true;
                add(row, "payback_amount", "payback_num", Store.dec(r, "amount"));
            }
        }
        JsonObject page = Store.page(new ArrayList<>(rows.values()), q);
        page.addProperty("is_empty", any ? "0" : "1");
        return page;
    }

    private static void add(JsonObject row, String amountField, String numField, BigDecimal v) {
        row.addProperty(amountField, Store.money(Store.dec(row, amountField).add(v)));
        row.addProperty(numField, String.valueOf(Store.dec(row, numField).intValue() + 1));
    }

    /** Payment types of the company; state 0 or absent = all, type = type_id. */
    private static List<JsonObject> paymentTypes(Req q, String state, String type) {
        return q.mine("payment_type").stream()
                .filter(p -> state == null || state.isEmpty() || "0".equals(state) || state.equals(Store.s(p, "state")))
                .filter(p -> type == null || type.isEmpty() || "0".equals(type) || type.equals(Store.s(p, "type_id")))
                .sorted(Comparator.comparing(p -> Store.dec(p, "display_order")))
                .collect(Collectors.toList());
    }
}
