// Stand-in for the sales back end: whole-pallet sale, what stands on one board.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A board (pallet) is the stock rows that carry its board_id (and board_number) in a warehouse: the
 * whole-pallet sale lists every product on it with what is left of it.
 */
final class BoardArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.get("/stock/getBoardAllProductList", q -> {
            String board = q.need("board_id");
            String batch = q.str("batch_number", "");
            List<JsonObject> rows = SellGoodsArea.rows(q, q.str("warehouse_id"), false).stream()
                    .filter(st -> board.equals(Store.s(st, "board_id")))
                    .filter(st -> batch.isEmpty() || batch.equals(Store.s(st, "batch_number"))
                            || batch.equals(Store.s(st, "container_no")))
                    .collect(Collectors.toList());
            if (rows.isEmpty()) {
                throw new Api.Fail("该板号没有商品");
            }
            JsonArray products = new JsonArray();
            rows.forEach(st -> products.add(SellGoodsArea.stock(q, List.of(st), null, "0")));
            JsonObject first = rows.get(0);
            JsonObject d = Store.obj("board_number", Store.s(first, "board_number", board),
                    "batch_number", "1".equals(q.str("is_agent_sell")) ? Store.s(first, "container_no", "") : Store.s(first, "batch_number", ""),
                    "owner_name", Store.s(SellGoodsArea.product(q, first), "owner_name", ""));
            d.add("product", products);
            return d;
        });
    }
}
