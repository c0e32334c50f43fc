package com.ec.zizera.internal.db;

import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.publications.ResoursesDownloadEvent;

import org.json.JSONObject;

/**
 * This class keeps the download status counts in the database and notifies download status events.
 *
 */
public class DownloadStatusHelper {
	
/**
 * It increases downloadstatus completed file count by 1.
 * @param id reference id for DownloadStatus.
 */
	public static synchronized void updateCompletedStatus(String id) {
		// Every method here is static synchronized on DownloadStatusHelper, so all of them share
		// one class lock.
		updateCompletedStatus(id, 1);
	}
	
	/**
	 * It increases downloadstatus completed file count by statusLevel.
	 * @param id reference id for DownloadStatus.
	 */
	public static synchronized void updateCompletedStatus(String id,int statusLevel) {
		// The read, the recompute and the write happen under the class lock, so two updates from
		// this class to the same id cannot interleave.
		DownloadStatusModel downloadStatusModel = (DownloadStatusModel)Database.getZDbHandler().getObject(new DownloadStatusModel(id));
		int completedItems = 0, totalItems = 0, failedItems = 0;
		// When no row exists, all counts stay zero and statusLevel is ignored. A 0/0/0 row with
		// status 100 is then inserted.
		if (downloadStatusModel != null) {
			completedItems = statusLevel;
			if (downloadStatusModel.getCompletedItems() != null) {
				completedItems = completedItems + downloadStatusModel.getCompletedItems();
			}
			if (downloadStatusModel.getTotalItems() != null) {
				totalItems = downloadStatusModel.getTotalItems();
			}
			// Completed never exceeds total. Example: total 5, completed 4 and statusLevel 3 give
			// 7, which is clamped to 5.
			if (completedItems >= totalItems) {
				completedItems = totalItems;
			}
			if (downloadStatusModel.getFailedItems() != null) {
				failedItems = downloadStatusModel.getFailedItems();
			}
		}
		
		Logger.log("ECS::: ID:" + id + "; totalCount:" + totalItems + ";completedCount:" + completedItems + ";failedItems:" + failedItems + ";status:" + (downloadStatusModel != null ? downloadStatusModel.getStatus() : null));
		int downloadStatus = 0;
		// Status is 100 once completed reaches total, otherwise 0. Any earlier status is replaced.
		if (completedItems >= totalItems) {
			downloadStatus = 100;
		}
		downloadStatusModel = new DownloadStatusModel(id, totalItems, completedItems, failedItems, downloadStatus);
		
		// Inserts on the first use of the id and updates afterwards.
		if (!Database.getZDbHandler().isExist(downloadStatusModel)) {
			Database.getZDbHandler().insert(downloadStatusModel);
		} else {
			Database.getZDbHandler().update(downloadStatusModel);
		}
		
		
	}
	
	/**
	 * It increases downloadstatus failed and completed file counts by 1.
	 * @param id reference id for DownloadStatus.
	 * 
	 */
	public static synchronized void updateFailedItemStatus(String id) {
		updateFailedItemStatus(id, 1);
	}
	
	/**
	 * It increases downloadstatus failed and completed file counts by statusLevel.
	 * @param id reference id for DownloadStatus.
	 * 
	 */
	public static synchronized void updateFailedItemStatus(String id,int statusLevel) {
		DownloadStatusModel downloadStatusModel = (DownloadStatusModel)Database.getZDbHandler().getObject(new DownloadStatusModel(id));
		int completedItems = 0, totalItems = 0, failedItems = 0;
		if (downloadStatusModel != null) {
			// A failed item also counts as completed, so the download can reach 100 even when
			// items failed. Example: total 3, completed 2 and one failure give completed 3, failed
			// 1 and status 100.
			completedItems = statusLevel;
			if (downloadStatusModel.getCompletedItems() != null) {
				completedItems = completedItems + downloadStatusModel.getCompletedItems();
			}
			if (downloadStatusModel.getTotalItems() != null) {
				totalItems = downloadStatusModel.getTotalItems();
			}
			failedItems = statusLevel;
			if (downloadStatusModel.getFailedItems() != null) {
				failedItems = failedItems + downloadStatusModel.getFailedItems();
			}
		}
		if (completedItems >= totalItems) {
			completedItems = totalItems;
		}
		
		Logger.log("ECS::: ID:" + id + "; totalCount:" + totalItems + ";completedCount:" + completedItems + ";failedItems:" + failedItems + ";status:" + (downloadStatusModel != null ? downloadStatusModel.getStatus() : null));
		int downloadStatus = 0;
		if (completedItems == totalItems) {
			downloadStatus = 100;
		}
		downloadStatusModel = new DownloadStatusModel(id, totalItems, completedItems, failedItems, downloadStatus);
		
		if (!Database.getZDbHandler().isExist(downloadStatusModel)) {
			Database.getZDbHandler().insert(downloadStatusModel);
		} else {
			Database.getZDbHandler().update(downloadStatusModel);
		}
		
	}
	
	/**
	 * It increases downloadstatus total file count by count.
	 * @param id reference id for downloadstatus.
	 * @param count number of files to increase total file count.
	 */
	public static synchronized void updateTotalCount(String id,int count) {
		int completedItems = 0, totalItems = 0, failedItems = 0, downloadStatus = 0;
		try {
			DownloadStatusModel downloadStatusModel = (DownloadStatusModel)Database.getZDbHandler().getObject(new DownloadStatusModel(id));
			if (downloadStatusModel != null) {
				completedItems = downloadStatusModel.getCompletedItems();
				totalItems = downloadStatusModel.getTotalItems();
				failedItems = downloadStatusModel.getFailedItems();
			}
		} catch (Exception e) {}
		// Total grows by count, and completed and failed are kept, but status is written as 0.
		// With no row, total starts at count.
		DownloadStatusModel downloadStatusModel = new DownloadStatusModel(id, totalItems + count, completedItems, failedItems, downloadStatus);
		if (!Database.getZDbHandler().isExist(downloadStatusModel)) {
			Logger.log("ECS:::insert: ID:" + id + "; totalCount:" + count);
			Database.getZDbHandler().insert(downloadStatusModel);
		} else {
			Logger.log("ECS:::update: ID:" + id + "; totalCount:" + count);
			Database.getZDbHandler().update(downloadStatusModel);
		}
		
	}
	
	
	/**
	 *  It notifies downloadstatus completed for id = ResoursesDownloadEvent.getParentID().
	 * @param event which notifies after downloads complted.
	 */
	public static synchronized void notifyDownloadStatus(ResoursesDownloadEvent event) {
		try {
			JSONObject data = getDownloadStatusJsonObject(event.getParentID());
			if (data != null) {
				// The event always reports 100, overriding the stored status. No event is raised
				// when no row exists for the parent id.
				data.put("status", 100);
				if (event.getId() != null && event.getId().length() > 0) {
					data.put("itemId", event.getId());
				}
				Logger.log("ECS::: data:" + data);
				// The event name is "app.download.status." followed by the parent id, so listeners
				// subscribe per parent.
				DownloadStatusHelper.raiseEvent("app.download.status." + event.getParentID(), data);
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 *  It notifies downloadstatus failed for id = ResoursesDownloadEvent.getParentID().
	 * @param event which notifies after download failed.
	 */
	public static synchronized void notifyDownloadError(ResoursesDownloadEvent event) {
		try {
			JSONObject data = getDownloadStatusJsonObject(event.getParentID());
			if (data != null) {
				// -1 marks failure, and the error code is added alongside it.
				data.put("status", -1);
				if (event.getId() != null && event.getId().length() > 0) {
					data.put("itemId", event.getId());
				}
				data.put("error", event.getErrorCode());
				Logger.log("ECS::: data:" + data);
				DownloadStatusHelper.raiseEvent("app.download.status." + event.getParentID(), data);
			}
		} catch (Exception e) {}
	}
	
	
/**
 * 
 * @param name name of the event.
 * @param data data in json object.
 */
	private static void raiseEvent(String name, JSONObject data) {
		Logger.log("Inside raiseEvent " + name + " , " + data);
		AppEventDispatcher.notify(new ApplicationEvent(name, data));
		
		
	}
	public static synchronized JSONObject getDownloadStatusJsonObject(String id) {
		JSONObject json = null;
		try {
			DownloadStatusModel downloadStatusModel = (DownloadStatusModel)Database.getZDbHandler().getObject(new DownloadStatusModel(id));
			if (downloadStatusModel != null) {
				// A null count is left out of the JSON, because put with a null value removes the
				// key. Returns null when no row exists or the read throws.
				json = new JSONObject();
				try {
					json.put("id", id);
					json.put("totalItems", downloadStatusModel.getTotalItems());
					json.put("completedItems", downloadStatusModel.getCompletedItems());
					json.put("status", downloadStatusModel.getStatus());
					json.put("failedItems", downloadStatusModel.getFailedItems());
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
		
		return json;
	}
}
