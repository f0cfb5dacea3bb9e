/*
 * Defines the single order table, the column-name constants OrderDatabase builds its statements
 * from, and one process-wide SQLiteOpenHelper. The helper is created lazily through a holder class
 * from the application context captured by the first getInstance call. The schema is version 1;
 * onCreate builds the table, and onUpgrade drops and rebuilds it, discarding stored orders.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OrderDatabaseHelper extends SQLiteOpenHelper {

    //表名
    static final String DB_TABLE_NAME = "order_table";
    //_id
    static final String DB_ID_KEY = "__id";
    //订单创建时间
    static final String DB_CREATTIME_KEY = "__creattime";
    //orderid
    static final String DB_ORDERID_KEY = "__orderid";
    //purchaseToken
    static final String DB_PURCHASETOKEN_KEY = "__purchasetoken";
    //消耗状态
    static final String DB_CONSUME_STATUS_KEY = "__consume_status";
    //确认状态
    static final String DB_ACKNOWLEDGE_STATUS_KEY = "__acknowledge_status";
    //验证状态
    static final String DB_VER_STATUS_KEY = "__ver_status";
    //发货状态
    static final String DB_DELIVERY_STATUS_KEY = "__delivery_status";

    static final String DB_GOOGLEPURCHASE_KEY = "__googlepurchase";
    //内购验证中的请求RequestToken
    static final String DB_PAY_REQUESTTOKEN_KEY = "__pay_requestToken";
    //查询订阅有效期结果的请求RequestToken
    static final String DB_SUB_REQUESTTOKEN_KEY = "__sub_requestToken";

    static final String DB_SKUTYPE_KEY = "__skutype";

    static final String DB_PURCHASE_KEY = "__purchase";
    /**
     * Captured once, from the first getInstance call; later contexts are ignored. It must be set
     * before OrderDatabaseHelperHolder is first touched, since the holder builds the helper from
     * it.
     */
    private static Context appContext;

    //构造
    private OrderDatabaseHelper(Context context) {
        super(context, "yifan_googleiap_v", null, 1);
    }

    /**
     * Sets appContext before referring to the holder, which lets the holder construct the helper
     * with a real context. A null context on the first call throws NullPointerException.
     */
    public static OrderDatabaseHelper getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return OrderDatabaseHelperHolder.instance;
    }

    //建表
    @Override
    public void onCreate(SQLiteDatabase database) {
        // __creattime and the four status columns are NOT NULL, so inserts must supply them; the
        // other columns may stay null until their update methods run. A SQLException is printed
        // rather than rethrown.
        try {
            database.execSQL("CREATE TABLE " + DB_TABLE_NAME
                    + " (" + DB_ID_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DB_ORDERID_KEY + " TEXT, "
                    + DB_PURCHASETOKEN_KEY + " TEXT, "
                    + DB_CREATTIME_KEY + " INTEGER NOT NULL, "
                    + DB_CONSUME_STATUS_KEY + " INTEGER NOT NULL,  "
                    + DB_ACKNOWLEDGE_STATUS_KEY + " INTEGER NOT NULL,  "
                    + DB_VER_STATUS_KEY + " INTEGER NOT NULL,  "
                    + DB_DELIVERY_STATUS_KEY + " INTEGER NOT NULL,  "
                    + DB_GOOGLEPURCHASE_KEY + " TEXT,  "
                    + DB_PAY_REQUESTTOKEN_KEY + " TEXT,  "
                    + DB_SUB_REQUESTTOKEN_KEY + " TEXT,  "
                    + DB_SKUTYPE_KEY + " TEXT,  "
                    + DB_PURCHASE_KEY + " TEXT )");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //重构表
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table, losing all stored orders and their flags, then
        // recreates it with the same schema as onCreate; unlike onCreate, a failure here is not
        // caught.
        database.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
        database.execSQL("CREATE TABLE " + DB_TABLE_NAME
                + " (" + DB_ID_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DB_ORDERID_KEY + " TEXT, "
                + DB_PURCHASETOKEN_KEY + " TEXT, "
                + DB_CREATTIME_KEY + " INTEGER NOT NULL, "
                + DB_CONSUME_STATUS_KEY + " INTEGER NOT NULL,  "
                + DB_ACKNOWLEDGE_STATUS_KEY + " INTEGER NOT NULL,  "
                + DB_VER_STATUS_KEY + " INTEGER NOT NULL,  "
                + DB_DELIVERY_STATUS_KEY + " INTEGER NOT NULL,  "
                + DB_GOOGLEPURCHASE_KEY + " TEXT,  "
                + DB_PAY_REQUESTTOKEN_KEY + " TEXT,  "
                + DB_SUB_REQUESTTOKEN_KEY + " TEXT,  "
                + DB_SKUTYPE_KEY + " TEXT,  "
                + DB_PURCHASE_KEY + " TEXT )");
    }

    public static class OrderDatabaseHelperHolder {
        /**
         * Built on first access of this holder, from whatever appContext holds at that moment.
         */
        private static final OrderDatabaseHelper instance = new OrderDatabaseHelper(appContext);
    }
}
