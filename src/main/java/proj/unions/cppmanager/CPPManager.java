/*
 * Relays string-named events between the Java side and the Cocos2d-x C++ engine, through one
 * shared instance from getInstance. Java-to-C++ messages go through send. C++ events come in
 * through recv, which compares eventType with the C2J constants and hands each one to the login,
 * payment, SDK or input-view code. Synchronous C++ queries are answered by returnResultToCPP. When
 * C++ reports Third_ThirdPlatformManager_Has_Created_C2J, recv replies in a fixed order: the
 * created acknowledgement, then the login server address, then the phone info. The cached player
 * uuid and name, and the init flag, are the state kept between calls.
 */
package proj.unions.cppmanager;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdLogin;
import proj.unions.game.ThirdPay;
import proj.unions.general.L;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

////////
//java 和 cpp 通讯 协议 管理器
///////
public class CPPManager
{
  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static CPPManager mCPPManager = null;
  private static int loginCount = 0;

  /**
   * Each constant's value is the same text as its field name, so both sides match events by these
   * exact strings. Because they are instance fields, other code reaches them through
   * getInstance(). The C2J names are matched in recv and returnResultToCPP.
   */
  public final String Third_Install_Apk_Zip_Dir_C2J = "Third_Install_Apk_Zip_Dir_C2J";
  public final String Third_Install_Apk_Zip_Filter_C2J = "Third_Install_Apk_Zip_Filter_C2J";   
  public final String Third_Test = "Third_Test";
  public final String Third_ThirdPlatformManager_Has_Created_C2J = "Third_ThirdPlatformManager_Has_Created_C2J";
  public final String Third_Log_Debug_C2J = "Third_Log_Debug_C2J";
  public final String Third_RoleInfo_Has_Finished_C2J = "Third_RoleInfo_Has_Finished_C2J";
  public final String Third_Login_UserName_C2J = "Third_Login_UserName_C2J";
  public final String Third_Login_UserPassword_C2J = "Third_Login_UserPassword_C2J";
  public final String Third_Login_IP_C2J = "Third_Login_IP_C2J";
  public final String Third_Login_Port_C2J = "Third_Login_Port_C2J";
  public final String Third_Login_UniondId_C2J = "Third_Login_UniondId_C2J";
  public final String Third_GameRes_Path_C2J = "Third_GameRes_Path_C2J";
  public final String Third_Show_Login_C2J = "Third_Show_Login_C2J";
  public final String Third_Show_Payment_C2J = "Third_Show_Payment_C2J";
  public final String Third_Mobile_Model_C2J = "Third_Mobile_Model_C2J";
  public final String Third_Local_Service_C2J = "Third_Local_Service_C2J";

  /**
   * Most J2C names are passed to send. Third_Set_BackSound_C2J is also passed to send, by
   * setPlayBgSound.
   */
  public final String Third_CPPPlarformManager_Has_Created_J2C = "Third_CPPPlarformManager_Has_Created_J2C";
  public final String Third_Enter_Second_J2C ="Third_Enter_Second_J2C";
  public final String Third_Exit_Game_J2C = "Third_Exit_Game_J2C";
  /**
   * The three record events match empty branches in recv. Third_Sound_URL_TEXT goes out from
   * sendSoundInfoToCpp.
   */
  public final String Third_Sound_StartRecord = "Third_Sound_StartRecord";
  public final String Third_Sound_StopRecord = "Third_Sound_StopRecord";
  public final String Third_Sound_PlayRecord = "Third_Sound_PlayRecord";
  public final String Third_Sound_URL_TEXT = "Third_Sound_URL_TEXT";
  public final String Third_RoleInfo_Sound_C2J = "Third_RoleInfo_Sound_C2J";
  public final String Third_Set_BackSound_C2J = "Third_Set_BackSound_C2J";
  
  public final String Third_Recharge_C2J = "Third_Recharge_C2J";
  public final String Third_Recharge_J2C = "Third_Recharge_J2C";
  public final String Third_SetLoginServiceAddress_J2C = "Third_SetLoginServiceAddress_J2C";
  public final String Third_SavePhoneInfo_J2C = "Third_SavePhoneInfo_J2C";

  public final String Third_GetPhoneNetworkType_C2J = "Third_GetPhoneNetworkType_C2J";
  public final String Third_GetPhoneNetworkIsConn_C2J = "Third_GetPhoneNetworkIsConn_C2J";
  public final String Third_UnionId_J2C = "Third_UnionId_J2C";
  public final String Third_PopAd_C2J = "Third_PopAd_C2J";
  public final String Third_NoticeBackBtnEvent_C2J = "Third_NoticeBackBtnEvent_C2J";

  public final String Third_APK_Account_C2J = "Third_APK_Account_C2J";
  public final String Third_APK_Password_C2J = "Third_APK_Password_C2J";
  public final String Third_NoticeReLogin_C2J = "Third_NoticeReLogin_C2J";
  public final String Third_NoticeReLogin_J2C = "Third_NoticeReLogin_J2C";
  public final String Third_NoticeLogin_J2C = "Third_NoticeLogin_J2C";
  public final String Third_OperateLoginBtn_J2C = "Third_OperateLoginBtn_J2C";
  public final String Third_NoticeGameStatus_C2J = "Third_NoticeGameStatus_C2J";
  public final String Third_PlayerStatus_C2J = "Third_PlayerStatus_C2J";
  public final String Third_UseAndroidHttp_C2J = "Third_UseAndroidHttp_C2J";
  public final String Third_InputWhiteList_C2J = "Third_InputWhiteList_C2J";


  public static CPPManager  getInstance()
  {
	  if (mCPPManager == null) {
		  mCPPManager = new CPPManager();
	  }
	  return mCPPManager;
  }
  	
  /**
   * The arguments reach the engine unchanged, so eventJson must already be serialized JSON text.
   * Callers in this class pass "" when they have no payload.
   */
  public void send(String eventType, String eventParam, String eventJson)
  {
    L.d("==================send");
    Cocos2dxHelper.sendMsgToCPlusPlus(eventType, eventParam, eventJson);
  }

  /**
   * Both stay "" until a Third_RoleInfo_Sound_C2J event arrives. getUuid and getName return them
   * as they are.
   */
  private String playerUuid = "";
  private String playerName = "";

  /**
   * Calls equals on eventType, so a null type throws NullPointerException. The branches are
   * exclusive, and an unmatched type is ignored. Only some branches read eventJson, so a branch
   * that does throws NullPointerException if it is null.
   */
  public void recv(String eventType, String eventParam, JSONObject eventJson)
  {
    if (eventType.equals(Third_ThirdPlatformManager_Has_Created_C2J))
    {
        // The engine receives the acknowledgement before the address and phone info that follow,
        // in this order.
        isInitCPPManager = true;
        Cocos2dxHelper.sendMsgToCPlusPlus(Third_CPPPlarformManager_Has_Created_J2C,"2",new JSONObject().toString());
        sendLoginAddress();
        sendPhoneInfo();
    }
    else if (eventType.equals(Third_RoleInfo_Has_Finished_C2J))
    {
      L.d("role data:" + eventParam);
    }
    else if (eventType.equals(Third_Log_Debug_C2J))
    {
        L.d("debug:" + eventParam);
    }
    else if (eventType.equals(Third_Sound_StartRecord))
    {
    	
    }
    else if (eventType.equals(Third_Sound_StopRecord))
    {
    	
    }
    else if (eventType.equals(Third_Sound_PlayRecord))
    {
    	
    }
    else if (eventType.equals(Third_RoleInfo_Sound_C2J))
    {
      L.d("debug:" + eventParam);
      // The role data is parsed from eventParam, not eventJson. If "name" is missing, getString
      // throws after playerUuid has already been replaced, so uuid can update without name.
      try {
			JSONObject tp = new JSONObject(eventParam);
			playerUuid = tp.getString("uuid");
			playerName = tp.getString("name");
	      } catch (JSONException e) 
	      {
	         e.printStackTrace();
          }
    }
    else if (eventType.equals(Third_Recharge_C2J))
    {
        recharge(eventParam,eventJson);
    } 
    else if (eventType.equals(Third_PopAd_C2J))
    {
        // Do not need to do something 
    }
    else if (eventType.equals(Third_NoticeBackBtnEvent_C2J))
    {
          MainActivity.exitGame();
    }
    else if (eventType.equals(Third_NoticeReLogin_C2J))
    {
        L.d("===from login eventParam:"+eventParam);
        // Any other eventParam does nothing. Opening the login UI passes false to ThirdLogin.
        if(eventParam.equals("OpenLoginUI"))
            ThirdLogin.fromOpenLoginUI(false);
        else if(eventParam.equals("CloseLoginUI"))
            ThirdLogin.fromCloseLoginUI();
        else if(eventParam.equals("ClickLoginBtn"))
            ThirdLogin.fromClickLoginBtn();
		else if(eventParam.equals("LoginSuccess"))
            ThirdLogin.fromLoginStatus(true);
		else if(eventParam.equals("LoginFailed"))
            ThirdLogin.fromLoginStatus(false);
    }else if(eventType.equals(Third_NoticeGameStatus_C2J)){
        L.d("==================GameStatus:"+eventParam);
        // All eight keys are required. If any one is missing, the JSONException skips the flag
        // updates and SDK submission below.
        try {
            int serverId = eventJson.getInt("serverId");
            String serverName = eventJson.getString("serverName");
            String loginId = eventJson.getString("loginId");
            String uuid = eventJson.getString("uuid");
            String roleName = eventJson.getString("roleName");
            int roleLv = eventJson.getInt("roleLv");
            int roleVipLv = eventJson.getInt("roleVipLv");
            int createTime = eventJson.getInt("createTime");
            // Set for every game-status message that parses, whatever eventParam is.
            ThirdLogin.isRecvServerList = true;
            if(eventParam.equals("login") || eventParam.equals("selectSever"))
                ThirdLogin.isCanLogin = true;
            // On "entryGame" the fields are remapped to the SDK's keys. For example, serverId 3
            // becomes zoneId 3 and uuid becomes roleId. Submission happens only when roleName is
            // non-empty.
            if(eventParam.equals("entryGame")){
                try {
                    JSONObject jsonExData = new JSONObject();
                    jsonExData.put("roleId", uuid);
                    jsonExData.put("roleName", roleName);
                    jsonExData.put("roleLevel", roleLv);
                    jsonExData.put("zoneId", serverId);
                    jsonExData.put("zoneName", serverName);
                    jsonExData.put("roleCTime", createTime);

                    L.d("UCGameSDK jsonExData:"+jsonExData.toString());
                    if(!roleName.equals("")){
                        UCGameSdk.defaultSdk().submitExtendData("loginGameRole", jsonExData);   //游戏主要角色 loginGameRole
                        L.d("UCGameSDK 提交游戏扩展数据功能调用成功");
                    }
                } catch (Exception e) {
                }
            }else if(eventParam.equals("showLoadResBg")){
                MainActivity.closeOverUi();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }else if(eventType.equals(Third_PlayerStatus_C2J)){
        L.d("==================GPlayerStatus:"+eventParam);
        try {
            // Needs the same eight keys as game status. Only "upgradeRoleLv" and "createName"
            // submit data, under the same "loginGameRole" kind as entering the game.
            int serverId = eventJson.getInt("serverId");
            String serverName = eventJson.getString("serverName");
            String loginId = eventJson.getString("loginId");
            String uuid = eventJson.getString("uuid");
            String roleName = eventJson.getString("roleName");
            int roleLv = eventJson.getInt("roleLv");
            int roleVipLv = eventJson.getInt("roleVipLv");
            int createTime = eventJson.getInt("createTime");
            if(eventParam.equals("upgradeRoleLv") || eventParam.equals("createName")){
                try {
                    JSONObject jsonExData = new JSONObject();
                    jsonExData.put("roleId", uuid);
                    jsonExData.put("roleName", roleName);
                    jsonExData.put("roleLevel", roleLv);
                    jsonExData.put("zoneId", serverId);
                    jsonExData.put("zoneName", serverName);
                    jsonExData.put("roleCTime", createTime);

                    L.d("UCGameSDK jsonExData:"+jsonExData.toString());
                    if(!roleName.equals("")){
                        UCGameSdk.defaultSdk().submitExtendData("loginGameRole", jsonExData);   //游戏主要角色 loginGameRole
                        L.d("UCGameSDK 提交游戏扩展数据功能调用成功");
                    }
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }else if(eventType.equals(Third_InputWhiteList_C2J)){
        // The list is cleared first, so each message replaces the whole whitelist instead of
        // adding to it.
        Cocos2dxGLSurfaceView.isAllUse = false;
        Cocos2dxGLSurfaceView.mLocalWhiteList.clear();
        if(eventParam.equals("All")){
            Cocos2dxGLSurfaceView.isAllUse = true;
        }else{
            // Splitting on "#" turns "a#b" into two entries. String.split drops trailing empties,
            // so "a#" gives one entry, while "" gives a single empty entry.
            String[] argList = eventParam.split("#");
            for(int i=0;i<argList.length;i++){
               Cocos2dxGLSurfaceView.mLocalWhiteList.add(argList[i]);
            }
        }
        try {
            // Either key can be omitted, and the view then keeps its previous value.
            if(eventJson.has("hideGameUITime"))
                Cocos2dxGLSurfaceView.hideGameUITime = eventJson.getInt("hideGameUITime");
            if(eventJson.has("showGameUITime"))
                Cocos2dxGLSurfaceView.showGameUITime = eventJson.getInt("showGameUITime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

  }
  

  /**
   * The opposite direction: Java asks C++ and gets the answer back as a string.
   */
  public String getResultFromCPP(String eventType, String eventParam, String eventJson)
  {
    return Cocos2dxHelper.getResultFromCPP(eventType, eventParam, eventJson);
  }

  /**
   * Returns "" for any type it doesn't match. Some branches in the first chain return at once. The
   * others fall through to the second chain, which tests different types, so at most one branch
   * sets data.
   */
  public String returnResultToCPP(String eventType, String eventParam, String eventJson)
  {
        String data = "";
        if(eventType.equals(Third_Test)){
            
        }else if (eventType.equals(Third_Login_UserName_C2J)) 
        {
            // Saved credentials come from the "login_data" preferences under "name" and "pw", with
            // "" when nothing is stored.
            data = SuperTools.getInstance().getCurActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("name", "");
        } 
        else if (eventType.equals(Third_Login_UserPassword_C2J)) 
        {
            data = SuperTools.getInstance().getCurActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("pw", "");
        }  
        else if(eventType.equals(Third_Login_UniondId_C2J)) 
        {
        }
        else if(eventType.equals(Third_GameRes_Path_C2J))
        {
            data = SuperTools.getInstance().getAPKPath();
            return data;
        }
        else if(eventType.equals(Third_GetPhoneNetworkType_C2J))
        {
            // Converted with String.valueOf, so C++ has to parse the number or boolean back out of
            // text.
            data = String.valueOf(SuperTools.getInstance().getPhoneNetworkType());
            return data;
        }
        else if(eventType.equals(Third_GetPhoneNetworkIsConn_C2J))
        {
            data = String.valueOf(SuperTools.getInstance().getPhoneIsConnected());
            return data;
        }else if(eventType.equals(Third_UseAndroidHttp_C2J)){
            return data;
        }
        
        // Reached only by types the first chain didn't return for.
        if(eventType.equals(Third_Install_Apk_Zip_Dir_C2J))
        {
            // sourceDir is the installed APK's path, so C++ can open it as a zip.
            data = SuperTools.getInstance().getCurActivity().getApplicationInfo().sourceDir;
        }
        else if(eventType.equals(Third_Install_Apk_Zip_Filter_C2J))
        {
            data = "pkm";
        }else if(eventType.equals(Third_APK_Account_C2J)){
            data = MainActivity.gAccount;
        L.d("==========_APK_Account_C2J");
        }else if(eventType.equals(Third_APK_Password_C2J)){
            data = MainActivity.gPassword;
        }
        return data;
  }
  /**
   * url goes out both as the event parameter and inside the JSON. On failure, room_id is used as
   * the log tag.
   */
  public void sendSoundInfoToCpp(String room_id,String url,String words)
  {
	   try {
	      JSONObject tp = new JSONObject();
	      tp.put("RoomExt", room_id);
	      tp.put("voiceUrl", url);
	      tp.put("readText", words);
	      send(Third_Sound_URL_TEXT,url,tp.toString());
	    } catch (Exception e) {
	      Log.d(room_id, "send sendSoundInfoToCpp failed");
	    }
  }
    public String getUuid(){
        return playerUuid;
    }
    
    public String getName(){
        return playerName;
    }
    
    public void noticeGameReLogin(){
        send(Third_NoticeReLogin_J2C,"","");
    }
    
    /**
     * data becomes the "account" field. The password field is always the same fixed literal.
     */
    public void noticeLoginGame(String data){
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("account",data);
            eventJson.put("psw","888888");
            send(Third_NoticeLogin_J2C,"",eventJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set by recv once the C++ platform manager reports that it was created.
     */
    private boolean isInitCPPManager = false;
    
    /**
     * Every key is required, and serverId is read here as a string, unlike the int read in the
     * status events. A missing key stops the payment before ThirdPay runs.
     */
    private void recharge(String eventParam,JSONObject eventJson){
        try {
            String serverId = eventJson.getString("serverId");
            String loginId = eventJson.getString("loginId");
            String uuid = eventJson.getString("uuid");
            String roleName = eventJson.getString("roleName");
            int roleLv = eventJson.getInt("roleLv");
              
            String itemId = eventJson.getString("itemId");
            String itemName = eventJson.getString("itemName");
            int itemPrice = eventJson.getInt("itemPrice");
            int itemNum = eventJson.getInt("itemNum");
              
            String extraMsg = eventJson.getString("extraMsg");
            String paymentType = eventJson.getString("paymentType");
              
            String unionId = PropertiesData.getInstance().getString("UNION_ID");
            // unionId is not among the arguments passed on.
            ThirdPay.create().run(serverId,uuid,roleName,roleLv,itemId,itemName,itemPrice,itemNum,extraMsg,paymentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void sendRechargeResult(){
        send(Third_Recharge_J2C,"","");
    }
    
    public void setLoginBtnStatus(boolean flag){
            // The flag goes out as the text "true" or "false" in the parameter slot.
            send(Third_OperateLoginBtn_J2C,String.valueOf(flag),"");
    }
    
    public void sendLoginAddress()
    {
        // Both values come straight from the properties as strings; the port is not converted to a
        // number.
        String ip = PropertiesData.getInstance().getString("LOGIN_SERVER_IP");
        String port = PropertiesData.getInstance().getString("LOGIN_SERVER_PORT");
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("IP", ip);
            eventJson.put("Port", port);
            send(Third_SetLoginServiceAddress_J2C,"",eventJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void sendPhoneInfo()
    {
        JSONObject eventJson = new JSONObject();
        try {
            String model = SuperTools.getInstance().getModel();
            String imei = SuperTools.getInstance().getIMEI();
            // A non-numeric UNION_ID makes Integer.valueOf throw NumberFormatException. That is
            // not a JSONException, so the catch below doesn't take it and it reaches the caller.
            int unionId = Integer.valueOf(PropertiesData.getInstance().getString("UNION_ID")).intValue();
            String temp_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
            String temp_res = SuperTools.getInstance().readLocalFile("clientVersion_res");
            String versioncode = SuperTools.getInstance().getVersionCode();
            String versionname = SuperTools.getInstance().getVersionName();
            eventJson.put("MODEL",model);
            eventJson.put("IMEI",imei);
            eventJson.put("UnionId", unionId);
            eventJson.put("LibVersion", temp_lib);
            eventJson.put("ResVersion", temp_res);
            eventJson.put("APKVersionCode", versioncode);
            eventJson.put("APKVersionName", versionname);
            // These two flags are constants, so the engine is always told that login is
            // third-party and that its own login button is hidden.
            eventJson.put("isThirdLogin", true);
            eventJson.put("isShowUILoginBtn", false);
            L.d("=====eventJson:"+eventJson.toString());
            send(Third_SavePhoneInfo_J2C,"",eventJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns the boolean into "true" or "false", the same text String.valueOf would give, and sends
     * it as the event parameter.
     */
    public void setPlayBgSound(boolean bool){
        String isPlay = "";
        if(bool)
        isPlay = "true";
        else
        isPlay = "false";
        send(Third_Set_BackSound_C2J,isPlay,"");
    }
}
