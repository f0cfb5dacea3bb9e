/*
 * Holds one save as a flat String-to-String map in which each data key "k" has a companion entry
 * "k_state" marking its sync status, and the reserved key "m" holds the update time. putArchive
 * writes a value and sets its state to "1". The key-name and changed-archive scans rebuild data
 * names by cutting "_state" off marker keys, and treat only states "1" and "2" as changed. Typed
 * getters parse the stored strings on demand and fall back to a caller default. The object is
 * Serializable, so the map and lastSynTime travel together when it is persisted.
 */
package com.zenratra.storage.m;

import android.text.TextUtils;

import com.zenratra.utils.DLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GameStorage implements Serializable {

    private static final long serialVersionUID = 3520026381480074007L;
    /**
     * Holds data entries, their "_state" markers and "m" together; getAllArchives hands out this
     * same instance, so callers' edits change the save directly.
     */
    private HashMap<String, String> archives = new HashMap<>();
    /**
     * Epoch milliseconds, written only by updateLastSynTime; being public, it can be read or
     * overwritten without that method's lock.
     */
    public long lastSynTime; //最后同步时间

    /**
     * A null map makes putAll throw, which is caught and logged, leaving an empty save; copied
     * entries keep whatever "_state" markers they already carry.
     */
    public GameStorage(Map<String, String> archives) {
        try {
            this.archives.putAll(archives);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public GameStorage() {
    }

    /**
     * Concatenation turns a null key into the string "null", so null keys are stored and looked up
     * under that name instead of throwing; other keys pass through unchanged.
     */
    private String resetKey(String key) {
        return "" + key;
    }



    /**
     * 判断指定的key存不存在
     */
    public boolean containsKey(String key) {
        return archives != null && archives.containsKey(resetKey(key));
    }

    /**
     * 获取所有的存档数据
     */
    public HashMap<String, String> getAllArchives() {
        return this.archives;
    }

    /**
     * Lists a name whenever its marker is "1" or "2", whether or not a data entry exists for it;
     * list order follows HashMap iteration and is unspecified.
     */
    public ArrayList<String> getAllChangedKeyName() {
        ArrayList<String> list = new ArrayList<>();
        HashMap<String, String> allArchives = getAllArchives();
        if (allArchives == null || allArchives.size() == 0) {
            return list;
        }
        try {
            //待修改的数据
            Map<String, String> archivesCopy = new HashMap<String, String>(allArchives);
            Set<Map.Entry<String, String>> entries = archivesCopy.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Only state entries valued "1" or "2" count. The name is recovered by cutting the
                // trailing "_state", e.g. "coins_state" → "coins" and "a_state_state" → "a_state".
                String localKey = entry.getKey();
                //(key存在于修改容器中          ===并且是数据变更后的真实key值)
                if (localKey.endsWith("_state") && ("1".equals(entry.getValue()) || "2".equals(entry.getValue()))) {
                    //被修改的变量名对应的key,获取这个key对应的值
                    String archiveKey = localKey.substring(0, localKey.length() - "_state".length());
                    DLog.d("符合条件当前set的key:" + archiveKey);
                    list.add(archiveKey);
                }
            }

        } catch (Exception e) {
            DLog.e(e);
        }
        DLog.d("遍历的所有list 的数量:" + list.size());
        return list;
    }


    /**
     * Every "_state" key counts regardless of its value, so data entries that came in through the
     * constructor without markers are not listed, and "m" never appears because nothing writes
     * "m_state".
     */
    public ArrayList<String> getAllKeyName() {
        ArrayList<String> list = new ArrayList<>();
        HashMap<String, String> allArchives = getAllArchives();
        if (allArchives == null || allArchives.size() == 0) {
            return list;
        }
        try {
            //待修改的数据
            Map<String, String> archivesCopy = new HashMap<String, String>(allArchives);
            Set<Map.Entry<String, String>> entries = archivesCopy.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String localKey = entry.getKey();
                //存在状态标记的key即为存档key
                if (localKey.endsWith("_state")) {
                    //被修改的变量名对应的key,获取这个key对应的值
                    String archiveKey = localKey.substring(0, localKey.length() - "_state".length());
                    DLog.d("符合条件的存档所有key:" + archiveKey);
                    list.add(archiveKey);
                }
            }

        } catch (Exception e) {
            DLog.e(e);
        }
        DLog.d("遍历的所有list 的数量:" + list.size());
        return list;
    }


    /**
     * 获取指定的 key 对应的 boolean ,并返回默认值 false
     */
    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    /**
     * 获取指定的 key 对应的 boolean
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        // Null or empty strings return the default; otherwise Boolean.parseBoolean yields true
        // only for "true" in any case, so a stored "1" gives false rather than the default.
        boolean boolValue = defaultValue;
        try {
            String boolValueStr = archives.get(resetKey(key));
            if (TextUtils.isEmpty(boolValueStr)) {
                return boolValue;
            }
            boolValue = Boolean.parseBoolean(boolValueStr);
        } catch (NumberFormatException e) {
            DLog.e(e);
        }
        return boolValue;
    }

    /**
     * 获得改变的存档
     */
    public HashMap<String, String> getChangedArchives() {
        // Returns null, not an empty map, both for an empty save and when no marker is "1" or "2",
        // so callers must null-check. Example:
        // {"coins":"5","coins_state":"1","gems":"2","gems_state":"0"} gives {"coins":"5"}; a
        // marker without a data entry maps its name to null.
        HashMap<String, String> allArchives = getAllArchives();
        if (allArchives == null || allArchives.size() == 0) {
            return null;
        }
        HashMap<String, String> changedArchives = null;
        try {
            //待修改的数据
            Map<String, String> archivesCopy = new HashMap<>(allArchives);
            Set<Map.Entry<String, String>> entries = archivesCopy.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String localKey = entry.getKey();
                //(key存在于修改容器中          ===并且是数据变更后的真实key值)
                if ((localKey.endsWith("_state")) && ("1".equals(entry.getValue()) || "2".equals(entry.getValue()))) {
                    if (changedArchives == null) {
                        changedArchives = new HashMap<>();
                    }
                    //被修改的变量名对应的key,获取这个key对应的值
                    String archiveKey = localKey.substring(0, localKey.length() - "_state".length());
                    changedArchives.put(archiveKey, archivesCopy.get(archiveKey));
                }
            }

        } catch (Exception e) {
            DLog.e(e);
        }
        return changedArchives;
    }

    /**
     * 获取指定的 key 对应的 double ,默认 0.0
     *
     * @return double
     */
    public double getDoubleValue(String key) {
        return getDoubleValue(key, 0.0);
    }

    /**
     * 获取指定的 key 对应的 double
     *
     * @param defaultValue 默认值
     */
    public double getDoubleValue(String key, double defaultValue) {
        double doubleValue = defaultValue;
        try {
            String doubleValueStr = archives.get(resetKey(key));
            if (TextUtils.isEmpty(doubleValueStr)) {
                return doubleValue;
            }
            // A non-numeric string such as "abc" throws NumberFormatException here; it is logged
            // and the default is kept.
            doubleValue = Double.parseDouble(doubleValueStr);
        } catch (NumberFormatException e) {
            DLog.e(e);
        }

        return doubleValue;

    }

    /**
     * 获取指定的 key 对应的 float
     */
    public float getFloatValue(String key) {
        return getFloatValue(key, 0.0f);
    }

    /**
     * 获取指定的 key 对应的 float
     *
     * @param defaultValue 默认值
     */
    public float getFloatValue(String key, float defaultValue) {
        float floatValue = defaultValue;
        try {
            String floatValueStr = archives.get(resetKey(key));
            if (TextUtils.isEmpty(floatValueStr)) {
                return floatValue;
            }
            floatValue = Float.parseFloat(floatValueStr);
        } catch (NumberFormatException e) {
            DLog.e(e);
        }

        return floatValue;

    }

    /**
     * 获取指定的 key 对应的 int ,默认值 0
     */
    public int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    /**
     * 获取指定的 key 对应的 int
     *
     * @param defaultValue 默认值
     */
    public int getIntValue(String key, int defaultValue) {
        int intValue = defaultValue;
        try {
            String intValueStr = archives.get(resetKey(key));
            if (TextUtils.isEmpty(intValueStr)) {
                return intValue;
            }
            // Values like "3.5" or "3000000000" (beyond int range) fail here and return the
            // default, although getLongValue would parse the second one.
            intValue = Integer.parseInt(intValueStr);
        } catch (NumberFormatException e) {
            DLog.e(e);
        }
        return intValue;
    }

    /**
     * 获取指定的 key 对应的 long ,默认值 0
     */
    public long getLongValue(String key) {
        return getLongValue(key, 0L);
    }

    /**
     * 获取指定的 key 对应的 long
     *
     * @param defaultValue 默认值
     */
    public long getLongValue(String key, long defaultValue) {
        long longValue = defaultValue;
        try {
            String longValueStr = archives.get(resetKey(key));
            if (TextUtils.isEmpty(longValueStr)) {
                return longValue;
            }
            longValue = Long.parseLong(longValueStr);
        } catch (NumberFormatException e) {
            DLog.e(e);
        }
        return longValue;
    }

    /**
     * 获取指定的 key 对应的 String
     */
    public String getStringValue(String key) {
        return getStringValue(key, "");
    }

    /**
     * 获取指定的 key 对应的 String
     *
     * @param defaultValue 默认值
     */
    public String getStringValue(String key, String defaultValue) {
        // Unlike the numeric getters, this checks presence rather than emptiness, so a stored
        // empty string is returned as is and the default is used only when the key is absent.
        String stringValue = defaultValue;
        if (archives != null && archives.containsKey(resetKey(key))) {
            stringValue = archives.get(resetKey(key));
            if (DLog.isDebug()) {
                DLog.d(key + " Acme_[getXXXValue] length: " + stringValue.length() + '\n' + "value:" + stringValue);
            }
        } else {
            if (DLog.isDebug()) {
                DLog.d(resetKey(key) + " Acme_getStringValue return defaultValue: " + defaultValue);
            }
        }
        return stringValue;
    }

    /**
     * 返回存储的更新时间
     */
    public long getTime() {
        // Reads the reserved "m" entry written by updateStorageTime; if it is absent or
        // unparsable, the result is 0.
        return getLongValue("m", 0L);

    }


    /**
     * 判断是否空数据
     */
    public boolean isEmpty() {
        return archives == null || archives.size() == 0;
    }

    /**
     * 加入到本地持久化容器中
     */
    public void putArchive(String key, String value) {
        // Empty values are rejected, so an empty string can only enter the map through the
        // constructor or direct edits to getAllArchives.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            DLog.e("[Acme_Storage] putArchive faile, key or value is null");
            return;
        }
        if (archives == null) {
            archives = new HashMap<String, String>();
        }
        //存档条目达到上限后，只能替换已有的存档，不能存入新的存档了
        if (archives.size() < 200 + 200 + 5) {
            try {
                archives.put(resetKey(key), value);
                //加入到待更改中
                updateArchiveState(key, "1");
            } catch (Exception e) {
                DLog.e(e);
            }
        } else {

            // Replacing an existing key reuses its data and marker slots, so the map does not grow
            // past the cap.
            if (archives.containsKey(key)) {
                DLog.e("[Acme_Storage] putArchive containsKey updateArchiveState");
                archives.put(resetKey(key), value);
                //加入到待更改中
                updateArchiveState(key, "1");
            } else {
                DLog.e("[Acme_Storage] putArchive no containsKey ");
                DLog.e("[Acme_Storage] putArchive faile, key's num no more than 200");
            }
        }

    }

    /**
     * 移除所有的存档
     */
    public void removeAllArchives() {
        // Clears markers and "m" along with the data; lastSynTime is left as it was.
        if (archives == null) {
            return;
        }
        archives.clear();
    }

    /**
     * 删除指定的key和变量名
     */
    public void removeArchive(String key) {
        // Both the value and its marker go, so afterwards nothing in the map records the key and
        // the change scans will not report it.
        if (archives == null) {
            return;
        }
        try {
            archives.remove(resetKey(key));
            archives.remove(resetKey(key + "_state"));
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public void reset() {
    }

    /**
     * Marks every data key as changed by writing "key_state" = "1", skipping "m" and the markers
     * themselves. Example: {"coins":"5","m":"123"} gains "coins_state":"1". These writes bypass
     * putArchive's 405-entry cap.
     */
    public void resetStorageState2Chanded(){
        if (DLog.isDebug())
            DLog.d("重置本地存档同步状态到改变状态,直接取出存档的key（m值key除外，key_state除外）,变成 key_state 并将状态变成1");

        HashMap<String, String> allArchives = getAllArchives();

        ArrayList<String> list = new ArrayList<>();

        Iterator<Map.Entry<String, String>> iterator = allArchives.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();

            if (DLog.isDebug())
                DLog.d("当前遍历出来的所有key："+key);

            if (!key.endsWith("_state") && !"m".equals(key)){
                if (DLog.isDebug())
                    DLog.d("----\n当前key不是key_state并且不是m的key："+key);
                list.add(key);
            }
        }

        // Keys are collected first and written afterwards because adding new keys to a HashMap
        // while iterating its entrySet throws ConcurrentModificationException.
        for (String subKey : list){
            if (DLog.isDebug())
                DLog.d("----\n 对存档数据真实key改成key_state状态 ："+subKey+"_state 并设置值value为改变:1");
            allArchives.put(subKey+"_state","1");
        }

    }



    /**
     * 校验是否允许提交数据，当前总是允许
     */
    public boolean timeSpaceIsAble() {
        return true;
    }

    /**
     * 更新存档状态
     */
    public void updateArchiveState(String key, String value) {
        // Writes the marker without checking that the data key exists or that the cap allows it.
        // Any string is accepted, but only "1" and "2" count as changed:
        // updateArchiveState("coins","0") clears the change flag and keeps "coins" in
        // getAllKeyName.
        if (archives == null) {
            return;
        }
        archives.put(resetKey(key + "_state"), value);
    }

    /**
     * 更新最后同步时间
     */
    public synchronized void updateLastSynTime() {
        lastSynTime = System.currentTimeMillis();
    }

    /**
     * @param time 设置存档更新时间
     */
    public void updateStorageTime(long time) {
        if (DLog.isDebug()) {
            DLog.d("[Acme_Storage] updateStorageTime: " + time);
        }
        // Written directly rather than through putArchive, so "m" gets no marker, skips the size
        // cap, and never appears in the key-name or changed-archive results.
        archives.put("m", String.valueOf(time));
    }
}
