/*
 * greenDAO DAO for CropImage rows: it builds and drops the CROP_IMAGE table, binds entity fields
 * to insert and update statements, reads rows back from cursors and uses the auto-increment _id as
 * the key. Properties, the column order and the bind and cursor indexes must all stay in step.
 */
package com.dravavex.smartcharger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavex.smartcharger.dao.bean.CropImage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * dao包下相关java
 *
 * 用来操作数据库中CROP_IMAGE表
 */
public class CropImageDao extends AbstractDao<CropImage, Long> {

    public static final String TABLENAME = "CROP_IMAGE";

    public static class Properties {
        /**
         * The first argument is the column's ordinal, used as the cursor offset in readEntity and
         * readKey.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageUrl = new Property(1, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ImageData = new Property(2, byte[].class, "imageData", false, "IMAGE_DATA");
    }


    public CropImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, building the table again is a no-op and does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CROP_IMAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IMAGE_URL\" TEXT," + // 1: imageUrl
                "\"IMAGE_DATA\" BLOB);"); // 2: imageData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CROP_IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CropImage entity) {
        // Clearing first means a null field stays unbound, so it is stored as NULL, not the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, cursor offsets at 0, so column 0 (_id) is bound at 1.
            stmt.bindLong(1, id);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }
 
        byte[] imageData = entity.getImageData();
        if (imageData != null) {
            stmt.bindBlob(3, imageData);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; both versions must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CropImage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }
 
        byte[] imageData = entity.getImageData();
        if (imageData != null) {
            stmt.bindBlob(3, imageData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the columns start after other columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CropImage readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field; imageData stays null, not an empty array.
        CropImage entity = new CropImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageUrl
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // imageData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CropImage entity, int offset) {
        // Refills an existing entity in place, in the same column order as the constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(CropImage entity, long rowId) {
        // The row id given by SQLite becomes the entity's id, which GalleryActivity deletes by.
        entity.setId(rowId);
        // Example: inserting into a table whose last _id is 4 returns row id 5, and the entity now
        // has id 5.
        return rowId;
    }
    
    @Override
    public Long getKey(CropImage entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CropImage entity) {
        // The entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update and refresh be used on CropImage rows.
        return true;
    }
    
}
