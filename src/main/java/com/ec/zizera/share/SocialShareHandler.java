package com.ec.zizera.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.PackageName;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.support.PackageHelper;

public class SocialShareHandler{

	/**
	 * Share content to selected Social Media native Application
	 * 
	 * @param dialog : Selected Social Media in where to share the content.
	 * @param text : Assigned message, shown on Social Media when content is shared on it.
	 * @param subject : Requested subject of content.
	 * @param source : Requested image or video content.
	 */
	public static void shareToMedia(String dialog, String text, String subject, String source)
	{
		// dialog is a PackageName constant name such as INSTAGRAM or EMAIL. The application id is
		// the installed package found for it, or its default package name when none is installed.
		String packageName = PackageHelper.getPackageInfo(dialog).getApplicationId();
		// A known app that is not installed goes to the store listing for its default package name
		// instead of sharing.
		if(packageName != null && PackageHelper.isInstalled(dialog)){
			Logger.log("shareContentOnMedia : " + packageName);
			Intent share = new Intent();
			if(dialog.equals(PackageName.INSTAGRAM.name())) {				
				String path = "file:///" + Settings.getWidgetResourcePath("zizera_scope_selection") + "/" +"assets/styles/log.jpg";
		        Logger.log("Image path : " + path);
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(source));
				share.setType("image/*");
			}else if(dialog.equals(PackageName.EMAIL.name())) {	
				share.setType("text/plain");
				share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				String path = "file:///" + Settings.getWidgetResourcePath("zizera_scope_selection") + "/" +"assets/styles/log.jpg";
				Logger.log("Image path : " + path);
				share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{" "});
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(source));
			}else{
				share.setType("text/plain");
			}
			share.setAction(Intent.ACTION_SEND);
			// Setting the package limits the chooser built in openShareIntent to activities of
			// this one app.
			share.setPackage(packageName);
		    share.putExtra(Intent.EXTRA_TEXT, text);
		    share.putExtra(Intent.EXTRA_SUBJECT, subject);
		    openShareIntent(share);
		}else{
			// If starting the market: URI throws ActivityNotFoundException, the Play Store web
			// page for the same id is opened instead.
			try{
				ZizeraApplication.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageHelper.getPackageInfo(dialog).getApplicationId())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}catch(ActivityNotFoundException e){
				openShareIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.getPackageInfo(dialog).getApplicationId())));
			}
		}
	}
	
	/**
	 * Share content to selected Social Media native Application
	 * 
	 * @param text : Assigned message, shown on Social Media when content is shared on it.
	 * @param packageName : Selected Social Media package name.
	 */
	  public static void shareTo(String text, String packageName, String subject, String stream) {
	        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        if (stream != null && stream.length() > 0) {
	            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stream));
	        }
	        openShareIntent(shareIntent);
	    }
	/**
	 * Open an intent to share the content from the app.
	 * 
	 * @param share the intent to share through a chooser
	 */
	public static void openShareIntent(Intent share){
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK on the chooser.
		// setFlags replaces any flags the caller already set on share.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent sharingIntent = Intent.createChooser(share, "Share");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZizeraApplication.getContext().startActivity(sharingIntent);
	}
	
}
