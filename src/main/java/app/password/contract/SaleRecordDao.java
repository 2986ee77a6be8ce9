package app.password.contract;

import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.fenletor.gobarista.payment_service.room.SaleRecord;

import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
public final class SaleRecordDao implements com.fenletor.gobarista.payment_service.room.SaleRecordDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<SaleRecord> insertionAdapter;
    public final SaleRecord.SaleRecordStatusConverter statusConverter = new SaleRecord.SaleRecordStatusConverter();
    public final SaleRecord.SaleRecordDateConverter dateConverter = new SaleRecord.SaleRecordDateConverter();
    public final EntityDeletionOrUpdateAdapter<SaleRecord> updateAdapter;

    public SaleRecordDao(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new SaleRecordInsertionAdapter(this, __db);
        this.updateAdapter = new SaleRecordUpdateAdapter(this, __db);
        new SaleRecordDeleteAll(this, __db);
    }

    public static SaleRecord.SaleRecordStatusConverter getStatusConverter(SaleRecordDao $this) {
        return $this.statusConverter;
    }

    @Override
    public void insert(SaleRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(SaleRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public SaleRecord[] getAll() {
        int i;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `sale_records`.`id` AS `id`, `sale_records`.`order_no` AS `order_no`, `sale_records`.`request` AS `request`, `sale_records`.`response` AS `response`, `sale_records`.`exception` AS `exception`, `sale_records`.`status` AS `status`, `sale_records`.`createdAt` AS `createdAt`, `sale_records`.`outputtedOn` AS `outputtedOn` FROM sale_records WHERE outputtedOn is null", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = this.database.query(_statement, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "order_no");
            int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
            int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
            int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            int _cursorIndexOfOutputtedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "outputtedOn");
            SaleRecord[] _result = new SaleRecord[_cursor.getCount()];
            i = 0;
            while (_cursor.moveToNext()) {
                _result[i] = new SaleRecord(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfOrderNo), _cursor.getString(_cursorIndexOfRequest), _cursor.getString(_cursorIndexOfResponse), _cursor.getString(_cursorIndexOfException), this.statusConverter.toStatus(_cursor.getString(_cursorIndexOfStatus)), this.dateConverter.toDate(_cursor.getString(_cursorIndexOfCreatedAt)), this.dateConverter.toDate(_cursor.getString(_cursorIndexOfOutputtedOn)));
                i++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
