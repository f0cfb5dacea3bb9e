/*
 * Sends a game's save data to a remote archive service and reads it back, over HTTP with protobuf
 * bodies. init must run first, because it fills the static appContext, appKey and cloudEnabled
 * fields that the request methods read. The new-system methods (delete, version query, save,
 * fetch) build a request message and gzip it when GZIP.hasGzip says so. They then xor it with the
 * bid from YFAuthAgent, sign the xored bytes with a fresh nid, and put both in headers; their
 * responses pass through the same xor before parsing. The old-system methods post the raw protobuf
 * with an app-key header. Results reach the caller only through its callback, and the save paths
 * also move each changed key of the GameStorage through the state strings "2", "1" and "0".
 */
package com.zenratra.storage.a;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.l.DestroyCallBack;
import com.zenratra.storage.DestroyStorageCallBack;
import com.zenratra.storage.QueryCallBack;
import com.zenratra.storage.QueryVerCallBack;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.storage.proto.Storage;
import com.zenratra.tools.GZIP;
import com.zenratra.tools.SignTools;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.NetworkUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;
import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only helper: all state lives in the three public static fields, so every caller in the
 * process shares one configuration.
 */
public class ArchiveSync {
    /**
     * Sent as the X-AppKey header by the old-system requests only; stays empty until init runs,
     * and init falls back to the package name when the APP_KEY meta-data is empty.
     */
    public static String appKey = "";
    /**
     * Application context kept by init; each request method passes it to NetworkUtils.isConnected
     * before doing any other work.
     */
    public static Context appContext;
    /**
     * Checked only by saveArchive and saveArchiveForUser; the fetch, version and delete requests
     * ignore it.
     */
    public static boolean cloudEnabled; // 是否开启云存档 默认为false

    /**
     * Alias kept for callers; it returns exactly what buildArchiveSummary builds, and queryArchive
     * uses it for its debug log.
     */
    public static String archiveSummary(GameStorage gs){
        return buildArchiveSummary(gs);
    }

    /**
     * Header set for the old-system endpoints, which are neither xored nor signed; a null appKey
     * would be put into the map as is.
     */
    public static Map<String, String> appKeyHeaders(String appKey) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-AppKey", appKey);
        return headers;
    }

    /**
     * Header set shared by all four new-system requests: bid, nid and signature go in separate
     * headers, and content-encoding is added only when the body was compressed, so the flag must
     * match what was done to the body.
     */
    public static Map<String, String> signedHeaders(String bid, String nid, String sign, boolean gzip) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-ass-bid", bid);
        headers.put("x-ass-nid", nid);
        headers.put("x-ass-sn", sign);
        if (gzip) {
            headers.put("content-encoding", "gzip");
        }
        return headers;
    }

    /**
     * Must run before any request method; a null context throws at once rather than leaving
     * appContext unset for the network checks.
     */
    public static void init(Context ctx) {
        if (ctx == null) {
            throw new RuntimeException("Context is null!");
        }
        // The saved switch is loaded from ArchiveState here, so setCloudEnabled choices made in
        // earlier runs take effect again.
        cloudEnabled = ArchiveState.isCloudEnabled();
        // The application context is stored rather than the given one, so an Activity passed in is
        // not held by this static field.
        appContext = ctx.getApplicationContext();
        try {
            // A failure to read meta-data is only logged, and appKey then keeps its previous
            // value, which is the empty string on a first call.
            appKey = AppUtils.getMetaDataInApp(ctx, "APP_KEY");
            // Example: with no APP_KEY meta-data, appKey becomes the package name, and that is
            // what deleteOldArchive and queryOldArchive send as X-AppKey.
            if(TextUtils.isEmpty(appKey)){
                appKey = ctx.getPackageName();
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /******以下是新的存档请求******/
    public static void deleteArchive(final String userid, final int archiveId, final DestroyStorageCallBack callback) {
        // Deletes one archive slot on the new system; each early exit reports through
        // onDestroyFailed, and a null callback just makes the method return silently.
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) {
                callback.onDestroyFailed("Network is unable!");
            }
            return;
        }
        // The bid is read before the userid check because it goes both into the request message
        // and into the xor and signing steps below.
        String bid = YFAuthAgent.getBid();
        if(TextUtils.isEmpty(userid)){
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] destory currentUser is null");
            if (callback != null) {
                callback.onDestroyFailed("Failed, currentUser is null!");
            }
            return;
        }
        // The userid, archive id and bid all go into the body, so the server learns which archive
        // to remove from the message, not from the URL.
        Storage.DeleteArchiveReq deleteReq = Storage.DeleteArchiveReq.newBuilder().setUserId(userid)
            .setArchiveId(archiveId).setBundleId(bid).build();
        byte[] requestContet = deleteReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] destory requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e){}
        }
        // The target URL comes from ArchiveUrls by action; the rest of the request pipeline is the
        // same in all four new-system methods.
        String url = ArchiveUrls.getActionUrl(ArchiveUrls.ArchiveAction.DELETE_V);
        try {
            String nid = SignTools.getUUID();
            boolean gzip = false;
            // Compression happens before the xor, so the xor and signature cover the compressed
            // bytes whenever the gzip header is sent.
            if (GZIP.hasGzip(requestContet)) {
                gzip = true;
                requestContet = GZIP.compress(requestContet);
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] hasGzip ");
            } else {
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] not hasGzip ");
            }
            // 请求体按 bid 异或, 再用 nid 签名
            byte[] xorContent = SignTools.simple_xor(requestContet, bid);
            // The signature is taken over the bytes actually sent, after compression and xor, with
            // the per-request nid from SignTools.getUUID.
            String sign = SignTools.getMD5Byte(xorContent, nid);
            if (DLog.isDebug())
                DLog.d("bid:" + bid + " nid:" + nid + " xor:" + xorContent + " sign:" + sign+" 是否压缩:"+gzip);

            // The gzip flag computed above must reach the headers, since it is the only thing
            // telling the receiver the body was compressed.
            Map<String, String> headers = signedHeaders(bid, nid, sign, gzip);
            // Sent asynchronously through HttpUtils; an exception thrown while building or sending
            // is logged by the outer catch and never reaches the callback.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, false, headers, xorContent, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] destory onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    if (callback != null) {
                        callback.onDestroyFailed("errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()){
                        try{
                            DLog.d("[YiFans_Storage] destory response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e){}
                    }
                    // Only a 200 code calls onDestroySuccess; the response body is logged in debug
                    // builds but never parsed here.
                    if (response.responseCode == 200) {
                        if (DLog.isDebug()) DLog.d("[YiFans_Storage] destory responseCode==200 destroy success ");
                        if (callback != null) {
                            callback.onDestroySuccess();
                        }
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 版本查询接口
     */

    public static void queryArchiveVersion(final String userid, final int archiveId, final QueryVerCallBack callBack) {
        // Asks the new system for the server-side timestamp of one archive without downloading its
        // contents; the checks run in order: network first, then userid.
        if(DLog.isDebug()) DLog.e("开始查询存档版本");
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onQueryVerFailed("Network is unable!");
            }
            return;
        }
        if(TextUtils.isEmpty(userid)){
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http query currentUser is null");
            if (callBack != null) {
                callBack.onQueryVerFailed("Failed, currentUser is null!");
            }
            return;
        }

        // The same bid is captured by the response handler below to undo the xor on the reply.
        String bid = YFAuthAgent.getBid();

        if(DLog.isDebug()) DLog.e("[YiFans_Storage] http query userid:" + userid + " archiveId:" + archiveId + " bid:" + bid);

        // The version request carries only identity fields, so it stays small whatever the size of
        // the archive.
        Storage.ArchiveVerReq versionReq = Storage.ArchiveVerReq.newBuilder().setUserId(userid).setArchiveId(archiveId)
            .setBundleId(bid).build();

        byte[] requestContet = versionReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d(requestContet.length + "[YiFans_Storage] http query requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        // Uses the GETVER action URL; the headers and body pipeline below match deleteArchive.
        String url = ArchiveUrls.getActionUrl(ArchiveUrls.ArchiveAction.GETVER);
        if (DLog.isDebug()) DLog.d("[YiFans_Storage] http auth url=> " + url);

        try {
            String nid = SignTools.getUUID();
            boolean gzip = false;
            // Same compress, xor, sign order as the other new-system requests; the flag feeds
            // signedHeaders.
            if (GZIP.hasGzip(requestContet)) {
                gzip = true;
                requestContet = GZIP.compress(requestContet);
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] hasGzip ");
            } else {
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] not hasGzip ");
            }
            // 请求体按 bid 异或, 再用 nid 签名
            byte[] xorContent = SignTools.simple_xor(requestContet, bid);
            String sign = SignTools.getMD5Byte(xorContent, nid);
            if (DLog.isDebug())
                DLog.d("bid:" + bid + " nid:" + nid + " xor:" + xorContent + " sign:" + sign+" 是否压缩:"+gzip);

            Map<String, String> headers = signedHeaders(bid, nid, sign, gzip);

            // Failure reports join the transport error code and message into one string for
            // onQueryVerFailed.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, false, headers, xorContent, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] http query onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    if (callBack != null) {
                        callBack.onQueryVerFailed("errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http query response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The reply is xored with the same bid before protobuf parsing; if parsing
                        // throws, the catch turns it into onQueryVerFailed with the exception
                        // message.
                        byte[] xorContent = SignTools.simple_xor(response.responseContent, bid);

                        if (DLog.isDebug()){
                            DLog.d("response.bid：" + bid);
                            DLog.d("response.responseContent：" + xorContent);
                        }

                        // The reply holds the server archive time; for example, a reply time of 0
                        // gives onQueryVerFinished(0) but leaves ArchiveState unchanged.
                        Storage.ArchiveVerResp versionResp = Storage.ArchiveVerResp.parseFrom(xorContent);
                        long remoteStorageTime = versionResp.getArchiveTime();
                        DLog.d("response.responseContent remoteStorageTime："+remoteStorageTime+" userid:"+userid);
                        // Only a positive time is stored for this userid, so a zero or missing
                        // time never overwrites a stored one.
                        if(remoteStorageTime > 0){
                            ArchiveState.setArchiveTime(userid, remoteStorageTime);
                        }

                        // The callback gets the raw server time even when it was not stored,
                        // letting the caller compare it with its local time itself.
                        if (callBack != null) {
                            if(DLog.isDebug())  DLog.e("查询存档版本成功:" + remoteStorageTime);
                            callBack.onQueryVerFinished(remoteStorageTime);
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onQueryVerFailed(e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }



    /**
     * Uploads only the changed entries of gs to the new system; null userid and archiveId -1 fall
     * back to the values held by YFAuthAgent, and synFlag controls whether the last sync time is
     * bumped.
     */
    public static void saveArchive(String userid, int archiveId, final GameStorage gs, final SaveCallBack callback, final boolean synFlag) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) {
                callback.onSavedFailed(4000, "Network is unable!");
            }
            return;
        }
        // A null or empty storage counts as a successful save with no request sent, so callers see
        // onSavedSuccess, not a failure.
        if (gs == null || gs.isEmpty()) {
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http save, Game Archive has no data!");
            if (callback != null) {
                callback.onSavedSuccess();
            }
            return;
        }
        final String finalUserid;
        // Only null triggers the fallback; an empty string is kept and then rejected by the login
        // check with code 8820.
        if(userid == null){
            finalUserid = YFAuthAgent.getStateUserid();
        }else{
            finalUserid = userid;
        }
        // -1 is the sentinel for the archive id held by YFAuthAgent; any other value, including 0,
        // is sent as given.
        if(archiveId == -1){
            archiveId = YFAuthAgent.getArchive_id();
        }
        // The login check runs after the fallback, so a missing state userid also ends here with
        // 8820.
        if(TextUtils.isEmpty(finalUserid)){
            if (callback != null){
                callback.onSavedFailed(8820, "Failed, user has't login!");
            }
            return;
        }
        // The cloud switch is checked after the user check, so a logged-out user gets 8820 even
        // when cloud saving is off.
        if (!isCloudEnabled()) {
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http save Failed, CloudArchive is closed");
            if (callback != null) {
                callback.onSavedFailed(8801, "Failed, CloudArchive is closed");
            }
            return;
        }
        // Nothing is sent when no entry is marked changed; this too reports success, so repeated
        // saves with no edits cost no request.
        final HashMap<String, String> changedArchives = gs.getChangedArchives();
        if (changedArchives == null || changedArchives.isEmpty()) {
            if (DLog.isDebug()) DLog.d("[YiFans_Storage] http save success, no changed archives");
            if (callback != null) {
                callback.onSavedSuccess();
            }
            return;
        }

        // Capacity is the entry count plus one to avoid an early resize of the map being filled
        // below.
        Map<String, ByteString> byteArchives = new HashMap<String, ByteString>(changedArchives.size() + 1);
        int requestBodySize = 0;

        for (Map.Entry<String, String> mapItem : changedArchives.entrySet()) {
            try {
                // getBytes uses the platform default charset, so these lengths are byte counts of
                // the uncompressed text, not character counts.
                byte[] bytes = mapItem.getValue().getBytes();
                // Per-entry limit of 2 * 1024 * 1024 = 2,097,152 bytes, checked before
                // compression; one entry over it fails the whole save with 8802.
                if (bytes.length > 2 * 1024 * 1024) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] archives key max_size is 2m");
                    if (callback != null) {
                        callback.onSavedFailed(8802, "archives key max_size is 2m");
                    }
                    return;
                }
                // The running total also counts uncompressed bytes, so the 5 MB check below
                // applies to raw text even though compressed bytes are sent.
                requestBodySize += bytes.length;
                // Each value is gzipped on its own before going into the protobuf map; the whole
                // message may be compressed again further down.
                byteArchives.put(mapItem.getKey(), ByteString.copyFrom(GZIP.compress(bytes)));

                // Each key is marked "2" as it is packed; the failure paths below set it back to
                // "1", and the success path turns remaining "2" marks into "0".
                gs.updateArchiveState(mapItem.getKey(), "2");//修改存档value 的状态
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        // The local timestamp is read before the request so onFailure can put it back after the
        // callbacks run.
        final long storageTime = gs.getTime();//获取本地存档时间戳

        if (DLog.isDebug())
            DLog.d("[YiFans_Storage] requestBody size:" + requestBodySize / 1024 + "k " + requestBodySize + "byte");

        // Total limit of 5 * 1024 * 1024 = 5,242,880 bytes; example: three entries of 2,000,000
        // bytes each pass the per-entry check but total 6,000,000 and fail with 8803.
        if (requestBodySize > 5 * 1024 * 1024) {
            if (DLog.isDebug()) DLog.d("[YiFans_Storage] archives max_size is 5m");
            // Every key just marked "2" goes back to "1", so the next save picks the same entries
            // up again.
            for (String key : changedArchives.keySet()) {
                gs.updateArchiveState(key, "1");// 未上传，恢复为改变状态
            }
            if (callback != null) {
                callback.onSavedFailed(8803, "archives max_size is 5m");
            }
            return;
        }

        String bid = YFAuthAgent.getBid();
        if (DLog.isDebug())
            DLog.d("[YiFans_Storage] http auth userid： " + finalUserid + " archiveId:" + archiveId + " bid:" + bid + " byteArchives:" + byteArchives);

        // The archive map is built from the compressed values, while the bid here is also the xor
        // key for the body and reply.
        Storage.UpdateArchiveReq updateArchiveReq = Storage.UpdateArchiveReq.newBuilder().setUserId(finalUserid).setBundleId(bid)
            .putAllArchive(byteArchives).setArchiveId(archiveId).build();
        byte[] requestContet = updateArchiveReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] http save requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url = ArchiveUrls.getActionUrl(ArchiveUrls.ArchiveAction.UPDATE);
        if (DLog.isDebug()) DLog.d("[YiFans_Storage] http auth url=> " + url);
        try {
            String nid = SignTools.getUUID();
            boolean gzip = false;
            // Same compress, xor, sign pipeline as the other new-system calls; only the URL and
            // message differ.
            if (GZIP.hasGzip(requestContet)) {
                gzip = true;
                requestContet = GZIP.compress(requestContet);
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] hasGzip ");
            } else {
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] not hasGzip ");
            }
            // 请求体按 bid 异或, 再用 nid 签名
            byte[] xorContent = SignTools.simple_xor(requestContet, bid);
            // The signature is taken over the final xored bytes, so the headers must be built
            // after the body is fixed.
            String sign = SignTools.getMD5Byte(xorContent, nid);
            Map<String, String> headers = signedHeaders(bid, nid, sign, gzip);
            if (DLog.isDebug()) {
                DLog.d("finalUserid:" + finalUserid);
                DLog.d("bid:" + bid + " nid:" + nid + " xor:" + xorContent + " sign:" + sign+" 是否压缩:"+gzip);
            }
            // The callbacks capture changedArchives, gs and storageTime, so state updates land on
            // the same storage object that was sent.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, false, headers, xorContent, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] http save onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    // On transport failure every sent key returns to "1", including any key
                    // changed again during the request, so all of them are retried later.
                    for (Map.Entry<String, String> mapItem : changedArchives.entrySet()) {
                        try {
                            gs.updateArchiveState(mapItem.getKey(), "1");// 修改存档value 的状态
                        } catch (Exception e) {
                        }
                    }//修改存档状态
                    if (DLog.isDebug()) DLog.d("updateStorageTime更新存档失败，修改本地m存档时间为:"+storageTime);

                    // Puts back the timestamp captured before sending, so a failed upload does not
                    // leave a time that no server copy has.
                    gs.updateStorageTime(storageTime);//恢复请求前的本地存档时间戳

                    if (callback != null) {
                        callback.onSavedFailed(errorCode, "errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http save response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The reply is xored with the bid before parsing; if parsing throws, no
                        // state or time is changed and the callback gets 8804.
                        byte[] xorContent = SignTools.simple_xor(response.responseContent, bid);
                        long remoteStorageTime = Storage.UpdateArchiveResp.parseFrom(xorContent).getArchiveTime();
                        DLog.d("[YiFans_Storage] http save archive_time=> "+remoteStorageTime);

                        // The stored state for this user is reset first, then the server time is
                        // saved, so both reflect the upload that just finished.
                        ArchiveState.resetArchiveState(finalUserid);//修改存档 的状态
                        ArchiveState.setArchiveTime(finalUserid, remoteStorageTime);
                        DLog.d("[YiFans_Storage] updateStorageTime archive_time=> "+remoteStorageTime);
                        // The local timestamp becomes the server's, so a later queryArchiveVersion
                        // for this user can compare equal times.
                        gs.updateStorageTime(remoteStorageTime);//修改本地存档时间戳为服务器返回时间戳
                        // Only keys still marked "2" become "0"; a key set back to "1" by a newer
                        // edit during the request keeps that mark and is sent next time.
                        for (Map.Entry<String, String> mapItem : changedArchives.entrySet()) {
                            try {
                                // The state of a key is read back from gs under the key name plus
                                // "_state", the same entry updateArchiveState writes.
                                if ("2".equals(gs.getStringValue(mapItem.getKey()+ "_state"))) {
                                    gs.updateArchiveState(mapItem.getKey(), "0");//修改存档state为2的存档
                                }
                            } catch (Exception e) {
                            }
                        }//修改存档状态
                        if (callback != null) {
                            callback.onSavedSuccess();
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callback != null) {
                            callback.onSavedFailed(8804, e.getLocalizedMessage());
                        }
                    }
                }
            });

            // Runs once HttpUtils.post returns without throwing, not from onResponse or onFailure,
            // so it does not depend on the result of the upload.
            if(synFlag){
                gs.updateLastSynTime();
            }

        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 查询存档接口
     */
    public static void queryArchive(final String userid, final int archiveId, String[] archiveKeys,final QueryCallBack callback) {
        // Downloads archive contents from the new system; a null archiveKeys adds no key filter to
        // the request, and every result arrives through the callback.
        if(DLog.isDebug()) DLog.d("开始查询新系统存档");
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) {
                callback.onQueryFailed("Network is unable!");
            }
            return;
        }
        if(TextUtils.isEmpty(userid)){
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http query currentUser is null");
            if (callback != null) {
                callback.onQueryFailed("Failed, currentUser is null!");
            }
            return;
        }

        // The bid is read here for the message and read again below for the xor; both reads go to
        // YFAuthAgent.getBid.
        Storage.FetchArchiveReq.Builder builder = Storage.FetchArchiveReq.newBuilder().setUserId(userid).setArchiveId(archiveId)
            .setBundleId(YFAuthAgent.getBid());
        // Each requested key is added in array order; duplicates are added as given.
        if(archiveKeys != null){
            for(String key : archiveKeys){
                builder.addArchiveKey(key);
            }
        }
        Storage.FetchArchiveReq fetchReq = builder.build();

        byte[] requestContet = fetchReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d(requestContet.length + "[YiFans_Storage] http query requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }
        // Uses the FETCH_V action URL, with the same compress, xor, sign pipeline as the other
        // new-system requests.
        String url = ArchiveUrls.getActionUrl(ArchiveUrls.ArchiveAction.FETCH_V);
        if (DLog.isDebug()) DLog.d("[YiFans_Storage] http auth url=> " + url);
        try {
            String bid = YFAuthAgent.getBid();
            String nid = SignTools.getUUID();
            boolean gzip = false;
            if (GZIP.hasGzip(requestContet)) {
                gzip = true;
                requestContet = GZIP.compress(requestContet);
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] hasGzip ");
            } else {
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] not hasGzip ");
            }
            // 请求体按 bid 异或, 再用 nid 签名
            byte[] xorContent = SignTools.simple_xor(requestContet, bid);
            String sign = SignTools.getMD5Byte(xorContent, nid);
            if (DLog.isDebug()){
                DLog.d("bid:" + bid + " nid:" + nid + " xor:" + xorContent +  " sign:" + sign+" 是否压缩:"+gzip);
            }
            Map<String, String> headers = signedHeaders(bid, nid, sign, gzip);

            // Transport failures only produce onQueryFailed; this method changes no local state.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, false, headers, xorContent, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] http query onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    if (callback != null) {
                        callback.onQueryFailed("errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http query response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    if (DLog.isDebug())
                        DLog.d("response.responseContent：" + response.responseContent);
                    try {
                        // The reply is xored with the bid and parsed in one step, so a parse error
                        // lands in the outer catch and becomes onQueryFailed.
                        Storage.FetchArchiveResp queryResp = Storage.FetchArchiveResp.parseFrom(SignTools.simple_xor(response.responseContent, bid));
                        Map<String, String> stringArchives = new HashMap<String, String>();
                        // Values are gzipped bytes per key, matching how saveArchive packs them.
                        Map<String, ByteString> queryArchives = queryResp.getArchiveMap();
                        if (queryArchives != null) {
                            for (Map.Entry<String, ByteString> mapItem : queryArchives.entrySet()) {
                                String key = mapItem.getKey();
                                ByteString byteString = mapItem.getValue();
                                // Entries with an empty key or empty bytes are skipped rather than
                                // added as empty strings.
                                if (TextUtils.isEmpty(key) || byteString == null || byteString.isEmpty()) {
                                    continue;
                                }
                                // A value that fails to decompress is logged and dropped; the
                                // other keys are still returned.
                                try {
                                    String content = GZIP.unCompress(byteString.toByteArray());
                                    stringArchives.put(key, content);
                                } catch (Exception e) {
                                    DLog.e(e);
                                }
                            }
                            // The result is a new GameStorage built only from the decoded entries,
                            // not merged with any local storage.
                            GameStorage gs = new GameStorage(stringArchives);

                            long remoteStorageTime =  queryResp.getArchiveTime();

                            if(DLog.isDebug()) DLog.d("updateStorageTime 对查询到的云存档更新m 时间为存档版本:"+remoteStorageTime);
                            // The returned storage takes the server archive time even when it is
                            // 0, while the stored time for this user is updated only when
                            // positive.
                            gs.updateStorageTime(remoteStorageTime);//查询下来的存档时间戳为服务器版本的
                            if(remoteStorageTime > 0){
                                if(DLog.isDebug()) DLog.d("线上存档时间大于0，保存云存档时间");
                                ArchiveState.setArchiveTime(userid, remoteStorageTime);
                            }
                            if (callback != null) {
                                if(DLog.isDebug()) {
                                    DLog.d("查询新系统存档成功 userid："+userid);
                                    DLog.d("查询新系统存档成功 remoteStorageTime："+remoteStorageTime);
                                    DLog.d("查询新系统存档成功 remoteGStorage："+ArchiveSync.archiveSummary(gs));
                                }

                                callback.onQueryFinished(gs);
                            }
                        }else {
                            // The only path that reports a failed fetch without an exception
                            // message.
                            if (callback != null) {
                                callback.onQueryFailed("Failed, response has no archives! ");
                            }
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callback != null) {
                            callback.onQueryFailed(e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }


    /***旧存档请求***/
    public static void deleteOldArchive(String userid, final DestroyCallBack callback) {
        // Deletes the user's data on the old system; a null userid falls back to
        // YFAuthAgent.getOldUserid, while an empty one still fails the check below.
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) {
                callback.onDestroyFailed("Network is unable!");
            }
            return;
        }
        if(userid==null){
            userid = YFAuthAgent.getOldUserid();
        }
        if(TextUtils.isEmpty(userid)){
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] destory currentUser is null");
            if (callback != null) {
                callback.onDestroyFailed("Failed, currentUser is null!");
            }
            return;
        }

        // The old message identifies the app by package name and a platform value from
        // ArchiveUrls, not by bid, and has no archive id.
        Storage.StorageDeleteRequest deleteReq = Storage.StorageDeleteRequest.newBuilder().setPlatform(ArchiveUrls.getArchiveVersion())
            .setBundleId(YFAuthAgent.getPackage_name()).setUserId(userid).build();

        byte[] requestContet = deleteReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] destory requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }
        // Old-system URLs come from getArchiveUrl rather than getActionUrl.
        String url = ArchiveUrls.getArchiveUrl(ArchiveUrls.ArchiveAction.DELETE);
        DLog.d("[YiFans_Storage] destory old url=> " + url);
        try {

            // Old requests send the plain protobuf bytes with only the X-AppKey header: no xor,
            // signature or gzip flag.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, true, appKeyHeaders(appKey), requestContet, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] destory onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    if (callback != null) {
                        callback.onDestroyFailed("errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] destory response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // Any response that reaches onResponse counts as success here; the response
                    // code is not checked, unlike deleteArchive.
                    if (callback != null) {
                        callback.onDestroySuccess();
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Same upload as saveArchive, but the userid is required as given and the archive id always
     * comes from YFAuthAgent.getArchive_id.
     */
    public static void saveArchiveForUser(final String userid, final GameStorage gs, final SaveCallBack callback, final boolean synFlag) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) {
                callback.onSavedFailed(4000, "Network is unable!");
            }
            return;
        }
        if (gs == null || gs.isEmpty()) {
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http save, Game Archive has no data!");
            if (callback != null) {
                callback.onSavedSuccess();
            }
            return;
        }
        // Null or empty userid fails with 8820 here; there is no fallback to the state userid.
        if(TextUtils.isEmpty(userid)){
            if (callback != null){
                callback.onSavedFailed(8820, "Failed, user has't login!");
            }
            return;
        }
        if (!isCloudEnabled()) {
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http save Failed, CloudArchive is closed");
            if (callback != null) {
                callback.onSavedFailed(8801, "Failed, CloudArchive is closed");
            }
            return;
        }

        // As in saveArchive, an empty change set reports success without sending anything.
        final HashMap<String, String> changedArchives = gs.getChangedArchives();
        if (changedArchives == null || changedArchives.isEmpty()) {
            if (DLog.isDebug()) DLog.d("[YiFans_Storage] http save success, no changed archives");
            if (callback != null) {
                callback.onSavedSuccess();
            }
            return;
        }

        // Packing below follows saveArchive: a 2,097,152-byte per-entry limit, "2" marks, and
        // per-value gzip.
        Map<String, ByteString> byteArchives = new HashMap<String, ByteString>(changedArchives.size() + 1);
        int requestBodySize = 0;

        for (Map.Entry<String, String> mapItem : changedArchives.entrySet()) {
            try {
                byte[] bytes = mapItem.getValue().getBytes();
                if (bytes.length > 2 * 1024 * 1024) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] archives key max_size is 2m");
                    if (callback != null) {
                        callback.onSavedFailed(8802, "archives key max_size is 2m");
                    }
                    return;
                }
                requestBodySize += bytes.length;
                byteArchives.put(mapItem.getKey(), ByteString.copyFrom(GZIP.compress(bytes)));

                gs.updateArchiveState(mapItem.getKey(), "2");//修改存档value 的状态
            } catch (Exception e) {
                DLog.e(e);
            }
        }

        // Captured before sending so the failure callback can restore it.
        final long storageTime = gs.getTime();//获取本地存档时间戳
        if (DLog.isDebug())
            DLog.d("[YiFans_Storage] requestBody size:" + requestBodySize / 1024 + "k " + requestBodySize + "byte");

        // Same 5,242,880-byte limit on the uncompressed total as saveArchive, with the same
        // rollback of marks to "1".
        if (requestBodySize > 5 * 1024 * 1024) {
            if (DLog.isDebug()) DLog.d("[YiFans_Storage] archives max_size is 5m");
            for (String key : changedArchives.keySet()) {
                gs.updateArchiveState(key, "1");// 未上传，恢复为改变状态
            }
            if (callback != null) {
                callback.onSavedFailed(8803, "archives max_size is 5m");
            }
            return;
        }

        // The archive id is read after all checks, at the point the message is built.
        int archiveId = YFAuthAgent.getArchive_id();
        String bid = YFAuthAgent.getBid();
        if (DLog.isDebug())
            DLog.d("[YiFans_Storage] http auth userid： " + userid + " archiveId:" + archiveId + " bid:" + bid + " byteArchives:" + byteArchives);

        // The message layout matches saveArchive; only where userid and archiveId come from
        // differs.
        Storage.UpdateArchiveReq updateArchiveReq = Storage.UpdateArchiveReq.newBuilder().setUserId(userid).setBundleId(bid)
            .putAllArchive(byteArchives).setArchiveId(archiveId).build();
        byte[] requestContet = updateArchiveReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] http save requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }
        String url = ArchiveUrls.getActionUrl(ArchiveUrls.ArchiveAction.UPDATE);
        if (DLog.isDebug()) DLog.d("[YiFans_Storage] http auth url=> " + url);
        try {
            String nid = SignTools.getUUID();
            boolean gzip = false;
            if (GZIP.hasGzip(requestContet)) {
                gzip = true;
                requestContet = GZIP.compress(requestContet);
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] hasGzip ");
            } else {
                if (DLog.isDebug()) DLog.d("[YiFans_Storage] not hasGzip ");
            }
            // 请求体按 bid 异或, 再用 nid 签名
            byte[] xorContent = SignTools.simple_xor(requestContet, bid);
            String sign = SignTools.getMD5Byte(xorContent, nid);
            Map<String, String> headers = signedHeaders(bid, nid, sign, gzip);
            if (DLog.isDebug()) {
                DLog.d("bid:" + bid + " nid:" + nid + " xor:" + xorContent + " sign:" + sign+" 是否压缩:"+gzip);
            }
            // The callbacks capture userid directly, so ArchiveState updates on success use the
            // caller's id.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, false, headers, xorContent, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] http save onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    // Failure sets every sent key back to "1", so all of them are retried on the
                    // next save.
                    for (Map.Entry<String, String> mapItem : changedArchives.entrySet()) {
                        try {
                            gs.updateArchiveState(mapItem.getKey(), "1");//修改存档value 的状态
                        } catch (Exception e) {
                        }
                    }//修改存档状态

                    if (DLog.isDebug()) DLog.d("updateStorageTime更新存档失败，修改本地m存档时间为:"+storageTime);
                    // Restores the timestamp read before the request.
                    gs.updateStorageTime(storageTime);//请求失败 恢复请求前的本地存档时间戳

                    if (callback != null) {
                        callback.onSavedFailed(errorCode, "errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http save response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The reply is xored with the bid before parsing; a parse failure reports
                        // 8804 and leaves all marks at "2".
                        byte[] xorContent = SignTools.simple_xor(response.responseContent, bid);
                        long remoteStorageTime = Storage.UpdateArchiveResp.parseFrom(xorContent).getArchiveTime();//得到服务器存档时间戳
                        DLog.d("[YiFans_Storage] http save archive_time=> "+remoteStorageTime);

                        // Reset then set: the stored state is cleared before the new server time
                        // is saved for this user.
                        ArchiveState.resetArchiveState(userid);//修改存档 的状态
                        ArchiveState.setArchiveTime(userid, remoteStorageTime);// 设置服务器存档时间
                        DLog.d("[YiFans_Storage] updateStorageTime archive_time=> "+remoteStorageTime);
                        gs.updateStorageTime(remoteStorageTime);//修改本地存档时间戳为服务器返回时间戳
                        // Only entries still at "2" become "0", so edits made during the request
                        // stay marked "1".
                        for (Map.Entry<String, String> mapItem : changedArchives.entrySet()) {
                            try {
                                if ("2".equals(gs.getStringValue(mapItem.getKey()+ "_state"))) {
                                    gs.updateArchiveState(mapItem.getKey(), "0");//修改存档state为2的存档
                                }
                            } catch (Exception e) {
                            }
                        }// 修改m存档各实体state
                        if (callback != null) {
                            callback.onSavedSuccess();
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callback != null) {
                            callback.onSavedFailed(8804, e.getLocalizedMessage());
                        }
                    }
                }
            });

            // Bumped as soon as the request is handed off, independent of the upload result.
            if(synFlag){
                gs.updateLastSynTime();
            }

        } catch (Exception e) {
            DLog.e(e);
        }
    }

    //查询旧存档请求
    public static void queryOldArchive(final String userid, String[] archiveKeys,final QueryCallBack callback) {
        // Reads archives from the old system; like queryArchive it builds a fresh GameStorage, but
        // the time comes from the archive contents rather than a reply field.
        if(DLog.isDebug()) DLog.e("开始查询旧系统存档请求开始");
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) {
                callback.onQueryFailed("Network is unable!");
            }
            return;
        }
        if (TextUtils.isEmpty(userid)) {
            if (DLog.isDebug()) DLog.e("[YiFans_Storage] http queryOldCloudStony currentUser is null");
            if (callback != null) {
                callback.onQueryFailed("Failed, currentUser is null!");
            }
            return;
        }
        // The old fetch identifies the app by package name and platform value; keys are added in
        // array order when given.
        Storage.StorageFetchRequest.Builder builder = Storage.StorageFetchRequest.newBuilder().setUserId(userid).setPlatform(ArchiveUrls.getArchiveVersion())
            .setBundleId(YFAuthAgent.getPackage_name());
        if(archiveKeys != null){
            for(String key : archiveKeys){
                builder.addArchiveKeys(key);
            }
        }
        Storage.StorageFetchRequest fetchReq = builder.build();
        byte[] requestContet = fetchReq.toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d(requestContet.length + "[YiFans_Storage] http queryOldCloudStony requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }
        // Old FETCH URL from getArchiveUrl; the body below is sent unxored and unsigned.
        String url = ArchiveUrls.getArchiveUrl(ArchiveUrls.ArchiveAction.FETCH);
        try {

            // Sent with X-AppKey only; the true argument differs from the false used by the
            // new-system calls.
            HttpUtils.post(url, ArchiveUrls.getApiVersion(), null, true, appKeyHeaders(appKey), requestContet, new XCallback() {

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) DLog.d("[YiFans_Storage] http queryOldCloudStony onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    if (callback != null) {
                        callback.onQueryFailed("errorCode: " + errorCode + "; errorMsg: " + errorMsg);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http queryOldCloudStony response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The old reply is parsed as is, with no xor step, matching the unxored
                        // request.
                        Storage.StorageFetchResponse queryResp = Storage.StorageFetchResponse.parseFrom(response.responseContent);
                        Map<String, String> stringArchives = new HashMap<String, String>();
                        Map<String, ByteString> queryArchives = queryResp.getArchiveMap();
                        // Entries are decoded exactly as in queryArchive: empty keys or bytes
                        // skipped, and failed decompression drops only that key.
                        if (queryArchives != null) {
                            for (Map.Entry<String, ByteString> mapItem : queryArchives.entrySet()) {
                                String key = mapItem.getKey();
                                ByteString byteString = mapItem.getValue();
                                if (TextUtils.isEmpty(key) || byteString == null || byteString.isEmpty()) {
                                    continue;
                                }
                                try {
                                    String content = GZIP.unCompress(byteString.toByteArray());
                                    stringArchives.put(key, content);
                                } catch (Exception e) {
                                    DLog.e(e);
                                }
                            }
                            GameStorage gs = new GameStorage(stringArchives);
                            // The time is read from the rebuilt storage itself, since this reply
                            // is not read for a separate archive time.
                            long time = gs.getTime();
                            // Only a positive time is stored for the user; a storage that has no
                            // time leaves ArchiveState unchanged.
                            if(time > 0){
                                ArchiveState.setArchiveTime(userid, time);
                            }
                            if (callback != null) {
                                if(DLog.isDebug())  DLog.e("查询旧系统存档时间撮请求成功"+time);

                                callback.onQueryFinished(gs);
                            }
                        }else {
                            if (callback != null) {
                                callback.onQueryFailed("Failed, response has no archives! ");
                            }
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callback != null) {
                            callback.onQueryFailed(e.getLocalizedMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Updates the in-memory switch and also stores it through ArchiveState, which is where init
     * reads it back.
     */
    public static void setCloudEnabled(boolean enable) {
        cloudEnabled = enable;
        ArchiveState.setCloudEnabled(enable);
    }

    /**
     * Returns only the in-memory value, so before init it is false unless setCloudEnabled was
     * called.
     */
    public static boolean isCloudEnabled() {
        return cloudEnabled;
    }

    /**
     * Builds a readable dump of a storage for logs; null storage or null map gives an empty
     * string, and the order follows the map's iteration.
     */
    public static String buildArchiveSummary(GameStorage gs) {
        StringBuffer result = new StringBuffer();
        if (gs != null) {
            Map<String, String> archives = gs.getAllArchives();
            if (archives != null) {
                for (Map.Entry<String, String> mapItem : archives.entrySet()) {
                    String key = mapItem.getKey();
                    // Empty keys and keys ending in "_modtime" are left out; example: entries
                    // lvl=3 and lvl_modtime=x give the single line "[K] -> lvl [V] -> 3".
                    if (!TextUtils.isEmpty(key) && !key.endsWith("_modtime")) {
                        String value = mapItem.getValue();
                        result.append("[K] -> " + key + " ");
                        result.append("[V] -> " + value + "\n");
                    }
                }
            }
        }
        return result.toString();
    }
}
