/*
 * Forwards gameplay, ad, purchase and profile analytics from the Unity side to the YFDataAgent
 * tracker, plus a few Adjust, Firebase Analytics and Crashlytics calls. Most event methods build a
 * fresh HashMap and fill it with a shared block of player context: endless_id only when positive,
 * the map and level, the gem and green_gem counts, and the archive id from GetUserArchiveId. They
 * then add their own fields, often stamp is_debug from UnityBridge.isDebug, and pass the map with
 * a fixed event name to YFDataAgent.trackEvents. The Event_User* methods instead send one key and
 * value to trackUserSet, trackUserAdd or trackUserSetOnce and echo it through the private Log
 * helper. Nothing is kept between calls; the only shared inputs are the static UnityBridge.isDebug
 * flag and the current user from YFAuthAgent, read anew on each call.
 */
package com.unity3d.player;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.sdk.cconfig.utils.StringUtil;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use them by class name. Each call builds and hands off its
 * own map, so calls do not affect one another's payloads.
 */
public class EasEvent {
    /**
     * Turns the boolean UnityBridge.isDebug into 1 or 0, the numeric form that the event methods
     * below store under is_debug.
     */
    public static int GetDebug() {
        if(UnityBridge.isDebug){
            return 1;
        }else {
            return 0;
        }
    }
    /**
     * Joins the user id and the archive id with an underscore, so user 42 on archive 3 gives
     * "42_3". When YFAuthAgent has no current user it returns the four-letter text "null" rather
     * than a null reference, so the archive_id field always holds a non-null string.
     */
    static public String GetUserArchiveId(){
       if(YFAuthAgent.getYfCurrentUser()==null) return  "null";
    	return  YFAuthAgent.getYfCurrentUser().getUserid()+"_"+YFAuthAgent.getYfCurrentUser().getArchive_id();
    }
    /**
     * Reports a video ad event. endless_id is added only when it is greater than zero, so 0 or -1
     * leave the key out. ads_ltv is added only when it is not exactly 0.0, so a zero value gives
     * no ads_ltv field at all rather than a 0.
     */
    static public void Event_video_ads(int endless_id,int map_id,int level_id,int gem,int green_gem,String event_page,String ads_platform,String ads_status,double ads_ltv){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("event_page", event_page);
        data.put("ads_platform", ads_platform);
        data.put("ads_status", ads_status);
        if(ads_ltv!=0)data.put("ads_ltv", ads_ltv);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("video_ads", data);
    }
    
    /**
     * Sends the same payload as the double overload, but ads_ltv arrives as text and is parsed
     * first. Double.parseDouble throws NumberFormatException for text such as "abc" and
     * NullPointerException for null, before trackEvents runs, so no event is sent. "0" or "0.00"
     * parse to 0.0 and drop the field, while "0.35" is sent as 0.35.
     */
    static public void Event_video_ads(int endless_id,int map_id,int level_id,int gem,int green_gem,String event_page,String ads_platform,String ads_status,String ads_ltv){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("event_page", event_page);
        data.put("ads_platform", ads_platform);
        data.put("ads_status", ads_status);
        double ltv=Double.parseDouble(ads_ltv);
        if(ltv!=0)data.put("ads_ltv", ltv);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("video_ads", data);
    }
    
    /**
     * Reports a level-up with only the shared context block and is_debug. Its level key is spelled
     * level_id, while most methods below use level_Id. Map keys are case-sensitive, so these
     * arrive as two distinct fields.
     */
    static public void Event_levelup(int endless_id,int map_id,int level_id,int gem,int green_gem){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("levelup", data);
    }

    /**
     * Reports a purchase. The store price in purchase_currency and the separate dollar amount are
     * both sent as given, with no conversion here. Every purchase field is put unconditionally, so
     * a null string goes into the map as a null value.
     */
    static public void Event_purchase(int endless_id,int map_id,int level_id,int gem,int green_gem,String  purchase_id,String  purchase_handle,double purchase_price,String purchase_currency,String purchase_order_id,double dollar,int purchase_type){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("purchase_id", purchase_id);
        data.put("purchase_handle", purchase_handle);
        data.put("purchase_price", purchase_price);
        data.put("purchase_currency", purchase_currency);
        data.put("purchase_order_id", purchase_order_id);
        data.put("dollar", dollar);
        data.put("purchase_type", purchase_type);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("purchase", data);
    }
    /**
     * Reports gems gained. event_page and purchase_id are optional: each is added only when
     * non-null and non-empty, so a reward with no purchase sends no purchase_id key. The && checks
     * null before isEmpty, so a null argument does not throw.
     */
    static public void Event_gem_get(int endless_id,int map_id,int level_id,int gem,int green_gem,String res_type,double resource_number,String event_page,String purchase_id){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);
        data.put("resource_number",resource_number);
        if(event_page!=null&&!event_page.isEmpty())data.put("event_page", event_page);
        if(purchase_id!=null&&!purchase_id.isEmpty())data.put("purchase_id", purchase_id);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("gem_get", data);
    }
    /**
     * Counterpart of Event_gem_get for spending, with no optional fields. resource_number is a
     * double here, while the green gem and furniture methods take an int.
     */
    static public void Event_gem_use(int endless_id,int map_id,int level_id,int gem,int green_gem,String res_type,double resource_number){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);
        data.put("resource_number",resource_number);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("gem_use", data);
    }
    
    /**
     * Reports a shop click by adding shop_source, as passed, to the shared block and is_debug.
     */
    static public void Event_shopclick(int endless_id,int map_id,int level_id,int gem,int green_gem,String shop_source){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("shop_source", shop_source);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("shopclick", data);
    }

    /**
     * Reports a vault upgrade with the vault name, its level and the resource amount. The action
     * key is action_Name with a capital N, and consumers must match it exactly.
     */
    static public void Event_vault_up(int endless_id,int map_id,int level_id,int gem,int green_gem,String action_name,String vault_name,int vault_level,double resource_number){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("action_Name", action_name);
        data.put("vault_name", vault_name);
        data.put("vault_level", vault_level);
        data.put("resource_number", resource_number);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("vault_up", data);
    }

    /**
     * Reports a food star-up with the food name, its star value and play_time, all sent
     * unconditionally.
     */
    static public void Event_starup(int endless_id,int map_id,int level_id,int gem,int green_gem,String food,int food_star,int play_time){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("food", food);
        data.put("food_star", food_star);
        data.put("play_time", play_time);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("starup", data);
    }
    /**
     * Reports play_time for the current level with the same shared block plus is_debug.
     */
    static public void Event_level_app_end(int endless_id,int map_id,int level_id,int gem,int green_gem,int play_time){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("play_time", play_time);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("level_app_end", data);
    }
    /**
     * Sends only error_msg, with no archive id, player context or is_debug.
     */
    static public void  Event_ErrorLog(String error_msg){
        Map<String, Object> data = new HashMap<>();
        data.put("error_msg", error_msg);
        YFDataAgent.trackEvents("error_log", data);
    }

    /**
     * Reports a task event. Every task field is sent unconditionally, so a null task_name or
     * task_info is stored as a null value.
     */
    static public void   Event_task_event(int endless_id,int map_id,int level_id,int gem,int green_gem,String task_name,int task_id,String  task_info,int task_type,int reward_type){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("task_name", task_name);
        data.put("task_id", task_id);
        data.put("task_info", task_info);
        data.put("task_type", task_type);
        data.put("reward_type", reward_type);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("task_event", data);
    }
    /**
     * Sends loading_detail alone. It never calls GetUserArchiveId, so no user lookup happens.
     */
    static public void Event_Loading(String loading_detail){
        Map<String, Object> data = new HashMap<>();
        data.put("loading_detail", loading_detail);
        YFDataAgent.trackEvents("loading", data);
    }
    /**
     * Green-gem gain, like Event_gem_get but with an int resource_number. Its only optional field
     * is event_page, added when non-null and non-empty.
     */
    static public void  Event_green_gem_get(int endless_id,int map_id,int level_id,int gem,int green_gem,String res_type,int resource_number,String event_page){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);
        data.put("resource_number",resource_number);
        if(event_page!=null&&!event_page.isEmpty())data.put("event_page", event_page);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("green_gem_get", data);
    }
    /**
     * Green-gem spend, mirroring Event_gem_use with an int amount.
     */
    static public void   Event_green_gem_use(int endless_id,int map_id,int level_id,int gem,int green_gem,String res_type,int resource_number){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);
        data.put("resource_number",resource_number);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("green_gem_use", data);
    }
    /**
     * Reports a pop-up pack action. The furniture_id argument is stored under the key purchase_id,
     * not furniture_id, so reports see it as a purchase id.
     */
    static public void   Event_pop_pack(int endless_id,int map_id,int level_id,int gem,int green_gem,String behavior,String furniture_id,int behavior_time){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("behavior", behavior);
        data.put("purchase_id", furniture_id);
        data.put("behavior_time", behavior_time);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("pop_pack", data);
    }
    /**
     * Reports a shop pack action. The id is attached as purchase_id only when behavior contains
     * the substring click or purchase, so "pack_click" includes it and "expo" does not; the match
     * is case-sensitive. behavior must be non-null, because contains is called on it directly and
     * a null throws NullPointerException before anything is tracked.
     */
    static public void   Event_shop_pack(int endless_id,int map_id,int level_id,int gem,int green_gem,String behavior,String shop_source,String furniture_id,int expo_time){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("behavior", behavior);
        data.put("shop_source", shop_source);
        if (behavior.contains("click") ||behavior.contains("purchase") ) data.put("purchase_id", furniture_id);
        data.put("expo_time", expo_time);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("shop_pack", data);
    }
    /**
     * Passes the login identity straight to YFDataAgent.setLoginAccount; no event map is built.
     */
    static public void   Event_userlogin(String userid,String provide){
        YFDataAgent.setLoginAccount(userid,provide);
    }
    /**
     * Reports a like or order action with behavior and food, plus the shared block and is_debug.
     */
    static public void   Event_like_order(int endless_id,int map_id,int level_Id,int gem,int green_gem,String behavior,String food){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("behavior", behavior);
        data.put("food", food);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("like_order", data);
    }

    /**
     * reward_id is a String here, while Event_team_reward takes an int for the same key, so the
     * tracker receives both types under reward_id.
     */
    static public void Event_reward_detail(int endless_id,int map_id,int level_Id,int gem,int green_gem,String  reward_name,String reward_id){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("reward_name", reward_name);
        data.put("reward_id", reward_id);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("reward_detail", data);
    }

    /**
     * Reports a helper page behavior with the shared block and is_debug.
     */
    static public void Event_helper_page(int endless_id,int map_id,int level_Id,int gem,int green_gem,String behavior){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("behavior", behavior);
        data.put("is_debug", GetDebug());
        YFDataAgent.trackEvents("helper_page", data);
    }
    /**
     * This and every method from here through Event_blacklist add no is_debug field, so those
     * events carry no debug flag from this class.
     */
    static public void Event_team_goods(int endless_id,int map_id,int level_Id,int gem,int green_gem,String team_name,int contribute_num,int season){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("team_name", team_name);
        data.put("contribute_num", contribute_num);
        data.put("season", season);
        YFDataAgent.trackEvents("team_goods", data);
    }



    /**
     * bbid is optional and is added only when it is non-null and not equal to the empty string.
     * The other team fields are always sent.
     */
    static public void  Event_team_switch(int endless_id,int map_id,int level_Id,int gem,int green_gem,String team_name,String behavior,int season,String bbid){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("team_name", team_name);
        data.put("behavior", behavior);
        data.put("season", season);
        if(bbid!=null&&!bbid.equals(""))data.put("bbid", bbid);
        YFDataAgent.trackEvents("team_switch", data);
    }

    /**
     * Reports a team reward with an int reward_id and the season.
     */
    static public void Event_team_reward(int endless_id,int map_id,int level_Id,int gem,int green_gem,String team_name,int reward_id,int season){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("team_name", team_name);
        data.put("reward_id", reward_id);
        data.put("season", season);
        YFDataAgent.trackEvents("team_reward", data);
    }
    /**
     * Reports a team level-up, sent as team_lv together with the season.
     */
    static public void  Event_team_level(int endless_id,int map_id,int level_Id,int gem,int green_gem,String team_name,int team_lv,int season){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("team_name", team_name);
        data.put("team_lv", team_lv);
        data.put("season", season);
        YFDataAgent.trackEvents("team_level", data);
    }

    /**
     * Reports a team opening action with behavior and season on top of the shared block.
     */
    static public void  Event_team_open(int endless_id,int map_id,int level_Id,int gem,int green_gem,String team_name,String behavior,int season){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("team_name", team_name);
        data.put("behavior", behavior);
        data.put("season", season);
        YFDataAgent.trackEvents("team_open", data);
    }

    /**
     * Reports entering a risk level, sent as risk_lv, with the shared block.
     */
    static public void  Event_risk_enter(int endless_id,int map_id,int level_Id,int gem,int green_gem,int risk_lv){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("risk_lv", risk_lv);
        YFDataAgent.trackEvents("risk_enter", data);
    }
    /**
     * Adds level_result as passed alongside risk_lv.
     */
    static public void  Event_risk_result(int endless_id,int map_id,int level_Id,int gem,int green_gem,int risk_lv,String level_result){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("risk_lv", risk_lv);
        data.put("level_result", level_result);
        YFDataAgent.trackEvents("risk_result", data);
    }
    /**
     * Describes two archives side by side, with keys suffixed _1 and _2, and skips the shared
     * block. It sends no archive_id and no green gem count, and it sends both endless ids even
     * when they are zero or negative.
     */
    static public void  Event_archive_expo(int endless_id_1,int map_1,int level_1,int gem_1,int endless_id_2,int map_2,int level_2,int gem_2){
        Map<String, Object> data = new HashMap<>();
    data.put("endless_id_1", endless_id_1);
    data.put("map_1", map_1);
    data.put("level_1", level_1);
    data.put("gem_1", gem_1);
    data.put("endless_id_2", endless_id_2);
    data.put("map_2", map_2);
    data.put("level_2", level_2);
    data.put("gem_2", gem_2);
        YFDataAgent.trackEvents("archive_expo", data);
    }

    /**
     * Sends only the behavior string, with no player context.
     */
    static public void Event_select_archive(String behavior){
        Map<String, Object> data = new HashMap<>();
        data.put("behavior", behavior);
        YFDataAgent.trackEvents("select_archive", data);
    }

    /**
     * Furniture gain and use share the shape of the gem methods, with an int amount and no
     * optional fields.
     */
    static public void   Event_furniture_get(int endless_id,int map_id,int level_Id,int gem,int green_gem,String res_type,int resource_number){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);
        data.put("resource_number",resource_number);
        YFDataAgent.trackEvents("furniture_get", data);
    }

    static public void Event_furniture_use(int endless_id,int map_id,int level_Id,int gem,int green_gem,String res_type,int resource_number){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);
        data.put("resource_number",resource_number);
        YFDataAgent.trackEvents("furniture_use", data);
    }

    /**
     * Reports res_type with the shared block and nothing else.
     */
    static public void Event_blacklist(int endless_id,int map_id,int level_Id,int gem,int green_gem,String res_type){
        Map<String, Object> data = new HashMap<>();
        if(endless_id>0)data.put("endless_id", endless_id);
        data.put("map_id", map_id);
        data.put("level_Id", level_Id);
        data.put("gem", gem);
        data.put("green_gem",green_gem);
        data.put("archive_id", GetUserArchiveId());
        data.put("res_type", res_type);

        YFDataAgent.trackEvents("blacklist", data);
    }

    /**
     * Sends is_debug as 1 or 0, the same value GetDebug would give, as a user property through
     * trackUserSetOnce rather than as an event field.
     */
    static public void Event_UserIsdebug(){

        Map<String, Object> data = new HashMap<>();
        if(UnityBridge.isDebug){
            data.put("is_debug",  1 );
        }else{
            data.put("is_debug",  0 );
        }
        YFDataAgent.trackUserSetOnce(data);
    }
    /**
     * Stores last_version as a user property through trackUserSet and echoes it to logcat only in
     * debug builds.
     */
    static public void Event_UserGameVersion(String last_version){
        Map<String, Object> data = new HashMap<>();
        data.put("last_version", last_version);
        YFDataAgent.trackUserSet(data);
        Log("Event_UserGameVersion  "+last_version);
    }
    /**
     * The Event_UserSet overloads differ only in value type: int, String and long. The boxed
     * Integer, String or Long goes into the map as is, so the type the tracker sees follows the
     * overload Java picks at the call site.
     */
    static public void Event_UserSet(String key,int value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSet(data);
        Log("Event_UserSet "+key+"  "+value);
    }
    static public void Event_UserSet(String key,String value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSet(data);
        Log("Event_UserSet "+key+"  "+value);
    }
    static public void Event_UserSet(String key,long value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSet(data);
        Log("Event_UserSet "+key+"  "+value);
    }
    /**
     * Sends an increment through trackUserAdd. Event_UserAddD is the double variant and has its
     * own name rather than being an overload.
     */
    static public void Event_UserAdd(String key,int value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserAdd(data);
        Log("Event_UserAdd "+key+"  "+value);
    }
    static public void Event_UserAddD(String key,double value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserAdd(data);
        Log("Event_UserAddD "+key+"  "+value);
    }
    /**
     * The Event_UserSetOnce overloads cover int, double, String and long. Each boxes its value
     * into a one-entry map for trackUserSetOnce.
     */
    static public void Event_UserSetOnce(String key,int value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSetOnce(data);
        Log("Event_UserSetOnce "+key+"  "+value);
    }
    static public void Event_UserSetOnce(String key,double value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSetOnce(data);
        Log("Event_UserSetOnce "+key+"  "+value);
    }
    static public void Event_UserSetOnce(String key,String value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSetOnce(data);
        Log("Event_UserSetOnce "+key+"  "+value);
    }
    static public void Event_UserSetOnce(String key,long value){
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        YFDataAgent.trackUserSetOnce(data);
        Log("Event_UserSetOnce "+key+"  "+value);
    }

    /**
     * The Adjust event is always tracked with the given token. The Firebase event is logged only
     * when firebaseKey is non-empty, with no parameters, using the current Unity activity as
     * context.
     */
    static public void  OnAdjustEvent(String adjustId,String firebaseKey ){
        // Log.d here resolves to the imported android.util.Log class, not to the private method
        // named Log. So this line logs in every build, unlike the helper, which checks
        // UnityBridge.isDebug.
        Log.d("UnityBridge","   adjustId="+adjustId+"   firebaseK="+firebaseKey);
        AdjustEvent adevent=new AdjustEvent( adjustId);
        Adjust.trackEvent(adevent);
         if(StringUtil.isNotEmpty(firebaseKey)) {
             FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(firebaseKey, null);
         }
    }
    /**
     * Tracks an Adjust event that carries the price as the callback parameter Purchase_Value.
     * price+"" uses Java's double-to-text form, so 4.99 becomes "4.99" and 5 becomes "5.0". This
     * overload logs no Firebase event.
     */
    static public void   OnAdjustEvent(String customID,double price ){
        AdjustEvent adjustEvent=new AdjustEvent( customID);
        adjustEvent.addCallbackParameter("Purchase_Value",price+"");
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * Records the message as a Crashlytics custom key named by errer_reason. Calling again with
     * the same reason replaces the earlier value, and nothing is reported as an exception here.
     */
    static public  void  OnEventFirebaseCrashlytics(String errer_reason,String errer_msg){
        FirebaseCrashlytics.getInstance().setCustomKey(errer_reason, errer_msg);
    }
   /**
    * Writes logcat output under the tag EasEvent only in debug builds; the user-property methods
    * use it. In other builds the caller still builds the message string, and it is then discarded.
    */
   private static void  Log(String msg){
       if(UnityBridge.isDebug){
           Log.d("EasEvent", msg);
       }
   }
}
