/*
 * Builds the schema and the sessions for the RECORD table. OpenHelper creates the tables when the
 * database file is first made. DevOpenHelper handles any version change by dropping every table
 * and recreating it, which discards stored rows. A DaoMaster wraps an open database, registers
 * RecordDao and hands out DaoSession objects built from its DAO configuration map.
 */
package com.poly.book.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 主类（用于创建数据库、数据库表，创建DaoSession或者查询DAO）
 * 描述：管理数据库,创建表,删除表<br>
 */
public class DaoMaster extends AbstractDaoMaster {
  /**
   * Raising this number makes DevOpenHelper wipe and rebuild the RECORD table the next time the
   * database opens.
   */
  public static final int SCHEMA_VERSION = 1;

  /** 创建所有表 */
  public static void createAllTables(Database db, boolean ifNotExists) {
    RecordDao.createTable(db, ifNotExists);
  }

  /** 删除所有表 */
  public static void dropAllTables(Database db, boolean ifExists) {
    RecordDao.dropTable(db, ifExists);
  }

  /** 创建开发中的 DaoSession */
  public static DaoSession newDevSession(Context context, String name) {
    Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
    DaoMaster daoMaster = new DaoMaster(db);
    return daoMaster.newSession();
  }

  /**
   * Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase, so both constructors end in
   * the same setup.
   */
  public DaoMaster(SQLiteDatabase db) {
    this(new StandardDatabase(db));
  }

  public DaoMaster(Database db) {
    super(db, SCHEMA_VERSION);
    // Registration fills daoConfigMap. DaoSession looks up that map by RecordDao.class, so without
    // this step the session constructor finds no config.
    registerDaoClass(RecordDao.class);
  }

  @Override
  public DaoSession newSession() {
    // With the Session scope, loading the same key twice within one session returns the same
    // cached Record object.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

  /**
   * 连接OpenHelper，会根据表版本号去调用onUpgrade()方法使用调用dropAllTables()方法
   */
  public static class DevOpenHelper extends OpenHelper {
    public DevOpenHelper(Context context, String name) {
      super(context, name);
    }

    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
      Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
      dropAllTables(db, true);
      onCreate(db);
    }
  }

  public static abstract class OpenHelper extends DatabaseOpenHelper {
    public OpenHelper(Context context, String name) {
      super(context, name, SCHEMA_VERSION);
    }

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      // false means plain CREATE TABLE, because onCreate runs only when the database is first
      // created.
      createAllTables(db, false);
    }
  }
}
