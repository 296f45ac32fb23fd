/*
 * Builds analytics payloads from stored session records and preferences, encodes them with the app
 * key, and posts them to the log server, clearing local stores only when the server accepts the
 * data. sendSessionLog is the main entry: it gathers launch and terminate entries plus actions,
 * other data and errors, flushes type-3 read records through sendReadLog first, and on success
 * applies server-supplied timing values and may call sendActivateData. sendActivateData picks, by
 * send mode and stored start and activate codes, whether to start a SendThread for a start or an
 * activation report. sendStartOrActivateLog sends one such report and records the result codes.
 * The static sendThread field is shared across calls and replaced whenever a new sender is
 * started.
 */
package com.sdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.net.NetworkClient;
import com.sdk.statistics.store.LogStore;
import com.sdk.statistics.model.LogRecord;
import com.sdk.statistics.prefs.LogPreferences;
import com.sdk.util.ApiConfig;
import com.sdk.util.DataEncoder;
import com.sdk.util.DateUtils;
import com.sdk.util.DeviceState;
import com.sdk.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsSender
{
  /**
   * Most recently started sender thread; each new launch in sendActivateData overwrites it, so
   * only the latest reference is kept.
   */
  private static SendThread sendThread;
  
  /**
   * Returns true only when the reply parses as JSON with "status" true. A null context or no
   * network returns false before any work, and any exception is logged and yields false, leaving
   * all stores intact for a later try. paramString is the current session id; paramBoolean lets a
   * successful send go on to start or activation reporting.
   */
  public static boolean sendSessionLog(Context context, String paramString, boolean paramBoolean)
  {
    boolean isSend = false;
	if(null == context || !DeviceState.hasNetwork(context)) return false;
    try
    {
      Logger2.debug("TJStatistics", "sendLogInfo0");
      
      List<LogRecord> localList = LogStore.loadLogs(context);
      JSONArray jsonArray = new JSONArray();
      JSONArray jsonArray1 = new JSONArray();
      // The session kept in preferences becomes a launch entry only when its start time is
      // positive and its state is 0; a start of 0 or a state of 1 skips it.
      long l1 = LogPreferences.getSessionStart(context, paramString);
      int i = LogPreferences.getSessionState(context, paramString);
      JSONObject localJSONObject;
      if ((l1 > 0L) && (i == 0))
      {
        localJSONObject = new JSONObject();
        localJSONObject.put("session_id", paramString);
        localJSONObject.put("date", DateUtils.format(l1, "yyyy-MM-dd"));
        localJSONObject.put("time", DateUtils.format(l1, "HH:mm:ss"));
        
        jsonArray.put(localJSONObject);
        
        
        Logger2.info("TJStatistics", "将preference中的session添加到要发送的数据中");
      }
      Logger2.debug("TJStatistics", "sendLogInfo1");
      if ((localList != null) && (localList.size() > 0)) {
        for (int j = 0; j < localList.size(); j++)
        {
          LogRecord localBaseModel = (LogRecord)localList.get(j);
          if (localBaseModel != null)
          {
            // A startSent of 0 means this record's launch hasn't been reported yet; any other
            // value skips the launch, but the record can still produce a terminate entry.
            if (localBaseModel.startSent == 0)
            {
              Logger2.debug("TJStatistics", "baseModel.start_sended == 0要发送这次启动");
              JSONObject localJSONObject2 = new JSONObject();
              localJSONObject2.put("session_id", localBaseModel.sessionId);
              localJSONObject2.put("date", DateUtils.format(localBaseModel.startTime, "yyyy-MM-dd"));
              localJSONObject2.put("time", DateUtils.format(localBaseModel.startTime, "HH:mm:ss"));
              
              jsonArray.put(localJSONObject2);
            }
            else
            {
              Logger2.info("TJStatistics", "baseModel.start_sended == " + localBaseModel.startSent + "不发送这次启动");
            }
            // Duration is stored in milliseconds and reported in whole seconds by integer
            // division, so 999 ms gives 0 and no terminate entry, while 2500 ms gives 2. The
            // terminate entry is dated by the end time, not the start time.
            int k = localBaseModel.duration / 1000;
            if (k > 0)
            {
              JSONObject localJSONObject3 = new JSONObject();
              localJSONObject3.put("session_id", localBaseModel.sessionId);
              localJSONObject3.put("date", DateUtils.format(localBaseModel.endTime, "yyyy-MM-dd"));
              localJSONObject3.put("time", DateUtils.format(localBaseModel.endTime, "HH:mm:ss"));
              localJSONObject3.put("duration", k);
              Logger2.info("TJStatistics", "duration=" + k);
              
              jsonArray1.put(localJSONObject3);
            }
          }
        }
      }
      Logger2.debug("TJStatistics", "sendLogInfo2");
      JSONObject localJSONObject1 = new JSONObject();
      JSONObject localJSONObject4 = new JSONObject();
      // Empty arrays are left out, so the body may be an empty object, but both header and body
      // are always put into the payload.
      if ((jsonArray1 != null) && (jsonArray1.length() > 0)) {
        localJSONObject4.put("terminate", jsonArray1);
      }
      if ((jsonArray != null) && (jsonArray.length() > 0)) {
        localJSONObject4.put("launch", jsonArray);
      }
      JSONObject localJSONObject5 = PrefsHelper.buildHeader(context);
      JSONArray localJSONArray3 = LogPreferences.getActions(context);
      JSONObject localJSONObject6 = LogPreferences.getOther(context);
      JSONArray localJSONArray4 = LogPreferences.getErrors(context);
      if (localJSONObject6 != null) {
        localJSONObject1.put("other", localJSONObject6);
      }
      if ((localJSONArray3 != null) && (localJSONArray3.length() > 0)) {
        localJSONObject1.put("action", localJSONArray3);
      }
      if ((localJSONArray4 != null) && (localJSONArray4.length() > 0)) {
        localJSONObject1.put("error", localJSONArray4);
      }
      localJSONObject1.put("header", localJSONObject5);
      localJSONObject1.put("body", localJSONObject4);
      
      String str1 = EventTracker.getConfig(context, "app_key");
      String str2 = EventTracker.getConfig(context, "project_name");
      
      // Read records are flushed separately with the same header before the main payload; the
      // result is ignored, so a failure there doesn't stop the session send.
      sendReadLog(context, str1, str2, localJSONObject5);
      
      // payload is the JSON text followed by the project name
      String message = localJSONObject1.toString();
      message += str2;
      
      Logger2.info("TJStatistics", "发送启动的数据：" + message);
      String str4;
      JSONObject dataJson;
      if (message != null)
      {
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(new BasicNameValuePair("project", str2));
        
        // The payload is encoded with the app key from config, and that encoded text is the body
        // posted to the log path.
        String str3 = DataEncoder.encode(str1, message);
        localArrayList.add(new BasicNameValuePair("data", str3));
        str4 = NetworkClient.getInstance().post(ApiConfig.SERVER_URL, ApiConfig.LOG_PATH,str3, context);
        // A null or non-JSON reply throws here and falls to the catch, so nothing is cleared.
        JSONObject localJSONObject7 = new JSONObject(str4);
        Logger2.info("TJStatistics", "obj:" + localJSONObject7.toString());
        if ((localJSONObject7.has("status")) && (localJSONObject7.getBoolean("status")))
        {
          // Defaults when the reply omits them: act 2, nai_type 1, nd 10, ad 30. A "nai" inside
          // data overrides the top-level "act"; for example act 5 with data nai 7 leaves m at 7.
          int m = 2;
          if (localJSONObject7.has("act")) {
            m = localJSONObject7.getInt("act");
          }
          int n = 1;
          int i1 = 10;
          int i2 = 30;
          if (localJSONObject7.has("data")) {
            dataJson = localJSONObject7.getJSONObject("data");
          } else {
            dataJson = null;
          }
          if (dataJson != null)
          {
            if (dataJson.has("nai")) {
              m = dataJson.getInt("nai");
            }
            if (dataJson.has("nai_type")) {
              n = dataJson.getInt("nai_type");
            }
            if (dataJson.has("nd"))
            {
              i1 = dataJson.getInt("nd");
            }
            if (dataJson.has("ad"))
            {
              i2 = dataJson.getInt("ad");
            }
            // The delays are stored only when a data object is present; otherwise previously
            // stored values stay as they are.
            EventTracker.setNetworkDelay(context, i1);
            EventTracker.setAdDelay(context, i2);
            
            Logger2.warn("aaaa", "server nai = " + m + " , nai_type = " + n + " ,nd = " + i1 + " ,ad = " + i2);
          }
          // When the activate code isn't 1, the server time "st" and next-activation values are
          // saved. getInt throws if "st" is absent, sending control to the catch before the stores
          // are cleared.
          if (PrefsHelper.getActivateCode(context) != 1)
          {
            Logger2.info("TJStatistics", "更新 激活时间：");
            DateUtils.saveTime(context, localJSONObject7.getInt("st"), n);
            PrefsHelper.saveNextActivate(context, m, n);
          }
          // In phase 0 with send mode 3 the same values are saved, so both this and the branch
          // above may run in one call.
          if ((DeviceState.getPhase(context) == 0) && (DeviceState.getSendMode(context) == 3))
          {
            DateUtils.saveTime(context, localJSONObject7.getInt("st"), n);
            PrefsHelper.saveNextActivate(context, m, n);
          }
          if ((context != null) && (paramBoolean)) {
            sendActivateData(context);
          }
          // Clearing comes last, after the reply was accepted and activation handling started; an
          // exception in any earlier step leaves sessions, start data, errors and other data to be
          // sent again next time.
          LogStore.clear(context);
          
          LogPreferences.clearStartData(context);
          
          LogPreferences.clearErrors(context);
          
          LogPreferences.clearOther(context);
          
          Logger2.debug("TJStatistics", "发送成功");
          isSend = true;
        }
      }
    }
    catch (Exception localException)
    {
      Logger2.debug("TJStatistics", "发送失败 " + localException.toString());
      localException.printStackTrace();
    }
    return isSend;
  }
  
  /**
   * Sends only type-2 records under a header built for the given project, with an empty body.
   * Returns false on null context, no network or no records, and clears type-2 records only when
   * the reply has status true.
   */
  public static boolean sendActionLog(Context context, String appKey, String project)
  {
	boolean isSend = false;
	if(null == context || !DeviceState.hasNetwork(context)) return false;
    try
    {
      JSONObject localJSONObject1 = new JSONObject();
      JSONObject localJSONObject2 = new JSONObject();
      JSONObject localJSONObject3 = PrefsHelper.buildHeader(context, project);     
      JSONArray localJSONArray;
      if ((localJSONArray = LogPreferences.getRecords(context, 2)) != null && localJSONArray.length() > 0)
      {
        localJSONObject1.put("action", localJSONArray);
      }
      else return false;
      
      localJSONObject1.put("header", localJSONObject3);
      localJSONObject1.put("body", localJSONObject2);
      
      String str2 = localJSONObject1.toString();
      str2 += project;
      
      Logger2.info("TJStatistics", "发送启动的数据：" + str2);
      String str4;
      if (str2 != null)
      {
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(new BasicNameValuePair("project", project));
        
        String str3 = DataEncoder.encode(appKey, str2);
        localArrayList.add(new BasicNameValuePair("data", str3));
        
        // Unlike sendSessionLog, the project name is passed to the post call as well.
        str4 = NetworkClient.getInstance().postWithProject(ApiConfig.SERVER_URL, ApiConfig.LOG_PATH,str3, context, project);
        JSONObject localJSONObject7 = new JSONObject(str4);
        Logger2.info("TJLogDataService", "obj:" + localJSONObject7.toString());
        if ((localJSONObject7.has("status")) && (localJSONObject7.getBoolean("status")))
        {
          LogPreferences.clearRecords(context, 2);
          Logger2.debug("TJStatistics", "发送成功");
          isSend = true;
        }
      }
    }
    catch (Exception localException)
    {
      Logger2.debug("TJStatistics", "发送失败");
      localException.printStackTrace();
    }
    return isSend;
  }
  
  /**
   * Posts type-3 records under the caller's header; str1 is the app key used for encoding and str2
   * the project name appended to the JSON text. Success comes from postRead's boolean rather than
   * a parsed reply, and only then are type-3 records cleared.
   */
  public static boolean sendReadLog(Context context, String str1, String str2, JSONObject localJSONObjectHeader)
  {
	boolean isSend = false;
    if(null == context || !DeviceState.hasNetwork(context)) return false;
    try
    {
		JSONObject localJSONObject1 = new JSONObject();
		JSONArray localJSONArray;
		if ((localJSONArray = LogPreferences.getRecords(context, 3)) != null && localJSONArray.length() > 0)
	    {
	      localJSONObject1.put("action", localJSONArray);
	    }
		else return false;
        localJSONObject1.put("header", localJSONObjectHeader);
	    
		String str3 = localJSONObject1.toString();
	    str3 += str2;
	    Logger2.info("TJStatistics", "发送阅读王业务数据：" + str3);
	    if (str3 != null)
	    {
	      String str5 = DataEncoder.encode(str1, str3);
	      if(NetworkClient.getInstance().postRead(ApiConfig.READ_PATH, str5, str1, str2))
	      {
	    	LogPreferences.clearRecords(context, 3);
	        isSend = true;
	        Logger2.debug("TJStatistics", "阅读王业务数据发送成功");
	      }
	    }
    }
    catch (Exception localException)
    {
      Logger2.debug("TJStatistics", "阅读王业务数据发送失败");
      localException.printStackTrace();
    }
    return isSend;
  }
  
  /**
   * type 0 reports an app start and type 1 an activation; sendCode selects which preference flags
   * change on success. With an empty dataStr a fresh body is built from the current date, time and
   * a fixed duration (30 for start, 60 for activation); otherwise dataStr is parsed as the body,
   * so a previously saved body can be resent.
   */
  public static void sendStartOrActivateLog(Context context, int type, int sendCode, String dataStr)
  {
    JSONObject header = PrefsHelper.buildHeader(context);
    long now = System.currentTimeMillis();
    String date = DateUtils.format(now, "yyyy-MM-dd");
    String times = DateUtils.format(now, "HH:mm:ss");
    int duration = 30;
    if (type == 0)
    {
      duration = 30;
    }
    else if (type == 1)
    {
      duration = 60;
    }
    JSONObject localObject1 = new JSONObject();
    JSONObject body = null;
    // If dataStr isn't valid JSON the exception is caught here, header and body are never added,
    // and the text sent is an empty object followed by the project name.
    try
    {
      if (!TextUtils.isEmpty(dataStr))
      {
    	body = new JSONObject(dataStr);
    	
      }
      else
      {
        body = new JSONObject();
        body.put("date", date);
        body.put("time", times);
        body.put("duration", duration);
        
      }
      localObject1.put("header", header);
      localObject1.put("body", body);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    String project = EventTracker.getConfig(context, "project_name");
    String str1 = localObject1.toString() + project;
    if (type == 0) {
      Logger2.info("TJLogDataService", "send  app start string :" + str1);
    }
    else if (type == 1) {
      Logger2.info("TJLogDataService", "send  app activate  string :" + str1);
    }
    if (str1 != null) {
      try
      {
        String str2 = EventTracker.getConfig(context, "app_key");
        String str3 = DataEncoder.encode(str2, str1);
        String response = NetworkClient.getInstance().post(ApiConfig.SERVER_URL, ApiConfig.LOG_PATH,str3, context);
        // A null or empty reply counts as failure: a body built here is saved as pending data,
        // while one that came from dataStr isn't saved again.
        if ((response == null) || ("".equals(response)))
        {
          // keep the generated body so it can be sent again later
          if ((body != null) && (TextUtils.isEmpty(dataStr))) {
            PrefsHelper.setPendingData(context, body.toString());
          }
        }
        else
        {
          Logger2.warn("send app start response:", response);
          JSONObject localJSONObject2 = new JSONObject(response);
          // getBoolean throws if "status" is absent, which reaches the catch below and resets the
          // matching code.
          if (localJSONObject2.getBoolean("status"))
          {
            // Recognized pairs: (0,1) sets start code 1 and saves server time; (1,11) sets
            // activate code 1; (0,20) marks the start sent and saves time; (1,22) marks the
            // activation sent and sets activate code 1. Any other pair changes no flags but still
            // clears pending data.
            if ((type == 0) && (sendCode == 1))
            {
              PrefsHelper.setStartCode(context, 1);
              DateUtils.saveTime(context, localJSONObject2.getInt("st"));
              
              DeviceState.markSent(context);
              Logger2.info("TJLogDataService", "start code :" + PrefsHelper.getStartCode(context) + "服务端 新增时间：" + PrefsHelper.getStartNewTime(context));
            }
            else
            {
              if ((type == 1) && (sendCode == 11))
              {
                PrefsHelper.setActivateCode(context, 1);
                DeviceState.markSent(context);
                Logger2.info("send activate", "frist sim activate code:" + PrefsHelper.getActivateCode(context));
              }
              else
              {
                if ((type == 0) && (sendCode == 20))
                {
                  DeviceState.markStartSent(context);
                  DateUtils.saveTime(context, localJSONObject2.getInt("st"));
                }
                else
                {
                  if ((type == 1) && (sendCode == 22))
                  {
                    DeviceState.markActivateSent(context);
                    DeviceState.markSent(context);
                    PrefsHelper.setActivateCode(context, 1);
                  }
                }
              }
            }
            // Clearing the pending body after any accepted reply keeps it from being resent.
            PrefsHelper.setPendingData(context, "");
          }
          else if ((body != null) && (TextUtils.isEmpty(dataStr)))
          {
            PrefsHelper.setPendingData(context, body.toString());
          }
        }
      }
      catch (Exception localException)
      {
        // On any exception the matching code is reset to 0 so the report can be tried again, and a
        // body built here is kept as pending.
        if (type == 1) {
          PrefsHelper.setActivateCode(context, 0);
        } else if (type == 0) {
          PrefsHelper.setStartCode(context, 0);
        }
        if ((body != null) && (TextUtils.isEmpty(dataStr))) {
          PrefsHelper.setPendingData(context, body.toString());
        }
      }
    }
  }
  
  /**
   * Reads the send mode: modes 1 and 2 use the stored start and activate codes, mode 3 uses the
   * device start state and phase. A start report goes first; an activation is launched only after
   * the start is recorded and the interval check on start time, last time and last state passes.
   */
  private static void sendActivateData(Context context)
  {
    int startCode = PrefsHelper.getStartCode(context);
    int activateCode = PrefsHelper.getActivateCode(context);
    Logger2.debug("TJStatistics", "sendActivateData app_start:" + startCode + "activate:" + activateCode);
    if (DeviceState.getSendMode(context) == 1)
    {
      if (startCode == 0)
      {
        if (sendThread != null)
        {
    	  SendThread localSendThread = sendThread;
          // The old sender is stopped before a new start sender replaces the reference.
          SendThread.stopRunning();
        }
        // Start code 1 on success sets the start code to 1, so the next call moves on to the
        // activation branch.
        sendThread = new SendThread(context, EventTracker.getStartKey(context), 0, 1);
        sendThread.start();
      }
      else if (startCode == 1)
      {
        Logger2.info("TJStatistics", "新增已发送");
        Logger2.info("TJStatistics", "时间间隔：code = 1" + DeviceState.isIntervalElapsed(PrefsHelper.getStartNewTime(context), PrefsHelper.getLastTime(context), PrefsHelper.getLastState(context)));
        if ((activateCode == 0) && (DeviceState.isIntervalElapsed(PrefsHelper.getStartNewTime(context), PrefsHelper.getLastTime(context), PrefsHelper.getLastState(context))))
        {
          // Activation code 11 sets the activate code to 1 on success, which ends further sends in
          // this mode.
          sendThread = new SendThread(context, EventTracker.getActivateKey(context), 1, 11);
          sendThread.start();
        }
        else
        {
          Logger2.info("TJLogDataService", "激活已发送");
        }
      }
    }
    else if (DeviceState.getSendMode(context) == 3)
    {
      // Mode 3 uses codes 20 and 22: start state 0 sends a start, and start state 1 sends an
      // activation only in phase 0 once the interval has elapsed.
      if (DeviceState.getStartState(context) == 0)
      {
    	SendThread.stopRunning();
        sendThread = new SendThread(context, EventTracker.getStartKey(context), 0, 20);
        sendThread.start();
      }
      else if (1 == DeviceState.getStartState(context))
      {
        Logger2.info("TJStatistics", "时间间隔 code = 3 ：" + DeviceState.isIntervalElapsed(PrefsHelper.getStartNewTime(context), PrefsHelper.getLastTime(context), PrefsHelper.getLastState(context)));
        if ((0 == DeviceState.getPhase(context)) && (DeviceState.isIntervalElapsed(PrefsHelper.getStartNewTime(context), PrefsHelper.getLastTime(context), PrefsHelper.getLastState(context))))
        {
          SendThread.stopRunning();
          sendThread = new SendThread(context, EventTracker.getActivateKey(context), 1, 22);
          sendThread.start();
        }
      }
    }
    else if (DeviceState.getSendMode(context) == 2) {
      // Mode 2 follows mode 1, except stopRunning is called without checking the stored thread
      // first.
      if (startCode == 0)
      {
        SendThread.stopRunning();
        Logger2.info("TJLogDataService", "begin send app start , code == 2");
        sendThread = new SendThread(context, EventTracker.getStartKey(context), 0, 1);
        sendThread.start();
      }
      else if (startCode == 1)
      {
        Logger2.info("TJStatistics", "新增已发送");
        Logger2.info("TJStatistics", "时间间隔 code = 2 ：" + DeviceState.isIntervalElapsed(PrefsHelper.getStartNewTime(context), PrefsHelper.getLastTime(context), PrefsHelper.getLastState(context)));
        if ((activateCode == 0) && (DeviceState.isIntervalElapsed(PrefsHelper.getStartNewTime(context), PrefsHelper.getLastTime(context), PrefsHelper.getLastState(context))))
        {
          sendThread = new SendThread(context, EventTracker.getActivateKey(context), 1, 11);
          sendThread.start();
        }
        else
        {
          Logger2.info("TJLogDataService", "激活已发送");
        }
      }
    }
  }
}
