/*
 * Drives guest login: login() compares the id saved on external storage with one rebuilt from
 * device data and asks MsdkThreadManager to register or log in. SendRegister and SendLogin post
 * JSON requests carrying a TEA-encoded request id, tagged 6022 and 6023, with this singleton as
 * listener. onSuccess and onFailure turn each reply into a LoginRet. A successful reply is stored
 * through QKLoginModel and in the quuid files of QucikIDUtil, while a rejected one resets the
 * saved offset and the login records. Each handled outcome reaches the game through notify. m_uuid
 * must be set by a Send call before its reply arrives, since onSuccess writes it to disk.
 */
package com.tencent.msdk.guest;

import android.text.TextUtils;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.communicator.HttpRequestManager;
import com.tencent.msdk.communicator.IHttpRequestListener;
import com.tencent.msdk.communicator.UrlManager;
import com.tencent.msdk.consts.CallbackFlag;
import com.tencent.msdk.db.LoginInfoManager;
import com.tencent.msdk.db.QKLoginModel;
import com.tencent.msdk.handle.MsdkThreadManager;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.request.BaseRequest;
import com.tencent.msdk.tea.TEACoding;
import com.tencent.msdk.tools.Logger;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestHelper implements IHttpRequestListener
{

    /**
     * Fills loginRet only when the reply's "ret" is 0: the guest id becomes both open_id and
     * user_id, and the access token is appended to loginRet.token. With channel "100", pf becomes
     * "desktop_m_qk-100-android-100". All keys are read before any field is assigned, so a missing
     * key or a nonzero ret sets only eFlag_Guest_LoginFailed and leaves the rest untouched. A null
     * loginRet makes the call do nothing.
     */
    public void parseGuestLoginJson(JSONObject json, LoginRet loginRet) {

        if (loginRet != null) {
            try {
                int ret = json.getInt("ret");
                if (ret == 0) {
                    String guestid = json.getString("guestid");
                    String accessToken = json.getString("accessToken");

                    String channelId = WGPfManager.getInstance().getChannelId();

                    loginRet.pf = "desktop_m_qk-"+channelId+"-android-"+channelId;
                    loginRet.pf_key = "pfkey";
                    loginRet.open_id = guestid;
                    loginRet.user_id = guestid;
                    loginRet.flag = CallbackFlag.eFlag_Succ;
                    loginRet.desc = "login success";
                    loginRet.platform = WeGame.QKPLATID;
                    TokenRet tr = new TokenRet(8, accessToken,0);
                    loginRet.token.add(tr);

                } else { // ret code error
                    loginRet.flag = CallbackFlag.eFlag_Guest_LoginFailed;
                }
            } catch (JSONException e) {
                loginRet.flag = CallbackFlag.eFlag_Guest_LoginFailed;
                Logger.d("JSONException : " + json.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile GuestHelper instance = null;
    /**
     * Guest id and token from the last successful reply. m_uuid is the device id passed to the
     * latest SendRegister or SendLogin, and onSuccess later writes it to quuid1.
     */
    String m_guestid;
    String m_token;
    String m_uuid;

    /**
     * Builds the 16-byte TEA key from the default-charset bytes of wxAppKey: shorter keys are zero
     * padded and longer ones cut. "abc" gives 97, 98, 99 and thirteen zeros.
     */
    public static byte[] getKeyBytes(){
        byte[] keyBytes ;
        String key = WeGame.getInstance().wxAppKey;

        keyBytes = new byte[16];
        byte[] keyBytesOri =  key.getBytes();
        for(int i = 0; i < 16; i++){
            keyBytes[i] = 0;
        }
        for(int i = 0;i<16 && i < keyBytesOri.length;i++){
            keyBytes[i] = keyBytesOri[i];
        }

        return keyBytes;

    }

    @Override
    public void onSuccess(String netContent, int statusCode, int what) {

        Logger.d("onSuccess: statusCode :" + statusCode );

        // Null content and a non-200 status both end as a failed notify; the body is parsed only
        // after both checks pass.
        if(netContent == null) {
            notify(false,"content is empty, statusCode",statusCode,what,null);
            return ;
        }

        if(statusCode != 200){
            notify(false,"http error, statusCode",statusCode,what,null);
            return ;
        }

        // Only the register (6022) and login (6023) replies are handled; any other request code
        // returns without notifying.
        if(what==6022 || what == 6023){
            try
            {
                JSONObject json = new SafeJSONObject(netContent);
                LoginRet ret = new LoginRet();
                parseGuestLoginJson(json, ret);

                // The model is saved first, then the fields are cached and quuid1..3 plus the
                // marker file are written. The next login() then finds m_uuid in quuid1, and
                // SendLogin can fall back to quuid2/3. token.get(0) relies on parseGuestLoginJson
                // having added a token.
                if(ret.flag == CallbackFlag.eFlag_Succ){
                    saveQuickLoginInfo(ret);

                    m_guestid = ret.open_id;
                    m_token = ret.token.get(0).value;

                    QucikIDUtil.SaveQucikUserFile1(m_uuid);
                    QucikIDUtil.SaveQucikUserFile2(m_guestid);
                    QucikIDUtil.SaveQucikUserFile3(m_token);
                    QucikIDUtil.SaveQucikUserFile5();


                    Logger.d("guest login success");
                    notify(true, "login success", statusCode, what, ret);
                }else{
                    // A rejected reply stores a new random offset in quuid4. The next
                    // CreateQuickUserIDByDeviceInfo therefore yields a different id that no longer
                    // matches quuid1, so login() registers again. Saved login records are cleared
                    // too.
                    Random t = new Random();
                    long offset = t.nextLong();
                    QucikIDUtil.SaveQucikUserFile4(Long.toString(offset));

                    LoginInfoManager.getInstance().deleteQucikLoginFile();
                    LoginInfoManager.getInstance().deleteAllLoginRecord();

                    notify(false, "parse json error json: "+netContent, statusCode, what, null);
                }

            }catch(JSONException e){
                Logger.d("JSONException json: "+netContent);
                e.printStackTrace();
                notify(false, "parse json error", statusCode, what, null);
            }
        }

    }

    @Override
    public void onFailure(String errorContent, int statusCode, int what) {
        Logger.d("onFailure errorContent:" + errorContent + " statusCode:" + statusCode);
        // Passes the transport error text through; notify forces the failed flag.
        notify(false,errorContent,statusCode,what,null);
        return ;
    }

    public static GuestHelper getInstance()
    {
        if (instance == null) {
            synchronized (GuestHelper.class) {
                if (instance == null) {
                    instance = new GuestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Remembers uuid for onSuccess, then posts a register body whose only added field is reqid.
     * The reply comes back to this object under code 6022.
     */
    public void SendRegister(String uuid) {
        m_uuid = uuid;

        GuestRegisterRequest registerReq = new GuestRegisterRequest();
        JSONObject json = registerReq.getReqJson(uuid);
        final int platId = WeGame.QKPLATID;
        String url = UrlManager.getUrl("/auth/guest_register/", platId);
        HttpRequestManager httpRequest = new HttpRequestManager(GuestHelper.this);
        httpRequest.postTextAsyncLogin(url, json.toString(),6022);
    }

    /**
     * Prefers the stored login record for the guest id and token and posts the login body to
     * /auth/guest_login/ under code 6023. m_uuid keeps the caller's uuid even when the fallback
     * below replaces the local one.
     */
    public void SendLogin(String uuid) {

        m_uuid = uuid;

        GuestLoginRequest registerReq = new GuestLoginRequest();

        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        String userid = ret.user_id;
        String act = ret.getAccessToken();

        // If uuid, user id or token is empty, the record did not succeed, or it belongs to another
        // platform, all three values are replaced by the contents of quuid1, quuid2 and quuid3.
        if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(userid) || TextUtils.isEmpty(act)
                || ret.flag != CallbackFlag.eFlag_Succ || ret.platform != WeGame.QKPLATID)
        {
            uuid = QucikIDUtil.getQuickUserId();
            userid = QucikIDUtil.getQuickUserId2();
            act = QucikIDUtil.getQuickUserId3();

            Logger.d("id1="+uuid+" id2="+userid);
        }

        JSONObject json = registerReq.getReqJson(uuid,userid,act);
        final int platId = WeGame.QKPLATID;
        String url = UrlManager.getUrl("/auth/guest_login/", platId);
        HttpRequestManager httpRequest = new HttpRequestManager(GuestHelper.this);
        httpRequest.postTextAsyncLogin(url, json.toString(),6023);
    }

    /**
     * Register body: getBaseJson plus reqid, which is the TEA hex encoding of the decimal text of
     * StringLongHashCode(uuid), with '<', '>' and spaces stripped.
     */
    static public class GuestRegisterRequest extends BaseRequest {
        String uuid;

        public JSONObject getReqJson(String uuid){
            this.uuid = uuid;

            long hashvalue = QucikIDUtil.StringLongHashCode(uuid);
            TEACoding teaCode = new TEACoding(getKeyBytes());
            String reqid = teaCode.encode2HexStr(Long.toString(hashvalue).getBytes())
                    .replaceAll("<", "").replaceAll(">", "").replaceAll(" ", "");

            JSONObject json = this.getBaseJson();
            try
            {
                json.put("reqid", reqid);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return json;
        }
    }

    /**
     * Login body: the same reqid as register, plus guestid and accessToken only when non-empty, so
     * those keys are absent rather than blank.
     */
    static public class GuestLoginRequest extends BaseRequest{
        String uuid;
        String guestid;

        public JSONObject getReqJson(String uuid,String guestid,String access_token){
            this.uuid = uuid;

            long hashvalue = QucikIDUtil.StringLongHashCode(uuid);
            TEACoding teaCode = new TEACoding(getKeyBytes());
            String reqid = teaCode.encode2HexStr(Long.toString(hashvalue).getBytes())
                    .replaceAll("<", "").replaceAll(">", "").replaceAll(" ", "");

            JSONObject json = this.getBaseJson();
            try
            {
                json.put("reqid", reqid);
                if(!TextUtils.isEmpty(guestid)) {
                    json.put("guestid", guestid);
                }

                if(!TextUtils.isEmpty(access_token)) {
                    json.put("accessToken", access_token);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return json;
        }

    }

    /**
     * Reuses ret when one is given and otherwise builds an empty LoginRet. It forces the platform
     * and sets desc to the content plus the status, for example "http error, statusCode(404)". On
     * success the flag from parsing is kept; on failure it is overwritten with
     * eFlag_Guest_LoginFailed before OnPlatformLoginNotify.
     */
    public void notify(boolean isOk,String content,int statusCode, int what, LoginRet ret) {

        LoginRet loginRet;
        if(ret == null){
            loginRet = new LoginRet();
        }else{
            loginRet = ret;
        }
        loginRet.platform = WeGame.QKPLATID;
        loginRet.desc = content + "(" + statusCode + ")";

        if (isOk) {
            WeGameNotifyGame.getInstance().OnPlatformLoginNotify(loginRet);
        } else {
            loginRet.flag = CallbackFlag.eFlag_Guest_LoginFailed;
            WeGameNotifyGame.getInstance().OnPlatformLoginNotify(loginRet);

        }
    }

    /**
     * Persists the login as a QKLoginModel with open_id as both user and open_id; lr.token must
     * hold at least one entry.
     */
    public void saveQuickLoginInfo(LoginRet lr) {
        Logger.d("QuickLogin=====saveQuickLoginInfo plat="+lr.platform+",openid=" + lr.open_id );
        QKLoginModel qui = new QKLoginModel();
        qui.user = lr.open_id;
        qui.open_id = lr.open_id;
        qui.access_token = lr.token.get(0).value;
        qui.pf = lr.pf;
        qui.pf_key = lr.pf_key;
        qui.save();
    }

    /**
     * Chooses between register and login. With no quuid1 content, a fresh device id is registered.
     * Otherwise the stored id is compared with one rebuilt now. Because the rebuild reuses the
     * offset in quuid4, the two match while the device values and quuid4 are unchanged, and a
     * mismatch registers the new id.
     */
    public void login(){
        if (false == QucikIDUtil.isFileIsExists()) {
            String deviceId = QucikIDUtil.CreateQuickUserIDByDeviceInfo();
            Logger.d("no records and create a new id:" + deviceId);
            MsdkThreadManager.getInstance().guestRegister(deviceId);

        } else {
            String uid1 = QucikIDUtil.getQuickUserId();
            // This check only logs; the comparison below still runs.
            if (QucikIDUtil.getQuickUserId().equals("")) {
                Logger.d("records is empty");
            }
            Logger.d("records id:" + uid1);
            String deviceId = QucikIDUtil.CreateQuickUserIDByDeviceInfo();
            Logger.d("create a new id:" + deviceId);
            if (!uid1.equals(deviceId)) {
                Logger.d("openid check error");
                MsdkThreadManager.getInstance().guestRegister(deviceId);
            } else {
                Logger.d("openid check ok");
                MsdkThreadManager.getInstance().guestLogin(deviceId);
            }
        }
    }

}
