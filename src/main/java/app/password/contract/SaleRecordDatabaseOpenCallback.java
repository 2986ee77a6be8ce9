package app.password.contract;

import a.t.b.c_2;
import a.t.r;
import a.t.s;
import a.v.a.b_2;

import android.database.Cursor;

import com.fenletor.gobarista.payment_service.room.SaleRecordDatabase_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaleRecordDatabaseOpenCallback extends s.a_2 {
    public final SaleRecordDatabase_Impl database;

    public SaleRecordDatabaseOpenCallback(SaleRecordDatabase_Impl value, int version) {
        super(version);
        this.database = value;
    }

    /**
     * order_no, request, status and createdAt are NOT NULL, so a record missing any of them aborts
     * on insert. The identity hash row lets later opens detect a schema change.
     */
    @Override
    public void a(b_2 _db) {
        ((a.v.a.a.c_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `sale_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_no` TEXT NOT NULL, `request` TEXT NOT NULL, `response` TEXT, `exception` TEXT, `status` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `outputtedOn` TEXT)");
        a.v.a.a.c_2 _database = (a.v.a.a.c_2) _db;
        _database.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single identity row however often this runs.
        _database.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52a6441bc9286e0fe24077e6c4e17228')");
    }

    /**
     * Drops the table, then gives each registered callback its turn. The list is null-checked
     * first because none may be registered.
     */
    @Override
    public void b(b_2 _db) {
        ((a.v.a.a.c_2) _db).b.execSQL("DROP TABLE IF EXISTS `sale_records`");
        if (SaleRecordDatabase_Impl.getCallbacks(this.database) != null) {
            int _size = SaleRecordDatabase_Impl.getCallbackList(this.database).size();
            for (int _i = 0; _i < _size; _i++) {
                ((r.b_2) SaleRecordDatabase_Impl.getCallbackItems(this.database).get(_i)).b(_db);
            }
        }
    }

    /**
     * Nothing is needed here for this schema.
     */
    @Override
    public void c(b_2 _db) {
    }

    /**
     * Collects names and closes the cursor before any DROP runs, so sqlite_master is not read
     * while it changes. Only triggers with the FTS sync prefix are dropped; the rest stay.
     */
    @Override
    public void d(b_2 _db) {
        List<String> _dropSql = new ArrayList();
        a.v.a.a.c_2 _database = (a.v.a.a.c_2) _db;
        Cursor _cursor = _database.b("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (_cursor.moveToNext()) {
                _dropSql.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
        }
        for (String _drop : _dropSql) {
            if (_drop.startsWith("room_fts_content_sync_")) {
                _database.b.execSQL("DROP TRIGGER IF EXISTS " + _drop);
            }
        }
    }

    /**
     * Checks the table on disk against the expected schema. It returns valid, or invalid with an
     * Expected/Found message.
     */
    @Override
    public s.b_2 e(b_2 _db) {
        // Expected: id is primary key position 1, nullability matches the CREATE TABLE, and there
        // are no foreign keys or indices.
        HashMap<String, c_2.a_2> _columnsSaleRecords = new HashMap(8);
        _columnsSaleRecords.put("id", new c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSaleRecords.put("order_no", new c_2.a_2("order_no", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("request", new c_2.a_2("request", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("response", new c_2.a_2("response", "TEXT", false, 0, null, 1));
        _columnsSaleRecords.put("exception", new c_2.a_2("exception", "TEXT", false, 0, null, 1));
        _columnsSaleRecords.put("status", new c_2.a_2("status", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("createdAt", new c_2.a_2("createdAt", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("outputtedOn", new c_2.a_2("outputtedOn", "TEXT", false, 0, null, 1));
        c_2 _infoSaleRecords = new c_2("sale_records", _columnsSaleRecords, new HashSet<c_2.b_2>(0), new HashSet<c_2.d_2>(0));

        a.v.a.a.c_2 _database = (a.v.a.a.c_2) _db;
        Cursor _columnsCursor = _database.b("PRAGMA table_info(`" + "sale_records" + "`)");
        Map<String, c_2.a_2> _existingColumns = new HashMap<>();
        try {
            // A missing table yields no columns, so the column comparison fails.
            if (_columnsCursor.getColumnCount() > 0) {
                int _nameIndex = _columnsCursor.getColumnIndex("name");
                int _typeIndex = _columnsCursor.getColumnIndex("type");
                int _notNullIndex = _columnsCursor.getColumnIndex("notnull");
                int _pkIndex = _columnsCursor.getColumnIndex("pk");
                int _defaultValueIndex = _columnsCursor.getColumnIndex("dflt_value");
                while (_columnsCursor.moveToNext()) {
                    String _name = _columnsCursor.getString(_nameIndex);
                    String _type = _columnsCursor.getString(_typeIndex);
                    boolean _notNull = _columnsCursor.getInt(_notNullIndex) != 0;
                    int _primaryKeyPosition = _columnsCursor.getInt(_pkIndex);
                    String _defaultValue = _columnsCursor.getString(_defaultValueIndex);
                    _existingColumns.put(_name, new c_2.a_2(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
                }
            }
        } finally {
            _columnsCursor.close();
        }

        Set<c_2.b_2> _existingForeignKeys = new HashSet<>();
        Cursor _foreignKeysCursor = _database.b("PRAGMA foreign_key_list(`" + "sale_records" + "`)");
        try {
            int _idIndex = _foreignKeysCursor.getColumnIndex("id");
            int _seqIndex = _foreignKeysCursor.getColumnIndex("seq");
            int _tableIndex = _foreignKeysCursor.getColumnIndex("table");
            int _onDeleteIndex = _foreignKeysCursor.getColumnIndex("on_delete");
            int _onUpdateIndex = _foreignKeysCursor.getColumnIndex("on_update");
            List<c_2.c_3> _sequences = c_2.a(_foreignKeysCursor);
            int _count = _foreignKeysCursor.getCount();
            for (int _i = 0; _i < _count; _i++) {
                _foreignKeysCursor.moveToPosition(_i);
                if (_foreignKeysCursor.getInt(_seqIndex) == 0) {
                    int _id = _foreignKeysCursor.getInt(_idIndex);
                    List<String> _columns = new ArrayList<>();
                    List<String> _referencedColumns = new ArrayList<>();
                    for (c_2.c_3 _sequence : _sequences) {
                        if (_sequence.a == _id) {
                            _columns.add(_sequence.c);
                            _referencedColumns.add(_sequence.d);
                        }
                    }
                    _existingForeignKeys.add(new c_2.b_2(_foreignKeysCursor.getString(_tableIndex), _foreignKeysCursor.getString(_onDeleteIndex),
                            _foreignKeysCursor.getString(_onUpdateIndex), _columns, _referencedColumns));
                }
            }
        } finally {
            _foreignKeysCursor.close();
        }

        Cursor _indicesCursor = _database.b("PRAGMA index_list(`" + "sale_records" + "`)");
        // stays null when the index list cannot be read completely
        HashSet<c_2.d_2> _existingIndices = null;
        try {
            int _nameIndex = _indicesCursor.getColumnIndex("name");
            int _originIndex = _indicesCursor.getColumnIndex("origin");
            int _uniqueIndex = _indicesCursor.getColumnIndex("unique");
            if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
                HashSet<c_2.d_2> _indices = new HashSet<>();
                boolean _complete = true;
                while (_indicesCursor.moveToNext()) {
                    // Only origin "c" (CREATE INDEX) is compared. Indexes made by UNIQUE or
                    // PRIMARY KEY constraints are skipped.
                    if (!"c".equals(_indicesCursor.getString(_originIndex))) {
                        continue;
                    }
                    c_2.d_2 _index = c_2.a(_database, _indicesCursor.getString(_nameIndex),
                            _indicesCursor.getInt(_uniqueIndex) == 1);
                    // One unreadable index leaves the whole set unknown, so a partial set never
                    // causes a false mismatch.
                    if (_index == null) {
                        _complete = false;
                        break;
                    }
                    _indices.add(_index);
                }
                if (_complete) {
                    _existingIndices = _indices;
                }
            }
        } finally {
            _indicesCursor.close();
        }
        c_2 _existingSaleRecords = new c_2("sale_records", _existingColumns, _existingForeignKeys, _existingIndices);

        boolean _equal;
        // Compares a, b_4 and c null-safely in that order. The first difference makes the schema
        // invalid.
        if (_infoSaleRecords == _existingSaleRecords) {
            _equal = true;
        } else if (_infoSaleRecords.a != null ? !_infoSaleRecords.a.equals(_existingSaleRecords.a) : _existingSaleRecords.a != null) {
            _equal = false;
        } else if (_infoSaleRecords.b_4 != null ? !_infoSaleRecords.b_4.equals(_existingSaleRecords.b_4) : _existingSaleRecords.b_4 != null) {
            _equal = false;
        } else if (_infoSaleRecords.c != null ? !_infoSaleRecords.c.equals(_existingSaleRecords.c) : _existingSaleRecords.c != null) {
            _equal = false;
        } else {
            // indices only count when both sides have them
            _equal = _infoSaleRecords.d == null || _existingSaleRecords.d == null || _infoSaleRecords.d.equals(_existingSaleRecords.d);
        }
        if (_equal) {
            return new s.b_2(true, null);
        }
        return new s.b_2(false, "sale_records(com.fenletor.gobarista.payment_service.room.SaleRecord).\n Expected:\n" + _infoSaleRecords + "\n" + " Found:\n" + _existingSaleRecords);
    }
}
