/*
 * Holds the RecordDao of one session along with its own copy of the DAO configuration. Each
 * session therefore keeps a separate identity cache, which clear() empties.
 */
package com.poly.book.greendao.gen;

import com.poly.book.greendao.model.Record;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of one session.
 **/
public class DaoSession extends AbstractDaoSession {

  private final DaoConfig recordDaoConfig;

  private final RecordDao recordDao;

  public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
      daoConfigMap) {
    super(db);

    // Cloning keeps this session's identity cache apart from other sessions built from the same
    // DaoMaster map.
    recordDaoConfig = daoConfigMap.get(RecordDao.class).clone();
    recordDaoConfig.initIdentityScope(type);

    recordDao = new RecordDao(recordDaoConfig, this);

    registerDao(Record.class, recordDao);
  }
  
  public void clear() {
    recordDaoConfig.clearIdentityScope();
  }

  public RecordDao getRecordDao() {
    return recordDao;
  }

}
