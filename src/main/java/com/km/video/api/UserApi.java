/*
 * Builds and sends the app's account requests: certificates, the logins, profile edits, password
 * changes and recovery, phone and social-account binding, device recording and two config lookups.
 * Most methods follow one pattern. They check connectivity, or else take a base request from
 * ApiRequests.createBaseRequest, set the endpoint URL, add form fields and headers, and hand it to
 * OkHttpHelper with a response class and the caller's SimpleResultListener. Results arrive
 * asynchronously through that listener. The class keeps no state between calls. Auth uses one of
 * two header schemes: the raw session token, or an RSA-encrypted JSON payload.
 */
package com.km.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.constants.AppConstants;
import com.km.video.entity.user.CertsResponse;
import com.km.video.entity.user.UserResponse;
import com.km.video.helper.CacheManager;
import com.km.video.helper.RsaUtil;
import com.km.video.helper.UserSessionHelper;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.Md5Utils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static request builders and no fields, so calls do not depend on each other's order.
 * The caller owns the session token and the listener. Every method here returns void, and no
 * result is produced until OkHttpHelper calls back. UserResponse is the parse target for every
 * endpoint except fetchCerts.
 */
public class UserApi {
   /**
    * 获取证书
    *
    * @param listener
    */
   public static void fetchCerts(SimpleResultListener listener) {

      // This offline guard is repeated in most methods below. It shows the network_error string
      // through the application context and calls UserSessionHelper.dismissLoading, then returns
      // without calling the listener. A screen that waits for a callback to close its progress UI
      // therefore depends on dismissLoading on this path.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         // The URL is set on the base request before anything is sent. This endpoint adds no
         // fields and no auth header, so only what createBaseRequest supplies goes out.
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/certs/");
         // Parses the reply into CertsResponse, the only endpoint here that does not use
         // UserResponse.
         OkHttpHelper.enqueueTypedForm(params, CertsResponse.class, listener);
      }

   }

   /**
    * 获取最后登录用户
    * @param listener
    */
   public static void getLastLogin(SimpleResultListener listener) {
      // Unlike most methods, this one has no connectivity guard, so no toast is shown and
      // dismissLoading is not called here when offline. Any failure reaches the caller only
      // through OkHttpHelper and the listener.
      RequestParams params = ApiRequests.createBaseRequest();
      params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doLogin&act=lasetLogin");
      // Uses enqueueTyped rather than the form variant, with no fields and no token header.
      OkHttpHelper.enqueueTyped(params, UserResponse.class, listener);
   }

   /**
    * 获取用户信息
    *
    * @param listener
    */
   public static void getUserInfo(String token, SimpleResultListener listener) {
      // The token is optional. A null or empty value skips the header, and the request is still
      // sent.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doUser&act=info");
         // TextUtils.isEmpty is true for both null and "", so either value omits the header. The
         // value is bearerPrefix joined directly to the token with no separator added, so any
         // space must already be in bearerPrefix.
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTyped(params, UserResponse.class, listener);
      }


   }


   /**
    * 设置密码
    *
    * @param token
    * @param password
    * @param listener
    */
   public static void setPassword(String token, String password, SimpleResultListener listener) {
      // Sends the new password as a plain form field, exactly as given. Unlike loginByPassword, no
      // MD5 step or encryption is applied here.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPassword&act=setPassword");

         //request params
         params.addParam("password", password);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 保存昵称
    *
    * @param nickname 昵称
    * @param listener
    */
   public static void saveNickname(String token, String nickname, SimpleResultListener listener) {
      // Profile-edit pattern, shared by the save* methods below: one form field plus the optional
      // token header, sent through enqueueTypedForm.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doUser&act=saveNickname");

         //request params
         params.addParam("nickname", nickname);

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 密码登录
    *
    * @param listener
    */
   public static void loginByPassword(String token, String phone, String password, SimpleResultListener listener) {
      // Credentials are not sent as form fields. They are packed into JSON, RSA-encrypted with the
      // token argument and placed in the authPrefixKey header, a different header name from the
      // authHeaderName used by the profile calls. There is no empty-token check, so the token goes
      // straight to RsaUtil.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doLogin");

         //request params
         Gson gson = new Gson();
         // HashMap does not define an iteration order, so the key order in the JSON Gson writes is
         // not fixed. Only the key names and values can be relied on.
         Map<String, String> map = new HashMap<>();
         map.put("mid", AppConstants.appTag);
         map.put("phone", phone);
         // The password is MD5-hashed before serialisation, so the JSON carries the hash and not
         // the typed password.
         map.put("password", Md5Utils.md5(password));
         String json = gson.toJson(map);
         // The token argument and the JSON are passed to RsaUtil.rsaEncrypt. Its output is used
         // as-is after bearerPrefix in the header.
         String rsa = RsaUtil.rsaEncrypt(token, json);

         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);
         // The form variant is used, but this call adds no form fields of its own. The body holds
         // only what the base request supplies.
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);
      }
   }

   /**
    * 短信登录
    *
    * @param phone    手机号码
    * @param listener
    */
   public static void loginByPhone(String token, String phone, String verifyCode, SimpleResultListener listener) {
      // SMS login uses the same encrypted-header scheme as loginByPassword. The verification code
      // goes into the JSON unchanged, with no hashing.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPhone&act=login");

         //request params
         Gson gson = new Gson();
         Map<String, String> map = new HashMap<>();
         map.put("mid", AppConstants.appTag);
         map.put("phone", phone);
         map.put("verify_code", verifyCode);

         // The JSON holds mid, phone and verify_code. It is serialised only after all three puts,
         // so every field is included in the encrypted payload.
         String json = gson.toJson(map);
         String rsa = RsaUtil.rsaEncrypt(token, json);

         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);
      }

   }


   /**
    * QQ登陆
    *
    * @param token
    * @param openid      QQ openid
    * @param accessToken QQ access_token
    * @param listener
    */
   public static void loginQq(String token, String openid, String accessToken, SimpleResultListener listener) {

      // Login with a third-party openid uses a mixed scheme. Only the openid goes into the
      // encrypted JSON. mid, the qqAppId and the access token are sent as plain form fields
      // alongside it.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doQQ&act=remote");
         //request params
         Gson gson = new Gson();
         Map<String, String> map = new HashMap<>();
         map.put("openid", openid);

         // The JSON is built here but encrypted only after the form fields are added. The two
         // steps are independent, so their order does not change the request.
         String json = gson.toJson(map);
         params.addParam("mid", AppConstants.appTag);
         params.addParam("appid", AppConstants.qqAppId);
         params.addParam("access_token", accessToken);

         // Encrypts the openid-only JSON with the token argument. As in the other login calls, the
         // token is not checked for empty first.
         String rsa = RsaUtil.rsaEncrypt(token, json);
         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }


   /**
    * 微信登陆
    *
    * @param token
    * @param openid      微信 openid
    * @param accessToken 微信 access_token
    * @param listener
    */
   public static void loginWechat(String token, String openid, String accessToken, SimpleResultListener listener) {

      // Same split as loginQq. The openid is encrypted into the header, and mid, wechatAppId and
      // the access token travel as plain form fields. Only the appid constant and the URL differ.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doWechat&act=remote");
         //request params
         Gson gson = new Gson();
         Map<String, String> map = new HashMap<>();
         map.put("openid", openid);

         String json = gson.toJson(map);
         params.addParam("mid", AppConstants.appTag);
         params.addParam("appid", AppConstants.wechatAppId);
         params.addParam("access_token", accessToken);

         // Encrypts the openid-only JSON with the token argument. The header key is authPrefixKey,
         // as in the other encrypted calls.
         String rsa = RsaUtil.rsaEncrypt(token, json);
         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }


   /**
    * 发送登陆验证码
    *
    * @param phone
    * @param listener
    */
   public static void sendLoginCode(String token, String phone, SimpleResultListener listener) {
      // The login code request uses the encrypted-header scheme with mid and phone in the JSON.
      // The reply is still parsed as UserResponse.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPhone&act=sendLoginCode");


         //request params
         Gson gson = new Gson();
         Map<String, String> map = new HashMap<>();
         map.put("mid", AppConstants.appTag);
         map.put("phone", phone);

         String json = gson.toJson(map);
         // No form fields are added. The phone number reaches the server only inside the encrypted
         // header value.
         String rsa = RsaUtil.rsaEncrypt(token, json);

         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }

   }

   /**
    * 上传头像
    *
    * @param token
    * @param filePath
    * @param listener
    */
   public static void uploadAvatar(Context context, String token, String filePath, SimpleResultListener listener) {
      // Runs two guards before any network work: connectivity, then file size. Either failure
      // shows a toast, dismisses loading and never calls the listener.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         File file = new File(filePath);
         // The limit is 500 * 1024 = 512000 bytes, as measured by CacheManager.fileSize. The test
         // is strictly greater-than, so a file of exactly 512000 bytes is uploaded. A 600 KB file
         // (614400 bytes) is rejected. This toast uses the passed context, while the offline toast
         // uses the application context.
         if (CacheManager.fileSize(file) > 500 * 1024) {
            ToastUtils.showToast(context, "图片太大，请重新上传");
            UserSessionHelper.dismissLoading();
         } else {
            RequestParams params = ApiRequests.createBaseRequest();
            params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doAvatar&act=upload");

            //头的请求
            if (!TextUtils.isEmpty(token))
               params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

            // The file is given to OkHttpHelper.uploadFile together with the request. No form
            // fields are added here, so the body carries the file plus whatever the base request
            // supplies.
            OkHttpHelper.uploadFile(params, UserResponse.class, file, listener);
         }
      }
   }

   /**
    * 保存生日
    *
    * @param token
    * @param birthday
    * @param listener
    */
   public static void saveBirthday(String token, String birthday, SimpleResultListener listener) {
      // The birthday string is sent under the field name bday, unchanged. Its format is whatever
      // the caller supplies, and no parsing or validation happens here.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doUser&act=saveBirthday");

         //request params
         params.addParam("bday", birthday);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }


   /**
    * 保存性别
    *
    * @param token
    * @param gender
    * @param listener
    */
   public static void saveGender(String token, int gender, SimpleResultListener listener) {
      // The gender is an int turned into its decimal text by the + "" concatenation, so 1 becomes
      // "1". No range check is made, so any int is sent.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doUser&act=saveGender");
         //request params
         params.addParam("gender", gender + "");
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 保存签名
    *
    * @param listener
    */
   public static void saveBrief(String token, String brief, SimpleResultListener listener) {

      // The brief text is sent as given. A null or empty value is not filtered out before
      // addParam.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doUser&act=saveBrief");
         //request params
         params.addParam("brief", brief);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 修改密码中 发送短信验证码
    *
    * @param token
    * @param phone
    * @param listener
    */
   public static void sendEpVerifyCode(String token, String phone, SimpleResultListener listener) {
      // Sends the verification code for a password change through the plain scheme: mid and phone
      // as form fields and the raw token header. sendLoginCode and sendFindCode instead encrypt
      // the same two values into the header.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPhone&act=sendEPVerifyCode");

         //request params
         params.addParam("mid",AppConstants.appTag);
         params.addParam("phone", phone);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);
      }

   }


   /**
    * 重置密码
    * 添加请求头
    *
    * @param token
    * @param verifyCode  验证码
    * @param password    新密码
    * @param listener
    */
   public static void resetPassword(String token, String verifyCode, String password, SimpleResultListener listener) {
      // Resets the password using the verify code plus the new password, both as plain form
      // fields, with no phone field. The account is identified only by the optional token header.
      // The URL carries ctl but no act parameter.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPassword");

         //request params
         params.addParam("mid", AppConstants.appTag);

         params.addParam("verify_code", verifyCode);
         // The new password is sent as entered. No MD5 step is applied here, unlike
         // loginByPassword.
         params.addParam("password", password);

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 找回密码 发送验证码
    *
    * @param phone
    * @param listener
    */
   public static void sendFindCode(String token, String phone, SimpleResultListener listener) {

      // The recovery code request uses the encrypted-header scheme with mid and phone. No plain
      // auth header is added, so the token serves only as input to RsaUtil.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doFind&act=sendcode");

         //request params
         Gson gson = new Gson();
         Map<String, String> map = new HashMap<>();
         map.put("mid", AppConstants.appTag);
         map.put("phone", phone);
         String json = gson.toJson(map);
         // Encryption happens only after both puts, so both fields are inside the payload.
         String rsa = RsaUtil.rsaEncrypt(token, json);
         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);


      }
   }


   /***
    * 找回密码
    * @param phone　手机号码
    * @param verifyCode 验证码
    * @param password　新密码
    * @param listener
    */
   public static void findPassword(String token, String phone, String verifyCode, String password, SimpleResultListener listener) {
      // Password recovery puts all four values into the encrypted JSON and sends no form fields.
      // The password goes into the JSON as given, without the MD5 step loginByPassword applies.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doFind&act=find");

         //request params
         Gson gson = new Gson();
         Map<String, String> map = new HashMap<>();
         map.put("mid", AppConstants.appTag);
         map.put("phone", phone);
         map.put("verify_code", verifyCode);
         map.put("password", password);
         String json = gson.toJson(map);
         // As in the other encrypted calls, the token argument is not checked before rsaEncrypt.
         String rsa = RsaUtil.rsaEncrypt(token, json);

         //header
         params.addHeader(AppConstants.authPrefixKey, AppConstants.bearerPrefix + rsa);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 是否绑定手机
    * 添加请求头
    *
    * @param token
    * @param phone    手机号
    * @param listener
    */
   public static void checkPhoneBind(String token, String phone, SimpleResultListener listener) {

      // Checks phone binding with mid and phone as plain form fields and the optional raw token
      // header. The answer comes back in UserResponse.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPhone&act=isbind");
         //request params
         params.addParam("mid", AppConstants.appTag);
         params.addParam("phone", phone);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);


      }
   }

   /**
    * 发送绑定码
    *
    * @param token
    * @param phone
    * @param listener
    */
   public static void sendBindCode(String token, String phone, SimpleResultListener listener) {
      // Requests a binding code with the same plain fields as checkPhoneBind, aimed at a different
      // act on the doPhone controller.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPhone&act=sendBindCode");
         //request params
         params.addParam("mid", AppConstants.appTag);
         params.addParam("phone", phone);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);


      }
   }

   /**
    * 绑定手机
    *
    * @param token
    * @param phone
    * @param verifyCode
    * @param listener
    */
   public static void bindPhone(String token, String phone, String verifyCode, SimpleResultListener listener) {

      // Completes phone binding by adding verify_code to the fields sendBindCode sent. The code
      // from that earlier call is expected here, but nothing in this class checks the order.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doPhone&act=bind");
         //request params
         params.addParam("mid", AppConstants.appTag);
         params.addParam("phone", phone);
         params.addParam("verify_code", verifyCode);

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);


      }
   }


   /**
    * 是否绑定QQ
    *
    * @param token
    * @param openid   QQ openid
    * @param listener
    */
   public static void checkQqBind(String token, String openid, SimpleResultListener listener) {

      // The bind check sends only mid and openid. It sends no appid and no access token, unlike
      // bindQq.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doQQ&act=isbind");
         //request params
         params.addParam("mid", AppConstants.appTag);

         params.addParam("openid", openid);
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }


   /**
    * 绑定QQ号码
    *
    * @param token
    * @param openid
    * @param accessToken
    * @param listener
    */
   public static void bindQq(String token, String openid, String accessToken, SimpleResultListener listener) {

      // Binds with plain form fields: mid, qqAppId, openid and access token. loginQq instead
      // encrypts the openid into a header.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doQQ&act=bind");
         //request params
         params.addParam("mid", AppConstants.appTag);
         params.addParam("appid", AppConstants.qqAppId);
         params.addParam("openid", openid);
         params.addParam("access_token", accessToken);

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }


   /**
    * 解绑QQ
    *
    * @param token
    * @param listener
    */
   public static void unbindQq(String token, SimpleResultListener listener) {
      // Unbinding sends no form fields. The account is identified only by the token header, which
      // is left out when the token is null or empty.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doQQ&act=unbind");
         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }

   /**
    * 是否绑定微信
    * 添加请求头
    *
    * @param listener
    */
   public static void checkWechatBind(String token, String openid, SimpleResultListener listener) {

      // The WeChat bind check mirrors checkQqBind: mid and openid as plain fields plus the
      // optional token header.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {
         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doWechat&act=isbind");
         //request params
         params.addParam("mid", AppConstants.appTag);
         params.addParam("openid", openid);

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }


   }

   /**
    * 绑定微信
    *
    * @param token
    * @param openid      微信登录成功返回微信参数
    * @param accessToken
    * @param listener
    */
   public static void bindWechat(String token, String openid, String accessToken, SimpleResultListener listener) {

      // Binding mirrors bindQq, using wechatAppId and the doWechat controller.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doWechat&act=bind");
         //request params
         params.addParam("mid", AppConstants.appTag);
         params.addParam("appid", AppConstants.wechatAppId);
         params.addParam("openid", openid);
         params.addParam("access_token", accessToken);

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);

         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);


      }
   }

   /**
    * 解绑微信
    *
    * @param listener
    */
   public static void unbindWechat(String token, SimpleResultListener listener) {

      // As in unbindQq, only the optional token header identifies the account.
      if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
         ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
         UserSessionHelper.dismissLoading();
      } else {

         RequestParams params = ApiRequests.createBaseRequest();
         params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doWechat&act=unbind");

         //header
         if (!TextUtils.isEmpty(token))
            params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
         OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);

      }
   }


   /**
    * Has no connectivity guard, so when offline it neither toasts nor calls dismissLoading. The
    * device number and type are sent as the fields deviceno and type, without checks.
    */
   public static void recordDevice(String token, String deviceNo, String type, SimpleResultListener listener) {

      RequestParams params = ApiRequests.createBaseRequest();
      params.setUrl("https://api.videoapp.example/app/html/login/clientapi/index.php?ctl=doUser&act=recordDevice");
      //request params
      params.addParam("deviceno",deviceNo);
      params.addParam("type", type);
      //header
      if (!TextUtils.isEmpty(token))
         params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
      OkHttpHelper.enqueueTypedForm(params, UserResponse.class, listener);


   }

   /**
    * 获取红点 配置
    *
    * @param token
    * @param listener
    */
   public static void getRedDot(String token, SimpleResultListener listener) {
      // This endpoint differs from the login controller calls. The URL is the bare index.php, and
      // ctl, act and api_ver are added as params rather than written into the URL. Where they end
      // up in the request depends on enqueueTyped.
      RequestParams params = ApiRequests.createBaseRequest();
      params.setUrl("https://api.videoapp.example/app/index.php");
      params.addParam("ctl", "getRed");
      params.addParam("act", "index");
      // The API version v2.7 is pinned per endpoint. getUploadImageConfig pins v2.5, so the two
      // are not shared.
      params.addParam("api_ver","v2.7");
      //header
      if (!TextUtils.isEmpty(token))
         params.addHeader(AppConstants.authHeaderName, AppConstants.bearerPrefix + token);
      // Uses the non-form enqueueTyped with the optional token header and no connectivity guard.
      OkHttpHelper.enqueueTyped(params, UserResponse.class, listener);
   }


   /**
    * 获取上传配置
    * @param listener
    */
   public static void getUploadImageConfig(SimpleResultListener listener){
      // Fetches the upload config with no token header and no connectivity guard. The URL is the
      // bare /app/ path, with ctl and api_ver added as params and no act parameter.
      RequestParams requestParams = ApiRequests.createBaseRequest();
      requestParams.setUrl("https://api.videoapp.example/app/");
      requestParams.addParam("ctl","uploadImgShow");
      requestParams.addParam("api_ver","v2.5");
      OkHttpHelper.enqueueTyped(requestParams,UserResponse.class,listener);
   }

}
