/*
 * Records links between an item id, the thing it is associated to and a relative path, in a
 * greenDAO database file under the external repository path. The constructor opens that database
 * for writing and makes one session, which every method reaches through getDao, and close releases
 * the helper. Failed queries give null rather than an empty list, and insert errors are only
 * logged.
 */
package com.ec.zizera.internal.db;

import android.content.Context;

import com.ec.zizera.internal.db.resource.ResourceAssociationModel;
import com.ec.zizera.internal.db.resource.ResourceAssociationModelDao;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

import java.io.File;
import java.util.List;

public class FileAssociationDbHandler {
	
	private static final String TAG = "Association_";
	
	private com.ec.zizera.internal.db.resource.DaoMaster daoMaster;
	private com.ec.zizera.internal.db.resource.DaoSession daoSession;
	com.ec.zizera.internal.db.resource.DaoMaster.DevOpenHelper helper;
	
	
	public FileAssociationDbHandler(Context mContext) {
		// The directory is created first so that the helper can create the database file inside
		// it.
		File file = new File(FileManager.getExternalRepositoryPath());
		if(!file.exists())	{
			file.mkdirs();
		}
		helper = new com.ec.zizera.internal.db.resource.DaoMaster.DevOpenHelper(mContext, FileManager.getExternalRepositoryPath() +"/ZizeraV2FileSqlite.db", null);
		// The database is opened writable once here and the session is kept for the life of this
		// object.
		daoMaster = new com.ec.zizera.internal.db.resource.DaoMaster(helper.getWritableDatabase());
		daoSession = daoMaster.newSession();
	}
	
	public void close() {
		if(helper != null) {
			helper.close();
		}
	}
	
	public synchronized void addLink(String itemId, String associatedTo, String relativePath) {
		try {
			ResourceAssociationModel model =new ResourceAssociationModel();
			model.setItemId(itemId);
			model.setAssociatedTo(associatedTo);
			model.setRelativePath(relativePath);
			// Any exception from the insert is logged and swallowed, so callers get no sign that
			// the link was not stored.
			getDao().insert(model);
		} catch(Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Gives null, not an empty list, when the query throws, and unlike getListByItemId this method
	 * is not synchronized.
	 */
	public List<ResourceAssociationModel> getListByAssociatedTo(String setName) {
		List<ResourceAssociationModel> list = null;
		try {
			list = getDao().queryBuilder()
					.where(ResourceAssociationModelDao.Properties.AssociatedTo.eq(setName))
					.list();
		} catch (Exception e) {
		}
		return list;
	}
	
	public synchronized List<ResourceAssociationModel> getListByItemId(String itemId) {
		List<ResourceAssociationModel> list = null;
		try {
			list = getDao().queryBuilder()
					.where(ResourceAssociationModelDao.Properties.ItemId.eq(itemId))
					.list();
		} catch (Exception e) {
		}
		return list;
	}
	
	public synchronized void delete(long pk) {
		// Nothing here catches errors, so any exception from the delete goes to the caller.
		getDao().deleteByKey(pk);
	}
	
	private ResourceAssociationModelDao getDao() {
		return daoSession.getResourceAssociationModelDao();
	}
	
}
