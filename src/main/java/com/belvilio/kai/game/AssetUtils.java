/*
 * Prepares the on-device asset cache and fetches single remote files. GameAssetService calls
 * hasAssetRoot and isVersionUpdateAvailable to decide whether to run createAssetFolders and then
 * copyAllAssets, which walks five top-level folders of the APK assets and copies each file under
 * AssetPaths.rootDir. downloadFile fetches one file into a local path. Every path is built by
 * plain string appending to the AssetPaths prefixes, so those prefixes need their trailing
 * separator.
 */
package com.belvilio.kai.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import app.log.Logger;

import com.belvilio.android.framework.http.HttpClient;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;

class AssetUtils {
    static String TAG = "AssetUtils";


    private static Logger log = Logger.forClass(AssetUtils.class);

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * True when the root directory exists, even if it is empty.
     */
    public static boolean hasAssetRoot() {
        File bundleRoot = new File(AssetPaths.rootDir);
        return bundleRoot.exists();
    }
    // Without a cached version_config the assets are treated as outdated
    public static boolean isVersionUpdateAvailable(Context context) {
        File phoneCacheVersionConfig = new File(AssetPaths.rootDir+"version_config");
        boolean isVersionUpdateAvailable = true;
        if (phoneCacheVersionConfig.exists()) {
            String versionPhoneCache = readFile(phoneCacheVersionConfig);
            String version_Apk = readAssetFile(context, "version_config");
            log.info("ASSET version_Apk:: "+version_Apk +" versionPhoneCache::"+ versionPhoneCache);
            try {
                // String.valueOf turns a null read into the text "null", so a missing or
                // unreadable file ends up in the NumberFormatException branch. Example: APK "3"
                // and cache "2\n" trim to 3 > 2, which is an update; an equal or lower APK number
                // clears the flag.
                int versionApk = Integer.parseInt(String.valueOf(version_Apk).trim());
                int phoneCacheVersion = Integer.parseInt(String.valueOf(versionPhoneCache).trim());
                if (versionApk > phoneCacheVersion) {
                    log.info("version update found");
                } else {
                    isVersionUpdateAvailable = false;
                }
            } catch (NumberFormatException e) {
                log.info("version unreadable, treating as update");
            }
        }
        return isVersionUpdateAvailable;
    }

    /**
     * Copies one APK asset file under rootDir, moving the interrupt and physicalMovement trees
     * into lipsync. The copy is skipped when a file of the same byte length is already there.
     * Errors are printed and swallowed, so the caller never learns of a failed copy.
     */
    private static void copyAsset(Context context, String assetPath, String assetDir) {
        log.info("copying "+assetPath);
        AssetManager assetManager = context.getAssets();
        try {
            String assetRelativeName = assetPath;
            // substring drops the top-level folder name by its length. "interrupt" has 9
            // characters, so "interrupt/a.lipsync" becomes "lipsync/a.lipsync"; "physicalMovement"
            // has 16 and is handled the same way.
            if (assetDir.equals("interrupt")) {
                assetRelativeName = "lipsync"+assetPath.substring(9);
            }
            else if (assetDir.equals("physicalMovement")) {
                assetRelativeName = "lipsync"+assetPath.substring(16);
            }
            String outputLoc = AssetPaths.rootDir+ assetRelativeName;
            File outFile = new File(outputLoc);
            if (outFile.exists()) {
                AssetFileDescriptor fd = assetManager.openFd(assetPath);
                if (outFile.length() == fd.getLength()) {
                    return;
                }
            }
            InputStream in = assetManager.open(assetPath);
            OutputStream out = new FileOutputStream(outputLoc);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses through an APK asset folder. AssetManager.list returns an empty array for a plain
     * file, and that is how a leaf is told apart from a directory. includeDir stays the top-level
     * name all the way down, so copyAsset knows which renaming to apply.
     */
    private static void copyAssetTree(Context context, String assetDir, String includeDir) {
        log.info("copying directory"+assetDir);
        AssetManager assetManager = context.getAssets();
        String[] files;
        try {
            files = assetManager.list(assetDir);
            if (files.length == 0) {
                copyAsset(context, assetDir, includeDir);
            }
            else {
                // The mirror directory is created even for interrupt and physicalMovement, whose
                // files copyAsset writes under lipsync. mkdir is enough because the recursion
                // creates each parent before its children.
                String outDirLoc = AssetPaths.rootDir+ assetDir;
                File outDir = new File(outDirLoc);
                if (!outDir.exists())
                    outDir.mkdir();

                for (int i = 0; i < files.length; ++i) {
                    String subDir = assetDir + "/"+ files[i];
                    copyAssetTree(context, subDir, includeDir);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches fileUrl on the calling thread with 15 s connect and 30 s read timeouts, and throws
     * on any status other than 200. Otherwise it streams the whole body into targetLocation,
     * creating the file if needed. The parent directory must already exist, which
     * createAssetFolders ensures for the audio and lipsync folders.
     */
    static void downloadFile(String fileUrl, String targetLocation) throws Exception {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);

        Request request = new Request.Builder().url(HttpClient.backendUrl(fileUrl)).build();

        File file = new File(targetLocation);
        Call call = httpClient.newCall(request);
        Response response = call.execute();

        // The status is checked before the file is created or opened.
        if (response.code() != 200) {
            new StringBuilder().append("download ").append(fileUrl).append(" response code ").append(response.code());
            Exception e = new Exception();
            throw e;
        }
        if (file.exists() || file.createNewFile()) {
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(response.body().source());
            sink.close();
            log.info("downloaded length "+file.length());
        }
    }

    /**
     * version_config is a single APK file, so copyAssetTree copies it straight to rootDir, where
     * isVersionUpdateAvailable reads it on later runs.
     */
    public static void copyAllAssets(Context context) {
        copyAssetTree(context, "tunes", "tunes");
        copyAssetTree(context, "version_config", "version_config");
        copyAssetTree(context, "lipsync", "lipsync");
        copyAssetTree(context, "interrupt", "interrupt");
        copyAssetTree(context, "physicalMovement", "physicalMovement");
    }

    /**
     * mkdirs also creates missing parents, so this works before rootDir exists; creating rootDir
     * plus "lipsync" brings rootDir into being as well.
     */
    public static void createAssetFolders() {
        File lipsyncDir = new File(AssetPaths.rootDir+"lipsync");
        if (!lipsyncDir.exists()) {
            lipsyncDir.mkdirs();
        }
        File  audioFolder = new File(AssetPaths.audioDir);
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }

        File lipsysnDir = new File(AssetPaths.lipsyncDir);
        if (!lipsysnDir.exists()) {
            lipsysnDir.mkdirs();
        }
    }
    /**
     * Reads the whole file into a string and returns null on IOException; readAssetFile does the
     * same for an APK asset.
     */
    private static String readFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            return new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String readAssetFile(Context context, String assetPath) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(assetPath);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
    }

}
