package com.poly.book.greendao.gen;

import com.poly.book.greendao.model.Record;

import java.util.Map;

import org.a.a.c.d;
import org.a.a.c_2;
import org.a.a.d.a_2;

/**
 * Holds the DAOs of one session.
 **/
public class DaoSession extends c_2 {

  private final a_2 recordDaoConfig;

  private final RecordDao recordDao;

  public DaoSession(org.a.a.b.a_2 db, d type, Map<Class<? extends org.a.a.a_2<?, ?>>, a_2>
      daoConfigMap) {
    super(db);

    // RecordDao must already be registered in DaoMaster, otherwise get returns null here. The
    // config is set to this session's type.
    recordDaoConfig = daoConfigMap.get(RecordDao.class).a();
    recordDaoConfig.a(type);

    recordDao = new RecordDao(recordDaoConfig, this);

    registerDao(Record.class, recordDao);
  }
  
  public void clear() {
    recordDaoConfig.c();
  }

  public RecordDao getRecordDao() {
    return recordDao;
  }

}
