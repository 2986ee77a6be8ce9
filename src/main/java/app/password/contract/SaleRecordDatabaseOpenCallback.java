package app.password.contract;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.database.Cursor;

import com.fenletor.gobarista.payment_service.room.SaleRecordDatabase_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaleRecordDatabaseOpenCallback extends RoomOpenHelper.Delegate {
    /**
     * Source of the registered callbacks and the target of opened(); the create, drop and open
     * hooks all read it.
     */
    public final SaleRecordDatabase_Impl database;

    public SaleRecordDatabaseOpenCallback(SaleRecordDatabase_Impl value, int version) {
        super(version);
        this.database = value;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns and their nullability here must match the expected columns in
        // onValidateSchema, or every open would report a mismatch; AUTOINCREMENT gives inserted
        // rows fresh ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sale_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_no` TEXT NOT NULL, `request` TEXT NOT NULL, `response` TEXT, `exception` TEXT, `status` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `outputtedOn` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema's identity hash in the master table; INSERT OR REPLACE overwrites the
        // row with the same id, so running this again still leaves a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52a6441bc9286e0fe24077e6c4e17228')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `sale_records`");
        // Callbacks hear of the destructive migration only after the table is gone, and only when
        // a callback collection exists.
        if (SaleRecordDatabase_Impl.getCallbacks(this.database) != null) {
            int _size = SaleRecordDatabase_Impl.getCallbackList(this.database).size();
            for (int _i = 0; _i < _size; _i++) {
                SaleRecordDatabase_Impl.getCallbackItems(this.database).get(_i).onDestructiveMigration(_db);
            }
        }
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Trigger names are collected and the cursor closed before any DROP runs, so sqlite_master
        // is not changed while it is being read.
        List<String> _dropSql = new ArrayList();
        Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (_cursor.moveToNext()) {
                _dropSql.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
        }
        for (String _drop : _dropSql) {
            // Only triggers with Room's FTS sync prefix are dropped; every other trigger stays.
            if (_drop.startsWith("room_fts_content_sync_")) {
                _db.execSQL("DROP TRIGGER IF EXISTS " + _drop);
            }
        }
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: id alone is the primary key at position 1, order_no, request, status and
        // createdAt are NOT NULL, and no column has a default.
        HashMap<String, TableInfo.Column> _columnsSaleRecords = new HashMap(8);
        _columnsSaleRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSaleRecords.put("order_no", new TableInfo.Column("order_no", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("request", new TableInfo.Column("request", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("response", new TableInfo.Column("response", "TEXT", false, 0, null, 1));
        _columnsSaleRecords.put("exception", new TableInfo.Column("exception", "TEXT", false, 0, null, 1));
        _columnsSaleRecords.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, 1));
        _columnsSaleRecords.put("outputtedOn", new TableInfo.Column("outputtedOn", "TEXT", false, 0, null, 1));
        // No foreign keys and no indices are expected, so any foreign key on the table, or any
        // readable index made by CREATE INDEX, fails validation.
        TableInfo _infoSaleRecords = new TableInfo("sale_records", _columnsSaleRecords, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));

        SupportSQLiteDatabase _database = _db;
        Cursor _columnsCursor = _database.query("PRAGMA table_info(`" + "sale_records" + "`)");
        Map<String, TableInfo.Column> _existingColumns = new HashMap<>();
        try {
            if (_columnsCursor.getColumnCount() > 0) {
                int _nameIndex = _columnsCursor.getColumnIndex("name");
                int _typeIndex = _columnsCursor.getColumnIndex("type");
                int _notNullIndex = _columnsCursor.getColumnIndex("notnull");
                int _pkIndex = _columnsCursor.getColumnIndex("pk");
                int _defaultValueIndex = _columnsCursor.getColumnIndex("dflt_value");
                while (_columnsCursor.moveToNext()) {
                    String _name = _columnsCursor.getString(_nameIndex);
                    String _type = _columnsCursor.getString(_typeIndex);
                    // SQLite reports notnull as 0 or 1, and pk as the column's 1-based position in
                    // the primary key, or 0 when the column is outside it.
                    boolean _notNull = _columnsCursor.getInt(_notNullIndex) != 0;
                    int _primaryKeyPosition = _columnsCursor.getInt(_pkIndex);
                    String _defaultValue = _columnsCursor.getString(_defaultValueIndex);
                    _existingColumns.put(_name, new TableInfo.Column(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
                }
            }
        } finally {
            _columnsCursor.close();
        }

        Set<TableInfo.ForeignKey> _existingForeignKeys = new HashSet<>();
        Cursor _foreignKeysCursor = _database.query("PRAGMA foreign_key_list(`" + "sale_records" + "`)");
        try {
            int _idIndex = _foreignKeysCursor.getColumnIndex("id");
            int _seqIndex = _foreignKeysCursor.getColumnIndex("seq");
            int _tableIndex = _foreignKeysCursor.getColumnIndex("table");
            int _onDeleteIndex = _foreignKeysCursor.getColumnIndex("on_delete");
            int _onUpdateIndex = _foreignKeysCursor.getColumnIndex("on_update");
            // Reads every mapping first; the helper rewinds the cursor itself and the loop below
            // seeks each row by position, so the two passes don't disturb each other.
            List<ForeignKeyWithSequence> _sequences = readForeignKeyFieldMappings(_foreignKeysCursor);
            int _count = _foreignKeysCursor.getCount();
            for (int _i = 0; _i < _count; _i++) {
                _foreignKeysCursor.moveToPosition(_i);
                // Each key appears once per column, with seq 0, 1 and so on, and only the seq 0
                // row builds a key. Rows (id 0, seq 0, a to x) and (id 0, seq 1, b to y) give one
                // key with columns [a, b] and references [x, y].
                if (_foreignKeysCursor.getInt(_seqIndex) == 0) {
                    int _id = _foreignKeysCursor.getInt(_idIndex);
                    List<String> _columns = new ArrayList<>();
                    List<String> _referencedColumns = new ArrayList<>();
                    for (ForeignKeyWithSequence _sequence : _sequences) {
                        if (_sequence.id == _id) {
                            _columns.add(_sequence.from);
                            _referencedColumns.add(_sequence.to);
                        }
                    }
                    _existingForeignKeys.add(new TableInfo.ForeignKey(_foreignKeysCursor.getString(_tableIndex), _foreignKeysCursor.getString(_onDeleteIndex),
                            _foreignKeysCursor.getString(_onUpdateIndex), _columns, _referencedColumns));
                }
            }
        } finally {
            _foreignKeysCursor.close();
        }

        Cursor _indicesCursor = _database.query("PRAGMA index_list(`" + "sale_records" + "`)");
        // stays null when the index list cannot be read completely
        HashSet<TableInfo.Index> _existingIndices = null;
        try {
            int _nameIndex = _indicesCursor.getColumnIndex("name");
            int _originIndex = _indicesCursor.getColumnIndex("origin");
            int _uniqueIndex = _indicesCursor.getColumnIndex("unique");
            // If any needed column is absent, _existingIndices stays null and the indices are left
            // out of the comparison.
            if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
                HashSet<TableInfo.Index> _indices = new HashSet<>();
                boolean _complete = true;
                while (_indicesCursor.moveToNext()) {
                    // Origin c marks indices made by CREATE INDEX; those SQLite builds for UNIQUE
                    // or PRIMARY KEY constraints are skipped.
                    if (!"c".equals(_indicesCursor.getString(_originIndex))) {
                        continue;
                    }
                    TableInfo.Index _index = readIndex(_database, _indicesCursor.getString(_nameIndex),
                            _indicesCursor.getInt(_uniqueIndex) == 1);
                    // One unreadable index discards the whole set rather than compare a partial
                    // one.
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
        TableInfo _existingSaleRecords = new TableInfo("sale_records", _existingColumns, _existingForeignKeys, _existingIndices);

        boolean _equal;
        // Compares name, columns and foreign keys null-safely in that order. The first difference makes the schema
        // invalid.
        if (_infoSaleRecords == _existingSaleRecords) {
            _equal = true;
        } else if (_infoSaleRecords.name != null ? !_infoSaleRecords.name.equals(_existingSaleRecords.name) : _existingSaleRecords.name != null) {
            _equal = false;
        } else if (_infoSaleRecords.columns != null ? !_infoSaleRecords.columns.equals(_existingSaleRecords.columns) : _existingSaleRecords.columns != null) {
            _equal = false;
        } else if (_infoSaleRecords.foreignKeys != null ? !_infoSaleRecords.foreignKeys.equals(_existingSaleRecords.foreignKeys) : _existingSaleRecords.foreignKeys != null) {
            _equal = false;
        } else {
            // indices only count when both sides have them
            _equal = _infoSaleRecords.indices == null || _existingSaleRecords.indices == null || _infoSaleRecords.indices.equals(_existingSaleRecords.indices);
        }
        if (_equal) {
            return new RoomOpenHelper.ValidationResult(true, null);
        }
        // The message prints both TableInfo values, expected first, so the difference can be read
        // off directly.
        return new RoomOpenHelper.ValidationResult(false, "sale_records(com.fenletor.gobarista.payment_service.room.SaleRecord).\n Expected:\n" + _infoSaleRecords + "\n" + " Found:\n" + _existingSaleRecords);
    }

    /**
     * Gives each registered callback its turn once the tables exist.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        for (RoomDatabase.Callback _callback : SaleRecordDatabase_Impl.getCallbackList(this.database)) {
            _callback.onCreate(_db);
        }
    }

    /**
     * Hands the open database to Room, then to each registered callback.
     */
    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        this.database.opened(_db);
        for (RoomDatabase.Callback _callback : SaleRecordDatabase_Impl.getCallbackList(this.database)) {
            _callback.onOpen(_db);
        }
    }

    /**
     * One column mapping of a foreign key, as `PRAGMA foreign_key_list` lists it.
     */
    private static final class ForeignKeyWithSequence implements Comparable<ForeignKeyWithSequence> {
        /**
         * id groups the rows of one key, sequence orders its columns, from names the column in
         * this table and to the column it references.
         */
        final int id;
        final int sequence;
        final String from;
        final String to;

        ForeignKeyWithSequence(int id, int sequence, String from, String to) {
            this.id = id;
            this.sequence = sequence;
            this.from = from;
            this.to = to;
        }

        @Override
        public int compareTo(ForeignKeyWithSequence other) {
            // Orders by key, then by position: (0, 1) sorts after (0, 0) and before (1, 0).
            int byId = Integer.compare(id, other.id);
            return byId != 0 ? byId : Integer.compare(sequence, other.sequence);
        }
    }

    /**
     * Every column mapping of the foreign key list, in key and sequence order.
     */
    private static List<ForeignKeyWithSequence> readForeignKeyFieldMappings(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        int seqIndex = cursor.getColumnIndex("seq");
        int fromIndex = cursor.getColumnIndex("from");
        int toIndex = cursor.getColumnIndex("to");
        List<ForeignKeyWithSequence> result = new ArrayList<>();
        // Rewinds before reading so every row is collected, whatever position the cursor was left
        // at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            result.add(new ForeignKeyWithSequence(cursor.getInt(idIndex), cursor.getInt(seqIndex),
                    cursor.getString(fromIndex), cursor.getString(toIndex)));
        }
        // Sorting keeps each key's columns in seq order, which the caller relies on when it
        // appends them to its lists.
        java.util.Collections.sort(result);
        return result;
    }

    /**
     * The index with its columns and their orders, or null when `PRAGMA index_xinfo` cannot be read.
     */
    private static TableInfo.Index readIndex(SupportSQLiteDatabase database, String name, boolean unique) {
        Cursor cursor = database.query("PRAGMA index_xinfo(`" + name + "`)");
        try {
            int seqnoIndex = cursor.getColumnIndex("seqno");
            int cidIndex = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            int descIndex = cursor.getColumnIndex("desc");
            // A missing column yields null, which makes the caller drop all indices from the
            // comparison.
            if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
                return null;
            }
            // Keyed by seqno so the values come out in index column order, whatever order the rows
            // arrive in.
            java.util.TreeMap<Integer, String> columns = new java.util.TreeMap<>();
            java.util.TreeMap<Integer, String> orders = new java.util.TreeMap<>();
            while (cursor.moveToNext()) {
                // a negative column id is the row id, not a column of the index
                if (cursor.getInt(cidIndex) < 0) {
                    continue;
                }
                int seqno = cursor.getInt(seqnoIndex);
                columns.put(seqno, cursor.getString(nameIndex));
                // SQLite's desc flag is 1 for a descending column and 0 otherwise.
                orders.put(seqno, cursor.getInt(descIndex) > 0 ? "DESC" : "ASC");
            }
            return new TableInfo.Index(name, unique, new ArrayList<>(columns.values()), new ArrayList<>(orders.values()));
        } finally {
            cursor.close();
        }
    }

}
