/*
 * Maps Record objects to rows of the RECORD table and back. The column order set by createTable is
 * shared by the Properties ordinals, by the 1-based parameter positions in both bindValues
 * overloads and by the 0-based cursor positions in readEntity. Adding or moving a column means
 * changing all four places together. greenDAO calls these hooks from its insert, update, load and
 * query methods.
 */
package com.poly.book.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.poly.book.greendao.model.Record;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD".“RECORD”表的DAO
 */
public class RecordDao extends AbstractDao<Record, Long> {

  public static final String TABLENAME = "RECORD";

  /**
   * Properties of entity Record.
   */
  public static class Properties {
    /**
     * Each Property gives its ordinal, Java type, field name, whether it is the primary key, and
     * its column name. Query conditions such as Uuid.eq compare against that column.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
    public final static Property Indices = new Property(2, String.class, "indices", false, "INDICES");
    public final static Property UpdateTime = new Property(3, Long.class, "updateTime", false, "UPDATE_TIME");
    public final static Property Configs = new Property(4, String.class, "configs", false, "CONFIGS");
    public final static Property Tag = new Property(5, String.class, "tag", false, "TAG");
  }


  public RecordDao(DaoConfig config) {
    super(config);
  }
  
  public RecordDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(Database db, boolean ifNotExists) {
    // When ifNotExists is true, an existing RECORD table is left untouched instead of causing an
    // error.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" + //
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"UUID\" TEXT," + // 1: uuid
        "\"INDICES\" TEXT," + // 2: indices
        "\"UPDATE_TIME\" INTEGER," + // 3: updateTime
        "\"CONFIGS\" TEXT," + // 4: configs
        "\"TAG\" TEXT);"); // 5: tag
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD\"";
    db.execSQL(sql);
  }

  /**
   * bindValues方法：将实体类各个参数绑定到语句的对应字段
   */
  @Override
  protected final void bindValues(DatabaseStatement statement, Record entity) {
    // A null field skips its bind, so clearing first makes sure that slot is NULL rather than a
    // value left from an earlier use of the statement.
    statement.clearBindings();
 
    Long id = entity.getId();
    // An unbound id is NULL, so on insert SQLite's AUTOINCREMENT key assigns the row id.
    if (id != null) {
      statement.bindLong(1, id);
    }
 
    String uuid = entity.getUuid();
    if (uuid != null) {
      statement.bindString(2, uuid);
    }
 
    String indices = entity.getIndices();
    if (indices != null) {
      statement.bindString(3, indices);
    }
 
    Long updateTime = entity.getUpdateTime();
    if (updateTime != null) {
      statement.bindLong(4, updateTime);
    }
 
    String configs = entity.getConfigs();
    if (configs != null) {
      statement.bindString(5, configs);
    }
 
    String tag = entity.getTag();
    if (tag != null) {
      statement.bindString(6, tag);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Record entity) {
    stmt.clearBindings();
 
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
 
    String uuid = entity.getUuid();
    if (uuid != null) {
      stmt.bindString(2, uuid);
    }
 
    String indices = entity.getIndices();
    if (indices != null) {
      stmt.bindString(3, indices);
    }
 
    Long updateTime = entity.getUpdateTime();
    if (updateTime != null) {
      stmt.bindLong(4, updateTime);
    }
 
    String configs = entity.getConfigs();
    if (configs != null) {
      stmt.bindString(5, configs);
    }
 
    String tag = entity.getTag();
    if (tag != null) {
      stmt.bindString(6, tag);
    }
  }

  @Override
  protected final Long updateKeyAfterInsert(Record entity, long rowId) {
    // Writes the row id that SQLite assigned back into the entity, so a Record inserted with a
    // null id can later be updated or deleted.
    entity.setId(rowId);
    return rowId;
  }
  
  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset shifts every column position. For example, with offset 3 the id comes from cursor
    // column 3 and tag from column 8.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  /** @inheritdoc */
  @Override
  public Record readEntity(Cursor cursor, int offset) {
    // Each SQL NULL column becomes a Java null rather than 0 or an empty string.
    Record entity = new Record( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // indices
        cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // updateTime
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // configs
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // tag
    );
    return entity;
  }
   
  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Record entity, int offset) {
    // Overwrites every field of an existing entity in place, in the same column order as the
    // constructor form above.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setIndices(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    entity.setConfigs(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
   }
  

  @Override
  public Long getKey(Record entity) {
    // Returns null for a null entity instead of dereferencing it.
    if(entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  @Override
  public boolean hasKey(Record entity) {
    // False for a Record that has not been inserted yet and still has a null id.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
