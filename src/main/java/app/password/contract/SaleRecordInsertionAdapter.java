/*
 * Binds a SaleRecord's fields to Room's insert statement for sale_records, taking the status and
 * date converters from the owning dao so the stored text matches what the dao's reads convert
 * back.
 */
package app.password.contract;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenletor.gobarista.payment_service.room.SaleRecord;

public class SaleRecordInsertionAdapter extends EntityInsertionAdapter<SaleRecord> {
    public final SaleRecordDao dao;

    public SaleRecordInsertionAdapter(SaleRecordDao dao_, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = dao_;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement id,
        // while an id of 7 inserts as 7. OR ABORT makes a clash, such as an existing id, fail the
        // statement.
        return "INSERT OR ABORT INTO `sale_records` (`id`,`order_no`,`request`,`response`,`exception`,`status`,`createdAt`,`outputtedOn`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, SaleRecord value) {
        // Indices 1 to 8 follow the column list in the query; changing either means changing both.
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
        // Status and the two dates are stored as converter text, and a null result is bound as
        // NULL.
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
    }
}
