/*
 * Maps Device objects to rows of the DEVICE table and back for greenDAO, keyed by a Long id. The
 * column order fixed in Properties and createTable is the order bindValues uses for its 1-based
 * statement slots and readEntity uses as cursor offsets, so all of them must change together.
 * After an insert, the row id SQLite assigns is copied into the entity, and from then on the
 * object counts as stored.
 */
package com.dravavex.smartcharger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavex.smartcharger.dao.bean.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * dao包下相关java
 *
 * 用来操作数据库中DEVICE表
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Each Property gives index, Java type, field name, primary-key flag and column name; the
     * index is the column's position in createTable and in the rows readEntity reads.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property IsReConnect = new Property(3, boolean.class, "isReConnect", false, "IS_RE_CONNECT");
    }


    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, so it can run
        // on every open; without it a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and IS_RE_CONNECT is NOT
        // NULL because it holds a primitive boolean.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"DEVICE_NAME\" TEXT," + // 2: deviceName
                "\"IS_RE_CONNECT\" INTEGER NOT NULL );"); // 3: isReConnect
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Clearing first matters because a null id, mac or deviceName skips its bind, and that
        // slot must stay NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, so on insert SQLite picks the next row id.
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }
        // Stored as 1 or 0 to fit the INTEGER column.
        stmt.bindLong(4, entity.getIsReConnect() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // Same slots and null handling as the DatabaseStatement overload, but for the platform
        // SQLiteStatement type; keep both bodies in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }
        stmt.bindLong(4, entity.getIsReConnect() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Columns are read by position from offset, so the entity can start partway through a
        // wider row; any nonzero IS_RE_CONNECT gives true.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceName
            cursor.getShort(offset + 3) != 0 // isReConnect
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsReConnect(cursor.getShort(offset + 3) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // The row id given by SQLite becomes the entity's id.
        entity.setId(rowId);
        // e.g. an insert that gets row id 7 sets the entity's id to 7 and returns 7.
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        // save() inserts an entity without id and updates one with id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
