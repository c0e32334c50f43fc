/*
 * Requests dialogs by type: each show or setData call publishes a ShowDialogEvent with the type,
 * title and message through AppEventDispatcher, and whatever handles that event does the display.
 * show records the latest type in dialogType, and the one-string variant also stores that string
 * in mContent and logs it. doOkay and doCancel cast the given context to ZizeraActivity and finish
 * it, and subclasses are meant to override them.
 */
package com.ec.zizera.ui.dialogs;

import android.content.Context;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.event.ShowDialogEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

public class ZDialog
{
		/**
		 * Application context, taken when the object is created; neither constructor replaces it.
		 */
		private Context mContext = ZizeraApplication.getContext();
		private String mContent;
		private String mTitle;
		private String mDisc;
		private String mTitleMsg;
		private ZDialogListener mListener;
		private Object mObject;
		private DialogsType dialogType;
	
		
		public ZDialog(Context context)
		{
			
		}

		/**
		 * Only the listener is stored; the context argument is not kept.
		 */
		public ZDialog(Context context, ZDialogListener listener)
		{
			this.mListener = listener;
		}
		
		/*zizera needs to overrider this method. */
		protected void doCancel(Context context, DialogsType dialogType)
		{
			((ZizeraActivity)context).finish();
		}
		
		/*zizera needs to overrider this method. */
		protected void doOkay(Context context, DialogsType dialogType) 
		{
			((ZizeraActivity)context).finish();
		}
		
		/**
		 * @param dialogType
		 */
		public void setData(DialogsType dialogType)
		{
			// Sends empty strings rather than null, unlike show(DialogsType), which passes null
			// title and message.
			setData(dialogType, "", "");
		}
	/**
	 * 
	 * @param dialogType
	 * @param title
	 * @param message
	 */
	public void setData(DialogsType dialogType, String title, String message)
		{	
			AppEventDispatcher.notify(new ShowDialogEvent(dialogType,title, message));	 
		}
		
		/**
		 * @param dialogType
		 */
		public void show(DialogsType dialogType)
		{
				this.dialogType = dialogType;
				// Clears any object left from an earlier call before the event is published.
				mObject = null;
				setData(dialogType, null, null);
		}
		
		/**
		 * @param dialogType
		 * @param title
		 * @param message
		 */
		public void show(DialogsType dialogType, String title, String message)
		{
				this.dialogType = dialogType;
				setData(dialogType, title, message);
		}
		
		/**
		 * @param dialogType
		 * @param insaneObject
		 */
		public void show(DialogsType dialogType, String insaneObject)
		{
				this.dialogType = dialogType;
				this.mContent = insaneObject;
				setData(dialogType, null, null);
				Logger.log("Dialog_ showing dialog of id:"+ dialogType+" , "+insaneObject);
		}
		
	
}
