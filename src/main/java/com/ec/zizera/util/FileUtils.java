package com.ec.zizera.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.io.ZipManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.security.ZizeraCryptoFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Some file utils
 */
public class FileUtils {

    /**
     * The Constant IO_BUFFER_SIZE.
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * The Class ExtFilter.
     */
    private static class ExtFilter implements FilenameFilter {

        /** The ext. */
        private String ext;

        /**
         * Instantiates a new ext filter.
         * 
         * @param ext
         *            the ext
         */
        public ExtFilter(final String ext) {
            this.ext = ext;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * java.io.FilenameFilter#accept(java.io.File, java.lang.String)
         */
        @Override
        public boolean accept(final File dir, final String name) {
            return name.endsWith(this.ext);
        }
    }

    /**
     * Copy asset folder to dst dir.
     * 
     * @param context
     *            context
     * @param srcDir
     *            source dir
     * @param dstDir
     *            destination dir
     * @return true, if successful
     */
    public static boolean copyAssetsDir(final Context context,
            final String srcDir, final String dstDir) {
        // Returns false only when listing this level fails. Failures in nested entries or
        // single-file copies are logged, and the caller still gets true.
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {

            files = assetManager.list(srcDir);

            Logger.log("Copy File " + srcDir);
            // AssetManager.list gives an empty array for a plain file, so an empty listing is
            // treated as one file to copy. This avoids recursing into it.
            if (files.length == 0) {
                copyAssetsFileWithDir(context, srcDir, dstDir);
            } else {
                // The asset tree is mirrored under dstDir, e.g. srcDir "www/js" with dstDir "/d"
                // creates "/d/www/js".
                String tempDir = dstDir + "/" + srcDir;
                File tempDirFile = new File(tempDir);
                Logger.log("Creating DIr " + tempDirFile);
                if (!tempDirFile.exists()) {
                    tempDirFile.mkdirs();
                }

                for (int i = 0; i < files.length; i++) {
                    // Each child path stays relative to the asset root, so the same dstDir is
                    // passed down and the prefix is not repeated.
                    copyAssetsDir(context, srcDir + "/" + files[i], dstDir);
                }
            }

        } catch (IOException e) {
            Logger.error("Error while Copy File Folder", e);
            return false;
        }

        return true;
    }

    /**
     * Copy assets file with dir.
     * 
     * @param context
     *            context
     * @param srcDir
     *            source dir
     * @param dstDir
     *            destination dir
     */
    private static void copyAssetsFileWithDir(final Context context,
            final String srcDir, final String dstDir) {
        // The destination keeps the full relative asset path, e.g. "/d" + "www/a.json" gives
        // "/d/www/a.json".
        String toPath = dstDir + "/" + srcDir;
        copyAssetsFile(context, srcDir, toPath);

    }

    /**
     * Copy assets file. File will be encrypted as needed
     * 
     * @param context
     *            context
     * @param fromAssetPath
     *            source file
     * @param toPath
     *            destination file
     */
    public static void copyAssetsFile(final Context context,
            final String fromAssetPath, final String toPath) {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            Logger.log("Copy file " + fromAssetPath + " to " + toPath);
            in = assetManager.open(fromAssetPath);

            String tmpPath = toPath;
            String fileName = new File(tmpPath).getName();

            // A destination name without a dot is taken as a directory, and the asset's own file
            // name is appended. For example, toPath "/d/out" with asset "x/b.txt" writes
            // "/d/out/b.txt".
            if (!fileName.contains(".")) {
                tmpPath = tmpPath + "/"
                        + new File(fromAssetPath).getName();
            }

            File file = new File(tmpPath);
            // An existing file is never overwritten, so repeated calls copy only missing files.
            if (!file.exists()) {
                Logger.log("Copy file " + fromAssetPath + " to " + tmpPath);
                out = new BufferedOutputStream(new FileOutputStream(tmpPath));
                // Whether to encrypt is decided from the destination path's content type. The
                // cipher stream wraps the buffered file stream.
                if (ZizeraCryptoFactory.supportEncryption(URLUtils
                        .getContentType(tmpPath))) {
                    out = ZizeraCryptoFactory.getCrypto().getCryptoOutputStream(out);
                }
                copyStream(in, out);
                out.flush();
                // The hash is recorded after the flush, so it covers the bytes written so far.
                // isExits and getFileListByExt later compare against it.
                FileHash.save(file);
            }

        } catch (final Exception e) {
            Logger.error("Error while Copy File", e);
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Check if file exists and the hash compares well.
     */
    public static boolean isExits(final String filePath) {

        // True only when the file exists and its stored hash still matches. A present but altered
        // file counts as missing.
        File file = new File(filePath);
        // check existing & hashcode
        return file.exists() && FileHash.compare(file);
    }

    /**
     * Gets the file list by ext.
     * 
     * @param path
     *            path
     * @param ext
     *            extended
     * @return the file list by ext
     */
    public static String[] getFileListByExt(final String path, final String ext) {
        String[] result = {};
        try {
            String extended = ext;
            // The extension is normalised to start with a dot, so "json" and ".json" both match
            // names ending in ".json".
            if (!ext.startsWith(".")) {
                extended = "." + ext;
            }
            File file = new File(path);
            // The directory must pass the hash check as well. Otherwise, as on any exception, the
            // empty array is returned.
            boolean dirOk = file.exists() && FileHash.compare(file)
                    && file.isDirectory();
            if (dirOk) {
                File dir = new File(path);
                return dir.list(new ExtFilter(extended));
            }
        } catch (final Exception e) {
            // return
        }
        return result;
    }

    /**
     * Gets the file count
     * 
     * @param path
     *            path
     * @return the number of files in the directory
     */
    public static int getFileCount(final String path) {
        File file = new File(path);
        // A missing path counts as zero entries. Subdirectories are counted along with files.
        return file.exists() ? file.listFiles().length : 0;
    }

    /**
     * Read file and decrypt as needed.
     * 
     * @param filePath
     *            file path
     * @return the string, or null if the file is missing or cannot be read
     */
    public static String readFile(final String filePath)
            throws ZFileCorruptedException {
        Logger.log("Reading file:" + filePath);
        File file = new File(filePath);
        String result = null;

        // check exists
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);

                // The content type of filePath decides whether the bytes are decrypted while being
                // read.
                if (ZizeraCryptoFactory.supportEncryption(URLUtils
                        .getContentType(filePath))) {
                    is = ZizeraCryptoFactory.getCrypto().getCryptoInputStream(is);
                }

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so the returned string is the content with
                    // all line breaks removed.
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();
            } catch (FileNotFoundException e) {
                Logger.error(e.getMessage());
            } catch (IOException e) {
                Logger.error(e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Null is returned when the file is missing or an IO error occurs, so callers must check
        // for null.
        return result;
    }

    /**
     * Read stream and return result as string
     * 
     * @param is
     *            the is
     * @return the string
     * @throws IOException
     *             the IO exception
     */
    public static String readStream(final InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        // Line terminators are dropped here too. The stream is not closed; the caller owns it.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * write data into the file. With encrypted as needed
     * 
     * @param data
     *            data
     * @param dirName
     *            the dir name
     * @param fileName
     *            the file name
     * @return the string
     */
    public static String writeFile(final String data, final String dirName,
            final String fileName) {

        OutputStream out = null;
        try {
            File myDir = new File(dirName);
            // Missing parent directories are created first, since FileOutputStream cannot create
            // them.
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            Logger.log("writeFile dir: " + dirName);
            Logger.log("writeFile fileName: " + fileName);

            File file = new File(myDir, fileName);
            boolean fileOk = file.exists();
            if (!fileOk) {
                fileOk = file.createNewFile();
            }

            if (fileOk) {
                // FileOutputStream truncates, so an existing file is replaced rather than appended
                // to.
                out = new BufferedOutputStream(new FileOutputStream(file));

                // Encryption is chosen from the content type of fileName alone, not the directory.
                if (ZizeraCryptoFactory.supportEncryption(URLUtils
                        .getContentType(fileName))) {
                    out = ZizeraCryptoFactory.getCrypto().getCryptoOutputStream(out);
                }

                // getBytes uses the platform default charset.
                out.write(data.getBytes());

                out.flush();
                FileHash.save(file);
                // The absolute path is returned on success. Any failure gives null.
                return file.getAbsolutePath();

            } else {
                Logger.error("File " + fileName + "  could not be created ");
            }
        } catch (final Exception e) {
            Logger.error("Error while writing data to file: " + e);
        } finally {
            closeStream(out);
        }
        return null;
    }

    /**
     * write data into the file. With encrypted as needed
     * 
     * @param data
     *            data
     * @param filePath
     *            the file path
     */
    public static void writeFile(final String data, final String filePath) {

        File file = new File(filePath);

        OutputStream out = null;
        try {

            // The result reports whether the file itself already exists, not whether the directory
            // was made. Only a missing file goes on to createNewFile.
            boolean parentDirOK = checkNCreateParentDir(filePath);
            boolean fileOk = parentDirOK;
            if (!fileOk) {
                fileOk = file.createNewFile();
            }

            if (fileOk) {
                out = new BufferedOutputStream(new FileOutputStream(file));

                if (ZizeraCryptoFactory.supportEncryption(URLUtils
                        .getContentType(filePath))) {
                    Logger.log("HASH: ready to encrypt file " + file);

                    out = ZizeraCryptoFactory.getCrypto().getCryptoOutputStream(out);
                }
                out.write(data.getBytes());

                out.flush();
                // The hash is saved so that later isExits checks accept this file.
                FileHash.save(file);
            }
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            closeStream(out);
        }
    }

    /**
     * Delete file from disk with {path}. Will NOT delete the file stored in
     * assets
     * 
     * @param toPath
     *            path
     */
    public static void deleteFile(final String toPath) {

        try {
            File fileDelete = new File(toPath);
            if (fileDelete.exists()) {
                // The hash entry is dropped only when a file was actually found at this path.
                fileDelete.delete();
                FileHash.delete(toPath);
            }
        } catch (final Exception e) {
            Logger.error("deleteFile error:" + e);
        }
    }

    /**
     * Delete the directory, all sub-directories and all of the files within this
     * directory
     * 
     * @param path
     */
    public static void deleteDir(final File path) {
        try {
            // listFiles is null for a plain file, which ends the recursion. Children go first
            // because File.delete fails on a non-empty directory.
            File[] c = path.listFiles();
            if (c != null) {
                for (File file : c) {
                    deleteDir(file);
                }
            }
            FileUtils.deleteFile(path.getAbsolutePath());
        } catch (final Exception e) {
            Logger.error("deleteDirectory error:" + e);
        }
    }

    /**
     * Read resource file.
     * 
     * @param context
     *            the context
     * @param resourceId
     *            the resource id
     * @return the string
     */
    public static String readResourceFile(final Context context,
            final int resourceId) {
        if (context != null) {
            InputStream i = context.getResources().openRawResource(resourceId);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int size = 0;
            try {
                // The resource is copied one byte at a time until read returns -1. It is decoded
                // with the default charset.
                size = i.read();
                while (size != -1) {
                    byteArrayOutputStream.write(size);
                    size = i.read();
                }
                i.close();
                return byteArrayOutputStream.toString();
            } catch (IOException exception) {
                Logger.error("Error", exception);
            }
        }
        // An empty string is returned when context is null or reading fails.
        return "";
    }

    /**
     * Read asset file.
     * 
     * @param context
     *            the context
     * @param inputStream
     *            the input stream
     * @return the string
     */
    public static String readAssetFile(final Context context, final InputStream inputStream) {
        String jsonString = "";
        if (context != null) {
            try {

                InputStream is = inputStream;
                // The buffer is sized from available() and filled by a single read. The stream is
                // closed here even though the caller passed it in. An IO error gives null, while a
                // null context gives "".
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonString = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return jsonString;
    }

    /**
     * Helper to copy stream
     * 
     * @param input
     *            the input stream
     * @param output
     *            the output stream
     * @throws IOException
     *             the IO exception
     */
    public static void copyStream(final InputStream input, final OutputStream output)
            throws IOException {
        // The streams are not closed here; the caller owns them. For 10000 bytes the reads return
        // 4096, 4096, then 1808.
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int length = -1;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    public static boolean checkNCreateParentDir(final String fileUrl) {
        final File file = new File(fileUrl);
        final File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // This is true only when the file is already present. The parent directory is created
        // either way.
        return file.exists();
    }

    /**
     * Copy repository zip and extract the contents.
     * 
     * @param context
     *            context
     * @param srcBaseDir
     *            source base dir
     * @param destBaseDir
     *            destination base dir
     */
    public static void copyRepositoryZipAndExtract(final Context context,
            final String srcBaseDir, final String destBaseDir) {
        try {
            String baseDir = "";
            // An empty srcBaseDir lists the asset root ("") instead of "/".
            if (srcBaseDir.length() > 0) {
                baseDir = srcBaseDir + "/";
            }

            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(baseDir);
            Logger.log("Asset files:" + Arrays.asList(files));
            // The bundled archive is an asset named exactly after the app package name.
            String srcFile = baseDir + FileManager.getAppPackageName();
            InputStream is = null;
            OutputStream os = null;
            try {
                is = assetManager.open(srcFile);
                File destDirFile = new File(destBaseDir);
                if (!destDirFile.exists()) {
                    destDirFile.mkdirs();
                    Logger.log("Directory Created -" + destBaseDir);
                }

                // FileOutputStream is unbuffered, so every byte has reached disk before
                // extraction, even though the stream is closed later in finally.
                os = new FileOutputStream(destBaseDir + "/"
                        + FileManager.getAppPackageName());
                copyStream(is, os);

                // The copied archive is extracted into destBaseDir and then removed.
                new ZipManager().unZipNDelete(
                        destBaseDir + "/" + FileManager.getAppPackageName(),
                        destBaseDir + "/");

                // The extracted "data" and "assets" folders are moved to their configured
                // locations. The emptied source folder is then removed; delete only succeeds once
                // it is empty.
                if (!FileManager.isDisableInternalMemory()) {
                    // move extracted data and assets to their configured locations
                    File source = new File(FileManager.getInternalRepositoryPath() + "/data");
                    if (source.exists()) {
                        moveDir(source, new File(Settings.getDataBasePath()));
                        source.delete();
                    }
                    source = new File(FileManager.getInternalRepositoryPath() + "/assets");
                    if (source.exists()) {
                        moveDir(source, new File(Settings.getAssetBasePath()));
                        source.delete();
                    }
                }

            } catch (IOException e1) {
                Logger.error(e1);
            } catch (Exception e1) {
                Logger.error(e1);
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }

        } catch (final FileNotFoundException e) {
            Logger.error(e);
        } catch (NullPointerException e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Checks if is asset file exist.
     * 
     * @param context
     *            the context
     * @param fileName
     *            the file name
     * @return true, if is asset file exist
     */
    public static boolean isAssetFileExist(final Context context,
            final String fileName) {
        // An empty base path means the asset root.
        return isAssetFileExist(context, "", fileName);
    }

    /**
     * Checks if is asset file exist.
     * 
     * @param context
     *            the context
     * @param basePath
     *            the base path
     * @param fileName
     *            the file name
     * @return true, if is asset file exist
     */
    public static boolean isAssetFileExist(final Context context,
            final String basePath, final String fileName) {
        Resources resources = context.getResources();
        try {
            // Only direct children of basePath are matched, by exact name.
            final List<String> assets = Arrays.asList(resources
                    .getAssets().list(basePath));
            return assets.contains(fileName);
        }
        catch (final IOException ex) {
        }
        return false;
    }

    /**
     * Checks whether the app zip file is present in the given asset path.
     * 
     * @param context
     *            the context
     * @param path
     *            the path
     * @return true, if the app zip file is present
     */
    public static boolean getAssetFileName(final Context context, final String path) {
        boolean isExists = false;
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(path);

            Logger.log("getAssetFileCount Zip File--" + files.length);
            for (int i = 0; i < files.length; i++) {
                Logger.log("getAssetFileCount Zip name--"
                        + files[i].toString());
                // The result is true when this exact archive name is among the direct entries of
                // path.
                if (files[i].toString().equals("zizera-mobile-app.zip")) {
                    isExists = true;
                }
            }

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * Reads the text from a file in the asset folder.
     *
     * @param activity
     *            the activity
     * @param resourcePath
     *            the resource path
     * @return the string containing the file data.
     */
    public static String readText(final Context activity,
            final String resourcePath) {
        String jsonString = "";
        try {
            InputStream is = activity.getAssets().open(resourcePath);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            jsonString = new String(buffer);
            Logger.log("readText()" + jsonString);
        } catch (IOException ex) {
            Logger.log("readText() " + ex);
        }
        return jsonString;
    }

    /**
     * Close stream.
     * 
     * @param stream
     *            the stream
     */
    public static void closeStream(final Closeable stream) {
        // Null streams are ignored and close failures are only logged, so this can be called from
        // finally blocks.
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                Log.e("hana", "Could not close stream", e);
            }
        }
    }

    /**
     * move directory from to directory to. Recursively move child if the
     * source is directory
     * 
     * @param from
     *            directory
     * @param to
     *            directory
     */
    private static void moveDir(final File from, final File to) {
        // Moving a path onto itself would copy a file over itself and then delete it, so it is
        // skipped.
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return;
        }
        if (from.isDirectory()) {
            if (!to.exists()) {
                to.mkdirs();
            }
            // Source directories are emptied but not deleted here; the caller removes the top one.
            for (File f : from.listFiles()) {
                moveDir(f, new File(to.getAbsolutePath() + "/" + f.getName()));
            }
        } else {
            try {
                if (!to.exists()) {
                    to.createNewFile();
                }
                Logger.log("Copy file from " + from.getAbsolutePath()
                        + " to " + to.getAbsolutePath());
                // Files are copied and then deleted, and deleteFile also drops their stored hash.
                de.greenrobot.common.io.FileUtils.copyFile(from, to);
                deleteFile(from.getAbsolutePath());
            } catch (final IOException e) {
                Logger.error(e);
            }
        }
    }

    public static void copyFile(final String source, final String destinationDir) {
        try {
            de.greenrobot.common.io.FileUtils.copyFile(source, destinationDir);
        } catch (final Exception ex) {
            Logger.error("Error while copying file " + source + " to " + destinationDir, ex);
        }
    }

    /**
     * A JSONP wrapper is stripped, e.g. "cb({\"a\":1});" becomes "{\"a\":1}". If ");" is absent,
     * substring throws and the unstripped content is returned.
     */
    public static String readJSFile(final String filePath) {

        String jsonCallBackString = null;
        try {
            Logger.error("readJSFile filePath:" + filePath);
            jsonCallBackString = readFile(filePath);
            if (jsonCallBackString != null) {
                if (jsonCallBackString.contains("(")) {
                    Logger.error("readJSFile filePath:" + filePath
                            + ";startindex::"
                            + (jsonCallBackString.indexOf("(") + 1)
                            + ";endINdex:"
                            + jsonCallBackString.lastIndexOf(");"));
                    // The content runs from after the first "(" up to the last ");", so nested
                    // parentheses inside the payload are kept.
                    jsonCallBackString = jsonCallBackString.substring(
                            jsonCallBackString.indexOf("(") + 1,
                            jsonCallBackString.lastIndexOf(");"));

                    try {
                        JSONObject jsonObject = null;
                        Logger.error("readJSFile filePath::::" + filePath
                                + ";jsonObject:" + jsonObject.length());
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (final Exception e) {
        }
        return jsonCallBackString;
    }

}
