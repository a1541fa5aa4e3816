// Stand-in for the sales back end: what the quick sale (简易开单) asks that no other area answers.
package stub.server;

/** The company's pricing units ("compute_price_unit" records: unit_id, unit_name), by which the customized sale keyboard prices a line. */
final class BrevityArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.get("/system/getComputePriceUnitList", q -> Store.page(q.mine("compute_price_unit"), q));
    }
}
