/*
 * Keeps a game's web assets current by comparing a version string fetched from a remote directory
 * with the locally stored one, and downloading only files whose manifest hashes changed when the
 * first differing version segment is the fourth or later. Callers construct it, call init to fix
 * the storage and temp paths, call setReportWidget so progress can be drawn, then start
 * doLoadGame, or queryVersion for a check alone. HotUpdateNewTask works on a background thread: it
 * downloads each changed file into a temp folder, copies it into the game directory and rewrites
 * the saved manifest after every success. The counters, newestVersion and errorFile are shared
 * between that worker and UI-thread runnables that render progress, and the final status decides
 * whether MainActivity starts the game, asks for a new package or shows an error.
 */
package org.egret.android_template;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import pelmedex.peldelia.com.MainActivity;
import pelmedex.peldelia.com.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HotUpdateNew {

    /**
     * Must be the MainActivity instance, since every callback and UI post casts it to that type.
     */
    private Context context = null;
    private final String TAG = "HotUpdateNew";
    private String localRVersion; // from R
    private String newestVersion;
    private boolean isSandbox;
    /**
     * Manifest mapping relative file paths to hashes; the same name is used remotely, in the APK
     * assets, in the temp folder and under localFilePath.
     */
    public String md5manifestFile = "md5manifest.json";
    public String versionFile = "version.txt";
    /**
     * Base URL that every version, manifest and file request is appended to; init replaces it with
     * a string resource when sandbox mode is on.
     */
    public String remoteDir = "https://cdn.hotupdate.example/game/currentversion/";
    /**
     * Only its directory part is used, turned by getFileDirByUrl into the folder name
     * "http/game.com/game" under localFilePath, which holds the hot-updated files.
     */
    private final String gameUrl = "http://game.com/game/index.html";

    /**
     * Name of the most recent file that failed, shown to the user when the update task ends with
     * file_download_error.
     */
    private String errorFile;

    /**
     * Root for the saved version, the saved manifest and the hot-updated files; it is set in init,
     * so init must run before either task.
     */
    private String localFilePath;
    /**
     * Download staging area under localFilePath; wiped in init and again after a fully successful
     * update.
     */
    private String localTempPath;
    private ProgressBar progressBarBytes = null;
    private TextView textViewBytes = null;
    private TextView textView = null;

    /**
     * Written on the worker thread and read by runnables posted to the UI thread in
     * showUpdateProgress; totalBytes and curBytes describe the file now downloading, the other two
     * the position in the diff list.
     */
    private int totalFileCount = 0;
    private int curFileIndex = 0;
    private int curBytes = 0;
    private int totalBytes = 0;

    /**
     * Only the context is kept; all paths stay unset until init runs.
     */
    public HotUpdateNew(Context context, String gid) {
        this.context = context;
    }

    //------------------------------------------------------------------------------
    public void init(String localRVersion, String isSandbox) {
        // Boolean.parseBoolean accepts only "true" in any letter case, so any other string,
        // including null, leaves sandbox mode off.
        this.localRVersion = localRVersion;
        this.isSandbox = Boolean.parseBoolean(isSandbox);

        if (this.isSandbox) {
            remoteDir = context.getString(R.string.sandbox_remote_dir);
        }

        // The game root lives in app-private storage; a failure to create it is ignored here.
        localFilePath = context.getFilesDir() + "/.egretGame/";
        File gameFile = new File(localFilePath);
        try {
            makeRoot(gameFile);
        } catch (Exception e) {
        }

        // temp folder
        localTempPath = localFilePath + "temp/";
        // Deleting and recreating temp on every init means partial downloads from an earlier run
        // never count as finished files.
        File tempFile = new File(localTempPath);
        try {
            deleteFile(tempFile);
            makeRoot(tempFile);
        } catch (Exception e) {

        }
    }

    // 5-1 配置提示控件
    public void setReportWidget(ProgressBar progressBarBytes, TextView textViewBytes, TextView textView) {
        // These must be set before doLoadGame, because showUpdateProgress and the result handlers
        // dereference all three widgets.
        this.progressBarBytes = progressBarBytes;
        this.textView = textView;
        this.textViewBytes = textViewBytes;
    }

    //6-1 开始加载游戏
    public void doLoadGame() {
        // The task receives localFilePath as the path later handed to runGame when the game can
        // start.
        HotUpdateNewTask hotUpdateNewTask = new HotUpdateNewTask(localFilePath);
        hotUpdateNewTask.execute();
    }

    //6-2 完成游戏加载
    public void runGame(String gamePath) {
        ((MainActivity) context).runGameAfterHotUpdate(gamePath);
    }

    /**
     * Only checks whether the server has a newer version and tells MainActivity; it downloads
     * nothing.
     */
    public void queryVersion() {
        VersionCheckTask versionCheckTask = new VersionCheckTask();
        versionCheckTask.execute();
    }

    //------------------------------------------------------------------------------
    public class VersionCheckTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String status = "";
            // A failed request returns an empty string, which the next branch treats as up to date
            // rather than as an update.
            newestVersion = doHttpRequest(remoteDir + versionFile).trim();
            String localVersion = getLocalVersion();
            Log.d(TAG, "newestVersion : " + newestVersion);
            Log.d(TAG, "localVersion  : " + localVersion);
            int vDiff = versionDiff(newestVersion, localVersion);
            // Any positive difference, whether a big-version change or a hot update, is reported
            // as need_update; a local version newer than the server's gives none.
            if (vDiff == 0 || newestVersion.equals("")) {
                status = "none";
            } else if (vDiff > 0) {
                Log.d(TAG, "有新版本");
                status = "need_update";
            } else {
                Log.d(TAG, "本地版本大于服务器版本!");
                status = "none";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so needUpdate is called there.
            if (result.equals("need_update")) {
                ((MainActivity) context).needUpdate();
            }
        }
    }
    //------------------------------------------------------------------------------

    public class HotUpdateNewTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Handed to runGame on direct_run; doLoadGame supplies localFilePath.
         */
        String gamePath;

        public HotUpdateNewTask(String gamePath) {
            this.gamePath = gamePath;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Redraws from the shared counters rather than from the values passed in.
            showUpdateProgress();
        }

        // status :
        //      direct_run
        //      big_version_diff
        //      remote_manifest_error
        //      file_download_error
        @Override
        public String doInBackground(Integer... params) {
            String status = "";
            // Fetched again rather than reused from VersionCheckTask, so this task does not depend
            // on queryVersion having run.
            newestVersion = doHttpRequest(remoteDir + versionFile).trim();
            String localVersion = getLocalVersion();
            Log.d(TAG, "newestVersion : " + newestVersion);
            Log.d(TAG, "localVersion  : " + localVersion);
            int vDiff = versionDiff(newestVersion, localVersion);
            if (vDiff == 0 || newestVersion.equals("")) {
                Log.d(TAG, "恭喜 ,已经是最新版本");
                status = "direct_run";
            } else if (vDiff < 4 && vDiff > 0) {
                Log.d(TAG, "大版本不一致,需要最新安装包 !");
                status = "big_version_diff";
            } else if (vDiff < 0) {
                Log.d(TAG, "本地版本大于服务器版本");
                // A server older than the local copy makes the task discard the hot-updated files,
                // saved manifest and version file before running.
                clearHotFixedAssets();
                status = "direct_run";
            } else {
                // 需要合并热更文件
                // 1 get remote manifest
                String remoteManifest;
                // The remote manifest is saved as temp/md5manifest.json and then parsed back from
                // disk.
                boolean ret = doDownloadFile(md5manifestFile);
                if (!ret) {
                    Log.d(TAG, "get remote manifest file error");
                    status = "remote_manifest_error";
                } else {
                    remoteManifest = readFileData(localTempPath + md5manifestFile);
                    HashMap<String, String> remoteMap = doManifestStringToMap(remoteManifest);

                    // 2 get local assets manifest
                    String assetsContent = getFromAssets(md5manifestFile);
                    HashMap<String, String> localMap = doManifestStringToMap(assetsContent);

                    // 3 get saved manifest
                    String savedContent = readFileData(localFilePath + md5manifestFile);
                    // The packaged manifest describes the files shipped in the APK; the putAll
                    // below lets saved entries override it, so a file updated earlier is compared
                    // by its downloaded hash.
                    HashMap<String, String> savedMap = doManifestStringToMap(savedContent);

                    // merge 2,3
                    localMap.putAll(savedMap);

                    // 4 diff remoteMap and localMap, get diff files
                    Set<String> diffFiles = doGetDiffFiles(remoteMap, localMap);
                    // Only paths that are new remotely or whose hash differs are downloaded; paths
                    // present only locally are left in place.
                    totalFileCount = diffFiles.size();

                    // 5 download diff files
                    curFileIndex = 0;
                    // Shows 0/N before the first download starts.
                    showUpdateProgress();
                    int errorDownLoadCount = 0;

                    // gameDir resolves to localFilePath plus "http/game.com/game", the same
                    // directory clearHotFixedAssets deletes.
                    String gamePathSubFix = getFileDirByUrl(gameUrl);
                    String gameDir = localFilePath + gamePathSubFix;
                    Iterator<String> it = diffFiles.iterator();
                    while (it.hasNext()) {
                        curFileIndex++;
                        String fileName = it.next();
                        // Manifest keys are joined directly onto "game" and gameDir, so a key like
                        // "/js/main.js" becomes temp/game/js/main.js and gameDir/js/main.js; a key
                        // that resolves outside either folder, such as one containing "..", is
                        // skipped and counted as a failure.
                        if (!isInsideDir(localTempPath, localTempPath + "game" + fileName)
                                || !isInsideDir(gameDir, gameDir + fileName)) {
                            Log.d(TAG, "File path outside game directory : " + fileName);
                            errorFile = fileName;
                            errorDownLoadCount++;
                            continue;
                        }
                        // download the file, then copy it into the game directory
                        boolean downRet = doDownloadFile("game" + fileName)
                                && copyFile(localTempPath + "game" + fileName, gameDir + fileName) == 0;
                        // The && short-circuits, so a failed download skips the copy; either
                        // failure is counted, and the loop goes on with the remaining files.
                        if (!downRet) {
                            Log.d(TAG, "File download or copy error");
                            errorFile = fileName;
                            errorDownLoadCount++;
                        } else {
                            // file saved in game directory , record its hash
                            localMap.put(fileName, remoteMap.get(fileName));

                            // write local manifest file
                            doSaveLocalManifest(localMap);
                        }
                    }

                    // The manifest is rewritten after each successful file, so after a partial
                    // failure the next run diffs against those hashes and fetches only what is
                    // left; the version file is written only when nothing failed, which makes that
                    // next run try again.
                    if (errorDownLoadCount > 0) {
                        status = "file_download_error";
                    } else {
                        // have download all file , write version file
                        setLocalVersion(newestVersion);

                        // delete temp directory
                        localTempPath = localFilePath + "temp/";
                        // Temp is removed only after a full success; after a failure its contents
                        // stay until the next init wipes it.
                        File tempFile = new File(localTempPath);
                        deleteFile(tempFile);

                        Log.d(TAG, "success update localVersion to : " + newestVersion);
                        status = "direct_run";
                    }
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // remote_manifest_error and any other status match none of the branches below, so the
            // game is not started and no message is shown.
            Log.d(TAG, "Update task result : " + result);
            if (result.equals("direct_run")) {
                runGame(gamePath);
            } else if (result.equals("file_download_error")) {
                Toast.makeText(context, "有文件更新失败,请重新启动游戏再次更新", Toast.LENGTH_LONG).show();
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String file = "";
                        // Keeps the text from the last slash on, slash included, so "/js/main.js"
                        // is shown as "/main.js".
                        if (errorFile.lastIndexOf("/") == -1) {
                            file = errorFile;
                        } else {
                            file = errorFile.substring(errorFile.lastIndexOf("/"));
                        }
                        textView.setText(getLocalVersion() + "->" + newestVersion + "  [" + file + "]更新失败,请重新启动游戏再次更新");
                        textViewBytes.setText(curFileIndex + "/" + totalFileCount);
                        // Max 1 with progress 0 leaves the bar empty to mark the failure.
                        progressBarBytes.setMax(1);
                        progressBarBytes.setProgress(0);

                    }
                });
            } else if (result.equals("big_version_diff")) {
                Toast.makeText(context, "检测到较大版本更新,请前往应用商城更新到最新版本", Toast.LENGTH_LONG).show();
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText("检测到较大版本更新,请前往应用商城更新到最新版本:[" + newestVersion + "]");
                        // Max and progress both 1 show a full bar while MainActivity.UpdateApk
                        // handles the new package.
                        progressBarBytes.setMax(1);
                        progressBarBytes.setProgress(1);
                    }
                });
                ((MainActivity) context).UpdateApk(newestVersion);
            }
        }
    }

    /**
     * Parses a flat JSON object of string pairs by hand: braces and every space are removed, the
     * text is split on commas, and each piece takes the text between its first two quotes as the
     * key and between its third and fourth as the value. For "/a.js":"9f1c" that gives key /a.js
     * and value 9f1c. Pieces shorter than five characters or with no quote are skipped, so an
     * empty string yields an empty map.
     */
    private HashMap<String, String> doManifestStringToMap(String manifestStr) {
        String[] arr = manifestStr.replace("{", "").replace("}", "").replace(" ", "").split(",");
        HashMap<String, String> ret = new HashMap<String, String>();
        if (arr.length == 0) {
            return ret;
        }
        for (int i = 0; i < arr.length; i++) {
            int kIndex1 = arr[i].indexOf('\"');
            if (arr[i].length() < 5 || kIndex1 == -1) {
                Log.d(TAG, "doManifestStringToMap key is too short : " + i + " | " + arr[i]);
                continue;
            }
            int kIndex2 = arr[i].indexOf('\"', kIndex1 + 1);
            int vIndex1 = arr[i].indexOf('\"', kIndex2 + 1) + 1;
            int vIndex2 = arr[i].indexOf('\"', vIndex1);

            String key = arr[i].substring(kIndex1 + 1, kIndex2);
            String value = arr[i].substring(vIndex1, vIndex2);
            ret.put(key, value);
        }
        return ret;
    }

    /**
     * Returns the keys of remoteMap whose local value is missing or different; keys found only in
     * localMap never appear. Sandbox mode also logs which keys were missing and which had
     * different hashes.
     */
    public Set<String> doGetDiffFiles(Map<String, String> remoteMap, Map<String, String> localMap) {
        Set<String> ret = new HashSet<String>();
        Iterator<Map.Entry<String, String>> entries = remoteMap.entrySet().iterator();
        String debugStrNoKey = "";
        String debugStrKeyNotEqual = "";
        int diffCount = 0;
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (!localMap.containsKey(entry.getKey())) {
                if (isSandbox) {
                    debugStrNoKey += entry.getKey() + "\n";
                }
                ret.add(entry.getKey());
                diffCount++;
            } else if (!localMap.get(entry.getKey()).equals(entry.getValue())) {
                if (isSandbox) {
                    debugStrKeyNotEqual += entry.getKey() + "\n";
                }
                ret.add(entry.getKey());
                diffCount++;
            }
        }
        if (isSandbox) {
            Log.d(TAG, "Diff Count : " + diffCount);
            Log.d(TAG, "debugStrNoKey : " + debugStrNoKey);
            Log.d(TAG, "debugStrKeyNotEqual : " + debugStrKeyNotEqual);
        }
        return ret;
    }

    public String getLocalVersion() {
        String localSaveVersion = "";
        localSaveVersion = readFileData(localFilePath + versionFile);
        Log.d(TAG, "getLocalVersion save is : " + localSaveVersion);
        Log.d(TAG, "getLocalVersion R is : " + localRVersion);
        if (localSaveVersion.equals("")) {
            // no save version file, user init from Market
            clearHotFixedAssets();
            localSaveVersion = localRVersion;
        } else {
            int vDiff = versionDiff(localSaveVersion, localRVersion);
            if (vDiff < 0) {
                // user download a new version, we delete temp directory , use market resource file
                localSaveVersion = localRVersion;
                clearHotFixedAssets();
            }
        }
        Log.d(TAG, "getLocalVersion result : " + localSaveVersion);
        return localSaveVersion;
    }

    /**
     * Called only after every changed file has been copied into place.
     */
    private void setLocalVersion(String localVersion) {
        writeFileData(localFilePath + versionFile, localVersion);
    }

    /**
     * Serializes to the compact "key":"value" form that doManifestStringToMap reads back,
     * replacing the saved manifest as a whole; the order of entries follows the HashMap's
     * iteration order.
     */
    private void doSaveLocalManifest(HashMap<String, String> localMap) {
        Iterator<Map.Entry<String, String>> entries = localMap.entrySet().iterator();
        String content = "{";
        boolean isFirst = true;
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (!isFirst) {
                content = content + ",";
            } else {
                isFirst = false;
            }
            content = content + "\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"";
        }
        content = content + "}";
        writeFileData(localFilePath + md5manifestFile, content);
    }

    /**
     * Creates the parent folders and the file if needed, then replaces the contents, because a
     * FileWriter opened without append truncates. Errors are logged, with the content cut to its
     * first 300 characters, and are not rethrown.
     */
    public void writeFileData(String fileName, String message) {
        try {
            File file = new File(fileName);
            if (file.getParentFile().exists() == false) {
                file.getParentFile().mkdirs();
            }

            if (file.exists() == false) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            try (BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(message);
            }
        } catch (Exception e) {
            Log.d(TAG, "writeFileData error for file : " + fileName);
            if (message.length() <= 300) {
                Log.d(TAG, "writeFileData error for content : " + message);
            } else {
                Log.d(TAG, "writeFileData error for content : " + message.substring(0, 300));
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns the file decoded as UTF-8, or an empty string when it is missing or reading throws;
     * callers take that empty string to mean no saved version or no saved manifest. The buffer is
     * sized from available() and filled by a single read call.
     */
    public String readFileData(String fileName) {
        String result = "";
        File file = new File(fileName);
        if (false == file.exists()) {
            Log.d(TAG, "readFileData file not exist : " + fileName);
        } else {
            try (FileInputStream in = new FileInputStream(fileName)) {
                int lenght = in.available();
                byte[] buffer = new byte[lenght];
                in.read(buffer);
                result = new String(buffer, "UTF-8");
            } catch (Exception e) {
                Log.d(TAG, "readFileData error : " + fileName);
                e.printStackTrace();
            }
        }
        return result;
    }

    private String getFileDirByUrl(String url) {
        int idx = url.lastIndexOf('/');
        url = url.substring(0, idx);
        //轉換斜杠，以免文件找不到
        url = url.replaceFirst("://", "/");
        url = url.replace(":", "#0A");
        return url;
    }

    /**
     * Canonical paths resolve "." and ".." first; the target must then begin with the base plus a
     * separator, so neither the base itself nor a sibling such as temp2 counts. Any IOException
     * counts as outside.
     */
    private boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Throws when the directory is missing and mkdirs fails; an existing path is accepted as it
     * is.
     */
    private void makeRoot(File root) throws Exception {
        if (!root.exists()) {
            if (!root.mkdirs()) {
                throw new Exception("");
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; a missing path is a
     * no-op.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Lines are joined without separators, which suits the manifest JSON; a missing asset or a
     * read error returns an empty string.
     */
    private String getFromAssets(String fileName) {
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            Log.d(TAG, "get from assets error : " + fileName);
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * HttpClient variant of doHttpRequest: it returns the body only on status 200 and an empty
     * string otherwise. Each byte becomes one char, so only single-byte text survives unchanged.
     */
    public String doHttpRequest_deprecated(String url) {
        String resStr = "";
        Log.d(TAG, url);
        try {
            HttpClient getClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = getClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                int result = inputStream.read();
                while (result != -1) {
                    resStr += (char) result;
                    result = inputStream.read();
                }
                inputStream.close();
            } else {
                Log.d(TAG, "请求服务器端失败");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "IOException");
        }
        if (resStr.length() <= 128) {
            Log.d(TAG, "[" + resStr + "]");
        } else {
            Log.d(TAG, "http response too long , length is : [" + resStr.length() + "] , begin is : " + resStr.substring(0, 128) + " ...");
        }
        return resStr;
    }

    /**
     * Fetches a URL as text with 30-second connect and read timeouts. Any exception, including the
     * one getInputStream throws for an HTTP error status, yields an empty string, which callers
     * read as nothing new. Bytes are cast to chars one at a time, which suits the short version
     * text, and a response over 128 characters is logged only by its length and first 128
     * characters.
     */
    public String doHttpRequest(String url) {
        String resStr = "";
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();

            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

            InputStream inputStream = conn.getInputStream();
            int result = inputStream.read();
            while (result != -1) {
                resStr += (char) result;
                result = inputStream.read();
            }
            inputStream.close();
        }
        catch (Exception e) {
            Log.e(TAG, "doHttpRequest exception");
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (resStr.length() <= 128) {
            Log.d(TAG, "[" + resStr + "]");
        } else {
            Log.d(TAG, "http response too long , length is : [" + resStr.length() + "] , begin is : " + resStr.substring(0, 128) + " ...");
        }
        return resStr;
    }

    // 下载文件方法
    public boolean doDownloadFile(String fileName) {
        // Fetches remoteDir plus fileName into localTempPath plus the same name, creating parent
        // folders, and returns true only when the whole stream was written without an exception.
        // totalBytes comes from Content-Length, which is -1 when the server omits it; curBytes
        // grows with each chunk of up to 8 KB, and a UI refresh is posted after every chunk.
        Log.d(TAG, "DownloadFile: " + fileName);
        String saveFilePath = localTempPath + fileName;
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(remoteDir + fileName);
            conn = (HttpURLConnection) u.openConnection();

            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

            totalBytes = conn.getContentLength();
            curBytes = 0;
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            File file = new File(saveFilePath);
            File parent = file.getParentFile();
            makeRoot(parent);
            try (FileOutputStream fos = new FileOutputStream(saveFilePath)) {
                while ((read = is.read(buffer)) > 0) {
                    curBytes += read;
                    fos.write(buffer, 0, read);
                    showUpdateProgress();
                }
            }
            success = true;
        }
        catch (Exception e) {
            Log.e(TAG, "doDownloadFile exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return success;
    }

    /**
     * Returns 0 on success and -1 on any exception. It creates the destination's parent folders
     * and overwrites an existing file, and it leaves the source in temp in place.
     */
    public int copyFile(String fromFile, String toFile) {
        int errorCode = 0;//0 is success
        try {
            File saveFile = new File(toFile);
            File parentFile = saveFile.getParentFile();
            if (parentFile.exists() == false) {
                parentFile.mkdirs();
            }
            try (InputStream fosfrom = new FileInputStream(fromFile);
                    OutputStream fosto = new FileOutputStream(toFile)) {
                byte bt[] = new byte[1024];
                int c;
                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
            }
        }catch(Exception e){
            errorCode = -1;
        }
        return errorCode;
    }

    // return : 0 equal ,   >0 bigger ,    <0 diff
    private int versionDiff(String versionServer, String versionLocal) {
        // Segments are compared as strings first and parsed as integers only when they differ, so
        // server "1.10" against local "1.9" gives 2 rather than a text comparison.
        String[] sArr = versionServer.split("\\.");
        String[] cArr = versionLocal.split("\\.");
        if (sArr.length != cArr.length) {
            return 1;
        }
        for (int i = 0; i < sArr.length; i++) {
            if (!sArr[i].equals(cArr[i])) {
                if (Integer.parseInt(sArr[i]) > Integer.parseInt(cArr[i])) {
                    return i + 1;
                } else {
                    return -i - 1;
                }
            }
        }
        return 0;
    }

    /**
     * Must run after setReportWidget; the posted runnable reads the counters when it runs, so they
     * may have moved on since the post.
     */
    private void showUpdateProgress() {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                textView.setText("正在更新到 " + newestVersion);
                textViewBytes.setText(curFileIndex + "/" + totalFileCount);
                progressBarBytes.setMax(totalBytes);
                progressBarBytes.setProgress(curBytes);
            }
        });
    }

    /**
     * Removes the hot-updated game directory, the saved manifest and the version file, then
     * recreates the empty root, so the next getLocalVersion falls back to the packaged version and
     * the next diff uses only the packaged manifest.
     */
    private void clearHotFixedAssets() {
        Log.d(TAG, "清空热更内容!");
        // delete hot-updated game directory
        String gamePathSubFix = getFileDirByUrl(gameUrl);
        File gameDir = new File(localFilePath + gamePathSubFix);
        deleteFile(gameDir);

        String manifestFile = localFilePath + md5manifestFile;
        File manifest = new File(manifestFile);
        deleteFile(manifest);

        String vFile = localFilePath + versionFile;
        File vFileObj = new File(vFile);
        deleteFile(vFileObj);

        File gameFile = new File(localFilePath);
        try {
            makeRoot(gameFile);
        } catch (Exception e) {
        }
    }
}
