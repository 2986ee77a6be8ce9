/*
 * Supplies Room a shared, reusable statement that deletes every row of sale_records when it is
 * executed.
 */
package app.password.contract;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public class SaleRecordDeleteAll extends SharedSQLiteStatement {
    public SaleRecordDeleteAll(SaleRecordDao dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM sale_records";
    }
}
