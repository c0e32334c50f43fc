/*
 * Opens one SQLite database in the internal repository directory through greenDAO and offers
 * insert, update, delete, count and lookup on model objects. Every operation first resolves a DAO
 * from the model's class in getDao, which knows three model types, and then calls that DAO or
 * builds a query on it. The count and list overloads that take a property map turn the map into
 * one AND-joined SQL condition. The session made in the constructor serves every call, and close
 * releases the database through the open helper.
 */
package com.ec.zizera.internal.db;

import android.content.Context;

import com.ec.zizera.internal.data.BaseModel;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ZDbHandler {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    DaoMaster.DevOpenHelper helper;

    public ZDbHandler(Context context) {
        // The directory is created first because the database file is placed inside it, and SQLite
        // cannot create a file in a missing directory.
        File file = new File(FileManager.getInternalRepositoryPath());
        if (!file.exists())
            file.mkdirs();
        Logger.log("Database_ initilising database");
        helper = new DaoMaster.DevOpenHelper(context, FileManager.getInternalRepositoryPath() + "/ZizeraV2CoreSqlite1.db", null);
        // getWritableDatabase opens or creates the file, and the single session built from it is
        // used by every method below.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    public long insert(BaseModel model) {
        return (getDao(model.getClass()).insert(model));
    }

    /**
     * The DAO is chosen from the first element's class, so the list must be non-empty and hold a
     * single model type; an empty list throws IndexOutOfBoundsException. All rows are inserted in
     * one transaction.
     */
    public void bulkInsert(List<BaseModel> models) {
        getDao(models.get(0).getClass()).insertInTx(models);
    }

    /**
     * Same rules as bulkInsert, but a row whose primary key already exists is replaced instead of
     * causing a conflict.
     */
    public void bulkInsertOrReplace(List<BaseModel> models) {
        getDao(models.get(0).getClass()).insertOrReplaceInTx(models);
    }

    public void update(BaseModel model) {
        getDao(model.getClass()).update(model);
    }

    public void delete(BaseModel model) {
        getDao(model.getClass()).delete(model);
    }

    public void deleteAll(Class<? extends BaseModel> type) {
        getDao(type).deleteAll();
    }

    public long getCount(Class<? extends BaseModel> type) {
        return getDao(type).queryBuilder().count();
    }

    /**
     * True when at least one row has the model's id as its primary key.
     */
    public boolean isExist(BaseModel model) {
        return getDao(model.getClass()).queryBuilder().where(
                getDao(model.getClass()).getPkProperty().eq(model.getId())).count() > 0;
    }

    public List getList(Class<? extends BaseModel> type) {
        QueryBuilder queryBuilder = getDao(type).queryBuilder();
        // forCurrentThread gives a query instance bound to the calling thread, because greenDAO
        // queries are not shared across threads.
        return queryBuilder.build().forCurrentThread().list();
    }

    /**
     * Counts rows that match every map entry. A String-typed property becomes "COLUMN IS ?" with
     * its value bound, and any other type has its value written into the SQL text, so ITEM_ID="a"
     * and a Long column N=3 give "ITEM_ID IS ? AND N IS 3" with args ["a"]. Placeholders and args
     * are added in the same loop, so their order matches whatever order the map yields.
     */
    public long getCount(Class<? extends BaseModel> type, HashMap<Property, Object> queryParams) {
        Set<Property> keySet = queryParams.keySet();
        QueryBuilder queryBuilder = getDao(type).queryBuilder();
        StringBuilder sb = new StringBuilder();
        // String values are bound as query arguments instead of being concatenated into the SQL
        List<Object> args = new ArrayList<>();
        Iterator<Property> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Property key = iterator.next();
            Object value = queryParams.get(key);
            if (key.type.equals(String.class)) {
                args.add(String.valueOf(value));
                value = "?";
            }
            // IS is used instead of =, so a null value for a non-string property is written as "IS
            // null" and matches NULL columns.
            sb.append(key.columnName + " IS " + value);
            if (iterator.hasNext()) {
                sb.append(" AND ");
            }
        }
        Logger.log("DAO: query " + sb);
        return queryBuilder.where(new WhereCondition.StringCondition(sb.toString(), args.toArray())).count();
    }

    /**
     * Builds the condition the same way as the count overload, but returns the matching rows as
     * model objects.
     */
    public List getList(Class<? extends BaseModel> type, HashMap<Property, Object> queryParams) {
        Set<Property> keySet = queryParams.keySet();
        QueryBuilder queryBuilder = getDao(type).queryBuilder();
        StringBuilder sb = new StringBuilder();
        // String values are bound as query arguments instead of being concatenated into the SQL
        List<Object> args = new ArrayList<>();
        Iterator<Property> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Property key = iterator.next();
            Object value = queryParams.get(key);
            if (key.type.equals(String.class)) {
                args.add(String.valueOf(value));
                value = "?";
            }
            sb.append(key.columnName + " IS " + value);
            if (iterator.hasNext()) {
                sb.append(" AND ");
            }
        }
        Logger.log("DAO: query " + sb);
        return queryBuilder.where(new WhereCondition.StringCondition(sb.toString(), args.toArray())).build().forCurrentThread().list();
    }

    /**
     * Looks the model up by its id and returns the first stored match, or null when no row has
     * that key.
     */
    public BaseModel getObject(BaseModel model) {
        List list = getDao(model.getClass()).queryBuilder().where(
                getDao(model.getClass()).getPkProperty().eq(model.getId())).build().forCurrentThread().list();
        if (list.size() > 0)
            return (BaseModel) list.get(0);
        return null;
    }

    public void close() {
        if (helper != null)
            helper.close();
    }

    /**
     * Classes are matched by name against the three models this session has DAOs for. Any other
     * type yields null, and the caller's DAO call then fails with a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private AbstractDao getDao(Class<? extends BaseModel> type) {
        if (type.getName().equals(TestModel.class.getName())) {
            return daoSession.getTestModelDao();
        } else if (type.getName().equals(DataVersionModel.class.getName())) {
            return daoSession.getDataVersionModelDao();
        } else if (type.getName().equals(DownloadStatusModel.class.getName())) {
            return daoSession.getDownloadStatusModelDao();
        }
        return null;
    }

}
