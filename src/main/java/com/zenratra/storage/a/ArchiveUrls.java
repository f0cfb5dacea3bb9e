/*
 * Builds the endpoint strings for archive requests by appending an ArchiveAction's name to a base
 * string. getArchiveUrl always uses one base, while getActionUrl picks one of two bases from the
 * in-land flag held by StorageManager's singleton, so setInLand must be called before URLs are
 * built for that choice to take effect.
 */
package com.zenratra.storage.a;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.utils.DLog;

public class ArchiveUrls {
    /**
     * 返回存档地址
     */
    public static String getArchiveUrl(ArchiveAction action) {
        return "https://storage.vendor.example/archives/" + action.getName();
    }

    public static String getArchiveVersion() {
        return "1";
    }

    /**
     * 存档接口版本号
     */
    public static String getApiVersion() {
        return "2.0";
    }

    /**
     * 判断是国内还是国外获取地址
     */
    public static String getActionUrl(ArchiveAction action) {
        // The branch follows StorageManager's flag, but the debug line prints
        // YFAuthAgent.isInLanda(), which is read separately from it.
        if (!StorageManager.getInstance().isInLand()) {
            if (DLog.isDebug())
                DLog.d("getUrlAction 当前是国外地址 ：" + YFAuthAgent.isInLanda());
            return "https://api.vendor.example/v2/" + action.getName();
        } else {
            if (DLog.isDebug())
                DLog.d("getUrlAction 当前是国内地址 ：" + YFAuthAgent.isInLanda());
            return "https://api-cn.vendor.example/v2/" + action.getName();
        }
    }

    /**
     * FETCH_V and FETCH both carry "fetch", and DELETE_V and DELETE both carry "delete", so each
     * pair builds identical URLs and differs only as a constant.
     */
    public enum ArchiveAction {
        /**
         * 获取版本号
         */
        GETVER("getver"),
        /**
         * 更新
         */
        UPDATE("update"),
        /**
         * 版本1: 拉取存档
         */
        FETCH_V("fetch"),
        /**
         * 删除用户数据
         */
        DELETE_V("delete"),
        /**
         * 拉取存档
         */
        FETCH("fetch"),
        /**
         * 保存存档
         */
        SAVE("save"),
        /**
         * 删除存档
         */
        DELETE("delete"),
        /**
         * 查询存档指定层级更新时间
         */
        FETCHINDEX("fetchindex");

        private final String name;

        ArchiveAction(String name) {
            this.name = name;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }
    }
}
