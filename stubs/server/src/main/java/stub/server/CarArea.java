// Stand-in for the sales back end: calling a vehicle for deliveries: cities, places,
// vehicles, quotes, vehicle orders, the address book, common routes, and turning orders into an
// expense document.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The catalogues (car_city, car_place, car_vehicle, car_goods_name, car_packing_type,
 * car_cancel_reason) come from the seed. A quote is the vehicle's base price for its first base_km
 * plus per_km for each further kilometre of the straight-line legs between the addresses, as the app
 * quotes. A "car_order" keeps what buildOrder was sent; order_status 6 waits for payment
 * (pay_type 1, online), 0 waits for a driver, 10 is finished, 13 cancelled. The logistics platforms
 * and their cashier are outside: nothing here pays an order or moves it on for a driver.
 */
final class CarArea implements Routes.Area {

    static final String WAIT_PAY = "6", WAIT_DRIVER = "0", FINISHED = "10", CANCELLED = "13";

    @Override
    public void register(Routes r) {
        r.get("/callCar/cityList", q -> Store.page(q.db.table("car_city"), q));
        r.get("/callCar/getGoodsNameSearch", q -> Store.page(q.db.table("car_goods_name"), q));
        r.get("/callCar/getPackingTypeRecommend", q -> Store.page(q.db.table("car_packing_type"), q));
        r.get("/callCar/getCancelReason", q -> Store.page(q.db.table("car_cancel_reason"), q));
        r.get("/callCar/addressSearch", q -> {
            String word = q.str("keyword", "");
            String city = q.str("city_id", "");
            return Store.page(q.db.table("car_place").stream()
                    .filter(p -> city.isEmpty() || city.equals(Store.s(p, "city_id")))
                    .filter(p -> Store.s(p, "name", "").contains(word) || Store.s(p, "addr", "").contains(word))
                    .map(CarArea::place).collect(Collectors.toList()), q);
        });
        // Splits pasted text into a phone number, a name and the known places it mentions.
        r.get("/callCar/addressParse", q -> {
            String text = q.str("word", "");
            Matcher m = Pattern.compile("1\\d{10}").matcher(text);
            String phone = m.find() ? m.group() : "";
            List<JsonObject> places = q.db.table("car_place").stream()
                    .filter(p -> text.contains(Store.s(p, "name", "\u0000")) || text.contains(Store.s(p, "addr", "\u0000")))
                    .map(CarArea::place).collect(Collectors.toList());
            String rest = text.replace(phone, " ");
            for (JsonObject p : places) {
                rest = rest.replace(Store.s(p, "name"), " ").replace(Store.s(p, "addr"), " ");
            }
            String name = List.of(rest.split("[\\s,，;；:：]+")).stream().filter(s -> !s.isBlank()).findFirst().orElse("");
            JsonObject o = Store.obj("name", name, "phone", phone);
            o.add("address_list", Api.GSON.toJsonTree(places));
            return o;
        });
        r.get("/callCar/getDefaultAddressData", q -> {
            JsonObject last = q.mine("car_order").stream().max(Comparator.comparing(o -> Store.dec(o, "id"))).orElse(null);
            List<JsonObject> addrs = SellArea.objects(SellArea.arr(last, "addr_info"));
            return Store.obj("default_shipping_address", addrs.isEmpty() ? null : addrs.get(0));
        });
        r.post("/callCar/getVehicleList", q -> {
            String word = q.str("keyword", "");
            return Store.page(q.db.table("car_vehicle").stream().filter(v -> Store.s(v, "name", "").contains(word))
                    .map(CarArea::vehicle).collect(Collectors.toList()), q);
        });
        // The smallest vehicle that carries the weight (tons); the largest when none does.
        r.post("/callCar/getRecommendVehicle", q -> {
            BigDecimal weight = SellArea.number(q.str("weight"));
            List<JsonObject> byLoad = q.db.table("car_vehicle").stream()
                    .sorted(Comparator.comparing(v -> Store.dec(v, "load"))).collect(Collectors.toList());
            JsonObject v = byLoad.stream().filter(x -> Store.dec(x, "load").compareTo(weight) >= 0).findFirst()
                    .orElse(byLoad.get(byLoad.size() - 1));
            return Store.obj("vehicle", vehicle(v));
        });
        r.post("/callCar/getPrice", q -> {
            JsonObject b = q.json();
            JsonObject v = vehicleById(q, Store.s(b, "order_vehicle_id"));
            List<JsonObject> addrs = SellArea.objects(SellArea.arr(b, "addr_info"));
            if (addrs.size() < 2) {
                throw new Api.Fail("请填写装货和卸货地址");
            }
            JsonObject calc = q.db.insert("car_quote", "price_calculate_id", Store.obj("company_id", q.companyId()));
            BigDecimal km = distance(addrs);
            JsonObject quote = quote(v, km);
            calc.add("quote", quote);
            JsonObject result = quote.deepCopy();
            result.addProperty("price_calculate_id", Store.s(calc, "price_calculate_id"));
            JsonObject ymm = result.deepCopy();
            ymm.addProperty("is_price", "1");
            ymm.addProperty("is_auth", "1");
            JsonObject hll = result.deepCopy();
            hll.addProperty("is_price", "1");
            hll.addProperty("is_auth", "1".equals(Store.s(q.company, "car_authorized")) ? "1" : "0");
            result.add("ymm_data", ymm);
            result.add("hll_data", hll);
            return result;
        });
        r.post("/callCar/buildOrder", this::buildOrder);
        r.get("/callCar/getOrderList", q -> {
            String status = q.str("status", "");
            String word = q.str("word", "");
            String from = q.str("start_date", "");
            String to = q.str("end_date", "");
            String type = q.str("type", "");
            return Store.page(q.mine("car_order").stream()
                    .filter(o -> status.isEmpty() || status.equals(group(o)))
                    .filter(o -> type.isEmpty() || type.equals(Store.s(o, "type")))
                    .filter(o -> word.isEmpty() || Store.s(o, "order_no", "").contains(word)
                            || SellArea.arr(o, "addr_info").toString().contains(word))
                    .filter(o -> from.isEmpty() || Store.s(o, "order_time", "").compareTo(from) >= 0)
                    .filter(o -> to.isEmpty() || Store.s(o, "order_time", "").substring(0, 10).compareTo(to) <= 0)
                    .sorted(SellArea.newestFirst("id")).collect(Collectors.toList()), q);
        });
        r.get("/callCar/queryOrder", q -> q.mineById("car_order", "id", q.need("id")));
        r.post("/callCar/cancelOrder", q -> {
            JsonObject o = q.mineById("car_order", "id", q.need("id"));
            if (!"1".equals(Store.s(o, "can_order_cancel"))) {
                throw new Api.Fail("订单当前不能取消");
            }
            o.addProperty("cancel_reason", q.str("reason", ""));
            status(o, CANCELLED, "已取消");
            return null;
        });
        // Confirming arrival finishes an order on its way.
        r.post("/callCar/confirmOrder", q -> {
            JsonObject o = q.mineById("car_order", "id", q.need("id"));
            if (!WAIT_DRIVER.equals(Store.s(o, "order_status"))) {
                throw new Api.Fail("订单当前不能确认");
            }
            status(o, FINISHED, "已完成");
            return null;
        });
        // The user says the driver was paid in cash: recorded as such, nothing is charged.
        r.post("/callCar/offlinePay", q -> {
            JsonObject o = q.mineById("car_order", "id", q.need("id"));
            o.addProperty("offline_pay", "1");
            o.addProperty("offline_pay_time", Store.now());
            return null;
        });
        // Paying a bill goes through the platform's cashier, which is outside: the bill stays unpaid.
        r.post("/callCar/billPay", q -> {
            JsonObject o = q.mineById("car_order", "id", q.need("id"));
            return Store.obj("cashier_url", cashier(o));
        });

        // Address book (type 1 loading, 2 unloading).
        r.get("/callCar/addressList", q -> {
            String word = q.str("search", "");
            return Store.page(q.mine("car_address").stream()
                    .filter(a -> (Store.s(a, "name", "") + Store.s(a, "addr", "") + Store.s(a, "contacts_name", "")
                            + Store.s(a, "contacts_phone_no", "")).contains(word))
                    .sorted(SellArea.newestFirst("id")).collect(Collectors.toList()), q);
        });
        r.get("/callCar/addressDetail", q -> q.mineById("car_address", "id", q.need("id")));
        r.post("/callCar/insertAddress", q -> {
            JsonObject a = address(q, new JsonObject());
            a.addProperty("company_id", q.companyId());
            q.db.insert("car_address", "id", a);
            return null;
        });
        r.post("/callCar/updateAddress", q -> {
            address(q, q.mineById("car_address", "id", Store.s(q.json(), "id")));
            return null;
        });
        r.post("/callCar/deleteAddress", q -> {
            q.db.remove("car_address", q.mineById("car_address", "id", q.need("id")));
            return null;
        });

        // Common routes: a vehicle and its addresses kept under a name.
        r.get("/callCar/commonWayList", q -> {
            String word = q.str("search", "");
            return Store.page(q.mine("car_way").stream()
                    .filter(w -> (Store.s(w, "way_name", "") + SellArea.arr(w, "address")).contains(word))
                    .sorted(SellArea.newestFirst("id")).collect(Collectors.toList()), q);
        });
        r.get("/callCar/wayDetail", q -> q.mineById("car_way", "id", q.need("id")));
        r.post("/callCar/insertWay", q -> {
            JsonObject w = way(q, q.json(), Store.obj("company_id", q.companyId(), "user_id", q.userId()));
            q.db.insert("car_way", "id", w);
            return null;
        });
        r.post("/callCar/updateWay", q -> {
            way(q, q.json(), q.mineById("car_way", "id", Store.s(q.json(), "id")));
            return null;
        });
        r.post("/callCar/deleteWay", q -> {
            q.db.remove("car_way", q.mineById("car_way", "id", q.need("id")));
            return null;
        });
        r.post("/callCar/saveOrderAddrToCommonWay", q -> {
            JsonObject o = q.mineById("car_order", "id", q.need("id"));
            JsonObject w = Store.obj("company_id", q.companyId(), "user_id", q.userId(),
                    "way_name", Store.s(o, "car_name", "") + " " + Store.s(o, "order_time", ""),
                    "order_vehicle_id", Store.s(o, "order_vehicle_id"), "order_vehicle_name", Store.s(o, "car_name"),
                    "vehicle_std", Store.s(o, "vehicle_std"), "remark", Store.s(o, "remark", ""));
            w.add("address", SellArea.arr(o, "addr_info").deepCopy());
            q.db.insert("car_way", "id", w);
            return null;
        });

        // An expense document (other payable) made of vehicle orders.
        r.post("/accountLog/save", q -> {
            JsonObject b = q.json();
            BigDecimal amount = SellArea.number(Store.s(b, "amount"));
            if (amount.signum() <= 0) {
                throw new Api.Fail("金额必须大于0");
            }
            for (String id : Store.s(b, "call_car_order_id", "").split(",")) {
                if (!id.isBlank()) {
                    q.mineById("car_order", "id", id.trim()).addProperty("expense_done", "1");
                }
            }
            JsonObject doc = b.deepCopy();
            doc.addProperty("company_id", q.companyId());
            doc.addProperty("create_user_id", q.userId());
            doc.addProperty("create_time", Store.now());
            doc.addProperty("order_no", q.db.orderNo("ZC"));
            q.db.insert("account_log", "account_log_id", doc);
            return null;
        });
    }

    private Object buildOrder(Req q) {
        JsonObject b = q.json();
        JsonObject v = vehicleById(q, Store.s(b, "order_vehicle_id"));
        List<JsonObject> addrs = SellArea.objects(SellArea.arr(b, "addr_info"));
        if (addrs.size() < 2) {
            throw new Api.Fail("请填写装货和卸货地址");
        }
        String payType = Store.s(b, "pay_type", "1");
        if ("2".equals(payType) && Store.s(b, "receiver_phone", "").isBlank()) {
            throw new Api.Fail("请填写收货人电话");
        }
        JsonObject calc = q.db.find("car_quote", "price_calculate_id", Store.s(b, "price_calculate_id"));
        if (calc == null || !Objects.equals(q.companyId(), Store.s(calc, "company_id"))) {
            throw new Api.Fail("请重新计算运费");
        }
        // priced as /callCar/getPrice prices, from what is sent now
        JsonObject quote = quote(v, distance(addrs));
        JsonObject o = b.deepCopy();
        // The order reads its services back as objects; the ids sent are kept as text.
        List<String> services = new ArrayList<>();
        SellArea.arr(b, "spec_req").forEach(e -> services.add(e.isJsonPrimitive() ? e.getAsString() : e.toString()));
        o.addProperty("spec_req_text", String.join("、", services));
        o.add("spec_req", new JsonArray());
        o.addProperty("company_id", q.companyId());
        o.addProperty("user_id", q.userId());
        o.addProperty("order_no", q.db.orderNo("JC"));
        o.addProperty("order_create_time", Store.now());
        // order_time "0" is the app's "now"
        o.addProperty("order_time", "0".equals(Store.s(b, "order_time", "0")) ? Store.now() : Store.s(b, "order_time"));
        o.addProperty("car_name", Store.s(v, "name"));
        o.addProperty("vehicle_type_name", Store.s(v, "name"));
        o.addProperty("vehicle_type_std_name", Store.s(v, "name"));
        o.addProperty("total_price", Store.s(quote, "total_price"));
        o.addProperty("distance_total", Store.s(quote, "distance_total"));
        o.add("pay_amount_list", new JsonArray());
        o.add("unpay_amount_list", quote.get("calculate_price_info").deepCopy());
        o.addProperty("unpaid_price", Store.s(quote, "total_price"));
        o.addProperty("pay_status", "0");
        o.addProperty("contact_phone_no", Store.s(q.user, "phone"));
        o.addProperty("contact_name", Store.s(q.user, "name"));
        q.db.insert("car_order", "id", o);
        if ("1".equals(payType)) {
            o.addProperty("can_order_pay", "1");
            status(o, WAIT_PAY, "待支付");
        } else {
            o.addProperty("can_order_pay", "0");
            status(o, WAIT_DRIVER, "等待司机接单");
        }
        return Store.obj("id", Store.s(o, "id"), "order_id", Store.s(o, "id"), "cashier_url", "1".equals(payType) ? cashier(o) : "",
                "pay_amount_fen", Store.dec(quote, "total_price").movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
    }

    private static void status(JsonObject o, String status, String text) {
        o.addProperty("order_status", status);
        o.addProperty("order_status_text", text);
        o.addProperty("order_status_text_desc", text);
        boolean open = WAIT_PAY.equals(status) || WAIT_DRIVER.equals(status);
        o.addProperty("can_order_cancel", open ? "1" : "0");
        o.addProperty("can_confirm_arrival", WAIT_DRIVER.equals(status) ? "1" : "0");
        o.addProperty("is_finish", open ? "0" : "1");
        if (!open) {
            o.addProperty("can_order_pay", "0");
        }
    }

    /** The list tab of an order: 1 under way, 2 finished, 3 cancelled. */
    private static String group(JsonObject o) {
        String s = Store.s(o, "order_status", "");
        return FINISHED.equals(s) ? "2" : CANCELLED.equals(s) ? "3" : "1";
    }

    /** Where the app sends the user to pay: the platform's cashier, which this stand-in does not run. */
    private static String cashier(JsonObject o) {
        return StubServer.current().baseUrl() + "/cashier?order_id=" + Store.s(o, "id");
    }

    private static JsonObject vehicleById(Req q, String id) {
        JsonObject v = q.db.find("car_vehicle", "id", id);
        if (v == null) {
            throw new Api.Fail("请选择车型");
        }
        return v;
    }

    private static JsonObject vehicle(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.addProperty("vehicle_weight_text", Store.s(v, "load") + "吨");
        o.addProperty("vehicle_volume_text", Store.s(v, "capacity") + "方");
        o.addProperty("long_text", Store.s(v, "length") + "米");
        o.addProperty("width_text", Store.s(v, "width") + "米");
        o.addProperty("high_text", Store.s(v, "height") + "米");
        o.add("tags", new JsonArray());
        return o;
    }

    private static JsonObject quote(JsonObject v, BigDecimal km) {
        BigDecimal base = Store.dec(v, "base_price");
        BigDecimal extraKm = km.subtract(Store.dec(v, "base_km")).max(BigDecimal.ZERO);
        BigDecimal mileage = extraKm.multiply(Store.dec(v, "per_km")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = base.add(mileage);
        List<JsonObject> items = new ArrayList<>();
        items.add(Store.obj("name", "起步价", "bill_type_name", "起步价", "amount", Store.money(base)));
        items.add(Store.obj("name", "超里程费", "bill_type_name", "超里程费", "amount", Store.money(mileage)));
        JsonObject o = Store.obj("total_price", Store.money(total), "need_pay_price", Store.money(total),
                "coupon_pay_price", "0.00", "return_amount", "0.00", "discount_price", "0.00",
                "distance_total", km.toPlainString());
        o.add("calculate_price_info", Api.GSON.toJsonTree(items));
        return o;
    }

    /** Kilometres along the addresses in order, straight-line legs, rounded up to one decimal. */
    static BigDecimal distance(List<JsonObject> addrs) {
        double km = 0;
        for (int i = 1; i < addrs.size(); i++) {
            double[] a = latLon(addrs.get(i - 1));
            double[] b = latLon(addrs.get(i));
            double dLat = Math.toRadians(b[0] - a[0]);
            double dLon = Math.toRadians(b[1] - a[1]);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            km += 2 * 6371 * Math.asin(Math.sqrt(h));
        }
        return BigDecimal.valueOf(km).setScale(1, RoundingMode.UP);
    }

    private static double[] latLon(JsonObject a) {
        JsonElement ll = a.get("lat_lon");
        JsonObject src = ll != null && ll.isJsonObject() ? ll.getAsJsonObject() : a;
        String lat = Store.s(src, "lat", Store.s(a, "lat"));
        String lon = Store.s(src, "lon", Store.s(a, "lon"));
        if (lat == null || lon == null) {
            throw new Api.Fail("地址缺少位置");
        }
        return new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
    }

    private static JsonObject place(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.add("lat_lon", Store.obj("lat", Store.s(p, "lat"), "lon", Store.s(p, "lon")));
        return o;
    }

    private static JsonObject address(Req q, JsonObject a) {
        JsonObject b = q.json();
        for (String f : List.of("type", "name", "addr", "house_number", "city_id", "city_name", "district_name", "lat", "lon",
                "contacts_name", "contacts_phone_no", "remark")) {
            a.addProperty(f, Store.s(b, f, ""));
        }
        if (Store.s(a, "name").isEmpty() || Store.s(a, "lat").isEmpty()) {
            throw new Api.Fail("请选择地址");
        }
        a.add("lat_lon", Store.obj("lat", Store.s(a, "lat"), "lon", Store.s(a, "lon")));
        return a;
    }

    private static JsonObject way(Req q, JsonObject b, JsonObject w) {
        JsonObject v = vehicleById(q, Store.s(b, "order_vehicle_id"));
        if (SellArea.arr(b, "address").size() < 2) {
            throw new Api.Fail("请填写装货和卸货地址");
        }
        for (String f : List.of("way_name", "remark", "order_vehicle_img")) {
            w.addProperty(f, Store.s(b, f, ""));
        }
        w.add("vehicle_std", SellArea.arr(b, "vehicle_std").deepCopy());
        w.addProperty("order_vehicle_id", Store.s(v, "id"));
        w.addProperty("order_vehicle_name", Store.s(v, "name"));
        w.addProperty("load", Store.s(v, "load"));
        w.addProperty("is_hll_vehicle", Store.s(v, "is_hll_vehicle"));
        w.addProperty("is_ymm_vehicle", Store.s(v, "is_ymm_vehicle"));
        w.addProperty("is_goods_required", Store.s(v, "is_goods_required"));
        w.add("address", SellArea.arr(b, "address").deepCopy());
        return w;
    }
}
