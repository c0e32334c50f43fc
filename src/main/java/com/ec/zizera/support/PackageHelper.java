/*
 * Resolves app keys, either names of PackageName constants or dotted package ids, to installed
 * application ids through a lazily created singleton whose mPackages map caches each answer.
 * isInstalled and getPackageInfo fill the cache on a miss through checkNAddPackageNames. That
 * method hands each '|' separated candidate to addPackageInfo. addPackageInfo resolves each
 * candidate with getInstalledPackageName, which tries an exact PackageManager lookup and then a
 * substring search over installed apps. The other static helpers skip the cache and query
 * PackageManager directly: enabled flag, version name and code, the default activity for an
 * intent, and an email chooser built from the package list that getEmailIntents returns.
 */
package com.ec.zizera.support;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.PackageName;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper class to query/search the installed third-party package applications.
 * 
 */
public class PackageHelper {
	
	private static PackageHelper instance;
	/**
	 * An entry is only replaced when a later possible package is installed and the stored one is
	 * not. clearInfo empties the cache so the next lookup asks PackageManager again.
	 */
	final HashMap<String, PackageInfo> mPackages = new HashMap<String, PackageInfo>();
	
	/**
	 * The instance is created under the class lock so concurrent first calls share one cache; the
	 * return sits outside the lock because the field is set only once.
	 */
	private static PackageHelper getInstance() {
		synchronized (PackageHelper.class) {
			if(instance == null) {
				instance = new PackageHelper();
			}
		}
		return instance;
	}
	
	/**
	 * Returns false when the lookup still stores no entry, for example for a key that has no '.'
	 * and is not a PackageName constant name, since the constant scan never adds it.
	 */
	public static boolean isInstalled(String packageName) {
		boolean result = false;
		
		// Check if the package name exists.
		if(!getInstance().hasPackageInfo(packageName)) {
			getInstance().checkNAddPackageNames(packageName);
		}

		if(getInstance().hasPackageInfo(packageName)) {
			// Check package installed
			PackageInfo packageInfo = getPackageInfo(packageName);
			result = packageInfo.isInstalled();
		}
	
		return result;
	}
	
	/**
	 * Returns null when no entry could be stored for the key; otherwise returns the cached object
	 * itself, so later changes to it are seen by every caller.
	 */
	public static PackageInfo getPackageInfo(String packageName) {
		PackageInfo result = null;
		
		// Check if the package name exists.
		if(!getInstance().hasPackageInfo(packageName)) {
			getInstance().checkNAddPackageNames(packageName);
		}
		
		// Check package installed
		if(getInstance().hasPackageInfo(packageName)) {
			result = getInstance().mPackages.get(packageName);
			Logger.log("Application Package & Id : " + packageName + " - " + result.getPackageName() + " - " +result.getApplicationId());
		}
		return result;
	}
	
	/**
	 * An unknown package prints the stack trace and yields false, the same as a disabled one.
	 */
	public static boolean isAppEnabled(String packageName){
		boolean isEnabled = false;
		PackageManager pm = ZizeraApplication.getContext().getPackageManager();
		try
		{
		    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
		    isEnabled = appInfo.enabled;
		    return isEnabled;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}   
		
		return false;
	}

	/**
	 * Returns the empty string when the package is not found, so callers cannot tell a missing app
	 * from an empty version name.
	 */
	public static String getApplicationVersionName(String packageName) {
		PackageManager packageManager = ZizeraApplication.getContext().getPackageManager();
		String versionName = "";
		try { 
			versionName= packageManager.getPackageInfo(packageName,PackageManager.GET_META_DATA).versionName; 
		} catch (final PackageManager.NameNotFoundException e) { 
			Logger.error(e);
		}
		Logger.log("240 "+"getApplicationVersionName:"+versionName);
		return versionName;
	}
	
	/**
	 * The numeric versionCode is turned into a string; an unknown package gives "" rather than a
	 * number.
	 */
	public static String getApplicationVersionCode (String packageName) {
		PackageManager packageManager = ZizeraApplication.getContext().getPackageManager();
		String versionCode = "";
		try { 
			versionCode = String.valueOf(packageManager.getPackageInfo(packageName,PackageManager.GET_META_DATA).versionCode); 
		} catch (final PackageManager.NameNotFoundException e) { 
			Logger.error(e);
		}
		Logger.log("240 "+"getApplicationVersionCode:"+versionCode);
		return versionCode;
	}

	/**
	 * Points the intent at the first resolved activity whose package name starts with
	 * the default package name of the given package.
	 * 
	 * @param intent Prepared intent with parameters and data, without any package preset.
	 * @param packageName The package whose default package name is matched.
	 * @return true if a matching activity is found and set on the intent, otherwise false.
	 */
	public static boolean openAppDefault(Intent intent, PackageName packageName) {
		PackageManager packageManager = ZizeraApplication.getContext().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
		// ones startActivity can launch implicitly.
		List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean appFound = false;
		for(ResolveInfo resolvedInfo : resolvedInfoList) {
	        // Prefix match, so the default name also matches longer ids that begin with it; the
	        // first match in PackageManager's order wins and the loop stops there.
	        if(resolvedInfo.activityInfo.packageName.startsWith(packageName.getDefaultPackageName())) {
	        		intent.setClassName(resolvedInfo.activityInfo.packageName, resolvedInfo.activityInfo.name);
	            appFound = true;
	            break;
	        }
	    }
		return appFound;
	}

	public static Intent customEmailIntentChooser (Intent originalIntent, ArrayList<String> packageNames) {
		List<Intent> targetedIntents = new ArrayList<>();
		List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
		Intent chooserIntent = null;
		// The query intent carries only the action and type, falling back to text/plain, so the
		// original's data and extras cannot narrow the set of matching activities.
		Intent dummyIntent = new Intent(originalIntent.getAction());
		dummyIntent.setType(originalIntent.getType() != null ? originalIntent.getType() : "text/plain");
		PackageManager packageManager = ZizeraApplication.getContext().getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(dummyIntent, 0);
		if(!resolveInfoList.isEmpty()){
			for(ResolveInfo resolveInfo : resolveInfoList)
			{
				if(resolveInfo.activityInfo != null) {
					// Only activities from the given package names are kept; an empty list leaves
					// nothing to sort and the method returns null.
					if(packageNames.contains(resolveInfo.activityInfo.packageName)) {
						HashMap<String, String> info = new HashMap<>();
						info.put("packageName", resolveInfo.activityInfo.packageName);
						info.put("className", resolveInfo.activityInfo.name);
						info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(ZizeraApplication.getContext().getPackageManager())));
						intentMetaInfo.add(info);
					}
				}
			}
			Logger.log("SHARE intentMetaInfo :"+intentMetaInfo);
			if(!intentMetaInfo.isEmpty()){
				// sort by label
				Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
						return map.get("simpleName").compareTo(map2.get("simpleName"));
					}
				});
				// create the custom intent list
				for(HashMap<String, String> metaInfo : intentMetaInfo)
				{
					Intent targetedShareIntent = (Intent) originalIntent.clone();
					targetedShareIntent.setPackage(metaInfo.get("packageName"));
					targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
					targetedIntents.add(targetedShareIntent);
				}
				// After sorting by label, the last target becomes the chooser's main intent and
				// the rest become initial intents; with labels A and B, B is the main one and A is
				// the extra. The chooser title comes from the share.EMAIL_CHOOSER_TITLE resource
				// string.
				chooserIntent = Intent.createChooser(targetedIntents.remove(targetedIntents.size() - 1), ResourceLoader.getString("share.EMAIL_CHOOSER_TITLE"));
			    // Add the rest of targetedShareIntents to the ACTION_CHOOSER Intent
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[]{}));
			}
		}
		return chooserIntent;
	}
	
	public static ArrayList<String> getEmailIntents(){
		ArrayList<String> intentList = new ArrayList<>();
		// ACTION_SENDTO with a bare mailto: URI matches only apps that handle email addresses. The
		// list gets one entry per resolved activity, so a package with several such activities
		// appears more than once.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		PackageManager packageManager = ZizeraApplication.getContext().getPackageManager();
		List<ResolveInfo> emailInfoList = packageManager.queryIntentActivities(emailIntent, 0);
		if(!emailInfoList.isEmpty()){
			for(ResolveInfo resolveInfo : emailInfoList){
				if(resolveInfo.activityInfo != null) {
					intentList.add(resolveInfo.activityInfo.packageName);
				}
			}
		}
		
		return intentList;
	}
	
	/**
	 * Returns the exact id when the package exists. Otherwise it falls back to a substring search
	 * and yields "" when that also fails.
	 */
	private String getInstalledPackageName(String packageName) {
		String result = "";

	    PackageManager pm = ZizeraApplication.getContext().getPackageManager();
	    try {
			result = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).packageName; 
		} catch (final PackageManager.NameNotFoundException e) { 
			result = getInstalledPackageNameByPartial(packageName);
		}
	    return result;
	}
	/**
	 * Returns the first installed app, in getInstalledApplications order, whose id contains the
	 * token; the token "foo" would match "com.foo.app".
	 */
	private String getInstalledPackageNameByPartial(String partialPackageName) {
		PackageManager pm = ZizeraApplication.getContext().getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps){
			if (app.packageName.contains(partialPackageName)){
				return app.packageName;		            
			}
		}
		
		return "";
	}
	
	@SuppressWarnings("unused")
	private boolean getPackageStatus(String packageName) {
		boolean result = false;

		if((mPackages != null) && (mPackages.containsKey(packageName))) {
			result = mPackages.get(packageName).isInstalled();
		}
		
		return result;
	}
	
	public boolean hasPackageInfo(String appName) {
		return ((mPackages != null) && !mPackages.isEmpty() && mPackages.containsKey(appName));
	}

	public void clearInfo() {
		if((mPackages != null)) {
			mPackages.clear();
		}
	}
	
	private boolean checkNAddPackageNames(String packageName) {
		// The do/while(false) only lets break skip the constant scan.
		do {
			// A dotted name is stored under itself, with itself as default and sole candidate.
			if(hasPackageInfo(packageName) || packageName.contains(".")) {
				// Add new package name.
				addPackageInfo(packageName, packageName, packageName);
				break;
			}
			
			// Check if package name is exists.
			try {
				// Any other key triggers a scan of every PackageName constant, so one miss fills
				// the cache for all constants. An exception stops the scan, keeps the entries
				// added so far and is only logged.
				for(PackageName p : PackageName.values()) {
					p.getPossiblePackages();
					// Add new package name.
					addPackageInfo(p.name(), p.getDefaultPackageName(), p.getPossiblePackages());
				}
			} catch (Exception e) {
				Logger.error("Error while checking the installed packages : " + e.getMessage());
			}
		} while(false);

		return hasPackageInfo(packageName); 
	}
	
	/**
	 * possibleNames is a '|' separated list. The first installed token's result is stored, or the
	 * first token's result when none is installed.
	 */
	private void addPackageInfo(String packageName, String defaultName, String possibleNames) {
		StringTokenizer tokens = new StringTokenizer(possibleNames, "|");
		while(tokens.hasMoreElements())
		{
			String t = tokens.nextElement().toString();
			String packageId = getInstalledPackageName(t);
			// Each token builds a fresh entry keyed by packageName; an uninstalled token records
			// defaultName as its application id.
			PackageInfo p = new PackageInfo(packageName, defaultName);
			if(packageId != "") {
				p.setApplicationId(packageId);
				p.setInstalled(true);
			} else {
				p.setApplicationId(defaultName);
				p.setInstalled(false);
			}
			// With candidates "a|b" where only b is installed, a is stored first as not installed
			// and b then replaces it. If both are installed, a stays.
			if(!mPackages.containsKey(packageName) || (p.isInstalled() && !mPackages.get(packageName).isInstalled())) {
				mPackages.put(packageName, p);
			}
			Logger.log("Application Package & Id : " + p.getPackageName() + " - " +p.getApplicationId());
			
		}
	}

	
}
