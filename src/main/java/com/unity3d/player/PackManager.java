/*
 * Delivers game resources through a Play Asset Delivery pack named online_packe and reports its
 * progress to Unity. When UnityBridge.isUseLocationRes is true, Unity gets fixed messages instead
 * and the pack manager is never created. Otherwise Init must run first: it registers the network
 * callback, creates assetPackManager and registers the download listener. It then either hands
 * Unity the pack path or queries the pack state, and that query starts a fetch when the pack is
 * absent, cancelled, failed or unknown. Status codes reach Unity on OnResState from three sources:
 * the one-off query, the listener on every update, and the network callback. packState keeps the
 * latest status so the network callback can tell whether a download is running.
 */
package com.unity3d.player;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Collections;

public class PackManager {

    /**
     * Last status seen by the state query or the listener; read by the network callback.
     */
    private static int packState;
    /**
     * Only ever set to true, so the Wi-Fi confirmation dialog appears at most once per process,
     * whether WaitForWifi or the listener triggers it.
     */
    private static boolean confirmationDialogShown;
    /**
     * Stays null when isUseLocationRes is true. Every method except Init and IsLoadAsset uses it
     * without a check, so none of them may be called in that mode.
     */
    private static AssetPackManager assetPackManager = null;
    private static String TAG = "OnResState";
    /**
     * Set when a fetch is requested and cleared when the listener sees COMPLETED or CANCELED.
     */
    private static boolean isFetchRes=false;
    static final String assetPackName = "online_packe";
    private static AssetPackLocation _tempAssetPackLocation;

    private static ConnectivityManager connectivityManager;


    /**
     * In the flag-true branch Unity receives "4" on OnResState and "0" on OnLocationResPath, and
     * neither a listener nor a manager is set up.
     */
    public static void Init() {
        if (UnityBridge.isUseLocationRes ==true){
            Log.d(TAG, "Asset Pack init Location!!!");
            UnityPlayer.UnitySendMessage("UnityBridge","OnResState", "4");
            UnityPlayer.UnitySendMessage("UnityBridge","OnLocationResPath", "0");
        }
        else {
            // Both listeners are registered before the first state check, so updates from any
            // fetch that check starts reach the listener.
            RegisterNetworkListener();
            Log.d(TAG, "Asset Pack init!!!");
            assetPackManager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);


            RegisterAssetListener();
            CheckAssetPackState();
        }
    }

    private static void CheckAssetPackState() {
        if (IsLoadAsset()) {
            SendAssetPath();
        } else {
            GetAssetState(false);
        }
    }

    /**
     * Returns true for local resources. Otherwise it returns true only when Play reports a
     * location for the pack, because getPackLocation gives null for a pack that is not available.
     */
    public static boolean IsLoadAsset() {
        if (UnityBridge.isUseLocationRes ==true){
            return true;
        }
        else
        {
            // Kept in a field, but SendAssetPath queries the location again instead of reading it.
            _tempAssetPackLocation = assetPackManager.getPackLocation(assetPackName);

            if(UnityBridge.isShowLog) {
                Log.d(TAG, "IsLoadAsset packLocation=" + _tempAssetPackLocation);
                if (_tempAssetPackLocation != null) {
                    Log.d(TAG, "IsLoadAsset assetsPath=" + _tempAssetPackLocation.assetsPath());
                    Log.d(TAG, "IsLoadAsset path=" + _tempAssetPackLocation.path());
                    Log.d(TAG, "IsLoadAsset packStorageMethod=" + _tempAssetPackLocation.packStorageMethod());
                }
            }

            if (_tempAssetPackLocation == null) {
                return false;
            } else {
                return true;
            }
        }
    }
    /**
     * Needs the pack to be present, because the location must be non-null; that holds after
     * IsLoadAsset returned true or after a COMPLETED status. Unity first receives "4" on
     * OnResState, then the pack's assets directory on OnResPath.
     */
    private static void SendAssetPath(){
        AssetPackLocation assetPackLocation=assetPackManager.getPackLocation(assetPackName);
        Log.d(TAG, "assetPackLocation Path: " + assetPackLocation.assetsPath());
        UnityPlayer.UnitySendMessage("UnityBridge","OnResState", "4");
        UnityPlayer.UnitySendMessage("UnityBridge","OnResPath", assetPackLocation.assetsPath());
    }

    public static void FetchAsset(){
        Log.d(TAG, "请求下载指定的Asset Pack!!!");

        // Only requests the download; progress arrives through the listener registered in Init.
        assetPackManager.fetch(Collections.singletonList(assetPackName));
        isFetchRes=true;
    }

    /**
     * Cancels any running download, then queries again with isRetry true. A CANCELED, FAILED,
     * UNKNOWN or NOT_INSTALLED state starts a new fetch, and the query itself sends no OnResState.
     */
    public static void RetryFetchAsset(){
        Log.d(TAG, "重试请求下载指定的Asset Pack!!!");
        assetPackManager.cancel(Collections.singletonList(assetPackName));

        GetAssetState(true);
    }

    public static  void CancelFetchAsset(){
        Log.d(TAG, "取消下载指定的Asset Pack!!!");
        assetPackManager.cancel(Collections.singletonList(assetPackName));
    }

    /**
     * Does nothing once the dialog has been shown.
     */
    public static void WaitForWifi(){

        if (!confirmationDialogShown) {
            assetPackManager.showConfirmationDialog(UnityPlayer.currentActivity);
            confirmationDialogShown=true;
        }

    }

   /**
    * Asynchronous: the result arrives in the task's completion listener. getResult throws
    * RuntimeExecutionException when the task failed, and that case is reported to Unity as FAILED
    * even on retry. Other states, such as PENDING or DOWNLOADING, are only recorded and reported.
    */
   public static void GetAssetState(boolean isRetry){
        Log.d(TAG, "GetAssetState Asset Pack state!!!  isRetry="+isRetry);
        // Query the state of the asset pack.
        assetPackManager.getPackStates(Collections.singletonList(
                assetPackName))
                .addOnCompleteListener(task -> {
                    try {
                        AssetPackStates assetPackStates = task.getResult();
                        AssetPackState assetPackState = assetPackStates.packStates().get(assetPackName);

                        Log.d(TAG, "GetAssetState Asset Pack state!!!" + assetPackState.status());
                        packState = assetPackState.status();

                        switch (assetPackState.status()) {
                            case AssetPackStatus.NOT_INSTALLED:
                            case AssetPackStatus.UNKNOWN:
                            case AssetPackStatus.CANCELED:
                            case AssetPackStatus.FAILED:
                                FetchAsset();
                                break;
                            case AssetPackStatus.COMPLETED:
                                    // Unity then receives OnResState twice: "4" from SendAssetPath
                                    // and, unless this is a retry, the raw status below.
                                    SendAssetPath();
                                break;
                        }
                        // On retry the status is held back here; the listener still forwards later
                        // updates.
                        if(!isRetry){
                            UnityPlayer.UnitySendMessage("UnityBridge","OnResState", assetPackState.status() + "");
                        }

                    } catch (RuntimeExecutionException exception) {
                        Log.d(TAG, exception.getMessage()+"   "+task);
                        packState=AssetPackStatus.FAILED;
                        UnityPlayer.UnitySendMessage("UnityBridge","OnResState", AssetPackStatus.FAILED + "");
                       return;
                    }
                });
   }

    /**
     * Called on every state change. After the switch the raw status is always sent on OnResState,
     * so cases that only log still reach Unity.
     */
    private static void RegisterAssetListener(){
        Log.d(TAG, "RegisterAssetListener");
        assetPackManager.registerListener(state -> {
            Log.d(TAG, "registerListener asset pack states = " + state.status());
            packState = state.status();

            switch (state.status()) {
                case AssetPackStatus.PENDING:
                    Log.i(TAG, "registerListener Pending");
                    break;

                case AssetPackStatus.DOWNLOADING:
                    long totalBytes = state.totalBytesToDownload();
                    // Percentage of bytes received: 25,000,000 of 100,000,000 gives 25.0, which is
                    // sent as "25.00". A total of 0 gives NaN or Infinity rather than an
                    // exception. String.format uses the default locale, so the decimal separator
                    // can be a comma.
                    double percent = 100.0 * state.bytesDownloaded() / totalBytes;
                    Log.i(TAG, "PercentDone=" + String.format("%.2f", percent));
                    UnityPlayer.UnitySendMessage("UnityBridge","OnDownloading", String.format("%.2f", percent));
                    break;

                case AssetPackStatus.TRANSFERRING:
                    // 100% downloaded and assets are being transferred.
                    break;

                // Unity receives "4" and the path from SendAssetPath, followed by the raw status
                // after the switch.
                case AssetPackStatus.COMPLETED:
                    isFetchRes=false;
                    Log.d(TAG, "registerListener Asset Pack下载完成: " + state.name());
                    SendAssetPath();
                    break;

                case AssetPackStatus.FAILED:
                    Log.d(TAG, "registerListener Asset Pack下载失败: " + "ErrorCode:" + state.errorCode());
                    break;
                case AssetPackStatus.CANCELED:
                    Log.d(TAG, "registerListener Asset Pack取消下载: " + state.name());
                    isFetchRes=false;
                    break;

                case AssetPackStatus.WAITING_FOR_WIFI:
                    // Asks the user through Play's confirmation dialog; the flag limits this to
                    // one showing per process.
                    if (!confirmationDialogShown) {
                        assetPackManager.showConfirmationDialog(UnityPlayer.currentActivity);
                        confirmationDialogShown=true;
                    }
                    break;

                case AssetPackStatus.NOT_INSTALLED:
                    // Asset pack is not downloaded yet.
                    Log.d(TAG, "registerListener Asset Pack NOT_INSTALLED: " + state.name());
                    break;

                case AssetPackStatus.UNKNOWN:
                    Log.wtf(TAG, "registerListener Asset pack status unknown");
                    break;

            }
            UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", state.status() + "");
        });
    }

    /**
     * registerDefaultNetworkCallback needs API level 24 (N), so on older devices no callback
     * exists and "5" is never sent.
     */
    private static void RegisterNetworkListener(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager= UnityPlayer.currentActivity.getSystemService(ConnectivityManager.class);
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {

                }
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {

                }
                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {

                }
                @Override
                public void onLost(Network network) {
                    Log.e(TAG , "The application no longer has a default network. The last default " +"network was " + network);
                    // Only the loss of the default network during a download is reported, as "5";
                    // the other overrides are empty.
                    if(packState==AssetPackStatus.DOWNLOADING){
                        UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", "5");
                    }
                }
            };

            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }

    }

}
