// Stand-in for the sales back end: what the sales order screens call besides saving and listing:
// sharing an order, the e-signature SMS, the employee list and the
// consignment orders to charge.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Tables written here: share (a sell order shared: share_type "1", sell_id, share_time, click_num,
 * is_succeed) and sms (what was "sent": phone, content, sell_id, time; tests read it, nothing is sent).
 */
final class SellDetailArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.get("/sell/shareOrderNew", this::shareOrder);
        r.get("/share/saveShareSucceed", q -> {
            JsonObject s = q.db.find("share", "share_id", q.need("share_id"));
            if (s == null || !Objects.equals(Store.s(s, "company_id"), q.companyId())) {
                throw new Api.Fail("分享记录不存在");
            }
            s.addProperty("is_succeed", "1");
            return null;
        });
        r.post("/eSign/sendSignUrl", this::sendSignUrl);
        r.get("/user/index", q -> Store.page(q.db.table("user").stream()
                .map(u -> employee(q, u)).filter(Objects::nonNull)
                .filter(e -> q.str("name", "").isEmpty() || Store.s(e, "name", "").contains(q.str("name")))
                .filter(e -> q.str("shop_id", "").isEmpty() || q.str("shop_id").equals(Store.s(e, "shop_id")))
                .collect(Collectors.toList()), q));
        r.get("/sell/chooseSellAgentList", this::sellAgentList);
    }

    /**
     * A share of a sold order: a record the share statistics count, and what the app shares — a
     * card (title, summary, link) or, for share_type "2", the order drawn as a PNG (image_base64).
     */
    private Object shareOrder(Req q) {
        JsonObject o = q.mineById("sell", "sell_id", q.need("sell_id"));
        JsonObject share = q.db.insert("share", "share_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(),
                "share_type", "1", "sell_id", Store.s(o, "sell_id"), "share_time", Store.now(), "click_num", "0",
                "product_names", Store.s(o, "product_name", ""), "channel", q.str("share_type", ""), "is_succeed", "0"));
        o.addProperty("share_num", String.valueOf(Store.dec(o, "share_num").intValue() + 1));
        String company = Store.s(q.company, "name", "");
        String title = company + "-" + Store.s(o, "custom_name", "") + "的销售单";
        String summary = "单号：" + Store.s(o, "order_no") + "，金额：" + Store.s(o, "total_amount") + "元，日期：" + Store.s(o, "tdate");
        JsonObject d = Store.obj("share_id", Store.s(share, "share_id"), "title", title, "summary", summary,
                "url", "/h5/sell?share_id=" + Store.s(share, "share_id"), "img_url", "",
                "sell_to_customer_open", Store.s(q.company, "sell_to_customer_open", "0"));
        if ("2".equals(q.str("share_type", ""))) {
            d.addProperty("image_base64", orderImage(title, o));
        }
        return d;
    }

    /** The order's heading, lines and total drawn on a white PNG, base64-encoded. */
    private static String orderImage(String title, JsonObject o) {
        JsonArray lines = SellArea.arr(o, "products");
        BufferedImage img = new BufferedImage(360, 90 + 20 * lines.size(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(title, 10, 22);
        g.drawString("单号 " + Store.s(o, "order_no"), 10, 44);
        int y = 64;
        for (JsonObject l : SellArea.objects(lines)) {
            g.drawString(Store.s(l, "name", "") + "  " + Store.s(l, "amount", "0"), 10, y);
            y += 20;
        }
        g.drawString("合计 " + Store.s(o, "total_amount"), 10, y + 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Records the SMS with the signing link to the order's customer; a walk-in customer has no phone to send to. */
    private Object sendSignUrl(Req q) {
        JsonObject o = q.mineById("sell", "sell_id", q.need("sell_id"));
        if (!SellArea.SOLD.equals(Store.s(o, "state"))) {
            throw new Api.Fail("只有已销售的单据可以发送签收短信");
        }
        String phone = Store.s(SellArea.customer(q, Store.s(o, "custom_id")), "phone", "");
        if (phone.isEmpty()) {
            throw new Api.Fail("该客户没有手机号，无法发送");
        }
        q.db.insert("sms", "sms_id", Store.obj("company_id", q.companyId(), "phone", phone, "sell_id", Store.s(o, "sell_id"),
                "content", "【" + Store.s(q.company, "name", "") + "】您有一张销售单（" + Store.s(o, "order_no") + "，金额"
                        + Store.s(o, "total_amount") + "元）待签收：/h5/sign?sell_id=" + Store.s(o, "sell_id"),
                "time", Store.now()));
        o.addProperty("send_msg", "1");
        return null;
    }

    /** A user of the company as the app's Employee. */
    private static JsonObject employee(Req q, JsonObject u) {
        for (JsonObject m : SellArea.objects(SellArea.arr(u, "companies"))) {
            if (q.companyId().equals(Store.s(m, "company_id"))) {
                return Store.obj("user_id", Store.s(u, "user_id"), "name", Store.s(u, "name"), "account", Store.s(u, "phone"),
                        "shop_id", Store.s(m, "shop_id"), "role_name", Store.s(m, "role_name"), "bind_status", "1", "state", "1",
                        "is_master", "1".equals(Store.s(m, "role_id")) ? "1" : "0");
            }
        }
        return null;
    }

    /** The consignment orders (agent_sell_id) of the goods on an order, as the app's Container, one per order. */
    private Object sellAgentList(Req q) {
        List<String> ids = List.of(q.str("agent_sell_ids", "").split(","));
        String word = q.str("word", "");
        return Store.page(q.mine("stock").stream()
                .filter(st -> !Store.s(st, "agent_sell_id", "0").equals("0") && ids.contains(Store.s(st, "agent_sell_id")))
                .map(st -> Store.obj("agent_sell_id", Store.s(st, "agent_sell_id"), "container_no", Store.s(st, "container_no", ""),
                        "name", Store.s(st, "container_no", Store.s(st, "agent_sell_id")), "count", Store.s(st, "quantity", "0")))
                .filter(c -> word.isEmpty() || Store.s(c, "container_no", "").contains(word))
                .distinct().collect(Collectors.toList()), q);
    }
}
