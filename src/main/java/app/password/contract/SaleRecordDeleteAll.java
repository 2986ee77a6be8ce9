package app.password.contract;

import a.t.r;
import a.t.w;

/**
 * Deletes every sale record, outputted or not, with no condition.
 */
public class SaleRecordDeleteAll extends w {
    public SaleRecordDeleteAll(SaleRecordDao dao, r database) {
        super(database);
    }

    @Override
    public String c() {
        return "DELETE FROM sale_records";
    }
}
