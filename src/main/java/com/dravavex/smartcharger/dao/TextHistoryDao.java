/*
 * Maps TextHistory entities to the TEXT_HISTORY table. In that table, TEXT is a non-null string
 * primary key and TEXT_DATA is an optional blob. Property ordinals 0 and 1 follow the column order
 * in createTable, which is also the order of the cursor offsets in the read methods. Bind
 * positions 1 and 2 are the same two columns, counted from one. The key is the text itself, never
 * the SQLite row id.
 */
package com.dravavex.smartcharger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavex.smartcharger.dao.bean.TextHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * dao包下相关java
 *
 * 用来操作数据库中TEXT_HISTORY表
 */
public class TextHistoryDao extends AbstractDao<TextHistory, String> {

    public static final String TABLENAME = "TEXT_HISTORY";

    /**
     * Each Property gives its ordinal, Java type, field name, primary-key flag and column name;
     * the ordinals must match the column order in createTable.
     */
    public static class Properties {
        public final static Property Text = new Property(0, String.class, "text", true, "TEXT");
        public final static Property TextData = new Property(1, byte[].class, "textData", false, "TEXT_DATA");
    }


    public TextHistoryDao(DaoConfig config) {
        super(config);
    }

    public TextHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so an existing table is left as it is instead of
        // causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEXT_HISTORY\" (" +
                "\"TEXT\" TEXT PRIMARY KEY NOT NULL ," + // 0: text
                "\"TEXT_DATA\" BLOB);"); // 1: textData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXT_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TextHistory entity) {
        // Clearing bindings first leaves a null field as SQL NULL rather than a value left from an
        // earlier entity on a reused statement.
        stmt.clearBindings();
 
        String text = entity.getText();
        if (text != null) {
            // Parameters count from one, so 1 is TEXT and 2 is TEXT_DATA.
            stmt.bindString(1, text);
        }
 
        byte[] textData = entity.getTextData();
        if (textData != null) {
            stmt.bindBlob(2, textData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TextHistory entity) {
        // Binds the same way as the DatabaseStatement overload, but on Android's native
        // SQLiteStatement.
        stmt.clearBindings();
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(1, text);
        }
 
        byte[] textData = entity.getTextData();
        if (textData != null) {
            stmt.bindBlob(2, textData);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so offset + 0 is TEXT; a
        // NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TextHistory readEntity(Cursor cursor, int offset) {
        TextHistory entity = new TextHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // text
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1) // textData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TextHistory entity, int offset) {
        // Refills an existing entity in place, using the same column offsets and null handling as
        // the overload that creates a new entity.
        entity.setText(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTextData(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
     }

    @Override
    protected final String updateKeyAfterInsert(TextHistory entity, long rowId) {
        // rowId is ignored because the primary key is the text column; the key stays the entity's
        // own text.
        return entity.getText();
    }
    
    @Override
    public String getKey(TextHistory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getText();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TextHistory entity) {
        // An entity counts as keyed only when its text is set.
        return entity.getText() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type.
        return true;
    }
    
}
