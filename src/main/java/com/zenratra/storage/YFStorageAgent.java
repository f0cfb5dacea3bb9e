package com.zenratra.storage;

import android.app.Application;

import com.zenratra.auth.l.DestroyCallBack;
import com.zenratra.storage.a.StorageManager;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.utils.DLog;

import java.util.ArrayList;

/**
 * <p>
 * 本地及云存储及同步工具
 * 存档对外接口
 * </p>
 */
public class YFStorageAgent {

    /**
     * 添加同步回调
     */
    public static void addOldSyncCallBack(SyncCallBack syncCallBack) {
        // Registration goes to the single StorageManager instance; this class keeps no state of
        // its own and only forwards calls.
        StorageManager.getInstance().addSyncCallBack(syncCallBack);
    }

    /**
     * 判断指定的key名称是否有数据存档
     */
    public static boolean containsKey(String key) {
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        // With no loaded storage every key reads as absent, so callers get false instead of an
        // exception.
        if (gameStorage == null) {
            return false;
        }
        return gameStorage.containsKey(key);
    }

    /**
     * 销毁存档
     */
    public static void destroy(DestroyStorageCallBack destroyCallBack) {
        StorageManager.getInstance().destroy(destroyCallBack);
    }

    /**
     * 旧版销毁 archive
     */
    public static void destroyOld(DestroyCallBack destroyCallBack) {
        StorageManager.getInstance().destroyOld(destroyCallBack);
    }

    /**
     * 旧版销毁指定 uMid 的 archive
     */
    public static void destroyOld(String uMid, DestroyCallBack destroyCallBack) {
        StorageManager.getInstance().destroyOld(uMid, destroyCallBack);
    }

    /**
     * 退出APP的接口
     */
    public static void exitApp() {
        StorageManager.getInstance().exitApp();
    }

    /**
     * 销毁 存档
     */
    public static void destroy(String uMid, int saveLevel, DestroyStorageCallBack destroyCallBack) {
        StorageManager.getInstance().destroy(uMid, saveLevel, destroyCallBack);
    }

    /**
     * 获取所有的key List
     */
    public static ArrayList<String> getAllKeyName() {
        return StorageManager.getInstance().getAllKeyName();
    }

    /**
     * 获取已变动更改的 key List
     */
    public static ArrayList<String> getAllChangedKeyName() {
        return StorageManager.getInstance().getAllChangedKeyName();
    }

    /**
     * 获取指定的 [key] 对应的 true 或 false
     */
    public static boolean getBooleanValue(String key) {
        // The one-argument typed getters fall back to false, zero or an empty string, so a stored
        // zero and a missing key look the same through them.
        return getBooleanValue(key, false);
    }

    /**
     * Stored text other than "true" (any case) reads as false, not as defaultValue: a value saved
     * as "1" comes back false.
     */
    public static boolean getBooleanValue(String key, boolean defaultValue) {
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        // With no loaded storage the caller's default is returned; the same rule holds for every
        // typed getter below.
        if (gameStorage == null) {
            return defaultValue;
        }
        return gameStorage.getBooleanValue(key, defaultValue);
    }

    /**
     * 获取指定的 [key] 对应的 double
     */
    public static double getDoubleValue(String key) {
        return getDoubleValue(key, 0.0);
    }

    /**
     * 获取指定的 key 对应的 double
     */
    public static double getDoubleValue(String key, double defaultValue) {
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        if (gameStorage == null) {
            return defaultValue;
        }
        return gameStorage.getDoubleValue(key, defaultValue);
    }

    /**
     * 获取指定的 [key] 对应的 float
     */
    public static float getFloatValue(String key) {
        return getFloatValue(key, 0.0f);
    }

    /**
     * 获取指定的 key 对应的 float
     */
    public static float getFloatValue(String key, float defaultValue) {
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        if (gameStorage == null) {
            return defaultValue;
        }
        return gameStorage.getFloatValue(key, defaultValue);
    }

    /**
     * 获取游戏中的归档
     */
    public static GameStorage getGameStorage() {
        // Can return null when nothing is loaded; the typed getters guard against that, and direct
        // callers must too.
        return StorageManager.getInstance().getGameStorage();
    }

    /**
     * 获取指定的 [key] 对应的 int
     */
    public static int getIntValue(String key) {
        return getIntValue(key, 0);
    }


    /**
     * 获取指定的 key 对应的 int
     */
    public static int getIntValue(String key, int defaultValue) {
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        if (gameStorage == null) {
            return defaultValue;
        }
        return gameStorage.getIntValue(key, defaultValue);
    }


    /**
     * 获取指定的 [key] 对应的 long
     */
    public static long getLongValue(String key) {
        return getLongValue(key, 0L);
    }


    /**
     * 获取指定的 key 对应的 long
     */
    public static long getLongValue(String key, long defaultValue) {
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        if (gameStorage == null) {
            return defaultValue;
        }
        return gameStorage.getLongValue(key, defaultValue);
    }

    /**
     * 获取指定的 [key] 对应的 String
     */
    public static String getStringValue(String key) {
        return getStringValue(key, "");
    }

    /**
     * 获取指定的 key 对应的 String
     */
    public static String getStringValue(String key, String defaultValue) {
        // Unlike the numeric getters, a stored value is returned as text without any parsing.
        final GameStorage gameStorage = StorageManager.getInstance().getGameStorage();
        if (gameStorage == null) {
            return defaultValue;
        }
        return gameStorage.getStringValue(key, defaultValue);
    }

    /**
     * 获取 存档 Archive 版本号
     *
     * @return Archive 版本号
     */
    public static String getVersion() {
        return StorageManager.getInstance().getVersion();
    }

    /**
     * 初始化存档模块
     */
    public static void init(Application app, int synStorageGapDay) {
        StorageManager.getInstance().init(app, synStorageGapDay);
    }

    /**
     * 是否开启云存档
     *
     * @return true：开启，false：关闭
     */
    public static boolean isOpenedCloudArchive() {
        return StorageManager.getInstance().isOpenedCloudArchive();
    }

    /**
     * 存档初始化操作，在 Application 创建时调用
     */
    public static void onApplicationCreated(Application app) {
        // Passes 10 as synStorageGapDay; call init directly to use a different value.
        init(app, 10);
    }

    /**
     * 开启/关闭云存档功能
     *
     * @param openCloudArchive true：开启，false：关闭
     */
    public static void openCloudArchive(boolean openCloudArchive) {
        StorageManager.getInstance().openCloudArchive(openCloudArchive);
    }

    /**
     * 查询存档最新更改时间
     *
     * @param queryVerCallBack 回调
     */
    public static void queryArchive_time(QueryVerCallBack queryVerCallBack) {
        StorageManager.getInstance().queryArchiveTime(queryVerCallBack);
    }

    /**
     * 查询指定 uMid 对应的存档最新更改时间
     *
     * @param uMid             uMid
     * @param saveLevel        要查询的存档层级
     * @param queryVerCallBack 回调
     */
    public static void queryArchive_time(String uMid, int saveLevel, QueryVerCallBack queryVerCallBack) {
        StorageManager.getInstance().queryArchiveTime(uMid, saveLevel, queryVerCallBack);
    }

    /**
     * 查询要查询云端存档的数据
     *
     * @param uMid          要查询的 uMid
     * @param saveLevel     要查询的存档层级
     * @param saveKeys      要查询的存档 keys
     * @param queryCallBack 回调
     */
    public static void queryCloudStorage(String uMid, int saveLevel, String[] saveKeys, QueryCallBack queryCallBack) {
        StorageManager.getInstance().queryCloudStorage(uMid, saveLevel, saveKeys, queryCallBack);
    }

    /**
     * 查询要查询云端存档的数据
     *
     * @param saveKeys      要查询的存档 keys
     * @param queryCallBack 回调
     */
    public static void queryCloudStorage(String[] saveKeys, QueryCallBack queryCallBack) {
        StorageManager.getInstance().queryCloudStorage(saveKeys, queryCallBack);
    }

    /**
     * 获取老版的存档时间
     *
     * @param queryVerCallBack 回调
     */
    public static void queryOldArchive_time(QueryVerCallBack queryVerCallBack) {
        // A null uMid is passed, leaving the choice of user to StorageManager.
        StorageManager.getInstance().queryOldArchiveTime(null, queryVerCallBack);
    }

    /**
     * 获取老版的存档时间
     *
     * @param queryVerCallBack 回调
     */
    public static void queryOldArchive_time(String uMid, QueryVerCallBack queryVerCallBack) {
        StorageManager.getInstance().queryOldArchiveTime(uMid, queryVerCallBack);
    }

    /**
     * 查询要查询云端存档的数据
     *
     * @param uMid          要查询的 uid
     * @param saveKeys      要 查询的存档 keys
     * @param queryCallBack 回调
     */
    public static void queryOldCloudStorage(String uMid, String[] saveKeys, QueryCallBack queryCallBack) {
        StorageManager.getInstance().queryOldCloudStorage(uMid, saveKeys, queryCallBack);
    }

    /**
     * 查询要查询云端存档的数据
     *
     * @param saveKeys      要 查询的存档 keys
     * @param queryCallBack 回调
     */
    public static void queryOldCloudStorage(String[] saveKeys, QueryCallBack queryCallBack) {
        // A null uMid is passed here as well, as in queryOldArchive_time.
        StorageManager.getInstance().queryOldCloudStorage(null, saveKeys, queryCallBack);
    }

    public static void save(SaveCallBack saveCallBack) {
        // Passes a null uMid and level -1; use save(uMid, level, saveCallBack) to give explicit
        // values.
        StorageManager.getInstance().save(null, -1, saveCallBack);
    }

    /**
     * 保存存档
     *
     * @param uMid         服务端uMid
     * @param level        第几份存档
     * @param saveCallBack 保存回调
     */
    public static void save(String uMid, int level, SaveCallBack saveCallBack) {
        StorageManager.getInstance().save(uMid, level, saveCallBack);
    }

    /**
     * 保存存档动作
     */
    public static void saveArchive() {
        StorageManager.getInstance().saveArchive();
    }

    /**
     * 保存存档动作
     *
     * @param uMid         服务端uMid
     * @param level        第几份存档
     * @param archive      待存档
     * @param saveCallBack 保存回调
     */
    public static void saveArchive(String uMid, int level, GameStorage archive, SaveCallBack saveCallBack) {
        StorageManager.getInstance().saveArchive(uMid, level, archive, saveCallBack);
    }


    public static void saveWithUserId(String uMid, SaveCallBack saveCallBack) {
        StorageManager.getInstance().saveWithUserId(uMid, saveCallBack);
    }

    /**
     * 添加归档，值为 null 时失败
     *
     * @param key         存键
     * @param value       值
     */
    public static boolean set(String key, Object value) {
        // Null is rejected before conversion, because String.valueOf(null) would store the text
        // "null".
        if (value == null) {
            if (DLog.isDebug()) {
                DLog.d("Acme_Storage_[set] Failed, value is null ");
            }
            return false;
        }
        // Any other object is stored as its String.valueOf text, e.g. 3 → "3", 2.5f → "2.5", true
        // → "true", which the matching typed getters parse back.
        return StorageManager.getInstance().set(key, String.valueOf(value));
    }

    /**
     * 添加归档，值为 null 时失败
     *
     * @param key         存键
     * @param value       值
     */
    public static boolean setArchive(String key, Object value) {
        // Same null rule as set, but the value goes to a different StorageManager method.
        if (value == null) {
            if (DLog.isDebug()) {
                DLog.d("Acme_Storage_[setArchive] Failed, value is null ");
            }
            return false;
        }
        return StorageManager.getInstance().setArchive(key, String.valueOf(value));
    }

    /**
     * 设置国内外环境
     */
    public static void setInLand(boolean isInLand) {
        // This flag decides which host ArchiveUrls.getActionUrl builds its URLs on.
        StorageManager.getInstance().setInLand(isInLand);
    }

    /**
     * 设置存档归档数据
     *
     * @param archive      待存档
     * @param saveCallBack 保存回调
     */
    public static void setStorage(GameStorage archive, SaveCallBack saveCallBack) {
        StorageManager.getInstance().setStorage(archive, saveCallBack);
    }

    /**
     * 设置存档归档数据
     *
     * @param uMid         服务端uMid
     * @param level        第几份存档
     * @param archive      待存档
     * @param saveCallBack 保存回调
     */
    public static void setStorage(String uMid, int level, GameStorage archive, SaveCallBack saveCallBack) {
        StorageManager.getInstance().setStorage(uMid, level, archive, saveCallBack);
    }


    /**
     * 比较本地存档与云存档并同步
     */
    public static void syncCompareStorage(SyncCallBack syncCallBack) {
        StorageManager.getInstance().syncCompareStorage(syncCallBack);
    }

    /**
     * 比较本地存档与云存档并同步
     *
     * @param uMid         服务端uMid
     * @param saveLevel    第几份存档
     * @param syncCallBack 同步回调
     */
    public static void syncCompareStorage(String uMid, int saveLevel, SyncCallBack syncCallBack) {
        StorageManager.getInstance().syncCompareStorage(uMid, saveLevel, syncCallBack);
    }
}
