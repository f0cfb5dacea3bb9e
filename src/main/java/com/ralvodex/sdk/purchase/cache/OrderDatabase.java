/*
 * Keeps a local SQLite record of billing purchases, one row per order, and tracks each order's
 * consume, acknowledge, verification and delivery flags along with two server request tokens. A
 * single shared instance, obtained through getInstance, wraps the helper that owns the schema.
 * Each insert, update and query method calls openDatabase, runs one statement, then calls
 * releaseDatabase, and a reference count closes the connection only when the last user releases
 * it. Rows start with insertPurchasedOrder, are later updated either by order id or by purchase
 * token, and are read back as strings, a token or a JSON object. Those methods catch errors
 * themselves and report them as false, null or a partial result instead of throwing.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库设计
 * __creattime 订单创建时间
 * __orderid 订单号 可以为空
 * __purchasetoken 支付凭证值
 * __consume_status 消耗状态
 * __acknowledge_status 确认状态
 * __ver_status 验证状态 0为验证失败
 * __delivery_status 发货状态
 * __googlepurchase GooglePurchase 订单对象的json
 * __pay_requestToken 内购验证中的请求RequestToken
 * __sub_requestToken 查询订阅有效期结果的请求RequestToken
 * __skutype 内购/订阅标识字段
 * __purchase 原生订单对象的json对象
 */
public class OrderDatabase {

    /**
     * Static, so the single instance uses whatever helper getInstance last stored from a non-null
     * context; it stays null until such a call, and openDatabase then throws, which the operations
     * report as false or null.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Connection shared by all operations; assigned only when openCount moves from 0 to 1 and
     * closed when it returns to 0, so between those points every caller receives the same object.
     */
    public SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by releaseDatabase; it must stay balanced for
     * the connection ever to be closed.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private OrderDatabase() {
    }

    /**
     * Returns the one instance created by the holder class; a non-null context also binds
     * dbHelper, so at least one call with a context must happen before any database operation.
     */
    public static OrderDatabase getInstance(Context context) {
        if (context != null) {
            dbHelper = OrderDatabaseHelper.getInstance(context);
        }
        return OrderDatabaseHolder.instance;
    }

    //json
    private String purchaseToJson(Purchase purchase) {
        // Null fields are left out, because putOpt adds a key only when its value is non-null; the
        // result is the JSON text stored in the __purchase column. A JSONException is printed and
        // the keys added so far are still returned.
        JSONObject object = new JSONObject();
        try {
            object.putOpt("orderId", purchase.getOrderId());
            object.putOpt("originalJson", purchase.getOriginalJson());
            object.putOpt("purchaseState", purchase.getPurchaseState());
            object.putOpt("skus", purchase.getSkus());
            object.putOpt("purchaseTime", purchase.getPurchaseTime());
            object.putOpt("purchaseToken", purchase.getPurchaseToken());
            object.putOpt("signature", purchase.getSignature());
            object.putOpt("quantity", purchase.getQuantity());
            object.putOpt("developerPayload", purchase.getDeveloperPayload());
            object.putOpt("accountIdentifiers", purchase.getAccountIdentifiers());
            object.putOpt("packageName", purchase.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logInfo("getPurchaseJson:" + object.toString());
        return object.toString();
    }

    /**
     * Builds the JSON text stored in __googlepurchase by updateVerStatus and updateSkuInfo;
     * formatProductInfo later reads its productId and priceAmountMicros keys back. Null getters
     * produce absent keys, and a null googlePurchase throws, which those callers turn into false.
     */
    private String googlePurchaseToJson(GooglePurchase googlePurchase) {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("orderId", googlePurchase.getOrderId());
            object.putOpt("purchaseType", googlePurchase.getPurchaseType());
            object.putOpt("packageName", googlePurchase.getPackageName());
            object.putOpt("purchaseTime", googlePurchase.getPurchaseTime());
            object.putOpt("purchaseToken", googlePurchase.getPurchaseToken());
            object.putOpt("productId", googlePurchase.getProductId());
            object.putOpt("skuType", googlePurchase.getSkuType());
            object.putOpt("billingResponse", googlePurchase.getBillingResponse());
            object.putOpt("state", googlePurchase.getState());
            object.putOpt("purchaseState", googlePurchase.getPurchaseState());
            object.putOpt("consumptionState", googlePurchase.getConsumptionState());
            object.putOpt("price", googlePurchase.getPrice());
            object.putOpt("priceCurrencyCode", googlePurchase.getPriceCurrencyCode());
            object.putOpt("startTimeMillis", googlePurchase.getStartTimeMillis());
            object.putOpt("expiryTimeMillis", googlePurchase.getExpiryTimeMillis());
            object.putOpt("serverTimeMillis", googlePurchase.getServerTimeMillis());
            object.putOpt("subPaymentState", googlePurchase.getSubPaymentState());
            object.putOpt("resultTime", googlePurchase.getResultTime());
            object.putOpt("localTime", googlePurchase.getLocalTime());
            object.putOpt("notes", googlePurchase.getNotes());
            object.putOpt("priceAmountMicros", googlePurchase.getPriceAmountMicros());
            object.putOpt("autoRenewing", googlePurchase.isAutoRenewing());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logInfo("getGooglePurchaseJson:" + object.toString());
        return object.toString();
    }


    /**
     * Builds the short product label used by queryAllOrders from stored __googlepurchase JSON.
     * getString turns numbers into text, so productId "gem_100" with priceAmountMicros 990000
     * yields "gem_100 当前单位：990000". If productId is missing the result is null; if only
     * priceAmountMicros is missing, the exception comes after the first assignment and just the
     * product id is returned.
     */
    private String formatProductInfo(String info) {
        String result = null;
        try {
            JSONObject googlePurchaseJson = new JSONObject(info);
            result = googlePurchaseJson.getString("productId");
            result = result + " 当前单位：" + googlePurchaseJson.getString("priceAmountMicros");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    private void logInfo(String message) {
        LogUtils.info("SDK_YiFans_DBAdapter", message);
    }

    private void logError(String message) {
        LogUtils.error("SDK_YiFans_DBAdapter", message);
    }

    /**
     * Converts epoch milliseconds given as decimal text into "yyyy-MM-dd HH:mm:ss" in the device's
     * default time zone, dropping the milliseconds; for example "1000" in a UTC zone gives
     * "1970-01-01 00:00:01". Null or non-numeric text throws NumberFormatException, which is not
     * caught here.
     */
    public static String formatTime(String timeText) {
        Long time = Long.parseLong(timeText);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.format(format.parse(format.format(time)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //释放
    public synchronized void releaseDatabase() {
        // Only the call that brings the count to 0 closes the connection; earlier releases just
        // decrement and log. Any exception here, including one from close, is caught and not
        // rethrown.
        try {
            String logMessage = "atomicInteger!=0 close 没有处理";
            if (openCount.decrementAndGet() == 0) {
                database.close();
                logMessage = "真的进行了 close";
            }
            logInfo(logMessage);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //1 更新确认状态 : acknowledge_status
    public boolean updateAcknowledgeStatus(String orderId, int status) {
        logInfo("更新确认状态-开始");
        logInfo("updateAcknowledgeStatus update for orderid:" + orderId + " status:" + status);
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put(OrderDatabaseHelper.DB_ACKNOWLEDGE_STATUS_KEY, status);
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("updateAcknowledgeStatus whereClause:" + whereClause);
            // Matches on __orderid, so every row with this order id gets the new acknowledge
            // status. The number of affected rows is not checked, so true means only that no
            // exception occurred, even when no row matched; a null orderId is bound as the text
            // "null" by String.valueOf.
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(orderId)});
            releaseDatabase();
            logInfo("更新确认状态-结束");
            return true;
        } catch (Exception e) {
            logError("updateAcknowledgeStatus error:" + e.getMessage());
            return false;
        }
    }

    //2 插入已付款订单 保存 __creattime __orderid __purchasetoken (原生json存一份)
    public boolean insertPurchasedOrder(String orderId, long createTime, Purchase purchase) {
        logInfo("插入一条已付款订单-开始");
        logInfo("save data insert orderid:" + orderId + " create_time:" + createTime);
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase();
            // A null purchase throws here, so the method returns false and nothing is inserted.
            String purchaseToken = purchase.getPurchaseToken();
            String purchaseJson = purchaseToJson(purchase);
            ContentValues values = new ContentValues();
            // The four status columns are declared NOT NULL without defaults, so they must be
            // supplied here; all start at 0, which makes a new row count as verification-failed
            // and keeps it in queryEarliestVerifyFailedOrder's results until updateVerStatus
            // stores another status. No duplicate check is made, so inserting the same order twice
            // yields two rows.
            values.put(OrderDatabaseHelper.DB_CREATTIME_KEY, createTime);
            values.put(OrderDatabaseHelper.DB_ORDERID_KEY, orderId);
            values.put(OrderDatabaseHelper.DB_PURCHASETOKEN_KEY, purchaseToken);
            //默认给0
            values.put(OrderDatabaseHelper.DB_CONSUME_STATUS_KEY, 0);
            values.put(OrderDatabaseHelper.DB_ACKNOWLEDGE_STATUS_KEY, 0);
            values.put(OrderDatabaseHelper.DB_VER_STATUS_KEY, 0);
            values.put(OrderDatabaseHelper.DB_DELIVERY_STATUS_KEY, 0);
            values.put(OrderDatabaseHelper.DB_PURCHASE_KEY, purchaseJson);
            sqLiteDatabase.insert(OrderDatabaseHelper.DB_TABLE_NAME, null, values);
            releaseDatabase();
            logInfo("插入一条已付款订单-完成");
            return true;
        } catch (Exception e) {
            logError("save data insert error:" + e.getMessage());
            return false;
        }
    }

    //2 更新验证状态 : ver_status/__googlepurchase
    public boolean updateVerStatus(String orderId, GooglePurchase googlePurchase, int status) {
        logInfo("更新订单验证状态-开始");
        logInfo("updateVerStatus update for oid:" + orderId + " status:" + status);
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            // Writes the verification status together with a fresh snapshot of the purchase
            // details, replacing any earlier __googlepurchase JSON for this order id; any status
            // other than 0 takes the row out of queryEarliestVerifyFailedOrder's results.
            values.put(OrderDatabaseHelper.DB_VER_STATUS_KEY, status);
            values.put(OrderDatabaseHelper.DB_GOOGLEPURCHASE_KEY, googlePurchaseToJson(googlePurchase));
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("updateVerStatus whereClause:" + whereClause);
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(orderId)});
            releaseDatabase();
            logInfo("更新订单验证状态-结束");
            return true;
        } catch (Exception e) {
            logError("updateVerStatus error:" + e.getMessage());
            return false;
        }
    }

    //3 更新 RequestToken __pay_requestToken
    public boolean updatePayRequestToken(String orderId, String requestToken) {
        logInfo("更新内购验证中的请求token-开始");
        logInfo("updatePayRequestToken update for oid:" + orderId + " token:" + requestToken);
        // A null token is rejected before the database is opened, so this method never clears the
        // stored value and leaves the open count untouched.
        if (requestToken == null) {
            return false;
        }
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put(OrderDatabaseHelper.DB_PAY_REQUESTTOKEN_KEY, requestToken);
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("updatePayRequestToken whereClause:" + whereClause);
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(orderId)});
            releaseDatabase();
            logInfo("更新内购验证中的请求token-结束");
            return true;
        } catch (Exception e) {
            logError("updatePayRequestToken error:" + e.getMessage());
            return false;
        }
    }

    //3 更新 sku __googlepurchase/__skutype
    public boolean updateSkuInfo(String orderId, String skuType, GooglePurchase googlePurchase) {
        logInfo("更新sdk订单信息-开始");
        logInfo("updae data update skutype:" + skuType);
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            // Overwrites the same __googlepurchase column as updateVerStatus, so whichever of the
            // two runs last decides the stored snapshot; __ver_status is left unchanged.
            values.put(OrderDatabaseHelper.DB_GOOGLEPURCHASE_KEY, googlePurchaseToJson(googlePurchase));
            values.put(OrderDatabaseHelper.DB_SKUTYPE_KEY, skuType);
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("updateVerParams whereClause:" + whereClause);
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(orderId)});
            releaseDatabase();
            logInfo("更新sdk订单信息-结束");
            return true;
        } catch (Exception e) {
            logError("updateVerParams error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Increments the shared count; only the first opener, taking it from 0 to 1, asks the helper
     * for a writable database, and later callers get the cached object. It is synchronized on this
     * instance together with releaseDatabase, so the count check and the assignment or close
     * cannot interleave. Each call is meant to be followed by exactly one releaseDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        String logMessage = "atomicInteger==1 获取写入对象";
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        } else {
            logMessage = "atomicInteger！=1 直接返回对象";
        }
        logInfo(logMessage);
        return database;
    }

    //4 查询本地是否存在订单
    public boolean hasOrder(String orderId) {
        logInfo("查询本地数据库是否存在订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            //本地是否存在当前订单
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("selectOneStartPucrchase whereClause:" + whereClause);
            // Selects only the order id column for rows with this order id; the loop just logs
            // each match, and any match makes the result true. A failed query is logged and yields
            // false, the same answer as an absent order.
            Cursor cursor = database.query(OrderDatabaseHelper.DB_TABLE_NAME,
                    new String[]{
                            OrderDatabaseHelper.DB_ORDERID_KEY
                    }, whereClause, new String[]{String.valueOf(orderId)},
                    null, null, null, null);
            boolean exist = false;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    logInfo("查询本地数据库存在订单 orderid:" + cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_ORDERID_KEY)));
                    exist = true;
                }
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                logInfo("cursor.close error:" + e.getLocalizedMessage());
            }
            releaseDatabase();
            logInfo("查询本地数据库是否存在订单-结束");
            return exist;
        } catch (Exception e) {
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return false;
    }

    //5 更新消耗状态
    public boolean updateConsumeStatus(String purchaseToken, int status) {
        logInfo("更新消耗状态-开始");
        logInfo("updateConsumeStatus update for purchasetoken:" + purchaseToken + " status:" + status);
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put(OrderDatabaseHelper.DB_CONSUME_STATUS_KEY, status);
            // Keyed by __purchasetoken rather than __orderid, so callers pass the purchase token;
            // every row carrying that token is updated, and the affected row count is not checked.
            String whereClause = OrderDatabaseHelper.DB_PURCHASETOKEN_KEY + "=?";
            logInfo("updateConsumeStatus whereClause:" + whereClause);
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(purchaseToken)});
            releaseDatabase();
            logInfo("更新消耗状态-结束");
            return true;
        } catch (Exception e) {
            logError("updateConsumeStatus error:" + e.getMessage());
            return false;
        }
    }

    //5 更新 __sub_requestToken
    public boolean updateSubRequestToken(String purchaseToken, String requestToken) {
        logInfo("更新查询订阅有效期结果请求token-开始");
        logInfo("updateSubSelectRequestToken update for purchaseToken:" + purchaseToken + " token:" + requestToken);
        // As in updatePayRequestToken, a null request token returns false without opening the
        // database; here the row is found by purchase token, not order id.
        if (requestToken == null) {
            return false;
        }
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put(OrderDatabaseHelper.DB_SUB_REQUESTTOKEN_KEY, requestToken);
            String whereClause = OrderDatabaseHelper.DB_PURCHASETOKEN_KEY + "=?";
            logInfo("updateSubSelectRequestToken whereClause:" + whereClause);
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(purchaseToken)});
            releaseDatabase();
            logInfo("更新查询订阅有效期结果请求token-结束");
            return true;
        } catch (Exception e) {
            logError("updateSubSelectRequestToken error:" + e.getMessage());
            return false;
        }
    }

    //查询所有的数据
    public ArrayList<String> queryAllOrders() {
        // Reads every column of every row and turns each into one line with id, formatted creation
        // time, product label, order id, type and the four statuses; each line is both logged and
        // added to the list. An empty table gives an empty list, and if an error occurs midway the
        // lines gathered so far are still returned.
        ArrayList<String> result = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.query(OrderDatabaseHelper.DB_TABLE_NAME,
                    null, null, null,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(OrderDatabaseHelper.DB_ID_KEY));
                    int consumeStatus = cursor.getInt(cursor.getColumnIndex(OrderDatabaseHelper.DB_CONSUME_STATUS_KEY));
                    int acknowledgeStatus = cursor.getInt(cursor.getColumnIndex(OrderDatabaseHelper.DB_ACKNOWLEDGE_STATUS_KEY));
                    int verStatus = cursor.getInt(cursor.getColumnIndex(OrderDatabaseHelper.DB_VER_STATUS_KEY));
                    int deliveryStatus = cursor.getInt(cursor.getColumnIndex(OrderDatabaseHelper.DB_DELIVERY_STATUS_KEY));

                    String orderId = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_ORDERID_KEY));
                    String googlePurchaseJson = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_GOOGLEPURCHASE_KEY));
                    String createTime = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_CREATTIME_KEY));
                    String skuType = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_SKUTYPE_KEY));
                    String sku = "";
                    if (googlePurchaseJson != null) {
                        // The product label is built only once __googlepurchase has been written
                        // by updateVerStatus or updateSkuInfo; before that it stays empty.
                        sku = formatProductInfo(googlePurchaseJson);
                    }
                    String logMessage = "编号:" + id + "创建时间：" + formatTime(createTime) + " sku:" + sku + " 订单:" + orderId + " 类型:" + skuType + " 消耗状态：" + consumeStatus +
                            " 确认状态：" + acknowledgeStatus + " 验证状态：" + verStatus + " 发货状态：" + deliveryStatus;
                    logInfo(logMessage);
                    result.add(logMessage);
                }
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                logInfo("cursor.close error:" + e.getLocalizedMessage());
            }
            releaseDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return result;
    }


    //8 根据订单号修改是否发货 : delivery_status
    public boolean updateDeliveryStatus(String orderId, int status) {
        logInfo("更新订单发货状态-开始");
        logInfo("updateDeliveryStatus update for oid:" + orderId + " status:" + status);
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            // Same order-id keyed update as updateAcknowledgeStatus, applied to the delivery flag;
            // true again means only that no exception occurred.
            values.put(OrderDatabaseHelper.DB_DELIVERY_STATUS_KEY, status);
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("updateDeliveryStatus whereClause:" + whereClause);
            database.update(OrderDatabaseHelper.DB_TABLE_NAME, values, whereClause,
                    new String[]{String.valueOf(orderId)});
            releaseDatabase();
            logInfo("更新订单发货状态-结束");
            return true;
        } catch (Exception e) {
            logError("updateDeliveryStatus error:" + e.getMessage());
            return false;
        }
    }

    //查询最早验证失败的订单
    public JSONObject queryEarliestVerifyFailedOrder() {
        logInfo("查询最早验证失败订单-开始");
        JSONObject minTimeJson = null;
        try {
            SQLiteDatabase db = openDatabase();
            //验证状态为失败
            String whereClause = OrderDatabaseHelper.DB_VER_STATUS_KEY + "='0'";
            logInfo("selectOneStartPucrchase whereClause:" + whereClause);

            // Sorting by __creattime ascending with a limit of 1 picks the oldest row whose
            // __ver_status is 0; the text '0' compares equal to the stored integer because the
            // column has integer affinity. For two unverified rows created at 1000 and 2000, the
            // one created at 1000 is returned.
            String orderBy = OrderDatabaseHelper.DB_CREATTIME_KEY + " asc";
            logInfo("selectOneStartPucrchase orderBy:" + orderBy);
            Cursor cursor = db.query(OrderDatabaseHelper.DB_TABLE_NAME,
                    new String[]{
                            OrderDatabaseHelper.DB_ORDERID_KEY,
                            OrderDatabaseHelper.DB_GOOGLEPURCHASE_KEY,
                            OrderDatabaseHelper.DB_CREATTIME_KEY
                    }, whereClause, null,
                    null, null, orderBy, String.valueOf(1));

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String orderId = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_ORDERID_KEY));
                    String googlePurchaseJson = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_GOOGLEPURCHASE_KEY));
                    String createTime = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_CREATTIME_KEY));
                    try {
                        // The result uses the column names as keys; the creation time is kept as
                        // text, and a missing __googlepurchase leaves that key out because putOpt
                        // skips nulls. With no matching row, or on a query error, null is
                        // returned.
                        minTimeJson = new JSONObject();
                        minTimeJson.putOpt(OrderDatabaseHelper.DB_CREATTIME_KEY, createTime);
                        minTimeJson.putOpt(OrderDatabaseHelper.DB_ORDERID_KEY, orderId);
                        minTimeJson.putOpt(OrderDatabaseHelper.DB_GOOGLEPURCHASE_KEY, googlePurchaseJson);
                        logInfo("当前查询最早验证失败订单 json:" + minTimeJson.toString());
                    } catch (Exception e) {
                        logInfo("cursor error:" + e.getLocalizedMessage());
                    }
                }
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                logInfo("cursor.close error:" + e.getLocalizedMessage());
            }
            releaseDatabase();
            logInfo("查询最早验证失败订单-结束");
            return minTimeJson;
        } catch (Exception e) {
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return null;
    }

    //查询对应订单号的pay_requestToken
    public String queryPayRequestToken(String orderId) {
        logInfo("查询对应订单号的requestToken-开始");
        String requestToken = null;
        try {
            SQLiteDatabase database = openDatabase();
            //查询pay_requestToken
            String whereClause = OrderDatabaseHelper.DB_ORDERID_KEY + "=?";
            logInfo("selectPayRequestToken whereClause:" + whereClause);
            Cursor cursor = database.query(OrderDatabaseHelper.DB_TABLE_NAME,
                    new String[]{
                            OrderDatabaseHelper.DB_PAY_REQUESTTOKEN_KEY
                    }, whereClause, new String[]{String.valueOf(orderId)},
                    null, null, null, null);
            // If several rows share the order id, the loop keeps the last row's token; null is
            // returned when no row matches, the column was never set, or the query fails.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    requestToken = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_PAY_REQUESTTOKEN_KEY));
                }
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                logInfo("cursor.close error:" + e.getLocalizedMessage());
            }
            releaseDatabase();
            logInfo("查询对应订单号的requestToken-结束");
            return requestToken;
        } catch (Exception e) {
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return null;
    }

    //查询对应订阅信息订单号的requestToken
    public String querySubRequestToken(String purchaseToken) {
        logInfo("查询对应订阅信息订单号的requestToken-开始");
        String requestToken = null;
        try {
            SQLiteDatabase database = openDatabase();
            //查询sub_requestToken
            String whereClause = OrderDatabaseHelper.DB_PURCHASETOKEN_KEY + "=?";
            logInfo("selectSubRequestToken whereClause:" + whereClause);
            // Reads __sub_requestToken by purchase token; as in queryPayRequestToken, the last
            // matching row wins and null covers no match, an unset value or a failure.
            Cursor cursor = database.query(OrderDatabaseHelper.DB_TABLE_NAME,
                    new String[]{
                            OrderDatabaseHelper.DB_SUB_REQUESTTOKEN_KEY
                    }, whereClause, new String[]{String.valueOf(purchaseToken)},
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    requestToken = cursor.getString(cursor.getColumnIndex(OrderDatabaseHelper.DB_SUB_REQUESTTOKEN_KEY));
                }
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                logInfo("cursor.close error:" + e.getLocalizedMessage());
            }
            releaseDatabase();
            logInfo("查询对应订阅信息订单号的requestToken-结束");
            return requestToken;
        } catch (Exception e) {
            logInfo("selectSubRequestToken error:" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the single OrderDatabase, on
     * the first getInstance call.
     */
    static class OrderDatabaseHolder {
        private static final OrderDatabase instance = new OrderDatabase();
    }
}
