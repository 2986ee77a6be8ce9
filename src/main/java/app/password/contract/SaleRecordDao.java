package app.password.contract;

import a.b.a.z;
import a.t.b_2;
import a.t.c_2;
import a.t.r;
import a.t.t;
import a.v.a.a.h_2;
import a.v.a.f_2;

import android.database.Cursor;

import com.fenletor.gobarista.payment_service.room.SaleRecord;

import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
public final class SaleRecordDao implements PasswordMarker {
    public final r database;
    public final c_2<SaleRecord> insertionAdapter;
    public final SaleRecord.SaleRecordStatusConverter statusConverter = new SaleRecord.SaleRecordStatusConverter();
    public final SaleRecord.SaleRecordDateConverter dateConverter = new SaleRecord.SaleRecordDateConverter();
    public final b_2<SaleRecord> updateAdapter;

    public SaleRecordDao(r __db) {
        this.database = __db;
        this.insertionAdapter = new SaleRecordInsertionAdapter(this, __db);
        this.updateAdapter = new SaleRecordUpdateAdapter(this, __db);
        new SaleRecordDeleteAll(this, __db);
    }

    public static SaleRecord.SaleRecordStatusConverter getStatusConverter(SaleRecordDao $this) {
        return $this.statusConverter;
    }

    public void insert(SaleRecord record) {
        this.database.b();
        this.database.c();
        try {
            b_2<SaleRecord> _adapter = this.updateAdapter;
            f_2 _stmt = _adapter.a();
            try {
                _adapter.a(_stmt, record);
            } catch (Throwable _error) {
                // hand the statement back before rethrowing
                _adapter.a(_stmt);
                throw _error;
            }
            h_2 _frameworkStmt = (h_2) _stmt;
            try {
                _frameworkStmt.a();
            } catch (Throwable _error) {
                _adapter.a(_stmt);
                throw _error;
            }
            // unlock the shared statement once it has been run
            if (_stmt == _adapter.c) {
                _adapter.a.set(false);
            }
            this.database.k();
        } finally {
            this.database.e();
        }
    }

    public SaleRecord[] getAll() {
        int i;
        t _statement = t.a("SELECT `sale_records`.`id` AS `id`, `sale_records`.`order_no` AS `order_no`, `sale_records`.`request` AS `request`, `sale_records`.`response` AS `response`, `sale_records`.`exception` AS `exception`, `sale_records`.`status` AS `status`, `sale_records`.`createdAt` AS `createdAt`, `sale_records`.`outputtedOn` AS `outputtedOn` FROM sale_records WHERE outputtedOn is null", 0);
        this.database.b();
        Cursor _cursor = this.database.a(_statement, null);
        try {
            int _cursorIndexOfId = z.c_2.a(_cursor, "id");
            int _cursorIndexOfOrderNo = z.c_2.a(_cursor, "order_no");
            int _cursorIndexOfRequest = z.c_2.a(_cursor, "request");
            int _cursorIndexOfResponse = z.c_2.a(_cursor, "response");
            int _cursorIndexOfException = z.c_2.a(_cursor, "exception");
            int _cursorIndexOfStatus = z.c_2.a(_cursor, "status");
            int _cursorIndexOfCreatedAt = z.c_2.a(_cursor, "createdAt");
            int _cursorIndexOfOutputtedOn = z.c_2.a(_cursor, "outputtedOn");
            SaleRecord[] _result = new SaleRecord[_cursor.getCount()];
            i = 0;
            while (_cursor.moveToNext()) {
                _result[i] = new SaleRecord(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfOrderNo), _cursor.getString(_cursorIndexOfRequest), _cursor.getString(_cursorIndexOfResponse), _cursor.getString(_cursorIndexOfException), this.statusConverter.a(_cursor.getString(_cursorIndexOfStatus)), this.dateConverter.a(_cursor.getString(_cursorIndexOfCreatedAt)), this.dateConverter.a(_cursor.getString(_cursorIndexOfOutputtedOn)));
                i++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
