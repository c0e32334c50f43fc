/*
 * Keeps an MD5 digest of each eligible file in a sibling file with the suffix .hash, so later
 * checks can detect changed content. save writes the digest, compare recomputes the digest and
 * matches it against the stored one, and delete removes the sibling. Each of them first asks
 * hashDisabled, which excludes directories, content types outside the supported set, and every
 * file once the static switch is set.
 */
package com.ec.zizera.util;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class FileHash {

	/**
	 * Only files whose content type is exactly "html" are hashed.
	 */
	private static Set<String> _FILE_EXTENSION_SUPPORT_HASHING = new HashSet<String>() {
		{
			add("html");
		}
	};

	/**
	 * Shared by all callers, and nothing in the class sets it back to false.
	 */
	private static boolean disableHash;

	public static void disableFileHashCheck (){
		disableHash = true;
	}



	private static final String TAG = "HASH:";

	public static final String FILE_HASH_EXT = "hash";

	public static void save(File targetFile) {
		if(hashDisabled(targetFile)){
			return;
		}
		try{

			// The log line reads the whole target file to include its text.
			Logger.log(TAG + " coming here in saving hash of file "+targetFile+" "+FileUtils.readFile(targetFile.toString()));
			// page.html gives page.html.hash.
			File hashFile = new File(targetFile.getAbsolutePath() + "." + FILE_HASH_EXT);
			String fileHash = de.greenrobot.common.io.FileUtils.getMd5(targetFile);
			FileUtils.writeFile(fileHash,hashFile.getAbsolutePath() );
			Logger.log(TAG + " hash of file is saved AS "+fileHash);
		}catch (IOException e) {
			Logger.error(e);
		}catch(ZFileCorruptedException e ){
			Logger.error(e);

		}
	}

	public static boolean compare(File file) {
		if(hashDisabled(file)){
			// Files that are not hashed count as matching, so they are never rejected.
			return true;
		}
		Logger.log(TAG + " comparing hash for 2" + file.getAbsolutePath());
		File hashFile = new File(file.getAbsolutePath() + "." + FILE_HASH_EXT);
		try{
			String oldFileHash = FileUtils.readFile(hashFile.getAbsolutePath());

			String fileHash = de.greenrobot.common.io.FileUtils.getMd5(file);

			Logger.log(TAG + " hash of  file " + file.getAbsolutePath() + " is " + oldFileHash + " ,  fileHash " + fileHash);

			// A null digest on either side, a mismatch, or a read error all report false.
			if(oldFileHash == null || fileHash == null || !oldFileHash.equals(fileHash)){
				return false;
			}
		}catch (IOException e) {
			Logger.error(e);
			return false;
		}catch(ZFileCorruptedException e ){
			Logger.error(e);
			return false;
		}
		return true;    	
	}

	public static void delete(String targetFileName) {
		if(hashDisabled(new File(targetFileName))){
			return;
		}
		File hashFile = new File(targetFileName + "." + FILE_HASH_EXT);
		try {
			if(hashFile.exists()){
				hashFile.delete();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	private static boolean hashDisabled(File file){
		if(file.isDirectory() || disableHash || !_FILE_EXTENSION_SUPPORT_HASHING.contains(URLUtils.getContentType(file.getAbsolutePath()))){
			return true;
		}
		else{
			return false;
		}
		
	}

}
