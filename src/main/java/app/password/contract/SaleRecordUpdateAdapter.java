/*
 * Binds a SaleRecord to Room's update statement, which rewrites every column of the row whose id
 * matches the record's id. Status and dates go through the owning dao's converters, as they do on
 * insert.
 */
package app.password.contract;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenletor.gobarista.payment_service.room.SaleRecord;

public class SaleRecordUpdateAdapter extends EntityDeletionOrUpdateAdapter<SaleRecord> {
    public final SaleRecordDao dao;

    public SaleRecordUpdateAdapter(SaleRecordDao dao_, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao_;
    }

    @Override
    public String createQuery() {
        // Sets id to its own value, so the key stays the same; OR ABORT fails the statement on a
        // constraint clash. When no row has that id, nothing changes.
        return "UPDATE OR ABORT `sale_records` SET `id` = ?,`order_no` = ?,`request` = ?,`response` = ?,`exception` = ?,`status` = ?,`createdAt` = ?,`outputtedOn` = ? WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, SaleRecord value) {
        // Positions 1 to 8 bind the SET list in column order.
        statement.bindLong(1, value.id);
        if (value.orderNo == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.orderNo);
        }
        if (value.request == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.request);
        }
        if (value.response == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.response);
        }
        if (value.exception == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.exception);
        }
        // Converter text, or NULL when the converter returns null.
        String _tmp = SaleRecordDao.getStatusConverter(this.dao).fromStatus(value.status);
        if (_tmp == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, _tmp);
        }
        String _tmp_1 = this.dao.dateConverter.fromDate(value.createdAt);
        if (_tmp_1 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, _tmp_1);
        }
        String _tmp_2 = this.dao.dateConverter.fromDate(value.outputtedOn);
        if (_tmp_2 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, _tmp_2);
        }
        // Position 9 is the WHERE id, and binding value.id again selects the row; for example, id
        // 12 updates only row 12.
        statement.bindLong(9, value.id);
    }
}
