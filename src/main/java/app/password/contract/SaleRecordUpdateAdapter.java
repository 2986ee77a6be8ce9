package app.password.contract;

import a.t.b_2;
import a.t.r;
import a.v.a.f_2;

import com.fenletor.gobarista.payment_service.room.SaleRecord;

public class SaleRecordUpdateAdapter extends b_2<SaleRecord> {
    public final SaleRecordDao dao;

    public SaleRecordUpdateAdapter(SaleRecordDao dao_, r roomDatabase) {
        super(roomDatabase);
        this.dao = dao_;
    }

    /**
     * Rewrites every column, id included, on the row matched by id. OR ABORT fails the statement
     * on a constraint breach, such as NULL in a NOT NULL column.
     */
    @Override
    public String c() {
        return "UPDATE OR ABORT `sale_records` SET `id` = ?,`order_no` = ?,`request` = ?,`response` = ?,`exception` = ?,`status` = ?,`createdAt` = ?,`outputtedOn` = ? WHERE `id` = ?";
    }

    @Override
    public void a(f_2 statement, SaleRecord value) {
        // Parameters 1 to 8 follow the SET order; parameter 9 is the WHERE key.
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
        // Same value as parameter 1, so the primary key never moves. An id with no row updates
        // nothing.
        statement.a(9, value.id);
    }
}
