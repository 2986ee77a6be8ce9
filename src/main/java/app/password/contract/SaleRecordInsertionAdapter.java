package app.password.contract;

import a.t.c_2;
import a.t.r;
import a.v.a.f_2;

import com.fenletor.gobarista.payment_service.room.SaleRecord;

public class SaleRecordInsertionAdapter extends c_2<SaleRecord> {
    public final SaleRecordDao dao;

    public SaleRecordInsertionAdapter(SaleRecordDao dao_, r roomDatabase) {
        super(roomDatabase);
        this.dao = dao_;
    }

    /**
     * nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns the key. Any other id is
     * inserted as given, and a clash aborts the insert.
     */
    @Override
    public String c() {
        return "INSERT OR ABORT INTO `sale_records` (`id`,`order_no`,`request`,`response`,`exception`,`status`,`createdAt`,`outputtedOn`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    /**
     * Binds in the column order of c(), starting at 1. A null field, or a null converter result,
     * is bound as SQL NULL.
     */
    @Override
    public void a(f_2 statement, SaleRecord value) {
        // id is always bound; 0 means SQLite picks the key.
        statement.a(1, value.id);
        if (value.orderNo == null) {
            statement.a(2);
        } else {
            statement.a(2, value.orderNo);
        }
        if (value.request == null) {
            statement.a(3);
        } else {
            statement.a(3, value.request);
        }
        if (value.response == null) {
            statement.a(4);
        } else {
            statement.a(4, value.response);
        }
        if (value.exception == null) {
            statement.a(5);
        } else {
            statement.a(5, value.exception);
        }
        String _tmp = SaleRecordDao.getStatusConverter(this.dao).a(value.status);
        if (_tmp == null) {
            statement.a(6);
        } else {
            statement.a(6, _tmp);
        }
        String _tmp_1 = this.dao.dateConverter.a(value.createdAt);
        if (_tmp_1 == null) {
            statement.a(7);
        } else {
            statement.a(7, _tmp_1);
        }
        String _tmp_2 = this.dao.dateConverter.a(value.outputtedOn);
        if (_tmp_2 == null) {
            statement.a(8);
        } else {
            statement.a(8, _tmp_2);
        }
    }
}
