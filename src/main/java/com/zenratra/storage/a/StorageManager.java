package com.zenratra.storage.a;

import android.app.Application;
import android.text.TextUtils;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.l.DestroyCallBack;
import com.zenratra.storage.DestroyStorageCallBack;
import com.zenratra.storage.QueryCallBack;
import com.zenratra.storage.QueryVerCallBack;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries out every YFStorageAgent call: the game storage lives in memory and in the app's private
 * files (CacheUtils), the cloud side goes through ArchiveSync.
 */
public class StorageManager {
    private static final String CACHE_KEY = "game_storage";
    private static final StorageManager INSTANCE = new StorageManager();

    private Application app;
    private GameStorage gameStorage;
    private boolean inLand;
    private long synStorageGapMills;
    private final List<SyncCallBack> syncCallBacks = new ArrayList<>();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app, int synStorageGapDay) {
        this.app = app;
        this.synStorageGapMills = synStorageGapDay * 24L * 3600 * 1000;
        ArchiveState.init(app);
        ArchiveSync.init(app);
        try {
            gameStorage = (GameStorage) CacheUtils.get(app).getObject(CACHE_KEY);
        } catch (Exception e) {
            DLog.e(e);
        }
        if (gameStorage == null) {
            gameStorage = new GameStorage();
        }
    }

    public GameStorage getGameStorage() {
        return gameStorage;
    }

    /** Writes the game storage to the app's private files. */
    private synchronized void writeLocal() {
        if (app == null || gameStorage == null) {
            return;
        }
        try {
            CacheUtils.get(app).putObject(CACHE_KEY, gameStorage);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /** Puts the value in the storage and writes it to the app's files at once. */
    public boolean set(String key, String value) {
        if (!setArchive(key, value)) {
            return false;
        }
        writeLocal();
        return true;
    }

    /** Puts the value in the storage only; saveArchive or exitApp writes it out. */
    public boolean setArchive(String key, String value) {
        if (gameStorage == null) {
            return false;
        }
        gameStorage.putArchive(key, value);
        return value.equals(gameStorage.getStringValue(key, null));
    }

    public ArrayList<String> getAllKeyName() {
        return gameStorage == null ? new ArrayList<String>() : gameStorage.getAllKeyName();
    }

    public ArrayList<String> getAllChangedKeyName() {
        return gameStorage == null ? new ArrayList<String>() : gameStorage.getAllChangedKeyName();
    }

    public String getVersion() {
        return ArchiveUrls.getArchiveVersion();
    }

    public void setInLand(boolean inLand) {
        this.inLand = inLand;
    }

    public boolean isInLand() {
        return inLand;
    }

    public void openCloudArchive(boolean open) {
        ArchiveSync.setCloudEnabled(open);
    }

    public boolean isOpenedCloudArchive() {
        return ArchiveSync.isCloudEnabled();
    }

    public void addSyncCallBack(SyncCallBack syncCallBack) {
        if (syncCallBack != null) {
            syncCallBacks.add(syncCallBack);
        }
    }

    /** Writes the storage out, and uploads it once the sync gap has passed since the last upload. */
    public void saveArchive() {
        writeLocal();
        if (gameStorage != null && ArchiveSync.isCloudEnabled()
                && System.currentTimeMillis() - gameStorage.lastSynTime >= synStorageGapMills) {
            ArchiveSync.saveArchive(null, -1, gameStorage, writeLocalAfter(null), true);
        }
    }

    public void exitApp() {
        saveArchive();
    }

    /** Wraps a save callback so the storage is written out once the states and time are updated. */
    private SaveCallBack writeLocalAfter(final SaveCallBack saveCallBack) {
        return new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                writeLocal();
                if (saveCallBack != null) saveCallBack.onSavedSuccess();
            }

            @Override
            public void onSavedFailed(int code, String result) {
                writeLocal();
                if (saveCallBack != null) saveCallBack.onSavedFailed(code, result);
            }
        };
    }

    /** Uploads the changed entries of the game storage. A null uMid and level -1 mean the logged-in user's. */
    public void save(String uMid, int level, SaveCallBack saveCallBack) {
        writeLocal();
        ArchiveSync.saveArchive(uMid, level, gameStorage, writeLocalAfter(saveCallBack), true);
    }

    public void saveWithUserId(String uMid, SaveCallBack saveCallBack) {
        writeLocal();
        ArchiveSync.saveArchiveForUser(uMid, gameStorage, writeLocalAfter(saveCallBack), true);
    }

    public void saveArchive(String uMid, int level, GameStorage archive, SaveCallBack saveCallBack) {
        ArchiveSync.saveArchive(uMid, level, archive, saveCallBack, true);
    }

    public void setStorage(GameStorage archive, SaveCallBack saveCallBack) {
        setStorage(null, -1, archive, saveCallBack);
    }

    /** Makes the archive the game storage and uploads all of it, so the cloud copy matches. */
    public void setStorage(String uMid, int level, GameStorage archive, SaveCallBack saveCallBack) {
        if (archive == null) {
            if (saveCallBack != null) saveCallBack.onSavedFailed(-1, "archive is null");
            return;
        }
        gameStorage = archive;
        archive.resetStorageState2Chanded();
        save(uMid, level, saveCallBack);
    }

    public void syncCompareStorage(SyncCallBack syncCallBack) {
        syncCompareStorage(YFAuthAgent.getStateUserid(), YFAuthAgent.getArchive_id(), syncCallBack);
    }

    /**
     * Compares the local archive's time with the cloud's: a newer cloud archive replaces an
     * unchanged local one (1) or, when the local one has changes too, both go to the caller (2);
     * otherwise local changes (all of it when the cloud has none) are uploaded (0).
     */
    public void syncCompareStorage(final String uMid, final int saveLevel, SyncCallBack syncCallBack) {
        final List<SyncCallBack> callBacks = new ArrayList<>(syncCallBacks);
        if (syncCallBack != null) callBacks.add(syncCallBack);
        final GameStorage local = gameStorage;
        ArchiveSync.queryArchiveVersion(uMid, saveLevel, new QueryVerCallBack() {
            @Override
            public void onQueryVerFinished(long remoteTime) {
                if (remoteTime == 0 && !local.isEmpty()) {
                    local.resetStorageState2Chanded(); // no cloud copy yet: upload all of it
                }
                final boolean localChanged = local.getChangedArchives() != null;
                if (remoteTime > local.getTime()) {
                    ArchiveSync.queryArchive(uMid, saveLevel, null, new QueryCallBack() {
                        @Override
                        public void onQueryFinished(GameStorage remote) {
                            if (localChanged) {
                                syncDone(callBacks, 2, local, remote);
                            } else {
                                for (String key : new ArrayList<>(remote.getAllArchives().keySet())) {
                                    if (!"m".equals(key)) remote.updateArchiveState(key, "0"); // as a successful save leaves it; "m" is the update time
                                }
                                gameStorage = remote;
                                writeLocal();
                                syncDone(callBacks, 1, local, remote);
                            }
                        }

                        @Override
                        public void onQueryFailed(String result) {
                            syncFailed(callBacks, result);
                        }
                    });
                } else if (localChanged) {
                    save(uMid, saveLevel, new SaveCallBack() {
                        @Override
                        public void onSavedSuccess() {
                            syncDone(callBacks, 0, local, null);
                        }

                        @Override
                        public void onSavedFailed(int code, String result) {
                            syncFailed(callBacks, code + " " + result);
                        }
                    });
                } else {
                    syncDone(callBacks, 0, local, null);
                }
            }

            @Override
            public void onQueryVerFailed(String result) {
                syncFailed(callBacks, result);
            }
        });
    }

    private static void syncDone(List<SyncCallBack> callBacks, int code, GameStorage cached, GameStorage remote) {
        for (SyncCallBack callBack : callBacks) callBack.onSyncSuccess(code, cached, remote);
    }

    private static void syncFailed(List<SyncCallBack> callBacks, String result) {
        for (SyncCallBack callBack : callBacks) callBack.onSyncFailed(result);
    }

    public void queryArchiveTime(QueryVerCallBack queryVerCallBack) {
        queryArchiveTime(YFAuthAgent.getStateUserid(), YFAuthAgent.getArchive_id(), queryVerCallBack);
    }

    public void queryArchiveTime(String uMid, int saveLevel, QueryVerCallBack queryVerCallBack) {
        ArchiveSync.queryArchiveVersion(uMid, saveLevel, queryVerCallBack);
    }

    public void queryCloudStorage(String[] saveKeys, QueryCallBack queryCallBack) {
        queryCloudStorage(YFAuthAgent.getStateUserid(), YFAuthAgent.getArchive_id(), saveKeys, queryCallBack);
    }

    public void queryCloudStorage(String uMid, int saveLevel, String[] saveKeys, QueryCallBack queryCallBack) {
        ArchiveSync.queryArchive(uMid, saveLevel, saveKeys, queryCallBack);
    }

    /** The old system has no version call: its archive's "m" entry is fetched and its time given. */
    public void queryOldArchiveTime(String uMid, final QueryVerCallBack queryVerCallBack) {
        queryOldCloudStorage(uMid, new String[]{"m"}, new QueryCallBack() {
            @Override
            public void onQueryFinished(GameStorage gs) {
                if (queryVerCallBack != null) queryVerCallBack.onQueryVerFinished(gs.getTime());
            }

            @Override
            public void onQueryFailed(String result) {
                if (queryVerCallBack != null) queryVerCallBack.onQueryVerFailed(result);
            }
        });
    }

    public void queryOldCloudStorage(String uMid, String[] saveKeys, QueryCallBack queryCallBack) {
        ArchiveSync.queryOldArchive(uMid == null ? YFAuthAgent.getOldUserid() : uMid, saveKeys, queryCallBack);
    }

    public void destroy(DestroyStorageCallBack destroyCallBack) {
        destroy(YFAuthAgent.getStateUserid(), YFAuthAgent.getArchive_id(), destroyCallBack);
    }

    public void destroy(String uMid, int saveLevel, DestroyStorageCallBack destroyCallBack) {
        ArchiveSync.deleteArchive(uMid, saveLevel, destroyCallBack);
    }

    public void destroyOld(DestroyCallBack destroyCallBack) {
        destroyOld(null, destroyCallBack);
    }

    /** A null uMid means the old user's (ArchiveSync fills it in). */
    public void destroyOld(String uMid, DestroyCallBack destroyCallBack) {
        ArchiveSync.deleteOldArchive(uMid, destroyCallBack);
    }
}
