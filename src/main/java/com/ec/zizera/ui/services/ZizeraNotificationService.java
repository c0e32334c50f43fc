/*
 * Keeps device push subscriptions in step between a REST notification service and a local list in
 * UserPreferences under "subscribedtopics", a JSON array string of objects holding topic,
 * subscription_id and device_token. registerToken and registerBaiduUserID store the identifiers
 * that subscribe, unSubscribe and the payload builder later read back. subscribe and unSubscribe
 * check the token and topic, post through ZizeraRestManager, and update the stored list through
 * saveSubscribedTopic or removeUnSubscribedTopic only on success, before calling the caller back.
 * unSubscribeAll hands the stored entries to a background NotificationServiceJob. The stored list
 * is re-read from the preference string on each use; the static topicsList is the only in-memory
 * state.
 */
package com.ec.zizera.ui.services;

import android.content.Context;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.jobs.NotificationServiceJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZizeraNotificationService extends NotificationProvider {

	/**
	 * Key names inside each stored subscription object; SUBS_ARN_KEY is also read from the
	 * subscribe response and sent as the unsubscribe payload.
	 */
	static final String TOPIC_KEY 			= "topic";
	static final String SUBS_ARN_KEY 		= "subscription_id";
	static final String TOPIC_ERROR			= "Please provide notification topic";
	static final String SUBSCRIPTION_ID_ERROR	= "Already unsubscribed / provide subscription id for unsubscribe";
	static final String DEVICE_TOKEN_ERROR	= "Device token not available";
	static final String BAIDU_USER_ID_ERROR	= "Baidu user id not available";
	/**
	 * Shared between calls to unSubscribeAll, which replaces it on each call before handing it to
	 * the job.
	 */
	static JSONArray topicsList =  new JSONArray();

	/**
	 * A null token is ignored and any earlier value stays; an empty string is stored, and
	 * subscribe then reports it as DEVICE_TOKEN_ERROR.
	 */
	public static void registerToken(String token) {
		if(token != null) {
			new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
			UserPreferences.set("device_token",token);
		}
	}
	
	/**
	 * Same null rule as registerToken; subscribe requires this id only in China store builds, and
	 * the payload sends it as user_id.
	 */
	public static void registerBaiduUserID(String baiduUserID) {
		if(baiduUserID != null) {
			new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
			UserPreferences.set("baidu_userID",baiduUserID);
		}
	}
	
	/**
	 * Only calls the provider's own initialize; nothing is stored here.
	 */
	public static void registerService(NotificationProvider notificationService) {
		notificationService.initialize();
	}
	
	/**
	 * Passes the parsed stored list to setData before returning and never calls onError; a null
	 * callback is skipped.
	 */
	public static void getSubscribedTopics(DefaultServiceCallback callback){
		JSONArray topics = getSubscribedTopics();
		if (callback != null){
			callback.setData(topics);
		}
	}

	/**
	 * Checks run in this order: device token, non-empty topic, Baidu user id in China store
	 * builds, then the local list; each failure reports DEFAULT_ERROR through callBack, which must
	 * not be null. A topic already stored for this token answers true without any network call.
	 */
	public static void subscribe(final String topic, final DefaultServiceCallback callBack){
		new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
		final String token 			 = UserPreferences.get("device_token");
		if(token != null && !token.equalsIgnoreCase("")) {
			 if(topic == null || !(topic.length() > 0)) {
	                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
	                			TOPIC_ERROR);
	         } else if(ZizeraApp.BuildConfig.isChinaStoreBuild && (UserPreferences.get("baidu_userID") == null
	        		 || UserPreferences.get("baidu_userID").equalsIgnoreCase(""))) {
	                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
	                		BAIDU_USER_ID_ERROR);
	         } else if(isSubscribed(topic, token)) {
	        	 callBack.setData(true);
	         } else {
	        	 HashMap<String, String> paylodObject = getPaylodObject(topic);
	        	 // The payload holds device_token, plus user_id in China store builds; the stored
	        	 // list changes only in onSuccess, so a failed request leaves it as it was.
	        	 ZizeraRestManager.getRestManager().post(Settings.getNotificationSubscribeServiceUrl(ZizeraApp.BuildConfig.isChinaStoreBuild,topic), paylodObject, true, new ZRestCallback<String>() {
		                    @Override
		                    public void onSuccess(String responseObject) {
		                        // The raw response text is passed as the subscription id source;
		                        // saveSubscribedTopic parses it as JSON.
		                        saveSubscribedTopic(topic, responseObject.toString(), token);
		                        Logger.log("subscribe onSuccess:"+topic+";response:"+responseObject);
		                        callBack.setData(true);
		                    }

		                    @Override
		                    public void onError(int errorCode, String errorMsg) {
		                        Logger.log("Error in Register Token :"+errorCode+","+errorMsg);
		                        callBack.onError(errorCode, errorMsg);
		                    }

		                    @Override
		                    public Class<?> getReturnType() {
		                        return String.class;
		                    }
		                });
	         }
		} else {
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
        			DEVICE_TOKEN_ERROR);
		}
	}
	
	public static void unSubscribe(final String topic, final DefaultServiceCallback callBack){
		// Looked up before any validation: the first stored entry with this topic, whatever its
		// token, or "" when none matches, which leads to SUBSCRIPTION_ID_ERROR below.
		final String subscriptionId = getUnSubscribeARN(topic);
		new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
		final String token 			 = UserPreferences.get("device_token");
		if(token != null && !token.equalsIgnoreCase("")) {
			 if(topic == null || !(topic.length() > 0)) {
	                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
	                			TOPIC_ERROR);
	         } else if(subscriptionId == null || !(subscriptionId.length() > 0)) {
	                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
	                		SUBSCRIPTION_ID_ERROR);
	         }  else {
	        	 // With true the payload carries only subscription_id, looked up again from the
	        	 // stored list.
	        	 HashMap<String, String> paylodObject = getPaylodObject(topic,true);
	        	 ZizeraRestManager.getRestManager().post(Settings.getNotificationUnSubscribeServiceUrl(ZizeraApp.BuildConfig.isChinaStoreBuild,topic), paylodObject, true, new ZRestCallback<String>() {
		                    @Override
		                    public void onSuccess(String responseObject) {
		                        Logger.log("unSubscribe onSuccess:"+topic+";response:"+responseObject);
		                        // The entry is dropped only after the server accepted the request,
		                        // so after a failure the next call still finds the subscription
		                        // id.
		                        removeUnSubscribedTopic(topic, token);
		                        callBack.setData(true);
		                    }

		                    @Override
		                    public void onError(int errorCode, String errorMsg) {
		                        Logger.log("unSubscribe Error in Register Token :"+errorCode+","+errorMsg);
		                        callBack.onError(errorCode, errorMsg);
		                    }

		                    @Override
		                    public Class<?> getReturnType() {
		                        return String.class;
		                    }
		                });
	         }
		} else {
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
        			DEVICE_TOKEN_ERROR);
		}
	}
	
	@Deprecated
	private static void unSubscribeAll_APIServices(final DefaultServiceCallback callBack){
		new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
		final String token 			 = UserPreferences.get("device_token");
		if(token != null && !token.equalsIgnoreCase("")) {
			 // The token goes in the topic parameter, which the single-argument form ignores; the
			 // payload is device_token, plus user_id in China store builds.
			 HashMap<String, String> paylodObject = getPaylodObject(token);
			 ZizeraRestManager.getRestManager().post(Settings.getNotificationUnSubscribeServiceUrl(ZizeraApp.BuildConfig.isChinaStoreBuild,""), paylodObject, true, new ZRestCallback<String>() {
		                    @Override
		                    public void onSuccess(String responseObject) {
		                        Logger.log("unSubscribe onSuccess:response:"+responseObject);
		                        UserPreferences.set("subscribedtopics", ""); 
		                        callBack.setData(responseObject);
		                    }

		                    @Override
		                    public void onError(int errorCode, String errorMsg) {
		                        Logger.log("unSubscribe Error in Register Token :"+errorCode+","+errorMsg);
		                        callBack.onError(errorCode, errorMsg);
		                    }

		                    @Override
		                    public Class<?> getReturnType() {
		                        return String.class;
		                    }
		                } );
         
		} else {
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), 
        			DEVICE_TOKEN_ERROR);
		}
	}
	
	public static void unSubscribeAll(final DefaultServiceCallback callback){
		topicsList = new JSONArray();
		ZizeraApp.Services.getNotificationService();
		// getSubscribedTopics calls setData before it returns and never onError, so topicsList
		// holds the stored array by the time the length check runs.
		getSubscribedTopics(new DefaultServiceCallback(){

            @Override
            public void setData(Object data) {
            	topicsList = (JSONArray)data;
            }

            @Override
            public void onError(int code, String errorMessage) {
            	Logger.log("subscribe:::code:"+code+";errorMessage:"+errorMessage);
            	callback.setData(false);
            	
            }
            
        });
		// With nothing stored the caller gets true at once; otherwise the job receives the array,
		// the flag true and the caller's callback, and the result arrives from that job.
		if(topicsList.length() <= 0){
			callback.setData(true);
		}else{
			ZizeraJobManager.getDefaultJobManager().addJobInBackground(new NotificationServiceJob(topicsList,true,callback));
		}
	}
	
	/**
	 * subscriptionID is the raw response body. Example: topic "news", response
	 * {"subscription_id":"s1"} and token "T" remove any old news entry for T and append
	 * {"topic":"news","subscription_id":"s1","device_token":"T"}; a response without that key
	 * stores an empty id.
	 */
	private static void saveSubscribedTopic(String topic,String subscriptionID, String token){
   	try{
           // The stored list is rewritten first, so the isSubscribed check below reads a list
           // without this topic for this token. A response that is not JSON then throws at the
           // parse, and the exception is swallowed with the list left as rewritten here.
           removeUnSubscribedTopic(topic, token);
           JSONArray topics = getSubscribedTopics();
           if(!isSubscribed(topic, token)){
           	JSONObject responseObj = new JSONObject(subscriptionID);
	          	JSONObject subObj = new JSONObject();
	          	subObj.put(TOPIC_KEY,topic);  
	              subObj.put(SUBS_ARN_KEY, responseObj.has(SUBS_ARN_KEY)? responseObj.getString(SUBS_ARN_KEY):"");
	              subObj.put("device_token", token);
				topics.put(subObj);
				if(topics!= null && topics.length() > 0){
					new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
					UserPreferences.set("subscribedtopics", topics.toString());  
				}
           }
       }catch(Exception err){}
		
   }
   
   /**
    * Keeps only object entries whose topic differs from this one (trimmed, ignoring case) and
    * whose device_token equals this token. Entries for other tokens, plain values and objects
    * lacking device_token are dropped too; for example [news/T, sport/T, sport/U] with
    * ("news","T") becomes [sport/T].
    */
   private static void removeUnSubscribedTopic(String topic,String token){
   	JSONArray topics = getSubscribedTopics();
   	JSONArray newTopicsarray = new JSONArray();
   	try{
	       	for(int i=0;i<topics.length();i++){
	       		try{
	       			if(topics.get(i) instanceof JSONObject
	                          && ((JSONObject)topics.get(i)).has(TOPIC_KEY) 
	                          && !((JSONObject)topics.get(i)).getString(TOPIC_KEY).trim().equalsIgnoreCase(topic) 
	                          && ((JSONObject)topics.get(i)).getString("device_token").trim().equalsIgnoreCase(token)
	                          ){
	       				newTopicsarray.put(topics.get(i));
	                   }
	       		}catch(Exception e){
	       			Logger.log("Exception :"+e);
	       		}
	       	}
	       	new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
			// Written even when the loop kept nothing, which stores "[]".
			UserPreferences.set("subscribedtopics", newTopicsarray.toString());
	 } catch(Exception e){}
   }
   
   /**
    * Object entries match when topic and device_token both equal the arguments, ignoring case; any
    * other entry matches on its string form against the topic alone. An exception ends the scan
    * with false.
    */
   private static boolean isSubscribed(String topic,String token){
   	 boolean isSubscribed = false;
       try{
       	JSONArray topics = getSubscribedTopics();
           for(int i=0;i<topics.length();i++){
	            if(topics.get(i) instanceof JSONObject
	                       ? (((JSONObject)topics.get(i)).has(TOPIC_KEY) && ((JSONObject)topics.get(i)).getString(TOPIC_KEY).equalsIgnoreCase(topic) 
				&& ((JSONObject)topics.get(i)).has("device_token") && ((JSONObject)topics.get(i)).getString("device_token").equalsIgnoreCase(token))
	                       :
	                (topics.get(i).toString().equalsIgnoreCase(topic))){
	            	  return true;
	            }
           }
	     	         
       }catch(Exception e){}
       return isSubscribed;
   }
	
	/**
	 * The single-argument form builds the subscribe payload.
	 */
	private static HashMap<String, String> getPaylodObject(String topic){
		return getPaylodObject(topic, false);
	}

	/**
	 * Returns an empty map when no device token is stored. Otherwise needSubscriptionId chooses
	 * between subscription_id alone for the topic, and device_token with user_id added in China
	 * store builds.
	 */
	private static HashMap<String, String> getPaylodObject(String topic,boolean needSubscriptionId){
		HashMap<String, String> payload= new HashMap<String, String>();
        
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
      	if(UserPreferences.get("device_token") != null) {
			if(needSubscriptionId)
				payload.put(SUBS_ARN_KEY, getUnSubscribeARN(topic));
			else {
				payload.put("device_token",  UserPreferences.get("device_token"));
				if(ZizeraApp.BuildConfig.isChinaStoreBuild)
					payload.put("user_id", UserPreferences.get("baidu_userID"));				
			}
      	}
        return payload;
	}
	
	/**
	 * Reads the preference on each call; a missing, empty or unparsable string gives an empty
	 * array, so callers never get null.
	 */
	private static JSONArray getSubscribedTopics() {
       new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
       String topics = UserPreferences.get("subscribedtopics");
        JSONArray topicsArray = new JSONArray();  
        if(topics != null && topics.length() > 0) {
            try {
                topicsArray = new JSONArray(topics);
            } catch(Exception jsonExp) {
            	jsonExp.printStackTrace();
            }
   		}
        return topicsArray;
    }
	
    /**
     * Matches on topic alone, ignoring case and the stored token, and takes the first hit; no
     * match or any exception leaves "".
     */
    private static String getUnSubscribeARN(String topic) {
          String result = "";
          try {
        	JSONArray savedProperty = getSubscribedTopics();
        	  for(int i=0;i<savedProperty.length();i++){
                  if(savedProperty.get(i) instanceof JSONObject
                          &&((JSONObject)savedProperty.get(i)).has(TOPIC_KEY) 
                          && ((JSONObject)savedProperty.get(i)).getString(TOPIC_KEY).equalsIgnoreCase(topic) 
                          && ((JSONObject)savedProperty.get(i)).has(SUBS_ARN_KEY)){
                          result              = ((JSONObject)savedProperty.get(i)).getString(SUBS_ARN_KEY);
                          break;
                  }
            }
          }catch(Exception err) {}
          return result;
    }

	/**
	 * Does nothing, so registerService with this provider has no effect.
	 */
	@Override
	public void initialize() {
	}
}
