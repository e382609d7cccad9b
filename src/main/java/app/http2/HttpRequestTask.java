/*
 * Sends one API request on a background thread and delivers the outcome through
 * HttpService.sendResult. send builds an HttpRequest, merges the task's headers and starts the
 * task on the serial executor. doInBackground then passes the first request to performRequest,
 * which runs it through an HttpConnection that uses this task as its RequestConfigurer. A 200
 * reply is parsed by readResponseBody and handled by endpoint ordinal: sorting lists, downloading
 * or pruning cached files, storing a push flag, or clearing the stored login. handleError turns
 * failures into negative codes, and the connection is disconnected on finish or cancel.
 */
package app.http2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;


import app.log.Logger;
import app.model.SingleTextRecord;
import app.model.AppBannerRecord;
import app.model.CouponRecord;
import parser.ResponseParser;
import app.api.response.AppBannerListResponse;
import app.api.response.CouponListResponse;
import app.api.response.MenuItemResponse;
import app.api.response.BaseResponse;
import app.api.response.MenuCategoryResponse;
import app.api.response.ErrorInfo;
import app.api.response.UrlResponse;
import app.garlevik.PreferenceStore;
import app.util.KeyboardUtils;
import app.util.HttpUtils;
import app.util.ImageKeys;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ralnetro.android.valuewallet.ValueWalletApplication;
import jp.ralnetro.android.valuewallet.service.http.HttpService;

public final class HttpRequestTask extends AsyncTask implements RequestConfigurer {
    public Context context = null;
    /**
     * Task-wide headers that send copies into each request; for method 3, send also adds the JSON
     * Content-Type here.
     */
    public HashMap headers = new HashMap<>();
    /**
     * The connection in use, shared by performRequest, downloadFile and onCancelled; onCancelled
     * may run on a different thread from the other two.
     */
    public HttpConnection httpConnection = null;
    public ApiEndpoint apiEndpoint;
    /**
     * Extra request values; only the ordinal 14 branch reads them.
     */
    public Bundle params;

    public HttpRequestTask(Context context, ApiEndpoint endpoint, Bundle bundle) {
        this.context = context;
        this.apiEndpoint = endpoint;
        this.params = bundle;
    }

    /**
     * Sets three-minute (180000 ms) timeouts in place of HttpConnection's 60-second defaults.
     */
    @Override
    public final void configure(HttpURLConnection httpURLConnection) {
        httpURLConnection.setConnectTimeout(180000);
        httpURLConnection.setReadTimeout(180000);
    }

    /**
     * Returns Boolean.FALSE without sending when context or endpoint is missing, when the task is
     * already cancelled, or when anything throws, including an empty request array. Otherwise it
     * returns performRequest's result for the first request.
     */
    @Override
    public final Object doInBackground(Object[] objArr) {
        HttpRequest[] httpQueries = (HttpRequest[]) objArr;
        if (this.context == null || this.apiEndpoint == null) {
            return Boolean.FALSE;
        }
        if (isCancelled()) {
            return Boolean.FALSE;
        }
        try {
            return performRequest(httpQueries[0]);
        } catch (Exception e) {
            Logger.error("" + e);
            return Boolean.FALSE;
        }
    }

    /**
     * Disconnecting the active connection stops the exchange the background thread may still be
     * running. The task is then untracked, as after a normal finish.
     */
    @Override
    public final void onCancelled(Object obj) {
        super.onCancelled((Boolean) obj);
        HttpConnection activeConnection = this.httpConnection;
        if (activeConnection != null) {
            activeConnection.disconnect();
        }
        Context context2 = this.context;
        if (context2 instanceof ValueWalletApplication) {
            ((ValueWalletApplication) context2).untrackTask(this);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        Context context2 = this.context;
        if (context2 instanceof ValueWalletApplication) {
            ((ValueWalletApplication) context2).untrackTask(this);
        }
    }

    /**
     * Clears any leftover connection, so a cancel that arrives before performRequest starts has
     * nothing to disconnect.
     */
    @Override
    public final void onPreExecute() {
        this.httpConnection = null;
    }

    /**
     * Returns TRUE only when the status is 200 and the endpoint branch succeeds. Each branch that
     * runs to the end reports through sendResult, with code 0 on success or the handleError code
     * on failure. A non-200 status is reported as -99 with that status and no body.
     */
    public final Boolean performRequest(HttpRequest request) {
        String requestName = apiEndpoint.name();
        HttpConnection connection = new HttpConnection(requestName);
        httpConnection = connection;
        // Because this task is the configurer, the three-minute timeouts cover the API call and
        // also the downloads that later reuse this HttpConnection.
        connection.requestConfigurer = this;
        int statusCode = connection.executeSync(request);
        Boolean result = Boolean.FALSE;
        BaseResponse response = null;
        if (statusCode == 200) {
            boolean succeeded = true;
            int errorCode = 0;
            switch (apiEndpoint.ordinal()) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 32:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 50:
                case 51:
                case 52:
                case 53: {
                    // These ordinals share the plain path: success is the parsed success flag, and
                    // a body that could not be parsed counts as failure.
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    boolean success = body != null && body.success;
                    int code = !success ? handleError(body) : errorCode;
                    HttpService.sendResult(apiEndpoint, context, code, 200, body);
                    result = success;
                    break;
                }
                case 2: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    // response stays null when parsing fails, so listeners get a null body
                    // together with the error code.
                    if (body != null) {
                        MenuCategoryResponse categoryResponse = (MenuCategoryResponse) body;
                        response = categoryResponse;
                        ArrayList items = categoryResponse.categories;
                        if (items != null) {
                            if (items.size() > 1) {
                                // Sorts categories ascending by count. A null list fails the
                                // request, while an empty list succeeds.
                                Collections.sort(items, new ItemOrderComparator());
                            }
                            categoryResponse.categories = items;
                        } else {
                            succeeded = false;
                        }
                    } else {
                        succeeded = false;
                    }
                    int code = !succeeded ? handleError(body) : errorCode;
                    HttpService.sendResult(apiEndpoint, context, code, 200, response);
                    result = succeeded;
                    break;
                }
                case 3: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    if (body != null) {
                        MenuItemResponse bannerResponse = (MenuItemResponse) body;
                        response = bannerResponse;
                        ArrayList items = bannerResponse.menuItems;
                        if (items != null) {
                            if (items.size() > 1) {
                                // Sorts menu items ascending by total; a null list fails the
                                // request the same way.
                                Collections.sort(items, new SectionOrderComparator());
                            }
                            bannerResponse.menuItems = items;
                        } else {
                            succeeded = false;
                        }
                    } else {
                        succeeded = false;
                    }
                    int code = !succeeded ? handleError(body) : errorCode;
                    HttpService.sendResult(apiEndpoint, context, code, 200, response);
                    result = succeeded;
                    break;
                }
                case 8: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    // Keeps the cached image files still referenced by the banners and removes the rest.
                    collectBannerPaths: {
                        if (body != null) {
                            CouponListResponse bannerList = (CouponListResponse) body;
                            response = bannerList;
                            ArrayList<CouponRecord> banners = bannerList.coupons;
                            if (banners != null) {
                                HashSet<String> keepPaths = new HashSet<>();
                                // Kept paths are built as directory, separator and last URL
                                // segment. They must match the listed paths exactly for
                                // deleteUnkeptFiles to keep them.
                                String imageDir = ImageKeys.getContentsDirectory(context, 9);
                                String subImageDir = ImageKeys.getContentsDirectory(context, 10);
                                for (CouponRecord banner : banners) {
                                    // Leaving the labelled block on cancel skips both the deletion
                                    // and sendResult. The method then returns FALSE without
                                    // reporting, and the connection is still disconnected.
                                    if (isCancelled()) {
                                        Logger.warn("task is Interrupted.");
                                        break collectBannerPaths;
                                    }
                                    String imageName = Uri.parse(banner.title).getLastPathSegment();
                                    // A banner whose title has no file name is skipped completely,
                                    // so its subtitle file is not kept either.
                                    if (TextUtils.isEmpty(imageName)) {
                                        continue;
                                    }
                                    StringBuffer buffer = new StringBuffer(imageDir);
                                    String separator = File.separator;
                                    keepPaths.add(buffer.append(separator).append(imageName).toString());
                                    String subImageName = Uri.parse(banner.subtitle).getLastPathSegment();
                                    if (TextUtils.isEmpty(subImageName)) {
                                        continue;
                                    }
                                    keepPaths.add(new StringBuffer(subImageDir).append(separator).append(subImageName)
                                            .toString());
                                }
                                // Files found under this directory that match no kept path are
                                // deleted; an empty banner list leaves keepPaths empty, so every
                                // listed file is deleted.
                                deleteUnkeptFiles(ImageKeys.getContentsDirectory(context, 8), keepPaths);
                            } else {
                                succeeded = false;
                            }
                        } else {
                            succeeded = false;
                        }
                        if (!succeeded) {
                            errorCode = handleError(body);
                        }
                        HttpService.sendResult(apiEndpoint, context, errorCode, 200, response);
                        result = succeeded;
                    }
                    break;
                }
                case 14: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    boolean success = body != null && body.success;
                    if (success) {
                        Bundle bundle = this.params;
                        if (bundle != null) {
                            KeyboardUtils.setPushEnabled(bundle.getBoolean("KEY_HTTP_REQUEST_PUSH_SET_VAL", false));
                        }
                    } else {
                        errorCode = handleError(body);
                    }
                    HttpService.sendResult(apiEndpoint, context, errorCode, 200, body);
                    result = success;
                    break;
                }
                case 15:
                case 24: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    boolean success = body != null && body.success;
                    if (success) {
                        clearLoginState();
                    } else {
                        errorCode = handleError(body);
                    }
                    HttpService.sendResult(apiEndpoint, context, errorCode, 200, body);
                    result = success;
                    break;
                }
                case 31: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    downloadBanners: {
                        if (body != null) {
                            AppBannerListResponse appBannerList = (AppBannerListResponse) body;
                            response = appBannerList;
                            ArrayList<AppBannerRecord> banners = appBannerList.appBanners;
                            if (banners != null) {
                                ArrayList<AppBannerRecord> savedBanners = new ArrayList<>();
                                HashSet<String> keepPaths = new HashSet<>();
                                for (AppBannerRecord banner : banners) {
                                    if (isCancelled()) {
                                        Logger.warn("task is Interrupted.");
                                        break downloadBanners;
                                    }
                                    // Each download disconnects the API reply held by
                                    // httpConnection and reuses it, so the reply must already be
                                    // fully read above.
                                    String localPath = downloadFile(banner.title, ImageKeys.getContentsDirectory(context, 12));
                                    if (TextUtils.isEmpty(localPath)) {
                                        continue;
                                    }
                                    // The subtitle is overwritten with the local file path.
                                    // Banners whose download failed are left out of the list sent
                                    // to listeners.
                                    banner.subtitle = localPath;
                                    savedBanners.add(banner);
                                    keepPaths.add(localPath);
                                }
                                appBannerList.appBanners = savedBanners;
                                deleteUnkeptFiles(ImageKeys.getContentsDirectory(context, 11), keepPaths);
                            } else {
                                succeeded = false;
                            }
                        } else {
                            succeeded = false;
                        }
                        if (!succeeded) {
                            errorCode = handleError(body);
                        }
                        HttpService.sendResult(apiEndpoint, context, errorCode, 200, response);
                        result = succeeded;
                    }
                    break;
                }
                case 33: {
                    UrlResponse urlResponse = (UrlResponse) readResponseBody(httpConnection.getConnection());
                    if (urlResponse != null) {
                        SingleTextRecord record = urlResponse.urlInfo;
                        if (record != null) {
                            String url = record.value;
                            // An empty URL leaves succeeded true and downloads nothing.
                            if (!TextUtils.isEmpty(url)) {
                                String localPath = downloadFile(url, ImageKeys.getContentsDirectory(context, 14));
                                if (!TextUtils.isEmpty(localPath)) {
                                    urlResponse.urlInfo = record;
                                    HashSet<String> keepPaths = new HashSet<>();
                                    keepPaths.add(localPath);
                                    // Only the file just saved survives in that directory.
                                    deleteUnkeptFiles(ImageKeys.getContentsDirectory(context, 14), keepPaths);
                                } else {
                                    succeeded = false;
                                }
                            }
                        } else {
                            succeeded = false;
                        }
                    } else {
                        succeeded = false;
                    }
                    int code = !succeeded ? handleError(urlResponse) : errorCode;
                    HttpService.sendResult(apiEndpoint, context, code, 200, urlResponse);
                    result = succeeded;
                    break;
                }
                case 49: {
                    BaseResponse body = readResponseBody(httpConnection.getConnection());
                    // Any parsed body counts as success here, whatever its success flag says.
                    if (body == null) {
                        succeeded = false;
                    }
                    int code = !succeeded ? handleError(body) : errorCode;
                    HttpService.sendResult(apiEndpoint, context, code, 200, body);
                    result = succeeded;
                    break;
                }
                default:
                    // Ordinals with no branch are reported as -99 even though the status was 200.
                    HttpService.sendResult(apiEndpoint, context, -99, statusCode, null);
                    break;
            }
        } else {
            HttpService.sendResult(apiEndpoint, context, -99, statusCode, null);
        }
        // After downloads, this closes the last download's connection, because that is the one
        // left in httpConnection.
        httpConnection.disconnect();
        return result;
    }

    /**
     * Returns null when the reply has no body or parsing throws. The parser picks the response
     * type from apiEndpoint, which is why the branches can cast the result.
     */
    public final BaseResponse readResponseBody(URLConnection urlConnection) {
        BaseResponse baseResponse = null;
        try {
            String body = HttpUtils.readResponseBody(urlConnection);
            if (body == null) {
                return null;
            }
            baseResponse = new ResponseParser().parse(apiEndpoint, body);
        } catch (Exception e) {
            Logger.error("" + e);
        }
        return baseResponse;
    }

    /**
     * Returns false for a null URL or a method outside 1 to 4, without starting the task. Methods
     * 1, 2 and 4 send no body; method 3 attaches the body and a JSON Content-Type, for example
     * send(3, url, "{}").
     */
    public final boolean send(int method, String url, String body) {
        if (url == null) {
            return false;
        }
        HttpRequest httpRequest = new HttpRequest(method, url);
        // 0 is not a valid request method
        if (method == 0) {
            throw new NullPointerException();
        }
        int i2 = method - 1;
        if (!(i2 == 0 || i2 == 1)) {
            if (i2 != 2) {
                if (i2 != 3) {
                    return false;
                }
            } else {
                httpRequest.body = body;
                this.headers.put("Content-Type", "application/json; charset=UTF-8");
            }
        }
        HashMap taskHeaders = this.headers;
        if (httpRequest.headers == null) {
            httpRequest.headers = new HashMap<>();
        }
        // Task headers overwrite any request header with the same name.
        if (!(taskHeaders == null || taskHeaders.isEmpty())) {
            httpRequest.headers.putAll(taskHeaders);
        }
        // The serial executor runs this task after any tasks queued there earlier. An AsyncTask
        // can be started only once, so each instance supports one send.
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new HttpRequest[]{httpRequest});
        return true;
    }

    /**
     * Maps server error code 2 to -82, 8 to -80 and 9 to -81, and each of these also clears the
     * stored login. Any other code, a missing body or a missing error block gives -99.
     */
    public final int handleError(BaseResponse baseResponse) {
        int errorCode = -99;
        if (baseResponse == null) {
            Logger.warn("JsonBaseEntity is null.");
            return -99;
        }
        ErrorInfo errorBlock = baseResponse.error;
        if (errorBlock == null) {
            Logger.warn("JsonErrorEntity is null.");
            return -99;
        }
        int code = errorBlock.code;
        if (code != 2) {
            if (code != 8) {
                if (code == 9) {
                    errorCode = -81;
                    clearLoginState();
                }
            } else {
                errorCode = -80;
                clearLoginState();
            }
        } else {
            errorCode = -82;
            clearLoginState();
        }
        return errorCode;
    }

    /**
     * Removes the access token, member number, user authority and registration flag, each with its
     * own editor and commit, then sets the push-setting-required flag.
     */
    public final void clearLoginState() {
        PreferenceStore appPreferences = PreferenceStore.getInstance(this.context);
        SharedPreferences.Editor tokenEditor = appPreferences.editPrefs();
        tokenEditor.remove("key_pref_access_token");
        appPreferences.commitEditor(tokenEditor);
        SharedPreferences.Editor memberEditor = appPreferences.editPrefs();
        memberEditor.remove("key_pref_member_number");
        appPreferences.commitEditor(memberEditor);
        SharedPreferences.Editor authorityEditor = appPreferences.editPrefs();
        authorityEditor.remove("key_pref_user_authority");
        appPreferences.commitEditor(authorityEditor);
        SharedPreferences.Editor registeredEditor = appPreferences.editPrefs();
        registeredEditor.remove("key_pref_user_info_registered");
        appPreferences.commitEditor(registeredEditor);
        appPreferences.setPushSettingRequired(true);
    }

    /**
     * Saves url into saveDir under its last path segment and returns the absolute path, or null on
     * any failure. It reuses httpConnection, so it belongs on the background thread after the API
     * reply has been read.
     */
    public final String downloadFile(String url, String saveDir) {
        FileOutputStream fileOutputStream = null;
        String savedPath = null;
        if (TextUtils.isEmpty(url)) {
            Logger.warn("url is empty");
            return null;
        } else if (TextUtils.isEmpty(saveDir)) {
            Logger.warn("saveDir is empty");
            return null;
        } else if (this.httpConnection == null) {
            Logger.warn("mHttpConnection is null");
            return null;
        } else {
            // Ends the previous exchange before the download opens a new connection on the same
            // HttpConnection.
            this.httpConnection.disconnect();
            HttpRequest httpQuery = new HttpRequest(url);
            if (this.httpConnection.executeSync(httpQuery) == 200) {
                String fileName = Uri.parse(url).getLastPathSegment();
                URLConnection urlConnection = this.httpConnection.getConnection();
                if (!TextUtils.isEmpty(saveDir) && !TextUtils.isEmpty(fileName)) {
                    long contentLength = urlConnection != null ? (long) urlConnection.getContentLength() : -1;
                    // An unknown (-1) or zero length stops the download, because the saved file is
                    // later checked against this length.
                    if (contentLength > 0) {
                        long lastModified = urlConnection.getLastModified();
                        if (!ImageKeys.createDirectory(this.context, saveDir)) {
                            Logger.warn("error create directory:" + saveDir);
                        } else {
                            File file = new File(saveDir, fileName);
                            if (file.exists()) {
                                boolean upToDate = false;
                                // An existing file counts as current only if its size matches and
                                // its time stamp equals the server's Last-Modified. Example: the
                                // server reports 5000 bytes and time T, and the file is 5000 bytes
                                // stamped T, so its path is returned without reading the body.
                                // Without a Last-Modified header the value is 0, and the file is
                                // always fetched again.
                                if (file.length() == contentLength && lastModified != 0) {
                                    long fileModified = file.lastModified();
                                    if (fileModified == lastModified) {
                                        upToDate = true;
                                    }
                                }
                                if (upToDate) {
                                    savedPath = file.getAbsolutePath();
                                    this.httpConnection.disconnect();
                                    return savedPath;
                                } else if (!file.delete()) {
                                    this.httpConnection.disconnect();
                                    return savedPath;
                                }
                            }
                            // Skips writing when the directory lacks usable space for the whole
                            // body, leaving the result null.
                            if (contentLength <= new File(saveDir).getUsableSpace()) {
                                BufferedInputStream bufferedInputStream = null;
                                try {
                                    try {
                                        bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                                        fileOutputStream = new FileOutputStream(file);
                                        // Copies in 10240-byte chunks and checks for cancellation
                                        // between chunks.
                                        byte[] readBuffer = new byte[10240];
                                        while (true) {
                                            int read = bufferedInputStream.read(readBuffer);
                                            if (read == -1) {
                                                break;
                                            }
                                            if (isCancelled()) {
                                                // an unfinished file must not look up to date later
                                                file.setLastModified(0);
                                                break;
                                            }
                                            fileOutputStream.write(readBuffer, 0, read);
                                        }
                                    } catch (Exception e) {
                                        Logger.warn("" + e);
                                        // A zero time stamp after a read error stops a partial
                                        // file from ever passing the up-to-date check.
                                        file.setLastModified(0);
                                    }
                                } catch (Throwable th) {
                                    try {
                                        if (fileOutputStream != null) {
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        }
                                        if (bufferedInputStream != null) {
                                            bufferedInputStream.close();
                                        }
                                    } catch (Exception e2) {
                                        Logger.error("" + e2);
                                    }
                                    throw th;
                                }
                                try {
                                    if (fileOutputStream != null) {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    }
                                    if (bufferedInputStream != null) {
                                        bufferedInputStream.close();
                                    }
                                } catch (Exception e3) {
                                    Logger.warn("" + e3);
                                }
                                if (file.exists()) {
                                    long length = file.length();
                                    // The file is kept only when its size equals Content-Length,
                                    // and it is then stamped with the server time so the next call
                                    // can skip it. Example: 3000 of 5000 bytes written before a
                                    // cancel gives a mismatch, so the file is deleted and null is
                                    // returned.
                                    if (length == contentLength) {
                                        file.setLastModified(lastModified);
                                        savedPath = file.getAbsolutePath();
                                    } else {
                                        Logger.warn("error save file [fileLength]" + length);
                                        file.delete();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            this.httpConnection.disconnect();
            return savedPath;
        }
    }

    /**
     * Deletes every listed path under directory that is not in keepPaths, comparing exact strings.
     * A null or empty listing does nothing, and any exception ends the sweep, leaving the
     * remaining files in place.
     */
    public final void deleteUnkeptFiles(String directory, Set<String> keepPaths) {
        try {
            List<String> paths = ImageKeys.listFilesRecursively(directory);
            if (paths != null) {
                if (paths.isEmpty()) {
                    return;
                }
                for (String path : paths) {
                    if (keepPaths.contains(path)) {
                        continue;
                    }
                    ImageKeys.deleteRecursively(path);
                }
            }
        } catch (Exception e) {
        }
    }
}
