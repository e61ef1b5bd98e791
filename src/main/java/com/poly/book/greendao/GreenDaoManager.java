/*
 * Keeps one greenDAO session for the whole process over the local database file, and offers
 * helpers that create, read, update and delete Record rows found by their uuid. init must run
 * first. It opens the writable database, builds the DaoMaster and stores the session. Every other
 * helper reaches RecordDao through that session, so calling one before init throws a
 * NullPointerException on daoSession.
 */
package com.poly.book.greendao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.poly.book.greendao.gen.DaoMaster;
import com.poly.book.greendao.gen.DaoSession;
import com.poly.book.greendao.gen.RecordDao;
import com.poly.book.greendao.model.Record;
import com.poly.book.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class GreenDaoManager {
    private static final String TAG = "GreenDaoManager";
    private Context context;

    private static final String DB_NAME = "poly_data.db";

    private DaoSession daoSession;

    /**
     * INSTANCE is created when this holder class loads, which happens on the first call to
     * getInstance.
     */
    private static class Singleton {
        @SuppressLint("StaticFieldLeak")
        private static GreenDaoManager INSTANCE = new GreenDaoManager();
    }

    public static GreenDaoManager getInstance() {
        return Singleton.INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        this.context = context;
        // DevOpenHelper drops and recreates every table when the stored schema version differs
        // from DaoMaster.SCHEMA_VERSION.
        Database database = new DaoMaster.DevOpenHelper(context, DB_NAME).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public RecordDao getRecordDao(){
        return daoSession.getRecordDao();
    }

    public void addOrUpdateRecord(String uuid, ArrayList<Integer> indices, Long updateTime) {
        RecordDao recordDao = getRecordDao();

        // unique() returns null when no row has this uuid, and greenDAO throws if more than one
        // row does, so each uuid must appear in at most one row.
        Record record = recordDao.queryBuilder().where(RecordDao.Properties.Uuid.eq(uuid)).unique();

        if (record != null) {
            record.setUuid(uuid);
            record.setIndices(indices);
            record.setUpdateTime(updateTime);
            recordDao.update(record);
        } else {
            // A null id lets the AUTOINCREMENT key assign the row id. indices is stored as the
            // string from ClickUtil.listToString, and configs and tag start as empty strings.
            recordDao.insert(new Record(null, uuid, ClickUtil.listToString(indices), updateTime, "", ""));
        }
    }

    public List<Record> getAllRecord(){
        return getRecordDao().queryBuilder().list();
    }


    /**
     * Keeps only records whose indices string is neither null nor empty. For three rows with
     * indices "", null and a non-empty value, only the third is returned. The result is never
     * null.
     */
    public List<Record> getAllRecordWithProgress(){
        List<Record> allRecords = getRecordDao().queryBuilder().list();
        List<Record> listResult = new ArrayList<>();
        if (null != allRecords && allRecords.size() > 0){
            for (Record record : allRecords){
                if (null != record && !TextUtils.isEmpty(record.getIndices())){
                    listResult.add(record);
                }
            }
        }
        return listResult;
    }

    public void updateRecord(Record record){
        getRecordDao().update(record);
    }

    public void removeRecord(Record record){
        getRecordDao().delete(record);
    }

    public Record getRecord(String uuid){
        return getRecordDao().queryBuilder().where(RecordDao.Properties.Uuid.eq(uuid)).unique();
    }
}
