/*
 * Bridges Google Play in-app billing to the Unity game. The constructor builds a purchase verifier
 * and a billing helper, and registers this object as the listener for setup, query, purchase,
 * consume, history and verification events. Unity starts a purchase with OnPay and asks for prices
 * with GetPurchaseDetails. The results arrive later in the callbacks, which forward them to the
 * Unity object "UnityBridge" through UnitySendMessage as pipe-delimited strings. The last SKU
 * passed to OnPay is kept so that cancel and failure messages can name it.
 */
package com.unity3d.player;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GoogleDetails;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements VerifyPurchaseUtil.OnVerifyPurchaseListener, GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnQueryUnConsumeOrderListener,GoogleBillingUtil.OnPurchaseFinishedListener, GoogleBillingUtil.OnConsumeFinishedListener,GoogleBillingUtil.OnQueryHistoryQurchaseListener, GoogleBillingUtil.OnQueryPurchasesAsyncListener{
    /**
     * Because this is true, onPurchaseCompleted and onPurchasePending skip their own
     * verifyPurchase calls. The verifier is handed to the billing helper through
     * setAutoVerifyPurchase in the constructor instead.
     */
    final Boolean autoVerifyAble = true;
    /**
     * Product IDs given to the billing helper through setInAppSKUS. OnPay does not check its
     * argument against this list; it passes any ID straight to purchaseInApp.
     */
    final String []inAppSKUS = new String[]{
    "g7_asba012306001.100gems.199",
    "g7_asba012306001.255gems.499",
    "g7_asba012306001.520gems.999",
    "g7_asba012306001.1100gems.1999",
    "g7_asba012306001.3000gems.4999",
    "g7_asba012306001.6500gems.9999",
    "g7_asba012306001.doubleprofit.599",
    "g7_asba012306001.dailypack.099",
    "g7_asba012306001.normalpack.199",
    "g7_asba012306001.superpack.1399",
    "g7_asba012306001.starterpack.099",
    "g7_asba012306001.closetpack.499",
    "g7_asba012306001.epicpack.1999",
    "g7_asba012306001.200gems.199",
    "g7_asba012306001.600gems.499",
    "g7_asba012306001.1400gems.999",
    "g7_asba012306001.2900gems.1999",
    "g7_asba012306001.7500gems.4999",
    "g7_asba012306001.15800gems.9999",
    "g7_asba012306001.noadspack.1999",
    "g7_asba012306001.piggybank.399",
    "g7_asba012306001.eventoffer.499",
    "g7_asba012306001.bigeventoffer.2799",
    "g7_asba012306001.dailypack1.299",
    "g7_asba012306001.dailypack2.499",
    "g7_asba012306001.dailypack3.999",
    "g7_asba012306001.silverpiggy.699",
    "g7_asba012306001.goldpiggy.999",
    "g7_asba012306001.areapass.499",
    "g7_asba012306001.areapass1.699",
    "g7_asba012306001.areapass2.699",
    "g7_asba012306001.areapass3.699",
    "g7_asba012306001.areapass4.699",
    "g7_asba012306001.areapass5.699",
    "g7_asba012306001.areapass6.699",
    "g7_asba012306001.areapass7.699",
    "g7_asba012306001.farmoffer.499",
    "g7_asba012306001.bigfarmoffer.2799",
    "g7_asba012306001.magicoffer.499",
    "g7_asba012306001.bigmagicoffer.2799",
    "g7_asba012306001.barbieoffer.499",
    "g7_asba012306001.bigbarbieoffer.2799",
    "g7_asba012306001.100furnitureticket.099",
    "g7_asba012306001.255furnitureticket.299",
    "g7_asba012306001.520furnitureticket.499",
    "g7_asba012306001.furniturepack.599",
    "g7_asba012306001.level2worker.199",
    "g7_asba012306001.level3worker.199",
    "g7_asba012306001.level4worker.199",
    "g7_asba012306001.level5worker.199",
    "g7_asba012306001.levelmaxworker.599",
    "g7_asba012306001.petpack.2699",
    "g7_asba012306001.areapass8.699",
    "g7_asba012306001.areapass9.699",
    "g7_asba012306001.goldkey5.199",
    "g7_asba012306001.goldkey20.599",
    "g7_asba012306001.goldkey60.1599",
    "g7_asba012306001.areapass10.699",
    "g7_asba012306001.areapass11.699",
    "g7_asba012306001.summeroffer.499",
    "g7_asba012306001.bigsummeroffer.2799",
    "g7_asba012306001.baitpack.599",
    "g7_asba012306001.divepack.599",
    "g7_asba012306001.silversummerpass.499",
    "g7_asba012306001.goldsummerpass.999"
    };
    VerifyPurchaseUtil verifyPurchaseUtil;


    private GoogleBillingUtil googleBillingUtil;
    /**
     * Written by OnPay and read by the cancel and failure callbacks. Only the latest purchase is
     * remembered. Before the first OnPay it is null, so a cancel would send "2|null".
     */
    private String billingSku;
    /**
     * Set only by GetPurchaseDetails and never cleared. After the first manual request, every
     * later onQuerySuccess also forwards prices to Unity.
     */
    private boolean isManualGet;
    private DecimalFormat floatFormat;


    public  BillingManager(){
        // The English locale makes formatted prices use '.' as the decimal mark and ',' for
        // grouping, whatever the device locale. At most three fraction digits are kept, so 1234.5
        // becomes "1,234.5" and 4.99 stays "4.99".
        floatFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        // The verifier is built first because the billing helper below takes it in
        // setAutoVerifyPurchase. Both builders use UnityPlayer.currentActivity, so the Unity
        // activity must already exist when this constructor runs.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(this)
                .build(UnityPlayer.currentActivity);

        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(UnityBridge.isShowLog)
                .setAutoVerifyPurchase(verifyPurchaseUtil)
                .setInAppSKUS(inAppSKUS)
                .setAutoConsumeAsync(true)
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnPurchaseFinishedListener(this)
                .setOnConsumeFinishedListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setOnQueryPurchasesAsyncListener(this)
                .build(UnityPlayer.currentActivity);
    }



    public void GetPurchaseDetails() {

        // The flag is set before the query starts so that onQuerySuccess, which runs later,
        // forwards the product details to Unity.
        isManualGet = true;
        googleBillingUtil.queryInventoryInApp();
    }

    public void OnPay(String sku) {

        log("OnPayAndroid : " + sku);
        // The SKU is stored before the purchase flow launches so that onPurchaseCanceled and
        // onPurchaseFailed can report which product was involved.
        billingSku = sku;
        googleBillingUtil.purchaseInApp(UnityPlayer.currentActivity,sku);
    }


    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        log("[onPurchaseSuccess] 购买成功 responseCode: "+responseCode);
        // The billing helper's record for this order is updated with the order ID and the purchase
        // state reported by Play.
        GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(),purchase.getPurchaseState());
        if(!autoVerifyAble){
            verifyPurchaseUtil.verifyPurchase(responseCode,purchase,"拓展字段测试----");
        }


        // One PaySuccessCallback is sent per product in the purchase. This happens here, whatever
        // the verification outcome, which arrives separately in onVerifyFinish or onVerifyError.
        for(String sku:purchase.getProducts()){
            UnityPlayer.UnitySendMessage("UnityBridge", "PaySuccessCallBack", sku);
        }

    }

    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
        log("[onPurchasePending] Purchase on Pending，等待用户完成购买");
        if(!autoVerifyAble) {
            verifyPurchaseUtil.verifyPurchase(responseCode, purchase);
        }
        // The Toast is posted through runOnUiThread so it is shown on the activity's UI thread. It
        // appears only when logging is enabled.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnityBridge.isShowLog) {
                    Toast.makeText(UnityPlayer.currentActivity,"Purchase on Pending，等待用户完成购买",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onPurchaseCanceled() {
        log("[onPurchaseCanceled] 取消购买");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unity's OnPurchaseSuccess handler receives every outcome, and the leading code
                // tells them apart. Here the code is 2 with the remembered SKU. Elsewhere 0 and 1
                // come from verification, 1 from failures, and 3 from verification errors.
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "2|" + billingSku);
                if (UnityBridge.isShowLog) {
                    Toast.makeText(UnityPlayer.currentActivity,"取消购买",Toast.LENGTH_LONG).show();

                }
            }
        });


    }

    @Override
    public void onPurchaseFailed(int responseCode) {
        log("[onPurchaseFailed] 购买失败 responseCode: "+responseCode);
        // The failure message with code 1 is sent for every response code. Only ITEM_ALREADY_OWNED
        // additionally triggers a query of owned in-app purchases, which runs on the UI thread.
        UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "1|" + billingSku);
        if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleBillingUtil.queryPurchasesInApp();
                }
            });

        }


    }

    @Override
    public void onPurchaseError(String sku) {
        log("[onPurchaseError] 购买出现异常");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnityBridge.isShowLog) {
                    Toast.makeText(UnityPlayer.currentActivity,"购买出现异常",Toast.LENGTH_LONG).show();

                }
            }
        });

    }



    @Override
    public void onQuerySuccess(String type, List<GoogleDetails> googleDetailsList) {


        if(isManualGet){
            Log.d("IAP Price", "Send onQuerySuccess");
            for(GoogleDetails googleDetails:googleDetailsList) {
                // The message is productId|formattedPrice|amount|currency. The amount is micros
                // divided by 1000000.0, so 4990000 becomes 4.99. The floating-point divisor avoids
                // long division, which would give 4.
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchasePrice", googleDetails.getProductId() + "|" + googleDetails.getFormattedPrice() + "|" + googleDetails.getPriceAmountMicros() / 1000000.0 + "|" + googleDetails.getPriceCurrencyCode());
            }

        }


    }

    /**
     * Query failures and errors, and the unconsumed-order and consume callbacks below, are not
     * forwarded to Unity.
     */
    @Override
    public void onQueryFail(int responseCode, String type, List<GoogleDetails> failGoogleDetailsList) {

    }

    @Override
    public void onQueryError() {

    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String type) {

    }

    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> googlePurchaseList) {
    }

    @Override
    public void onRepeatConsume(String sku) {

    }

    @Override
    public void onConsumeSuccess(String sku) {

    }

    @Override
    public void onConsumeFail(int responseCode, String sku) {

    }

    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchaseList) {

        // Only a successful in-app history result is reported. Any other response code or SKU type
        // sends the plain string "fail".
        if(responseCode == BillingClient.BillingResponseCode.OK && skuType.equals("inapp")){

            List<String>  skuResult = new ArrayList<>();
            JSONObject resultObject = new JSONObject();
            for(Purchase purchase:purchaseList){
                // Only the first product ID of each purchase is recorded.
                skuResult.add(purchase.getProducts().get(0));
            }

            try {
                // The list is stored as its toString text, not as a JSON array. Products a and b
                // give {"skus":"[a, b]"}, and an empty history gives {"skus":"[]"}.
                resultObject.putOpt("skus",skuResult.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseHistoryResponse",resultObject.toString());


        } else {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseHistoryResponse", "fail");
        }
    }

    @Override
    public void onSetupSuccess() {
        log("[onSetupSuccess] 初始化成功");
    }

    @Override
    public void onSetupFail(int responseCode) {
        log("[onSetupFail] 初始化失败 Fail Code : "+responseCode);
    }

    @Override
    public void onSetupError() {
        log("[onSetupError] 初始化错误");
    }


    /**
     * 当购买成功或者补单时，触发此方法，返回已经验证过后的订单信息
     */
    @Override
    public void onVerifyFinish(GooglePurchase sku) {

        // The store's price text is reduced to digits and dots, parsed, and reformatted. For
        // example, "$4.99" becomes "4.99", then 4.99, then "4.99". If the text has no digits,
        // GetNumber returns "" and parseDouble throws NumberFormatException, so nothing is sent.
        String price = GetNumber(sku.getPrice()) ;
        double priceValue = Double.parseDouble(price);
        price = floatFormat.format(priceValue);

        Log.e("Mylog", "PurchaseState=" + sku.getPurchaseState()+"  BillingResponse="+sku.getBillingResponse()+ " >>> getProductId="+sku.getProductId()+"|price="+price+"|getPriceCurrencyCode="+sku.getPriceCurrencyCode()+"|getOrderId="+sku.getOrderId()+"|getPurchaseType="+sku.getPurchaseType());
        // Purchase state 0 sends code 0 when the billing response is OK and code 1 otherwise.
        // State 1 sends code 2. Any other state sends nothing. Every message uses the same field
        // order: code|productId|price|currency|orderId|purchaseType.
        if(sku.getPurchaseState()==0) {

            if (sku.getBillingResponse() == BillingClient.BillingResponseCode.OK) {

                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "0" + "|" + sku.getProductId() + "|" + price + "|" + sku.getPriceCurrencyCode() + "|" + sku.getOrderId() + "|" + sku.getPurchaseType());
            } else {

                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "1" + "|" + sku.getProductId() + "|" + price + "|" + sku.getPriceCurrencyCode() + "|" + sku.getOrderId() + "|" + sku.getPurchaseType());
            }
        } else if(sku.getPurchaseState()==1) {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "2" + "|" + sku.getProductId() + "|" + price + "|" + sku.getPriceCurrencyCode() + "|" + sku.getOrderId() + "|" + sku.getPurchaseType());
        }

    }


    @Override
    public void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchaseList) {
    }


    /**
     * 当某笔订单验证出错时，触发
     */
    @Override
    public void onVerifyError(int responseCode, GooglePurchase sku) {
        // Same price normalization as onVerifyFinish, with the same exception when the price text
        // has no digits.
        String price = GetNumber(sku.getPrice()) ;
        double priceValue = Double.parseDouble(price);
        price = floatFormat.format(priceValue);

        // Code 3 marks a verification error and uses the same field layout as onVerifyFinish.
        UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "3|" + sku.getProductId() + "|" + price + "|" + sku.getPriceCurrencyCode() + "|" + sku.getOrderId() + "|" + sku.getPurchaseType());

        Log.e("Mylog", "[onVerifyError] 订单验证出错 sku: " + sku.getProductId() + "; responseCode: " + responseCode);

    }



    /**
     * 打印日志
     * @param msg
     */
    void log(String msg){

        // Messages are written only when UnityBridge.isShowLog is on.
        if( UnityBridge.isShowLog){
            Log.i("YiFans_PurchaseActivity", msg);
        }
    }


    // Strips every character except digits and '.' from a formatted price
    public String GetNumber(String number){
        // Runs of other characters act as separators and the pieces are joined back together. "US$
        // 1,299.00" splits into "", "1" and "299.00", giving "1299.00". Trailing empty pieces are
        // dropped by split.
        Pattern p = Pattern.compile("[^0-9.]+");
        String[] parts = p.split(number);
        String finalNum = "";
        for(int i=0;i<parts.length;i++) {
            finalNum  += parts[i];
        }
        return finalNum;
    }
}
