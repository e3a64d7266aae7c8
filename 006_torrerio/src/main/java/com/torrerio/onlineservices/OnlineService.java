/*
 * Signs a user in to a single-sign-on server and then drives a cloud portal's REST and HTML
 * endpoints for account settings, registration, password recovery, data, services, groups,
 * downloads and uploads. All state is static: one shared Apache DefaultHttpClient, a LoginSession
 * holding form tokens, cached page HTML, a captured CookieStore, and SharedPreferences holding the
 * session id under "onlineSecretKey". Most public methods hand work to initHttp, which starts a
 * thread, replaces the shared client under the class lock and runs a blocking httpGet, httpPost or
 * httpPut whose outcome goes to a callback on that worker thread. Deletes and one publish step use
 * OkHttp and report on OkHttp's callback threads. The constructor or init must run before anything
 * reads mSharedPreferences, and a successful login must come before calls that send the stored
 * session id.
 */
package com.torrerio.onlineservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.Charset;
import com.torrerio.onlineservices.utils.AccountInfoType;
import com.torrerio.onlineservices.utils.CommonHandler;
import com.torrerio.onlineservices.utils.EnumServiceType;
import com.torrerio.onlineservices.utils.GroupCheckStatus;
import com.torrerio.onlineservices.utils.GroupDeleteListener;
import com.torrerio.onlineservices.utils.GroupInviteRole;
import com.torrerio.onlineservices.utils.GroupOrderBy;
import com.torrerio.onlineservices.utils.GroupRole;
import com.torrerio.onlineservices.utils.InviteFeedbackStatus;
import com.torrerio.onlineservices.utils.InviteOrderby;
import com.torrerio.onlineservices.utils.JoinTypes;
import com.torrerio.onlineservices.utils.MyContentOderBy;
import com.torrerio.onlineservices.utils.OrderType;
import com.torrerio.onlineservices.utils.ResourceOrderBy;
import com.torrerio.onlineservices.utils.ServiceListOderBy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 进行SuperMap Online 登录的服务类
 */
public class OnlineService {
	/**
	 * Tag used only when the listener-based httpDelete logs OkHttp failures or unreadable bodies.
	 */
	private static String logTag = "OnlineService";
	/**
	 * Set by the constructor and init; read for the network check before login and to open the
	 * preferences file in the client factory.
	 */
	private static Context appContext;
    /**
     * Static so the list-then-download callbacks can read it later; each downloadFile call
     * overwrites it before fetching the data list.
     */
    private static String downloadDir;
    /**
     * Upload path and name are read inside the upload-ID callbacks at the time those callbacks
     * fire, so a later uploadFile call that runs first changes what an earlier callback uploads.
     */
    private static String uploadFilePath;
    private static String uploadFileName;
	/**
	 * Stays null until the constructor, init or CloseableHttpClientFactory.getInstance opens the
	 * "OLAccountManager" file; httpGetDefault and getDefaultJsessionidCookie read
	 * "onlineSecretKey" from it and fail with a null reference if it was never opened.
	 */
	public static SharedPreferences mSharedPreferences;
	// 以下地址在用到时按当前设置拼出
	private static String phoneRegisterPageUrl() {
		// The page GET and the registration POST use the same address with the portal as the
		// service query; only the SMS send step posts to the bare address.
		return ssoUrl() + "/phoneregister?service=" + portalUrl();
	}
	/**
	 * Used only by sendSMSVerifyCodeWithPhoneNumber for the send-code POST, which carries no
	 * service query.
	 */
	private static String phoneRegisterSubmitUrl() {
		return ssoUrl() + "/phoneregister";
	}
	private static String phoneRegisterPostUrl() {
		return ssoUrl() + "/phoneregister?service=" + portalUrl();
	}
	private static String registerPageUrl() {
		return ssoUrl() + "/register?service=" + portalUrl();
	}
	private static String registerPostUrl() {
		return ssoUrl() + "/register?service=" + portalUrl();
	}
	/**
	 * The service parameter names the portal's shiro-cas path, so after a good credential POST the
	 * SSO server answers with a redirect whose Location header sendSecondRequest and
	 * loginByPhoneNumber capture and sendThirdRequest follows.
	 */
	private static String loginUrl() {
		return ssoUrl() + "/login?service=" + portalUrl() + "/shiro-cas";
	}

	/**
	 * 单点登录服务地址，取自设置 onlineservices.sso.url（scheme://host[:port]，末尾不带/）
	 */
	static String ssoUrl() {
		// System.getProperty returns null when the key is unset, and string concatenation then
		// makes every derived address start with the four characters "null".
		return System.getProperty("onlineservices.sso.url");
	}

	/**
	 * 云门户地址，取自设置 onlineservices.portal.url（scheme://host[:port]，末尾不带/）
	 */
	static String portalUrl() {
		// Same contract as ssoUrl; every portal endpoint in this class is built by appending a
		// path to this value.
		return System.getProperty("onlineservices.portal.url");
	}
	
	/**
	 * 用户登录系统的用户名
	 */
	private static String userName = "";

	/**
	 * 用户登录系统的密码
	 */
	private static String password = "";

	/**
	 * 用户昵称
	 */
	private static String nickName = "";

	/**
	 * 用户邮箱
	 */
	private static String email = "";

	/**
	 * 用户的手机号
	 */
	private static String phoneNumber = "";

	/**
	 * 客户端httpClient
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * 系统登录请求的回调函数
	 */
	private List<LoginCallback> loginCallbacks = new ArrayList<LoginCallback>();
	/**
	 * Single slot: each login or loginByPhoneNumber call replaces it, so only the most recent
	 * caller hears the result, whether it comes through messageHandler or from direct calls in
	 * analysisResponseContent, sendSecondRequest and finalRequest.
	 */
	private static LoginCallback loginCallback = null;

	/**
	 * 登录session
	 */
	private static LoginSession loginSession = null;

	/**
	 * 标识用户是否已经登录
	 */
	private static boolean loggedIn = false;

	/**
	 * Holds the last HTML page of the password-recovery flow; each retrieve step reads hidden form
	 * fields from it, and the first three steps plus verifyCodeImage replace it with the server's
	 * next page.
	 */
	private static String pageHtml ;
	/**
	 * Cached registration page from sendSMSVerifyCodeWithPhoneNumber; registerWithPhone reads its
	 * execution token and refuses to run while it is null.
	 */
	private static String registerPageHtml ;
	/**
	 * JSESSIONID cookie text captured alongside registerPageHtml so the final phone-registration
	 * POST continues the same server session as the send-code step.
	 */
	private static String registerCookie ;
	/**
	 * Snapshot of the client's cookies taken after login; initAccountInfo and logout put it back
	 * on the client because initHttp throws the logged-in client away and builds one with an empty
	 * cookie jar.
	 */
	private static CookieStore cookieStore ;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public OnlineService(Context context) {
		// Every construction replaces the stored context, but the preferences file is opened only
		// the first time, so later contexts do not reopen it.
		appContext = context;
		if (mSharedPreferences == null) {
			mSharedPreferences = appContext.getSharedPreferences("OLAccountManager",
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * Static twin of the constructor for callers that never create an instance; it must run before
	 * any method that reads the session id from preferences.
	 */
	public static void init(Context context) {
		appContext = context;
		if (mSharedPreferences == null) {
			mSharedPreferences = appContext.getSharedPreferences("OLAccountManager",
					Context.MODE_PRIVATE);
		}
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * 清除静态变量
	 */
	private static void clear() {
		// Only the captured cookie jar is dropped here; userName, nickName, loginSession and the
		// cached HTML keep their values after logout.
		cookieStore = null;
	}

	/**
	 * 获取指定昵称/手机号/邮箱 的用户昵称和用户名
	 * @param infoName 昵称或者手机号或者邮箱
	 * @param type 类型，包括昵称、手机号、邮箱三种
	 * @param callback  回调
	 */
	public static void getAccountInfoByType(String infoName , AccountInfoType type , final AccountInfoByTypeCallback callback){
		// Input checks call the callback synchronously on the caller's thread, while every network
		// outcome arrives later on a worker thread.
		if(isEmptyStr(infoName)){
			callback.accountInfoByTypeFailed("用户昵称不能为空");
			return;
		}
		// The value is appended without URL encoding, and a type outside the three handled cases
		// leaves the query empty so the request has nothing after the question mark.
		String query = "";
		switch (type){
			case NICKNAME:
				query += "nickname="+infoName;
				break;
			case PHONENUMBER:
				query += "phoneNumber="+infoName;
				break;
			case EMAIL:
				query += "email="+infoName;
				break;
		}
		final String url = portalUrl() + "/web/users/online.json?"+query;
		// The GET runs on initHttp's new thread with a fresh client, so no login cookies are sent;
		// the lookup relies only on the query.
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				httpGet(url, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callback.accountInfoByTypeFailed("获取用户id失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							JSONObject jsonObject = new JSONObject(resultJson);
							// The server's "name" field is passed as the second callback argument,
							// and optString yields an empty string when either field is absent.
							String phoneNumber = jsonObject.optString("name","");
							String nickName = jsonObject.optString("nickname","");
							callback.accountInfoByTypeSuccess(nickName,phoneNumber);
							return;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached only when reading the body or parsing it as JSON threw; a parsed
						// object always returns earlier with success.
						callback.accountInfoByTypeFailed("获取用户id失败");
					}
				});
			}
		});
	}

	/**
	 * 获取账户信息，指的是手机号，邮箱号
	 * @param callback
	 */
	public static void getAccountInfo(final AccountInfoCallback callback){
		// Success means the account page loaded and its first element with class
		// "input-common-attribute" exists; that element's value attribute is returned, so page
		// layout decides which account value the caller gets.
		initAccountInfo(new CommonHandler.TwoArg<Boolean, String>() {
			@Override
			public void handle(Boolean isSuccess, String result) {
				if(!isSuccess){
					callback.accountInfoFailed("获取账户信息失败");
					return;
				}
				Document document = Jsoup.parse(result);
				Elements inputs = document.getElementsByClass("input-common-attribute");
				if (inputs.isEmpty()) {
					callback.accountInfoFailed("获取账户信息失败");
					return;
				}
				Element input = inputs.get(0);
				String info = input.attr("value");
				callback.accountInfoSuccess(info);
			}
		});
	}

	/**
	 * 获取进入账户信息页面成功后的请求结果
	 * @param callback
	 */
	private static void initAccountInfo(final CommonHandler.TwoArg<Boolean,String> callback){
		// Fetches the account-manager page; every account-setting change below calls this first so
		// the POST that follows runs on the same worker thread and client that just loaded the
		// page.
		final String url = ssoUrl() + "/account/manager/manager.do?manager=accountInfo";
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				// initHttp has just built a client with no cookies, so the login snapshot is
				// reinstated here; without it the page would be requested anonymously.
				if(cookieStore!=null){
					httpClient.setCookieStore(cookieStore);
				}
				// This is the only GET that passes true for redirects, so the client follows any
				// redirect the server sends and reports the final page's status.
				httpGet(url, null, null, true, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callback.handle(false,null);
							return;
						}
						try {
							String assay = EntityUtils.toString(result.getEntity(),"UTF-8");
							// The body is read inside the callback because httpGet aborts the
							// request right after the callback returns.
							callback.handle(true,assay);
						} catch (IOException e) {
							e.printStackTrace();
							callback.handle(false,null);
						}
					}
				});
			}
		});
	}

	/**
	 * 初始化修改密码页面
	 * @param callback
	 */
	private static void initModifyPassword(final CommonHandler.OneArg<Boolean> callback){
		// The loaded HTML is thrown away; only whether the page came back with status 200 matters,
		// and it gates every account change that calls this.
		initAccountInfo(new CommonHandler.TwoArg<Boolean, String>() {
			@Override
			public void handle(Boolean isSuccess, String result) {
				callback.handle(isSuccess);
			}
		});
	}

	/**
	 * 验证旧密码，只有旧密码验证成功之后，新密码才能修改
	 * @param oldPassword 旧密码
	 * @param callBack 回调
	 */
	public static void verifyOldPassword(final String oldPassword , final OnlineCallBack.CallBackString callBack){
		// Checks the old password against the server before a change; the JSON "status" field must
		// equal "success".
		if(isEmptyStr(oldPassword)){
			callBack.error("原密码不能为空");
			return;
		}
		final String url = ssoUrl() + "/account/manager/manager.do?manager=validateUserPassword";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if (!arg){
					callBack.error("验证密码失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("oldPassword",oldPassword);
				// No headers are passed, so the request relies on the cookies restored by
				// initAccountInfo on the same client.
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("验证密码失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							JSONObject jsonObject = new JSONObject(resultJson);
							// A server message, when present, replaces the default text on both
							// success and failure.
							if(jsonObject.optString("status").equals("success")){
								callBack.success(jsonObject.optString("message","验证成功"),result);
								return;
							}
							callBack.error(jsonObject.optString("message","验证密码失败"));
							return;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached only after an IO or JSON exception; a parsed reply has already
						// reported one outcome.
						callBack.error("验证密码失败");
					}
				});
			}
		});
	}

	/**
	 * 修改密码，根据输入的旧密码和新密码完成密码的修改
	 * @param oldPassword  旧密码
	 * @param newPassword  新密码
	 * @param callBack  回调，如果用户输入的旧密码不正确，则修改密码失败
	 */
	public static void modifyPassword(final String oldPassword , final String newPassword ,final OnlineCallBack.CallBackString callBack){
		// Both passwords must be non-empty before any request is made.
		if(isEmptyStr(oldPassword)){
			callBack.error("原密码不能为空");
			return;
		}
		if(isEmptyStr(newPassword)){
			callBack.error("新密码不能为空");
			return;
		}
		final String url = ssoUrl() + "/account/manager/manager.do?manager=passwordModify";
		final String failMessage = "修改密码失败";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("修改密码失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("oldPassword",oldPassword);
				params.put("newPassword",newPassword);
				// Any 200 reply counts as success here; the body is never read, so a rejection the
				// server reports inside a 200 page still reaches success.
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("修改密码失败");
							return;
						}
						callBack.success("修改密码成功",result);
					}
				});
			}
		});
	}

	/**
	 * 验证用户昵称，在后台中，如果新的用户昵称通过了验证，则可以进行下一步的修改昵称操作
	 * @param nickname
	 * @param callBack
	 */
	public static void validateUserNickname(final String nickname ,final OnlineCallBack.CallBackString callBack){
		// Asks the server whether the new nickname is acceptable; the JSON "status" decides the
		// outcome and "message" (empty if absent) is passed through either way.
		if(isEmptyStr(nickname)){
			callBack.error("昵称不能为空");
			return;
		}
		final String url = ssoUrl() + "/account/manager/manager.do?manager=validateUserNickname";
		final String failMessage = "验证昵称失败";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("验证昵称失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("newNickname",nickname);
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("验证昵称失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							JSONObject jsonObject = new JSONObject(resultJson);
							String status = jsonObject.optString("status","");
							String message = jsonObject.optString("message","");
							if (status.equals("success")){
								callBack.success(message,result);
								return;
							}
							callBack.error(message);
							return;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.error("验证昵称失败");
					}
				});
			}
		});
	}

	/**
	 * 根据验证成功之后，才可以修改用户昵称信息。
	 * @param nickname
	 * @param callBack
	 */
	public static void modifyNickname(final String nickname ,final OnlineCallBack.CallBackString callBack){
		// Posts the new nickname together with a "submit" field carrying a button label.
		if(isEmptyStr(nickname)){
			callBack.error("昵称不能为空");
			return;
		}
		final String url = ssoUrl() + "/account/manager/manager.do?manager=nicknameModify";
		final String failMessage = "修改昵称失败";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("修改昵称失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("newNickname",nickname);
				String submit = "保存修改";
				try {
					// The label is turned into GBK bytes and those bytes are decoded as UTF-8
					// before sending; if the encoding is unsupported the field is left out and the
					// POST still goes ahead.
					params.put("submit",new String(submit.getBytes("gbk"),"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("修改昵称失败");
							return;
						}
						// As with modifyPassword, a 200 status alone means success.
						callBack.success("修改昵称成功",result);
					}
				});
			}
		});
	}

	/**
	 * 发送手机验证码
	 * @param phoneNumber
	 * @param callBack
	 */
	public static void sendVerficationCode(final String phoneNumber ,final OnlineCallBack.CallBackString callBack){
		if(isEmptyStr(phoneNumber)){
			callBack.error("手机号不能为空");
			return;
		}
		// Asks the server to text a code to the number; bindingType BINDING_PHONE selects the
		// phone channel and the JSON status decides the outcome.
		final String url = ssoUrl() + "/account/manager/manager.do?manager=sendVerficationCode";
		final String failMessage = "发送验证码失败";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("发送验证码失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("bindingParam",phoneNumber);
				params.put("bindingType","BINDING_PHONE");
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("发送验证码失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							JSONObject jsonObject = new JSONObject(resultJson);
							if(jsonObject.optString("status").equals("success")){
								callBack.success(jsonObject.optString("message","发送验证码成功"),result);
								return;
							}
							callBack.error(jsonObject.optString("message","发送验证码失败"));
							return;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.error("发送验证码失败");
					}
				});
			}
		});
	}

	/**
	 * 修改绑定的手机号，首先确保手机验证码验证通过，这样才能进行下一步的操作
	 * @param phoneNumber
	 * @param code
	 * @param callBack
	 */
	public static void bindPhoneNumber(final String phoneNumber, final String code , final OnlineCallBack.CallBackString callBack){
		// Binds a phone after sendVerficationCode; both the number and the received code must be
		// non-empty.
		if(isEmptyStr(phoneNumber)){
			callBack.error("手机号不能为空");
			return;
		}
		if(isEmptyStr(code)){
			callBack.error("验证码不能为空");
			return;
		}
		final String url = ssoUrl() + "/account/manager/manager.do?manager=bindingUserInfo";
		final String failMessage = "绑定手机号失败";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("绑定手机号失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("bindingParam",phoneNumber);
				params.put("verificationCode",code);
				params.put("bindingType","BINDING_PHONE");
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("绑定手机号失败");
							return;
						}
						try {
							String response = EntityUtils.toString(result.getEntity(),Charset.UTF8.name());
							// This endpoint answers with HTML, so success is detected by the
							// confirmation text in the page rather than by a JSON field.
							if(response.contains("绑定手机成功")){
								callBack.success("绑定手机成功",result);
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						callBack.error("绑定手机号失败");
					}
				});
			}
		});
	}

	/**
	 * 修改绑定的邮箱，只有当用户点击了邮箱中的验证链接之后，才算完成邮箱的验证操作
	 * @param email
	 * @param callBack
	 */
	public static void bindEmail(final String email, final OnlineCallBack.CallBackString callBack){
		if(isEmptyStr(email)){
			callBack.error("邮箱不能为空");
			return;
		}
		// Asks the server to mail a confirmation link; the binding finishes only when the user
		// follows that link, so success here means only that the mail was sent.
		final String url = ssoUrl() + "/account/manager/manager.do?manager=sendBindingUrlToMailBox";
		final String failMessage = "邮箱绑定失败";
		final String sentMessage = "验证邮件已发送到邮箱";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("邮箱绑定失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("bindingParam",email);
				params.put("bindingType","BINDING_EMAIL");
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("邮箱绑定失败");
							return;
						}
						try {
							// No charset is given, so the body is decoded with the entity's
							// declared charset or the library default.
							String response = EntityUtils.toString(result.getEntity());
							if(response.contains("验证邮件已发送到邮箱")){
								callBack.success("验证邮件已发送到邮箱",result);
								return;
							}
							callBack.error("邮箱绑定失败");
							return;
						} catch (IOException e) {
							e.printStackTrace();
						}
						callBack.error("邮箱绑定失败");
					}
				});
			}
		});
	}

	/**
	 * 验证邮箱
	 * @param email
	 * @param callBack
	 */
	public static void validateEmail(final String email , final OnlineCallBack.CallBackString callBack){
		if(isEmptyStr(email)){
			callBack.error("邮箱不能为空");
			return;
		}
		// false selects BINDING_EMAIL in validateBindingInfo.
		validateBindingInfo(email,false,callBack);
	}

	/**
	 * 验证手机号
	 * @param phoneNumber
	 * @param callBack
	 */
	public static void validatePhoneNumber(final String phoneNumber , final OnlineCallBack.CallBackString callBack){
		if(isEmptyStr(phoneNumber)){
			callBack.error("手机号不能为空");
			return;
		}
		// true selects BINDING_PHONE in validateBindingInfo.
		validateBindingInfo(phoneNumber,true,callBack);
	}

	/**
	 * 校验手机号码或邮箱账户
	 * @param isPhone true为手机号码，false为邮箱账户
	 * @param callBack 校验成功，则返回成功成功，否则返回失败
	 */
	private static void validateBindingInfo(final String bindingParam,final boolean isPhone,final OnlineCallBack.CallBackString callBack){

		// Shared by validateEmail and validatePhoneNumber; it checks with the server whether the
		// account value can be bound and relies on the JSON status field.
		if(isEmptyStr(bindingParam)){
			callBack.error("账号不能为空");
			return;
		}
		final String url = ssoUrl() + "/account/manager/manager.do?manager=validateBindingInfo";
		initModifyPassword(new CommonHandler.OneArg<Boolean>() {
			@Override
			public void handle(Boolean arg) {
				if(!arg){
					callBack.error("验证密码失败");
					return;
				}
				Map<String,String> params = new HashMap<>();
				// The binding type tells the server how to read bindingParam; the two callers fix
				// it per channel.
				if(isPhone){
					params.put("bindingType","BINDING_PHONE");
				} else {
					params.put("bindingType","BINDING_EMAIL");
				}
				params.put("bindingParam",bindingParam);
				httpPost(url, params, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("验证账号失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							JSONObject jsonObject = new JSONObject(resultJson);
							if(jsonObject.optString("status").equals("success")){
								callBack.success(jsonObject.optString("message","验证账号成功"),result);
								return;
							}
							callBack.error(jsonObject.optString("message","验证账号失败"));
							return;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.error("验证账号失败");
					}
				});
			}
		});
	}

	/**
	 * 根据url获取Bitmap对象
	 * @param url
	 * @param callBack
	 */
	public static void getBitmapByUrl(final String url , final OnlineCallBack.CallBackBitmap callBack){
		// Checks only the static loggedIn flag; the GET itself uses the stored session cookie via
		// httpGetDefault.
		if(!loggedIn){
			callBack.error("未登录online");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				httpGetDefault(url, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("获取bitmap对象失败");
							return;
						}
						// The raw response is passed with a null message; the entity must be read
						// inside success, because httpGet aborts the request once this callback
						// returns.
						callBack.success(null,result);
					}
				});
			}
		});
	}

	
	public static void getAllColorTable(final int page, final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				// Lists portal data filtered by one fixed directory id, newest first; the
				// timestamp parameter "t" changes on every call.
				final String url = portalUrl() + "/web/datas.json";
				Map<String,String> params = new HashMap<>();
				params.put("orderBy",MyContentOderBy.LASTMODIFIEDTIME.name());
				params.put("orderType",OrderType.DESC.name());
				try {
					// The JSON array literal is URL-encoded here because httpGet appends query
					// values exactly as given.
					params.put("dirIds", URLEncoder.encode("[\"76\"]","UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				params.put("currentPage",page+"");
				params.put("t",String.valueOf(getCurrentDate().getTime()));
				// Unlike the two list methods below, this uses plain httpGet, so no session cookie
				// is attached and only what the endpoint returns without a login comes back.
				httpGet(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("获取颜色表失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							callBack.success(resultJson,result);
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("解析数据失败");
						}
					}
				});
			}
		});
	}

	/**
	 * 获取当前用户所有的符号库列表
	 * @param page  符号库列表的页数
	 * @param callBack 请求成功之后回调，符号库的所有符号列表信息
	 */
	public static void getAllUserSymbolyLibList(final int page , final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/datas.json";
				Map<String,String> params = new HashMap<>();
				params.put("orderBy","LASTMODIFIEDTIME");
				params.put("orderType","DESC");
				try {
					// Same request shape as getAllColorTable but a different fixed directory id,
					// and sent with the stored session cookie.
					params.put("dirIds", URLEncoder.encode("[\"89\"]","UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				params.put("currentPage",page+"");
				params.put("t",String.valueOf(getCurrentDate().getTime()));
				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("获取符号库数据失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							callBack.success(resultJson,result);
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("解析数据失败");
						}
					}
				});
			}
		});
	}

	/**
	 * 获取当前用户不在文件夹中的数据列表
	 * @param page 请求数据的页数
	 * @param callBack 请求成功之后回调，数据列表信息
	 */
	public static void getAllUserDataList(final int page, final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/datas.json";
				Map<String,String> params = new HashMap<>();
				params.put("orderBy","LASTMODIFIEDTIME");
				params.put("orderType","DESC");
				// Asks only for data that sits in no directory.
				params.put("isNotInDir","true");
				params.put("currentPage",page+"");
				params.put("t",String.valueOf(getCurrentDate().getTime()));
				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("获取用户数据失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							callBack.success(resultJson,result);
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("解析数据失败");
						}
					}
				});
			}
		});
	}

	/**
	 * 根据名称删除已经创建的服务
	 *
	 * @param serviceName 已经存在的服务的名称
	 * @param callBack 回调函数
	 */
	public static void deleteServiceByName(final String serviceName, final OnlineCallBack.CallBackString callBack) {
		// Resolves a service title to an id by listing every service, then deletes by id.
		if (isEmptyStr(serviceName)) {
			callBack.error("服务名称不能为空");
			return;
		}
		getServiceList(new OnlineCallBack.CallBackString() {
			@Override
			public void onError(String exception) {
				// Any list failure is reported with the empty-name message, not the list error
				// text.
				callBack.error("服务名称不能为空");
			}

			public void onDataLoaded(String result) {
				String resultJson = result;
				String id = null;
				JSONArray results = null;
				try {
					JSONObject resultJsonObject = new JSONObject(resultJson);
					results = resultJsonObject.optJSONArray("content");
					// The loop has no break, so when several services share the title the id of
					// the last one in list order is used.
					for (int i = 0; i < results.length(); i++) {
						JSONObject identity = results.optJSONObject(i);
						String tmpServiceName = identity.optString("resTitle");
						if (tmpServiceName.equals(serviceName)) {
							id = identity.optString("id");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (id == null) {
					callBack.error("请输入正确的服务名称");
				} else {
					// deleteServiceById starts its own initHttp thread and reports the final
					// result to the same callback.
					deleteServiceById(id,callBack);
				}
			}

			@Override
			public void onSucceed(Object o) {
				// The success value arrives here as an Object and is cast to the JSON string
				// onDataLoaded expects.
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * 通过服务Id或者数据Id来删除已经创建的服务
	 *
	 * @param id 已经存在的服务Id或者数据Id
	 * @param callBack 回调函数
	 */
	public static void deleteServiceById(final String id, final OnlineCallBack.CallBackString callBack) {
		// Deletes services by id through the OkHttp DELETE variant, which passes a null response
		// on both outcomes.
		if (isEmptyStr(id)) {
			callBack.error("id不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final Map<String, String> params = new HashMap<>();
				// The id is wrapped as a one-element array and not URL-encoded: id "42" gives the
				// query ids=[42].
				params.put("ids", "[" + id + "]");
				final String delServiceUrl = portalUrl() + "/web/services.json";
				httpDelete(delServiceUrl, params, getDefaultJsessionidCookieMap(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if (!isSuccess) {
							callBack.error("删除失败");
							return;
						}
						// Success here means the reply was 2xx and its JSON "succeed" was true, as
						// checked inside httpDelete.
						callBack.success("删除成功",result);
					}
				});
			}
		});
	}

	/**
	 * 根据服务的名称和服务类型删除服务
	 *
	 * @param name 已存在的数据的名称
	 * @param serviceType 服务类型
	 * @param callBack 回调函数
	 */
	public static void deleteService(final String name, final EnumServiceType serviceType, final OnlineCallBack.CallBackString callBack) {
		// Unpublishes one service of a data item: it finds the item's dataId and serviceId by name
		// and type, then sends "false" to the data's publish-status endpoint.
		if(isEmptyStr(name)){
			callBack.error("数据名称不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				getDataList(new OnlineCallBack.CallBackString() {
					@Override
					public void onError(String exception) {
						callBack.error(exception);
					}

					public void onDataLoaded(final String result) {
						// Lookup and PUT run on another new thread outside initHttp's lock, using
						// whichever shared client exists at that moment.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 根据数据名称，在获取数据列表信息中获取serviceId，dataId
								getServiceIdByName(result,name, serviceType,new CommonHandler.TwoArg<String, String>() {
									@Override
									public void handle(String dataId, String serviceId) {
										if (dataId == null || serviceId == null) {
											callBack.error("请输入正确的文件名");
											return;
										}
										// publishServiceById sends "true" to this same endpoint;
										// the body value selects publish or unpublish.
										final String url = portalUrl() + "/web/mycontent/datas/" + dataId + "/publishstatus.json";
										Map<String, String> params = new HashMap<>();
										params.put("serviceType", serviceType.name());
										params.put("serviceID", serviceId);
										httpPut(url, params, getDefaultJsessionidCookieMap(), "false", new CommonHandler.TwoArg<Boolean, HttpResponse>() {
											@Override
											public void handle(Boolean isSuccess, HttpResponse result) {
												if (!isSuccess) {
													callBack.error("删除失败");
													return;
												}
												String jsonString = "";
												boolean succeed = false;
												try {
													jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
													JSONObject jsonObject = new JSONObject(jsonString);
													// getBoolean throws when "succeed" is absent; the
													// catch leaves succeed false, so that case is
													// reported as a failure.
													succeed = jsonObject.getBoolean("succeed");
												} catch (IOException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												if (succeed) {
													callBack.success("删除成功",null);
												} else {
													callBack.error("删除失败");
												}
											}
										});
									}
								});
							}
						}).start();
					}

					@Override
					public void onSucceed(Object o) {
						onDataLoaded((String) o);
					}
				});
			}
		});
	}


	/**
	 * 通过数据名称删除已经存在的数据
	 *
	 * @param name 已经存在的数据的名字
	 * @param callBack 回调函数
	 */
	public static void deleteData(final String name, final OnlineCallBack.CallBackString callBack) {
		// Deletes a data item found by file name without extension, then removes the data and its
		// published services by id.
		if(isEmptyStr(name)){
			callBack.error("数据名称不能为空");
			return;
		}
		getDataList(new OnlineCallBack.CallBackString() {
			@Override
			public void onError(String exception) {
				callBack.error(exception);
			}

			public void onDataLoaded(String result) {
				// Returns null when nothing matches, which produces the wrong-name error rather
				// than a request.
				String dataId = getDataIdByName(result, name);
				if (dataId != null) {
					deleteDataById(dataId, callBack);
				} else {
					callBack.error("请输入正确的数据名称");
				}
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * 通过数据Id删除已经存在的数据及数据相关联的已经发布的服务
	 *
	 * @param dataId 已经存在的数据Id
	 * @param callBack 回调函数
	 */
	public static void deleteDataById(final String dataId, final OnlineCallBack.CallBackString callBack) {
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				// The id goes straight into the path with no empty check, unlike the other by-id
				// methods.
				final String deleteDataUrl = portalUrl() + "/web/mycontent/datas/" + dataId + ".json";
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpDelete(deleteDataUrl, null, headMap, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("删除失败");
							return;
						}
						callBack.success("删除成功",result);
					}
				});
			}
		});
	}

	/**
	 * 找回密码第四步 提交新密码
	 * @param newPassword 新密码
	 * @param callBack 回调函数
	 */
	public static void retrievePasswordFourth(final String newPassword, final OnlineCallBack.CallBackString callBack){
		// Recovery step four, the last: posts the new password using the execution token left in
		// pageHtml by step three.
		if (isEmptyStr(newPassword)){
			callBack.error("新密码不能为空");
			return;
		}
		// A plain thread is used instead of initHttp, so the existing client and the server
		// session cookie it gathered in earlier steps are kept; going through initHttp would drop
		// them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// analysisParams puts "" for any field absent from the page, so a stale or null
				// pageHtml still yields a map and the POST is sent with empty tokens.
				Map<String, String> resultStr = analysisParams(pageHtml, "_eventId", "execution");
				resultStr.put("newpassword",newPassword);
				String url = ssoUrl() + "/password?service=" + portalUrl();
				httpPost(url, resultStr, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("修改密码失败");
							return;
						}
						callBack.success("修改密码成功",result);
					}
				});
			}
		}).start();
	}

	/**
	 * 找回密码第三步 确定安全码，并进入设置新密码界面
	 * @param safeCode
	 * @param callBack  回调函数
	 */
	public static void retrievePasswordThird(final String safeCode, final OnlineCallBack.CallBackString callBack){
		// Step three: submits the security code the server sent in step two.
		if (isEmptyStr(safeCode)){
			callBack.error("安全码不能为空");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> resultStr = analysisParams(pageHtml, "_eventId_proceed", "execution");
				resultStr.put("safecode",safeCode);
				String url = ssoUrl() + "/password?service=" + portalUrl();
				httpPost(url, resultStr, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						String failMessage = "确认安全码失败";
						if(!isSuccess){
							callBack.error(failMessage);
							return;
						}
						try {
							// The new page replaces pageHtml even when it reports a wrong code, so
							// step four always reads the latest execution token.
							pageHtml = EntityUtils.toString(result.getEntity());
							// The server reports a wrong code in the page body with status 200, so
							// the text is checked before success is reported.
							if (pageHtml.contains("安全码输入错误")) {
								callBack.error("安全码输入错误");
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error(failMessage);
							return;
						}
						callBack.success("安全码验证成功",result);
					}
				});
			}
		}).start();

	}

	/**
	 * 找回密码第二步 发送安全码
	 * @param callBack 回调函数
	 */
	public static void retrievePasswordSecond(final OnlineCallBack.CallBackString callBack){
		// Step two: presses the send button on the page from step one so the server sends the
		// security code; the response becomes the page step three parses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ssoUrl() + "/password?service=" + portalUrl();
				// "safecode" is read from the page as well and is usually "" at this point.
				Map<String, String> resultStr = analysisParams(pageHtml, "_eventId_send", "execution","safecode");
				httpPost(url, resultStr, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("发送安全码失败");
							return;
						}
						try {
							pageHtml = EntityUtils.toString(result.getEntity());
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("发送安全码失败");
							return;
						}
						callBack.success("发送安全码成功",result);
					}
				});
			}
		}).start();
	}

	/**
	 * 找回密码第一步 账号和验证码提交
	 * @param verifyCode 验证码,核对账号和验证码，给账号发送安全码
	 * @param account 账号，既可以注册邮箱，也可以注册手机号
	 * @param callBack 回调函数
	 */
	public static void retrievePassword(final String verifyCode, final String account, final boolean isPhone, final OnlineCallBack.CallBackString callBack) {
		// Step one, which needs verifyCodeImage to have run first so pageHtml holds the form and
		// the client holds the cookie tied to the captcha.
		if (isEmptyStr(account)){
			callBack.error("账号不能为空");
			return;
		}
		if (isEmptyStr(verifyCode)){
			callBack.error("验证码不能为空");
			return;
		}
		// The account format is checked locally with checkPhone or checkEmail before any network
		// call.
		if (isPhone){
			if (!checkPhone(account)){
				callBack.error("请输入正确的手机号");
				return;
			}
		}else {
			if (!checkEmail(account)){
				callBack.error("请输入正确的邮箱号");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ssoUrl() + "/password?service=" + portalUrl();
				Map<String, String> resultStr = analysisParams(pageHtml, "_eventId_submit", "execution");
				// The account is always sent in the "email" field; userType is what tells the
				// server whether it is a phone number or an address.
				resultStr.put("email",account);
				resultStr.put("verifycode",verifyCode);
				resultStr.put("userType",isPhone? "PHONE_TYPE":"EMAIL_TYPE");
				httpPost(url, resultStr, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("提交验证码失败");
							return;
						}
						try {
							pageHtml = EntityUtils.toString(result.getEntity());
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("提交验证码失败");
							return;
						}
						callBack.success("提交验证码成功",result);
					}
				});
			}
		}).start();
	}

	/**
	 * 获取图形验证码
	 * @param callBack 验证码回调函数
	 */
	public static void verifyCodeImage(final OnlineCallBack.CallBackBitmap callBack){
		// Starts a recovery session: loads the recovery page, keeps its HTML for step one, then
		// fetches the captcha image on the same client so the image and the session share one
		// cookie.
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle(){
				final String url = ssoUrl() + "/password?service=" + portalUrl();
				Map<String,String> param = new HashMap<>();
				httpGet(url, null, param, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("发送验证码失败");
							return;
						}
						try {
							// If reading the page fails, the previous pageHtml is kept and the
							// captcha is still fetched.
							pageHtml = EntityUtils.toString(result.getEntity());
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						String verifycodeimageUrl = ssoUrl() + "/verifycodeimage";
						Map<String , String> headMap = new HashMap<>();
						// The JSESSIONID is read from the client's cookie jar, not from this
						// response, and is "" when none was set.
						headMap.put("Cookie",getJsessionidCookie(result));
						httpGet(verifycodeimageUrl, null, headMap, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
							@Override
							public void handle(Boolean isSuccess, HttpResponse result) {
								if(!isSuccess){
									callBack.error("发送验证码失败");
									return;
								}
								// The image response is passed raw; the caller must consume its
								// stream inside success, before this request is aborted.
								callBack.success(null,result);
								return;
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 获取当前用户的全部服务列表
	 *
	 * @param callBack 回调
	 */
	private static void getServiceList(OnlineCallBack.CallBackString callBack) {
		// Fetches everything in one page by asking for page 1 with Integer.MAX_VALUE as the page
		// size; the name and id lookups rely on this.
		getServiceList(1, Integer.MAX_VALUE, ServiceListOderBy.UPDATETIME, OrderType.DESC, callBack);
	}

	/**
	 * 获取当前用户的服务列表
	 *
	 * @param page 获取的页数
	 * @param pageSize 返回服务的数量
	 * @param callBack 回调
	 */
	public static void getServiceList(int page, int pageSize, OnlineCallBack.CallBackString callBack) {
		getServiceList(page, pageSize, ServiceListOderBy.UPDATETIME, OrderType.DESC, callBack);
	}

	/**
	 * 获取当前用户的服务列表
	 *
	 * @param page 当前页数
	 * @param pageSize 页的大小
	 * @param orderBy 排序方式
	 * @param orderType 排序的具体参数
	 * @param callBack 回调
	 */
	private static void getServiceList(final int page, final int pageSize, final ServiceListOderBy orderBy,
									   final OrderType orderType, final OnlineCallBack.CallBackString callBack) {
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String serviceListUrl = portalUrl() + "/web/mycontent/services.json";
				Map<String, String> params = new HashMap<>();
				params.put("t", String.valueOf(getCurrentDate().getTime()));
				params.put("currentPage", page+"");
				params.put("pageSize", pageSize+"");
				params.put("orderBy", orderBy.name());
				params.put("orderType", orderType.name());
				httpGetDefault(serviceListUrl, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							// A non-200 reply becomes "error Code:" plus the status; a thrown
							// request gives just "error Code:".
							String errorCode = getResponseErrorCode(result);
							callBack.error(errorCode);
							return;
						}
						try {
							String jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("返回数据错误");
						}
					}
				});
			}
		});
	}

	/**
	 * 通过服务名称修改服务的可见性
	 *
	 * @param serviceName 服务名称
	 * @param isPublic 可见性
	 * @param callBack 回调函数
	 */
	public static void changeServiceVisiblityByName(final String serviceName, final boolean isPublic,
													final OnlineCallBack.CallBackString callBack) {
		if (isEmptyStr(serviceName)) {
			callBack.error("服务名不能为空");
			return;
		}
		// Looks up the first service with this title, then changes its sharing; unlike
		// deleteServiceByName, this stops at the first match.
		getServiceList(new OnlineCallBack.CallBackString() {
			public void onDataLoaded(final String result) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean found = false;
						String serviceId = "";
						try {
							JSONArray contents = new JSONObject(result).getJSONArray("content");
							for (int i = 0; i < contents.length(); i++) {
								JSONObject service = (JSONObject) contents.get(i);
								if (service.optString("resTitle").equals(serviceName)) {
									found = true;
									serviceId = service.optString("id");
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (found) {
							// changeServiceMethod starts its own initHttp thread, so the result
							// arrives on a third thread.
							changeServiceMethod(serviceId, isPublic, callBack);
						} else {
							callBack.error("请传入正确的服务名");
						}
					}
				}).start();
			}

			@Override
			public void onError(String exception) {
				callBack.error(exception);
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * 通过服务Id修改服务的可见性
	 *
	 * @param serviceId 服务Id
	 * @param isPublic 可见性
	 * @param callBack 回调函数
	 */
	public static void changeServiceVisiblity(final String serviceId, final boolean isPublic,
											  final OnlineCallBack.CallBackString callBack) {
		if (isEmptyStr(serviceId)) {
			callBack.error("id不能为空");
			return;
		}
		// The id is first confirmed to be in the caller's service list, so an id the user does not
		// own is refused locally with "请传入正确的服务id".
		getServiceList(new OnlineCallBack.CallBackString() {
			public void onDataLoaded(final String result) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean found = false;
						try {
							JSONArray contents = new JSONObject(result).getJSONArray("content");
							for (int i = 0; i < contents.length(); i++) {
								if (((JSONObject) contents.get(i)).optString("id").equals(serviceId)) {
									found = true;
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (found) {
							changeServiceMethod(serviceId, isPublic, callBack);
						} else {
							callBack.error("请传入正确的服务id");
						}
					}
				}).start();
			}

			@Override
			public void onError(String exception) {
				callBack.error(exception);
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * 修改服务的共享设置
	 *
	 * @param serviceId 服务Id
	 * @param isPublic 可见性
	 * @param callBack 回调函数
	 */
	private static void changeServiceMethod(final String serviceId, final boolean isPublic,
											final OnlineCallBack.CallBackString callBack) {
		// Sets who may read a service: public grants the GUEST user READ, private sends an empty
		// entity list.
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				String entities = isPublic ? "[{\"entityType\":\"USER\",\"entityName\":\"GUEST\",\"permissionType\":\"READ\"}]" : "[]";
				// Built by string concatenation with the id unquoted: service "5" made private
				// gives {"ids":[5],"entities":[]}.
				String content = "{\"ids\":[" + serviceId + "],\"entities\":" + entities + "}";
				Map<String, String> headMap = new HashMap<>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				final String url = portalUrl() + "/web/services/sharesetting.json";
				httpPut(url, null, headMap, content, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if (!isSuccess) {
							String errorCode = getResponseErrorCode(result);
							callBack.error(errorCode);
							return;
						}
						// As with the deletes, an absent "succeed" field or unreadable body counts
						// as failure.
						boolean succeed = false;
						try {
							String jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							succeed = new JSONObject(jsonString).getBoolean("succeed");
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (succeed) {
							callBack.success("改变数据状态成功", result);
						} else {
							callBack.error("改变数据状态失败");
						}
					}
				});
			}
		});
	}

	/**
	 * 通过数据名称修改数据的可见性
	 *
	 * @param dataName 数据名称
	 * @param isPublic 可见性
	 * @param callBack 回调函数
	 */
	public static void changeDataVisiblityByName(final String dataName, final boolean isPublic,
												 final OnlineCallBack.CallBackString callBack) {
		// Finds the data id by file name without extension, then changes that data's sharing.
		if (isEmptyStr(dataName)) {
			callBack.error("数据名称不能为空");
			return;
		}
		getDataList(new OnlineCallBack.CallBackString() {
			public void onDataLoaded(String result) {
				String dataId = getDataIdByName(result, dataName);
				if (dataId != null) {
					changeDataVisiblity(dataId, isPublic, callBack);
				} else {
					callBack.error("请输入正确的数据名称");
				}
			}

			@Override
			public void onError(String exception) {
				callBack.error(exception);
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * 通过数据Id修改数据的可见性
	 *
	 * @param dataId 数据Id
	 * @param isPublic 可见性
	 * @param callBack 回调函数
	 */
	public static void changeDataVisiblity(String dataId, final boolean isPublic,
										   final OnlineCallBack.CallBackString callBack) {
		if (isEmptyStr(dataId)) {
			callBack.error("id不能为空");
			return;
		}
		// Unlike the service variant, the body is only the entities array, and public grants GUEST
		// the DOWNLOAD permission instead of READ.
		final String url = portalUrl() + "/web/mycontent/datas/" + dataId + "/sharesetting.json";
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				String entities;
				if (isPublic) {
					entities = "[{\"entityType\":\"USER\",\"entityName\":\"GUEST\",\"dataPermissionType\":\"DOWNLOAD\"}]";
				} else {
					entities = "[]";
				}
				Map<String, String> headMap = new HashMap<>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPut(url, null, headMap, entities, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if (!isSuccess) {
							String errorCode = getResponseErrorCode(result);
							callBack.error(errorCode);
							return;
						}
						boolean succeed = false;
						try {
							String jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							succeed = new JSONObject(jsonString).getBoolean("succeed");
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (succeed) {
							callBack.success("改变数据状态成功", result);
						} else {
							callBack.error("改变数据状态失败");
						}
					}
				});
			}
		});
	}

	/**
	 * 发布服务，根据数据的名称来进行发布
	 *
	 * @param name 数据的名称
	 * @param callBack 回调函数
	 */
	public static void publishService(String name, EnumServiceType serviceType, final OnlineCallBack.CallBackString callBack) {
		// Publishes a service for a data item found by file name without extension; a name that
		// matches nothing is reported as a parse failure.
		if(isEmptyStr(name)){
			callBack.error("数据名称不能为空");
			return;
		}
		getDataList(new OnlineCallBack.CallBackString() {
			@Override
			public void onError(String exception) {
				callBack.error(exception);
			}

			public void onDataLoaded(String result) {
				// 根据数据名称，在获取数据列表信息中获取id
				String id = getDataIdByName(result, name);
				if (id != null) {
					publishServiceById(id, serviceType, callBack);
				} else {
					callBack.error("解析数据失败");
				}
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * 根据数据Id发布服务
	 *
	 * @param dataId 已经存在的数据Id
	 * @param callBack 回调函数
	 */
	public static void publishServiceById(final String dataId, final EnumServiceType serviceType, final OnlineCallBack.CallBackString callBack) {
		// Publishing takes two requests: an OkHttp PUT of "true" that starts publishing and
		// returns the new service id in "customResult", then a GET on the same path with the
		// .rjson suffix.
		final String dataUrl = portalUrl() + "/web/mycontent/datas/" + dataId + "/publishstatus.json";
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				Map<String,String> params = new HashMap<>();
				params.put("serviceType", serviceType.name());

				// Produces an empty "true" key in the query, so the URL ends up as
				// serviceType=<name>&true= or the reverse, since HashMap order is unspecified.
				params.put("true","");
				Map<String,String> head = new HashMap<>();
				head.put("Cookie", getDefaultJsessionidCookie());
				okhttpPut(dataUrl, params, head, "true", new CommonHandler.TwoArg<Boolean, Object>() {
					@Override
					public void handle(Boolean isSuccess, Object result) {
						if(!isSuccess){
							callBack.error("发布失败");
							return;
						}
						String jsonString = (String) result;
						boolean succeed = false;
						String customResult = null;
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							succeed = jsonObject.optBoolean("succeed");
							// optString returns "" rather than null when "customResult" is absent,
							// so the null check below passes and serviceID may be sent empty.
							customResult = jsonObject.optString("customResult");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!succeed) {
							callBack.error("第一次请求失败");
							return;
						}
						// This second step runs on OkHttp's callback thread and uses the shared
						// Apache client outside initHttp's lock.
						String dataUrl2 = portalUrl() + "/web/mycontent/datas/" + dataId + "/publishstatus.rjson";
						Map<String, String> params2 = new HashMap<>();
						if (customResult != null) {
							params2.put("serviceID", customResult);
						}
						params2.put("forPublish", "true");
						// The stored session cookie is attached by httpGetDefault; success needs
						// status 200 and "succeed" true.
						httpGetDefault(dataUrl2, params2, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
							@Override
							public void handle(Boolean isSuccess, HttpResponse result) {
								if(!isSuccess){
									String errorCode = getResponseErrorCode(result);
									callBack.error(errorCode);
									return;
								}
								String jsonString = "";
								boolean succeed = false;
								try {
									jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
									JSONObject jsonObject = new JSONObject(jsonString);
									succeed = jsonObject.getBoolean("succeed");
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (succeed) {
									callBack.success("发布成功",result);
								} else {
									callBack.error("发布失败");
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 获取当前用户所拥有数据的全部列表信息
	 *
	 * @param callBack 回调
	 */
	private static void getDataList(OnlineCallBack.CallBackString callBack) {
		// Same one-big-page trick as getServiceList; every by-name data method scans this result.
		getDataList(1, Integer.MAX_VALUE, callBack);
	}

	/**
	 * 获取指定用户所拥有数据的列表信息,指定用户所拥有的数据的数量
	 *
	 * @param page 获取的页数
	 * @param pageSize 返回数据的数量
	 * @param callBack 回调
	 */
	public static void getDataList(int page, int pageSize, OnlineCallBack.CallBackString callBack) {
		// Public paging entry that fixes the order to last-modified time, newest first.
		getDataList(page, pageSize, MyContentOderBy.LASTMODIFIEDTIME, OrderType.DESC, callBack);
	}


	/**
	 * 获得所有的数据信息列表
	 *
	 * @param page 当前页数
	 * @param pageSize 页的大小
	 * @param orderBy 排序方式
	 * @param orderType 排序的具体参数
	 * @param callBack  回调
	 */
	private static void getDataList(int page,
										int pageSize, MyContentOderBy orderBy, OrderType orderType, final OnlineCallBack.CallBackString callBack) {
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				Date currentDate = getCurrentDate();
				final String dataListUrl = portalUrl() + "/web/mycontent/datas.json";
				Map<String, String> params = new HashMap<>();
				long currentMillTime = currentDate.getTime();
				String currentTime = String.valueOf(currentMillTime);
				params.put("t", currentTime);
				params.put("currentPage", page+"");
				params.put("pageSize", pageSize+"");
				params.put("orderBy", orderBy.name());
				params.put("orderType", orderType.name());
				httpGetDefault(dataListUrl, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							// The status is appended with no separator, so a 404 reads "error
							// Code404", while getResponseErrorCode would give "error Code:404".
							String resultStr = "error Code";
							if (result!=null) {
								resultStr += result.getStatusLine().getStatusCode();
							}
							callBack.error(resultStr);
							return;
						}
						String jsonString;
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString,result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

	}

	/**
	 * 根据关键字查找数据列表
	 *
	 * @param keyWords 关键字
	 * @param callBack 回调
	 */
	private static void findDataListByKeyWords(String keyWords,
													final OnlineCallBack.CallBackString callBack) {
		// Searches with page 1 and Integer.MAX_VALUE as the page size.
		findDataListByKeyWords(1, Integer.MAX_VALUE, keyWords, callBack);
	}

	/**
	 * 根据关键字查找数据列表
	 *
	 * @param page 页数
	 * @param pageSize 页大小
	 * @param keyWords 数据名称
	 * @param callBack 回调
	 */
	private static void findDataListByKeyWords(int page, final int pageSize,
													final String keyWords, final OnlineCallBack.CallBackString callBack) {
		if (isEmptyStr(keyWords)) {
			callBack.error("数据名不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				Date currentDate = getCurrentDate();
				final String dataListUrl = portalUrl() + "/web/mycontent/datas.json";
				Map<String, String> params = new HashMap<>();
				long currentMillTime = currentDate.getTime();
				String currentTime = String.valueOf(currentMillTime);
				params.put("t", currentTime);
				params.put("currentPage", page+"");
				params.put("pageSize", pageSize+"");
				params.put("orderBy", MyContentOderBy.LASTMODIFIEDTIME.name());
				params.put("orderType", OrderType.DESC.name());
				// Limits keyword filtering to the file-name field; the value is a JSON array
				// literal sent as is.
				params.put("filterFields", "[\"FILENAME\"]");
				httpGetDefault(dataListUrl, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							String resultStr = "error Code";
							if (result != null) {
								resultStr += result.getStatusLine().getStatusCode();
							}
							callBack.error(resultStr);
							return;
						}
						String jsonString;
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString,result);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
					}
				});
			}
		});
	}

	/**
	 * 根据手机号码进行注册
	 * @param phoneNumber 手机号
	 * @param nickName 昵称
	 * @param verifyCode 短信验证码
	 * @param password 密码
	 */
	public static void registerWithPhone(final String phoneNumber , final String nickName ,final String verifyCode , final String password , final OnlineCallBack.CallBackString callBack){
		// Finishes phone registration; sendSMSVerifyCodeWithPhoneNumber must have run first,
		// because the execution token and the session cookie come from the page that call cached.
		if(!checkPhone(phoneNumber)){
			callBack.error("请输入正确的手机号");
			return;
		}
		if(isEmptyStr(nickName)){
			callBack.error("昵称不能为空");
			return;
		}
		if(isEmptyStr(verifyCode)){
			callBack.error("验证码不能为空");
			return;
		}
		if(isEmptyStr(password)){
			callBack.error("密码不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				if(registerPageHtml==null){
					callBack.error("请先获取验证码");
					return;
				}
				// Takes the execution token and the register button value from the cached page;
				// absent fields become "".
				Map<String,String> params = analysisParams(registerPageHtml , "execution","_eventId_register");
				params.put("phoneNumber",phoneNumber);
				params.put("nickname",nickName);
				params.put("SMSVerifyCode",verifyCode);
				params.put("password",password);
				Map<String , String> head = new HashMap<>();
				// Reuses the cookie from the send-code step so the server ties the SMS code to
				// this submission.
				head.put("Cookie",registerCookie);
				httpPost(phoneRegisterPostUrl(), params, head, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						String failMessage = "注册失败";
						if (!isSuccess){
							callBack.error(failMessage);
							return;
						}
						try {
							String resultStr = EntityUtils.toString(result.getEntity());
							// The server answers a rejected registration with a 200 page, so known
							// error texts are searched for; any other 200 page counts as success.
							if(resultStr.contains("手机号已注册")) {
								callBack.error("手机号已注册");
								return;
							}else if(resultStr.contains("昵称已存在")) {
								callBack.error("昵称已存在");
								return;
							}else if(resultStr.contains("短信验证码错误")){
								callBack.error("短信验证码错误");
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error(failMessage);
							return;
						}
						callBack.success("注册成功",result);
					}
				});
			}
		});
	}

	/**
	 * 发送验证码
	 * @param phoneNumber 手机号
	 */
	public static void sendSMSVerifyCodeWithPhoneNumber(final String phoneNumber , final OnlineCallBack.CallBackString callBack ){
		// Loads the phone registration page, caches its HTML and cookie for registerWithPhone,
		// then posts the number with the send event so the server texts a code.
		if(isEmptyStr(phoneNumber)){
			callBack.error("手机号不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				httpGet(phoneRegisterPageUrl(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("获取验证码失败");
							return;
						}
						Map<String,String> params = null;
						try {
							// Cleared first so that if reading the page throws, registerWithPhone
							// finds null and asks for a code instead of reusing an older page.
							registerPageHtml = null;
							registerPageHtml = EntityUtils.toString(result.getEntity());
							params = analysisParams(registerPageHtml,"execution","_eventId_send");
							registerCookie = getJsessionidCookie(result);
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("获取验证码失败");
							return;
						}
						params.put("phoneNumber",phoneNumber);
						Map<String , String> head = new HashMap<>();
						head.put("Cookie",registerCookie);
						httpPost(phoneRegisterSubmitUrl(), params, head, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
							@Override
							public void handle(Boolean isSuccess, HttpResponse result) {
								if(!isSuccess){
									callBack.error("获取验证码失败");
									return;
								}
								callBack.success("验证码发送成功",result);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 用邮箱地址进行注册
	 *
	 * @param email 邮箱
	 * @param nickName 昵称
	 * @param password 密码
	 * @param callBack 回调
	 */
	public static void registerWithEmail(final String email, final String nickName, final String password,
													final OnlineCallBack.CallBackString callBack) {
		// Email registration needs no earlier step: it loads the page and posts the form in one
		// flow within the same client.
		if (!checkEmail(email)) {
			callBack.error("请输入正确的邮箱号");
			return;
		}
		if (isEmptyStr(nickName)) {
			callBack.error("昵称不能为空");
			return;
		}
		if (isEmptyStr(password)) {
			callBack.error("密码不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String failMessage = "注册失败";
				httpGet(registerPageUrl(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error(failMessage);
							return;
						}
						Map<String, String> params = null;
						try {
							String html = EntityUtils.toString(result.getEntity());
							// execution, _eventId and submit are read from the page's hidden
							// inputs; the user fields are added afterwards.
							params = analysisParams(html, "execution", "_eventId", "submit");
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error(failMessage);
							return;
						}
						params.put("email", email);
						params.put("nickname", nickName);
						params.put("password", password);

						Map<String, String> head = new HashMap<String, String>();
						// getJsessionidCookie returns "" rather than null when no session cookie
						// was set, so this branch proceeds with an empty Cookie header in that
						// case.
						if (getJsessionidCookie(result) != null) {
							head.put("Cookie", getJsessionidCookie(result));
						} else {
							callBack.error("there is no jsessionid,分析网页出错");
							return;
						}
						httpPost(registerPostUrl(), params, head, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
							@Override
							public void handle(Boolean isSuccess, HttpResponse result) {
								if(!isSuccess){
									callBack.error(failMessage);
									return;
								}
								String resultStr;
								try {
									resultStr = EntityUtils.toString(result.getEntity());
									// Like phone registration, rejections come back in a 200 page
									// and are told apart by their text.
									if(resultStr.contains("邮箱已注册")) {
										callBack.error("邮箱已注册");
										return;
									}else if(resultStr.contains("昵称已存在")) {
										callBack.error("昵称已存在");
										return;
									}
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error(failMessage);
									return;
								}
								// Success means the server accepted the form and mailed a
								// confirmation link.
								callBack.success("验证邮件已发送到邮箱",result);
								return;
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 根据用户名和密码进行登录
	 *
	 * @param username 用户名
	 * @param pwd 密码
	 * @param callback 用于返回登录后请求操作的结果
	 */
	public static void login(String username, String pwd, LoginCallback callback) {

		// The callback is stored before the check, so a call with both values null replaces the
		// previous callback and returns without reporting anything.
		loginCallback = callback;
		if (username == null && pwd == null) {
			return;
		}
		if (loginSession == null) {
			loginSession = new LoginSession();
		}
		userName = username;
		password = pwd;
		new Thread(new Runnable() {

			@Override
			public synchronized void run() {

				// Offline failure goes through printInfo and messageHandler instead of calling the
				// callback directly.
				if (appContext != null && !isNetworkConnected(appContext)) {
					String info = "无网络连接";
					Log.e("SuperMap", info);
					printInfo(info, 12306);
					return;
				}

				// Shutting down and dropping the old client makes initHttpClient build a new one,
				// so the login starts with an empty cookie jar.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
				loginSession.reset();
				initHttpClient();
				// Login is three requests on one client: the form GET collects JSESSIONID and
				// hidden tokens, the credential POST must return a redirect Location, and
				// sendThirdRequest follows it, loads the user's profile, stores the session and
				// confirms with finalRequest.
				boolean isReq = sendFirstRequest();
				if (isReq) {
					if (sendSecondRequest()) {
						// The cookie jar is captured before following the redirect so
						// initAccountInfo and logout can restore it on later clients.
						cookieStore = httpClient.getCookieStore();
						sendThirdRequest(false);
					}
				}

			}
		}).start();
	}

	/**
	 * 通过手机号码登录Online
	 * @param phoneNumber 手机号码
	 * @param pwd 密码
	 * @param callback 登录回调
	 */
	public static void loginByPhoneNumber(String phoneNumber, String pwd, final LoginCallback callback) {
		// Phone login reuses sendFirstRequest for the tokens but posts through httpPost with
		// loginType PHONE_TYPE.
		loginCallback = callback;
		if (phoneNumber == null && pwd == null) {
			loginCallback.loginFailed("手机号和密码不能为空");
			return;
		}
		if (callback == null) {
			loginCallback.loginFailed("回调不能为空");
			return;
		}
		// The network check here runs on the caller's thread and calls the callback directly,
		// unlike login.
		if (appContext != null && !isNetworkConnected(appContext)) {
			loginCallback.loginFailed("无网络连接");
			return;
		}
		if (loginSession == null) {
			loginSession = new LoginSession();
		}
		userName = phoneNumber;
		password = pwd;
		// initHttp replaces the client first, so sendFirstRequest starts with an empty cookie jar.
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				String failMessage = "注册失败";
				loginSession.reset();
				boolean isReq = sendFirstRequest();
				if (!isReq) {
					printInfo("注册失败", 12306);
					return;
				}
				Map<String,String> params = new HashMap<>();
				params.put("loginType","PHONE_TYPE");
				params.put("username", userName);
				params.put("password", password);
				params.put("lt", loginSession.ltToken);
				params.put("execution", loginSession.execution);
				params.put("_eventId", loginSession.eventId);
				try {
					String submit = "登录";
					// The same GBK-bytes-decoded-as-UTF-8 conversion as in modifyNickname; if it
					// fails the field is left out.
					params.put("submit",new String(submit.getBytes("gbk"),"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Map<String,String> head=new HashMap<>();
				head.put("Cookie", loginSession.sessionCookie);

				httpPost(loginUrl(), params, head, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						// httpPost reports only 200 as success, so a successful login shows up as
						// a failure with status 302; a 302 with a Location continues to
						// sendThirdRequest(true), and a 200 (the form shown again) falls through
						// to the failure message.
						if(!isSuccess && result!=null && result.getStatusLine().getStatusCode() == 302){
							loginSession.redirectLocation = getLocation(result);
							cookieStore = httpClient.getCookieStore();
							if (loginSession.redirectLocation == null) {
								String info = "用户名或用户密码错误";
								printInfo(info, 12306);
								return;
							} else {
								sendThirdRequest(true);
							}
							return;
						}
						printInfo("注册失败", 12306);
					}
				});
			}
		});
	}
	
	/**
	 * 系统注销函数
	 */
	@Deprecated
	public static void logout() {
		// Same as logout with a callback, but the outcome is only printed and logged.
		logout(null);
	}
	
	/**
	 * 系统注销函数
	 */
	public static void logout(final OnlineCallBack.CallBackString callBack) {
		new Thread(new Runnable() {

			@Override
			public synchronized void run() {

				// Logs out of the portal and, on a redirect reply, wipes the saved account and
				// drops the client.
				HttpGet httpGet = new HttpGet(portalUrl() + "/services/security/logout");
				try {
					if (loggedIn && httpClient != null) {
						// Redirects are disabled so the 301 or 302 the portal sends on logout
						// stays visible as the status.
						httpGet.getParams().setParameter("http.protocol.handle-redirects", false);
						// 其间的请求可能已换了 httpClient，用登录时的 Cookie
						if (cookieStore != null) {
							httpClient.setCookieStore(cookieStore);
						}
						HttpResponse res = httpClient.execute(httpGet);
						int resStatus = res.getStatusLine().getStatusCode();
						// 注销后门户重定向（302 Found）
						if (resStatus == 301 || resStatus == 302) {
							// clear() removes every saved key; writing an empty "onlineSecretKey"
							// afterwards makes later default-cookie requests send "JSESSIONID="
							// with no value.
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.clear();
							editor.commit();
							editor.putString("onlineSecretKey", "");
							editor.commit();

							httpClient.getConnectionManager().shutdown();
							httpClient = null;
							loggedIn = false;
							// Only the cookie jar is reset by clear(); loginSession keeps its old
							// values.
							clear();
							System.out.println("注销成功");
							if (callBack != null) {
								callBack.onSucceed("注销成功");
							}

						} else {
							Log.e("OnlineLogout", "注销失败");
							if (callBack != null) {
								callBack.error("注销失败");
							}
						}
					} else {
						// Reached when loggedIn is false or no client exists; no request is sent.
						System.out.println("you don't login online");
						if (callBack != null) {
							callBack.error("注销失败");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.error("注销失败");
					}

				} finally {
					if (httpGet != null) {
						httpGet.abort();
					}
				}

			}
		}).start();
	}

	// 对请求参数值进行URL编码
	private static String encodeParam(String value) {
		// Null passes through as null, and httpGet skips null query values, so an absent keyword
		// drops the parameter instead of sending it empty.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	// 判断字符串是否是空白,如果是true
	private static boolean isEmptyStr(String str) {
		// Whitespace-only strings are not treated as empty; only null and "" are.
		if (str == null || str.equals("")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 初始化登录的HttpClient
	 *
	 */
	private static void initHttpClient() {

		// Only builds a client when none exists; callers that want a fresh one, such as login and
		// initHttp, null the field first.
		if (httpClient == null) {
			
			httpClient = CloseableHttpClientFactory.getInstance().createHttpClient();
			// Both timeouts are in milliseconds: 1,000,000 ms is about 16.7 minutes.
			httpClient.getParams().setIntParameter("http.socket.timeout", 1000000);
			httpClient.getParams().setIntParameter("http.connection.timeout", 1000000);
		}
	}

	/**
	 * 信息输出给客户端UI层
	 *
	 * @param info 输出信息
	 * @param what handle中的what
	 */
	private static void printInfo(String info, int what) {
		// Posts the text to messageHandler; only what codes 12306 and 12307 do in the handler
		// matters to callers.
		String infoStr = info;
		Message msg = messageHandler.obtainMessage(what);
		msg.obj = infoStr;
		messageHandler.sendMessage(msg);
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates it, here
	 * the thread that first loads this class, so login failures from printInfo arrive on that
	 * thread.
	 */
	private static Handler messageHandler = new Handler() {

		public void handleMessage(Message res) {

			switch (res.what) {

				// Code 12307 maps to loginSuccess, but finalRequest calls loginSuccess directly on
				// the worker thread and nothing in this class posts 12307.
				case 12307:

					if (loginCallback != null) {
						loginCallback.loginSuccess();
					}

					break;
				// Code 12306 maps to loginFailed with the posted text; other codes are ignored.
				case 12306:

					if (loginCallback != null) {
						loginCallback.loginFailed((String) res.obj);
					}

					break;

				default:

					break;

			}

		}

	};

	/**
	 * Tokens of one login attempt: analysisResponseContent fills ltToken, execution, eventId and
	 * the first session cookie, sendSecondRequest fills redirectLocation, and sendThirdRequest
	 * replaces the cookie.
	 */
	static class LoginSession {

		public String ltToken;
		public String execution;
		public String eventId;
		public String sessionCookie;
		public String redirectLocation;

		/**
		 * Called at the start of each login so values from an earlier attempt cannot reach the new
		 * form POST.
		 */
		public void reset() {

			this.ltToken = null;
			this.execution = null;
			this.eventId = null;
			this.sessionCookie = null;
			this.redirectLocation = null;
		}
	}

	/**
	 * URI overload used by the generic httpGet and the login steps; it sets a Chinese
	 * Accept-Language so the server's replies contain the Chinese texts the code searches for.
	 */
	private static HttpGet getHttpGet(URI urlString) {
		HttpGet req = new HttpGet();
		req.setURI(urlString);
		req.setHeader("Accept-Language", "zh-CN,zh;q=0.9");
		return req;

	}

	/**
	 * Every PUT gets a form-urlencoded Content-Type header, including those whose body is JSON
	 * text.
	 */
	private static HttpPut getHttpPut(URI urlString) {
		HttpPut req = new HttpPut();
		req.setURI(urlString);
		req.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return req;

	}

	/**
	 * Defined with the same header as the PUT builder; the deletes in this class go through OkHttp
	 * instead.
	 */
	private static HttpDelete getHttpDelete(URI uri) {
		HttpDelete req = new HttpDelete();
		req.setURI(uri);
		req.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return req;
	}

	/**
	 * Login step one: GETs the login form without following redirects, so a 200 form page is
	 * expected.
	 */
	private static boolean sendFirstRequest() {

		boolean result = false;
		HttpGet httpGet = null;
		try {
			httpGet = getHttpGet(new URI(loginUrl()));
			httpGet.getParams().setParameter("http.protocol.handle-redirects", false);
			HttpResponse response = httpClient.execute(httpGet);

			// The entity is read inside analysisResponseContent before the finally block aborts
			// the request.
			result = analysisResponseContent(response);

		} catch (URISyntaxException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		return result;
	}

	/**
	 * Reads the session id from the client's cookie jar rather than from response headers; when
	 * several JSESSIONID cookies exist the last one wins.
	 */
	private static boolean analysisResponseContent(HttpResponse response) {

		String sessionCookie = null;
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			if ("JSESSIONID".equals(cookie.getName())) {
				sessionCookie = cookie.getName() + "=" + cookie.getValue();
			}
		}
		if (sessionCookie == null || sessionCookie.isEmpty()) {
			String info = "there is no jsessionid,分析网页出错";
			// This failure calls loginFailed directly on the worker thread, not through
			// messageHandler.
			if (loginCallback != null) {
				loginCallback.loginFailed(info);
			}
			return false;
		} else {
			loginSession.sessionCookie = sessionCookie;
		}
		String html = "";
		try {
			html = EntityUtils.toString(response.getEntity(), Charset.UTF8.name());
			if (response.getStatusLine().getStatusCode() == 200) {
				Document document = Jsoup.parse(html);
				// Elements.attr gives the first matching input's value, or "" when none exists, so
				// an unexpected page yields empty tokens rather than an exception.
				Elements inputLt = document.select("input[name=lt]");
				loginSession.ltToken = inputLt.attr("value");
				Elements eventIdElements = document.select("input[name=_eventId]");
				loginSession.eventId = eventIdElements.attr("value");
				Elements exeElements = document.select("input[name=execution]");
				loginSession.execution = exeElements.attr("value");
				return true;
			} else {
				// A non-200 form page is reported with its status, for example "Error Code 500".
				String info = "Error Code " + response.getStatusLine().getStatusCode();
				if (loginCallback != null) {
					loginCallback.loginFailed(info);
				}
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Login step two: posts the credentials and tokens with redirects disabled, so the outcome is
	 * judged from the Location header, not the status.
	 */
	private static boolean sendSecondRequest() {

		boolean result = false;
		HttpPost request = getHttpPost(loginUrl());
		request.getParams().setParameter("http.protocol.handle-redirects", false);
		// 对参数列表进行设置
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("lt", loginSession.ltToken));
		params.add(new BasicNameValuePair("execution", loginSession.execution));
		params.add(new BasicNameValuePair("_eventId", loginSession.eventId));
		HttpResponse response;
		try {
			request.setHeader("Cookie", loginSession.sessionCookie);
			request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			response = httpClient.execute(request);
			loginSession.redirectLocation = getLocation(response);

			// No Location means the server showed the form again; that case is always reported as
			// wrong username or password.
			if (loginSession.redirectLocation == null) {
				String info = "用户名或用户密码错误";
				if (loginCallback != null) {
					loginCallback.loginFailed(info);
				}
				return false;
			} else {
				result = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (request != null) {
				request.abort();
			}
		}

		return result;

	}

	/**
	 * Builds through HttpRequestBase and casts back; if the URI is malformed the error is printed
	 * and the request goes out without a URI.
	 */
	private static HttpPost getHttpPost(String urlString) {
		HttpRequestBase req = new HttpPost();
		try {
			req.setURI(new URI(urlString));
			req.addHeader("Content-Type", "application/x-www-form-urlencoded;" + "charset=utf-8");
			req.setHeader("Accept-Language", "zh-CN,zh;q=0.9");
			req.setHeader("Connection", "keep-alive");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (HttpPost) req;
	}

	/**
	 * String overload used for the redirect target in sendThirdRequest; it sets a form
	 * Content-Type instead of Accept-Language.
	 */
	private static HttpGet getHttpGet(String urlString) {
		HttpGet req = new HttpGet();
		try {
			req.setURI(new URI(urlString));
			req.addHeader("Content-Type", "application/x-www-form-urlencoded;" + "charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Returns the first Location header's value, or null when there is none.
	 */
	private static String getLocation(HttpResponse response) {

		String locationStr = null;
		if (response.getHeaders("Location").length == 0) {
			return null;
		}
		Header locationHeader = response.getHeaders("Location")[0];
		locationStr = locationHeader.getValue();
		return locationStr;
	}

	/**
	 * Login step three: follows the redirect with the client's default redirect handling, then
	 * reads the session cookie again because the portal may have issued a new one.
	 */
	private static void sendThirdRequest(boolean isPhone) {
		HttpGet thirdHg = getHttpGet(loginSession.redirectLocation);
		try {
			HttpResponse thirdHr = httpClient.execute(thirdHg);

			String sessionValue = null;
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				if ("JSESSIONID".equals(cookie.getName())) {
					loginSession.sessionCookie = cookie.getName() + "=" + cookie.getValue();
					sessionValue = cookie.getValue();
				}
			}
			String serverResult = "";
			String urlStr = "";
			if (isPhone) {
				urlStr = portalUrl() + "/web/users/online.rjson?phoneNumber=" + userName;
			} else {
				if (checkEmail(userName)) {
					urlStr = portalUrl() + "/web/users/online.rjson?email=" + userName;
				} else {
					urlStr = portalUrl() + "/web/users/online.rjson?nickname=" + userName;
				}
			}
			// Returns null unless the reply is 200; initUserName then fails to parse it and leaves
			// the user fields as they were.
			serverResult = connServerResult(urlStr, loginSession.sessionCookie);
			initUserName(serverResult);
			if (appContext != null) {
				String currentDate = DateFormatString(getCurrentDate());
				// Replaces the saved account with nickname, password, session id and a timestamp;
				// the session id saved here is what every default-cookie request sends afterwards.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.clear();
				editor.commit();
				editor.putString("username", nickName);
				editor.putString("password", password);
				editor.putString("onlineSecretKey", sessionValue);
				editor.putString("currentDate", currentDate);
				editor.commit();
			}
			// Login is confirmed only by finalRequest; reaching this point does not set loggedIn.
			finalRequest();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			thirdHg.abort();
		}
	}

	/**
	 * Loads the portal home page with the session cookie; only a 200 reply sets loggedIn and calls
	 * loginSuccess, and any other outcome reports nothing.
	 */
	private static void finalRequest() {

		HttpGet finalGet = null;
		try {
			finalGet = getHttpGet(new URI(portalUrl() + "/"));
			finalGet.setHeader("Cookie", loginSession.sessionCookie);
			HttpResponse finalResponse = httpClient.execute(finalGet);
			int statusCodeInt = finalResponse.getStatusLine().getStatusCode();
			if (statusCodeInt == 200) {
				loggedIn = true;
				System.out.println("登录成功");
				if (loginCallback != null) {
					loginCallback.loginSuccess();
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (finalGet != null) {
				finalGet.abort();
			}
		}
	}

	private static String DateFormatString(Date date) {

		// The pattern gives a 24-hour year-month-day hour:minute:second text, with a new formatter
		// on each call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);

	}

	/**
	 * The two local variables are always null, so both branches always run: the static nickName
	 * and userName are overwritten from the profile, and userName takes the email field, which is
	 * "" when the profile has none.
	 */
	private static void initUserName(String data) {

		String nickName = null;
		String email = null;

		try {

			JSONObject result = new JSONObject(data);
			if (nickName == null) {
				OnlineService.nickName = result.optString("nickname").toString().trim();
			}
			if (email == null) {
				OnlineService.userName = result.optString("email").toString().trim();

			}
			OnlineService.email = result.optString("email").toString().trim();
			OnlineService.phoneNumber = result.optString("phoneNumber").toString().trim();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * 判断手机号码是否合法
	 * @param phoneNum
	 * @return
	 */
	private static boolean checkPhone(String phoneNum) {
		// The length check runs first; then the number must start with one of the listed prefixes
		// and be followed by exactly eight digits, so "13812345678" matches and "12345678901" does
		// not.
		String regex = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$";
		if (phoneNum.length() != 11) {
			return false;
		} else {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(phoneNum);
			return m.matches();
		}
	}


	private static boolean checkEmail(String email) {
		boolean isCheck = false;
		if (null != email && !"".equals(email)) {
			try {
				Pattern p = Pattern.compile(
						"^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				Matcher m = p.matcher(email);
				isCheck = m.matches();
			} catch (Exception e) {
				isCheck = false;
			}
		}
		return isCheck;
	}

	/**
	 * Blocking GET with an explicit Cookie header on the shared client; the body is returned only
	 * for status 200, and null on any other status or exception.
	 */
	private static String connServerResult(String urlStr, String cookie) {

		HttpGet infoGet = new HttpGet(urlStr);
		String serverResult = null;
		HttpResponse infoResponse = null;

		try {
			infoGet.setHeader("Cookie", cookie);

			infoResponse = httpClient.execute(infoGet);

			if (infoResponse.getStatusLine().getStatusCode() == 200) {
				serverResult = EntityUtils.toString(infoResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			infoGet.abort();
		}

		return serverResult;
	}
	
	
	/**
	 * 创建客户端的工厂类，以单例模式管理httpClient
	 */
	static class CloseableHttpClientFactory {

		/**
		 * Lazily created without synchronization, so two threads arriving together may each build
		 * an instance.
		 */
		private static CloseableHttpClientFactory instance = null;
		
		private CloseableHttpClientFactory(){
			
		}
		
		public static CloseableHttpClientFactory getInstance(){
			if(instance==null){
				instance = new CloseableHttpClientFactory();
				// Opens the same preferences file as the constructor when a context is known, so a
				// client can still reach the session id if init ran but the field was reset.
				if (appContext != null) {
					mSharedPreferences = appContext.getSharedPreferences("OLAccountManager",
							Context.MODE_PRIVATE);
				}
			}
			return instance;
		}
		
		/**
		 * 创建支持http和https的客户端
		 * @return
		 */
		@SuppressWarnings("deprecation")
		public synchronized DefaultHttpClient createHttpClient() {
			
			// Each call builds a new client with its own thread-safe connection manager: plain
			// sockets on port 80 and the custom TLS factory on 443.
			BasicHttpParams params_mgr = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// The static field is replaced on every build, so each client's https scheme uses the
			// factory made for it.
			sslSocketFactory = SSLTrustAllSocketFactory.createTrustAllFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params_mgr, schemeRegistry);
			return new DefaultHttpClient(cm, params_mgr);
		}

		/**
		 * https连接的Socket工厂类
		 *
		 */
		static class SSLTrustAllSocketFactory extends SSLSocketFactory {

			/**
			 * Source of all TLS sockets; the parent's own socket factory is bypassed by the two
			 * overrides.
			 */
			private SSLContext sslContext;

			/**
			 * Layered form used when TLS is opened over an existing connection, for example
			 * through a proxy; it delegates to sslContext.
			 */
			public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
					throws IOException, UnknownHostException {
				return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			}

			public Socket createSocket() throws IOException {
				return sslContext.getSocketFactory().createSocket();
			}

			/**
			 * 使用系统默认的证书校验创建SSLContext
			 * 
			 * @param truststore
			 * @throws Throwable
			 */
			@SuppressWarnings("deprecation")
			public SSLTrustAllSocketFactory(KeyStore truststore) throws Throwable {
				// The parent needs a keystore, so an empty loaded one is passed in; the sockets it
				// hands out come from sslContext instead.
				super(truststore);

				try {
					sslContext = SSLContext.getInstance("TLS");
					// Null key managers, trust managers and random source make JSSE use the
					// platform defaults for certificate checks.
					sslContext.init(null, null, null);
					setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			/**
			 * 生成一个Socket工厂类
			 * 
			 * @return
			 */
			public static org.apache.http.conn.ssl.SSLSocketFactory createTrustAllFactory() {
				KeyStore truststore;

				try {
					// Loading with a null stream creates an empty keystore of the platform's
					// default type.
					truststore = KeyStore.getInstance(KeyStore.getDefaultType());
					truststore.load(null, null);

					return new SSLTrustAllSocketFactory(truststore);

				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				// Any failure returns null, and that null is what createHttpClient registers for
				// https.
				return null;
			}
		}

	}

	/**
	 * Last factory built by createHttpClient; nothing else in this class reads it.
	 */
	private static SSLSocketFactory sslSocketFactory;

	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	private static boolean isNetworkConnected(Context context) {
		// True only when an active network exists and reports both available and connected; a null
		// context gives false.
		boolean result = false;
		ConnectivityManager manager = null;
		if (context != null) {
			manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (manager != null && manager.getActiveNetworkInfo() != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo.isAvailable() && networkInfo.isConnected()) {
				Log.i("Devices", "Network is available");
				result = true;
			}
		}
		if (!result) {
			Log.e("Devices", "Network isn't available");
		}
		return result;
	}

	/**
	 * 根据数据名获取数据之后，进行数据类型的下载
	 * @param dataName 数据名
	 */
	public static void downloadFile(final Context context, final String dataName ,String dir){
		// This overload has no listener, so a failed list request or an unknown name ends without
		// any report.
		downloadDir = dir;
		getDataList(new OnlineCallBack.CallBackString() {
			@Override
			public void onError(String exception) {

			}

			public void onDataLoaded(String result) {
				String dataId = getDataIdByName(result, dataName);
				if (dataId != null) {
					// The cookie comes from loginSession, which holds a value only after a login
					// attempt in this process, not from the saved preferences.
					new DownloadFile(context, dataId, downloadDir, loginSession.sessionCookie ,null).downLoad();
				}
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * Same lookup as the overload above, but both a list failure and an unknown name reach the
	 * listener's onError.
	 */
	public static void downloadFile(final Context context, final String dataName ,String dir,final DownloadFile.DownloadListener downloadListener){
		downloadDir = dir;
		getDataList(new OnlineCallBack.CallBackString() {
			@Override
			public void onError(String exception) {
				downloadListener.onError();
			}

			public void onDataLoaded(String result) {
				String dataId = getDataIdByName(result, dataName);
				if (dataId != null) {
					new DownloadFile(context, dataId, downloadDir, loginSession.sessionCookie ,downloadListener).downLoad();
				}else {
					downloadListener.onError();
				}
			}

			@Override
			public void onSucceed(Object o) {
				onDataLoaded((String) o);
			}
		});
	}

	/**
	 * Downloads by id directly, skipping the list lookup; empty id or directory fails on the
	 * caller's thread.
	 */
	public static void downloadFileById(final Context context , String id , String dir , final DownloadFile.DownloadListener downloadListener){
		if(isEmptyStr(id) || isEmptyStr(dir)){
			downloadListener.onError();
			return;
		}
		new DownloadFile(context,id,dir,loginSession.sessionCookie,downloadListener).downLoad();
	}

	public static void downloadResourceFileById(final Context context , String id , String dir , final DownloadResourceFile.DownloadListener downloadListener){
		if(isEmptyStr(id) || isEmptyStr(dir)){
			downloadListener.onFailure();
			return;
		}
		// The stored application context is passed, not the context argument.
		new DownloadResourceFile(appContext,id,dir,loginSession.sessionCookie,downloadListener).downLoad();
	}

	/**
	 * 根据文件名和文件路径进行文件的上传，不需要监听进度。
	 * @param fileName
	 * @param filePath
	 */
	public static void uploadFile(String fileName , String filePath){
		// This overload gives GetUpLoadID the in-memory login cookie, while the later overloads
		// use the saved session id.
		uploadFilePath  = filePath;
		uploadFileName  = fileName;
		new GetUpLoadID(loginSession.sessionCookie, fileName, new GetUpLoadID.GetUpLoadIDCallback() {
			@Override
			public void UpLoadID(String id) {
				ProgressUploadFile progressUploadFile = new ProgressUploadFile();
				// The upload starts only after GetUpLoadID supplies an id; a null listener means
				// no progress is reported.
				progressUploadFile.run(uploadFilePath, uploadFileName, id, getDefaultJsessionidCookie(),null);
			}
		});
	}

	/**
	 * 文件上传，并定义监听事件监听函数，返回文件上传的进度
	 * @param fileName
	 * @param filePath
	 */
	public static void uploadFile(String fileName , String filePath , final UploadFile.UploadListener uploadListener){
		uploadFilePath = filePath;
		uploadFileName = fileName;
		// Passes the saved session cookie both for getting the id and for the upload itself.
		new GetUpLoadID(getDefaultJsessionidCookie(), fileName, new GetUpLoadID.GetUpLoadIDCallback() {
			@Override
			public void UpLoadID(String result) {
				ProgressUploadFile uploadFile = new ProgressUploadFile();
				uploadFile.run(uploadFilePath , uploadFileName,result ,getDefaultJsessionidCookie(),uploadListener);
			}
		});
	}

	/**
	 * 文件上传，并定义监听事件监听函数，返回文件上传的进度
	 * @param fileName 上传的文件的名称
	 * @param filePath 上传的文件的路径
	 * @param fileParent 将要上传的文件指定的文件夹名称
	 * @param dataType 上传文件的类型
	 */
	public static void uploadFile(String fileName , String filePath , String fileParent ,final DataType dataType , final UploadFile.UploadListener uploadListener){
		uploadFilePath = filePath;
		uploadFileName = fileName;
		// Adds a target folder name and the data type's string form to the id request.
		new GetUpLoadID(getDefaultJsessionidCookie(), fileName, fileParent, dataType.toString(), new GetUpLoadID.GetUpLoadIDCallback() {
			@Override
			public void UpLoadID(String result) {
				ProgressUploadFile uploadFile = new ProgressUploadFile();
				uploadFile.run(uploadFilePath , uploadFileName,result,getDefaultJsessionidCookie(),uploadListener);
			}
		});
	}

	/**
	 * 文件上传，并定义监听事件监听函数，返回文件上传的进度
	 * @param fileName 上传的文件的名称
	 * @param filePath 上传的文件的路径
	 * @param description  将要上传的文件类型的描述
	 * @param tag  将要上传的文件所要归类的标签
	 * @param listener 将要上传的文件上传成功之后，进行回调函数监听。
	 */
	public static void uploadFile(String fileName , String filePath , String description , String tag ,final DataType dataType , final UploadFile.UploadListener listener){
		uploadFilePath = filePath;
		uploadFileName = fileName;
		// Adds a description and a tag to the id request; the upload step is the same as in the
		// other overloads.
		new GetUpLoadID(getDefaultJsessionidCookie(), fileName, description, tag, dataType.toString(), new GetUpLoadID.GetUpLoadIDCallback() {
			@Override
			public void UpLoadID(String result) {
				ProgressUploadFile uploadFile = new ProgressUploadFile();
				uploadFile.run(uploadFilePath , uploadFileName , result ,getDefaultJsessionidCookie(),listener);
			}
		});
	}

	// 根据数据名称获取数据的id
	private static String getDataIdByName(String dataList, String dataName) {
		String dataId = null;
		try {
			JSONObject jsonObject = new JSONObject(dataList);
			JSONArray contents = jsonObject.getJSONArray("content");
			for (int i = 0; i < contents.length(); i++) {
				JSONObject data = contents.getJSONObject(i);
				String fileName = data.optString("fileName", null);
				if (fileName != null && fileName
						.substring(0, fileName.lastIndexOf(".")).equals(dataName)) {
					dataId = data.optString("id");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataId;
	}

	// 根据数据名称查找服务id，数据id
	private static void getServiceIdByName(String dataList, String dataName, EnumServiceType serviceType,
											 final CommonHandler.TwoArg<String, String> callBack) {
		// Only zip files are considered: "roads.zip" has length 9, and cutting 4 characters gives
		// "roads". The first service of the requested type supplies both ids.
		try {
			JSONObject jsonObject = new JSONObject(dataList);
			JSONArray contents = jsonObject.getJSONArray("content");
			for (int i = 0; i < contents.length(); i++) {
				JSONObject data = contents.getJSONObject(i);
				String fileName = data.optString("fileName", null);
				// 寻找zip文件
				if (fileName != null && fileName.endsWith(".zip") &&
						fileName.substring(0, fileName.length() - 4).equals(dataName)) {
					JSONArray dataItemServices = data.optJSONArray("dataItemServices");
					// 寻址相应serviceId
					for (int j = 0; j < dataItemServices.length(); j++) {
						JSONObject service = dataItemServices.getJSONObject(j);
						if (service.optString("serviceType").equals(serviceType.name())) {
							callBack.handle(service.optString("dataID"), service.optString("serviceID"));
							return;
						}
					}
					// Once the zip is found, the outer search stops even when it has no service of
					// that type, and the callback then gets (null, null).
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached whenever no matching service was returned, so the callback runs exactly once on
		// every path that does not throw.
		callBack.handle(null, null);
	}
	
	/**
	 * 初始化HttpClient
	 *
	 * @param callBack 回调函数
	 */
	private static void initHttp(final CommonHandler.EmptyArg callBack) {
		// Each call gets a new thread that takes the class lock, discards the current client,
		// builds a new one and runs the callback while still holding the lock; so blocking
		// requests made inside the callback finish before another initHttp can swap the client.
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				synchronized (OnlineService.class) {
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
						httpClient = null;
					}
					initHttpClient();
					callBack.handle();
				}
			}
		}).start();
	}

	/**
	 * 带默认Cookie的简单get请求
	 *
	 * @param url  请求url
	 * @param callBack 请求回调函数
	 */
	private static void httpGetDefault(String url, CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// Convenience form with no query and no extra headers.
		httpGetDefault(url, null, null, callBack);
	}

	/**
	 * 设置Cookie的get请求
	 *
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param callBack 请求回调函数
	 */
	private static void httpGetDefault(String url, Map<String, String> queryParams, Map<String, String> headers,
							  CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// The caller's header map is changed in place, and any Cookie it already held is
		// overwritten with the saved session id.
		if (headers == null) {
			headers = new HashMap<>();
		}
		// Before login or after logout the key is absent or empty, so the header is "JSESSIONID="
		// with no value.
		headers.put("Cookie", "JSESSIONID=" + mSharedPreferences.getString("onlineSecretKey", ""));
		httpGet(url, queryParams, headers, callBack);
	}

	/**
	 * 简单的get请求
	 *
	 * @param url  请求url
	 * @param callBack 请求回调函数
	 */
	private static void httpGet(String url, CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// No headers and no query, and redirects are not followed.
		httpGet(url, null, null,callBack);
	}

	/**
	 * get请求
	 *
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param callBack 请求回调函数
	 */
	static void httpGet(String url, Map<String, String> queryParams, Map<String, String> headers,
							  CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// Defaults to not following redirects, so a 302 is reported as a failure with the response
		// attached.
		httpGet(url, queryParams, headers,false , callBack);
	}

	/**
	 * get请求
	 *
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param allowRedirects 是否允许自定向
	 * @param callBack 请求回调函数
	 */
	static void httpGet(String url, Map<String, String> queryParams, Map<String, String> headers,Boolean allowRedirects,
							  CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		HttpGet req = null;
		try {
			// Keys follow HashMap order, null values are skipped and values are appended
			// unencoded, so callers must encode them; {currentPage:"1", checkStatus:null} gives
			// url?currentPage=1.
			if (queryParams != null) {
				StringBuilder sb = new StringBuilder(url + "?");
				Iterator<String> iterator = queryParams.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String param = queryParams.get(key);
					if (param == null) {
						continue;
					}
					sb.append(key + "=" + param + "&");
				}
				String s = sb.toString();
				// Removes the trailing "&", or the "?" when every value was null, so an all-null
				// map leaves the URL unchanged.
				url = s.substring(0, s.length() - 1);
			}
			req = getHttpGet(new URI(url));
			if (headers != null) {
				Iterator<String> hIterator = headers.keySet().iterator();
				while (hIterator.hasNext()) {
					String key = hIterator.next();
					String value = headers.get(key);
					req.setHeader(key, value);
				}
			}
			if (!allowRedirects) {
				req.getParams().setParameter("http.protocol.handle-redirects", false);
			}
			HttpResponse result = httpClient.execute(req);
			// Only 200 counts as success; every other status reaches the callback as false
			// together with the response, so callers can read the error body.
			if (result.getStatusLine().getStatusCode() == 200) {
				callBack.handle(true, result);
			}else {
				callBack.handle(false, result);
			}
			// The callback runs inside the try, before the finally block aborts the request, so
			// the response entity is readable only during the callback.
			return;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(req!=null){
				req.abort();
			}
		}
		// 请求未发出或请求异常
		callBack.handle(false, null);

	}

	/**
	 * post请求
	 *
	 * @param url  请求url
	 * @param params 网络请求参数
	 * @param headers 请求头
	 * @param text 上传文本
	 * @param callBack 请求回调函数
	 */
	private static void httpPost(String url, Map<String, String> params, Map<String, String> headers, String text,
							  CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// Form fields become a UTF-8 url-encoded entity; redirects are always disabled, so a login
		// redirect shows up as a non-200 failure.
		HttpPost request = null;
		try {
			request = getHttpPost(url);
			// 对参数列表进行设置
			if (params != null) {
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String name = iterator.next();
					String value = params.get(name);
					paramList.add(new BasicNameValuePair(name, value));
				}
				request.setEntity(new UrlEncodedFormEntity(paramList, "utf-8"));
			}
			if (headers != null) {
				Iterator<String> hIterator = headers.keySet().iterator();
				while (hIterator.hasNext()) {
					String key = hIterator.next();
					String value = headers.get(key);
					request.setHeader(key, value);
				}
			}
			// A text body replaces any form entity set above, so a call that passes both sends
			// only the text.
			if(text!=null){
				request.setEntity(new StringEntity(text, "utf-8"));
			}
			request.getParams().setParameter("http.protocol.handle-redirects", false);
			HttpResponse result = httpClient.execute(request);
			if (result.getStatusLine().getStatusCode() == 200) {
				callBack.handle(true, result);
			}else {
				callBack.handle(false, result);
			}
			return;
		} catch (IOException e) {
			// Only IO errors are caught here; after one is caught, the callback is called once
			// with (false, null).
			e.printStackTrace();
		}finally {
			if(request!=null){
				request.abort();
			}
		}
		// 请求异常
		callBack.handle(false, null);
	}

	/**
	 * put请求
	 *
	 * @param url  请求url
	 * @param headers 请求头
	 * @param callBack 请求回调函数
	 */
	private static void httpPut(String url, Map<String, String> params, Map<String, String> headers,
					   CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// PUT with no body.
		httpPut(url, params, headers, null, callBack);
	}

	/**
	 * put请求
	 *
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param content 网络请求文本
	 * @param callBack 请求回调函数
	 */
	private static void httpPut(String url, Map<String, String> queryParams, Map<String, String> headers,
							String content,
							  CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		HttpPut req = null;
		try {
			// Unlike httpGet, null values are not skipped: a null value is appended as the text
			// "null".
			if (queryParams != null) {
				StringBuilder sb = new StringBuilder(url + "?");
				Iterator<String> iterator = queryParams.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String param = queryParams.get(key);
					sb.append(key + "=" + param + "&");
				}
				String s = sb.toString();
				url = s.substring(0, s.length() - 1);
			}
			req = getHttpPut(new URI(url));
			if (content != null) {
				req.setEntity(new StringEntity(content, "utf-8"));
			}
			if (headers != null) {
				Iterator<String> hIterator = headers.keySet().iterator();
				while (hIterator.hasNext()) {
					String key = hIterator.next();
					String value = headers.get(key);
					req.setHeader(key, value);
				}
			}
			// Redirects are disabled and only 200 counts as success; as with httpGet, the entity
			// must be read inside the callback before the request is aborted.
			req.getParams().setParameter("http.protocol.handle-redirects", false);
			HttpResponse result = httpClient.execute(req);
			if (result.getStatusLine().getStatusCode() == 200) {
				callBack.handle(true, result);
			}else {
				callBack.handle(false, result);
			}
			return;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(req!=null){
				req.abort();
			}
		}
		// 请求未发出或请求异常
		callBack.handle(false, null);
	}

	/**
	 * put请求
	 *
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param content 网络请求文本
	 * @param callBack 请求回调函数
	 */
	private static void okhttpPut(String url, Map<String, String> queryParams, Map<String, String> headers,
							String content,
							final CommonHandler.TwoArg<Boolean, Object> callBack) {
		// Same query building as httpPut, including "null" for null values.
		if (queryParams != null) {
			StringBuilder sb = new StringBuilder(url + "?");
			Iterator<String> iterator = queryParams.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String param = queryParams.get(key);
				sb.append(key + "=" + param + "&");
			}
			String s = sb.toString();
			url = s.substring(0, s.length() - 1);
		}

		// A new OkHttp client is built per call with 100-second connect and read timeouts and a
		// 120-second write timeout; its TLS factory comes from createSSLSocketFactory.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(100, TimeUnit.SECONDS)//设置连接超时时间
				.readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
				.writeTimeout(120, TimeUnit.SECONDS)//设置写的超时时间
				.sslSocketFactory(createSSLSocketFactory())
				.build();
		MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
		RequestBody body = RequestBody.create(mediaType,content);

		Request.Builder requestBuilder = new Request.Builder()
				.put(body).url(url);
		if (headers != null) {
			Iterator<String> hIterator = headers.keySet().iterator();
			while (hIterator.hasNext()) {
				String key = hIterator.next();
				String value = headers.get(key);
				requestBuilder.addHeader(key, value);
			}
		}
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		// enqueue returns at once; the callback runs later on an OkHttp thread, outside initHttp's
		// lock.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("shibai","");
				callBack.handle(false,null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Success passes the body text instead of the response, because string() reads and
				// closes the body.
				if(response.isSuccessful()){
                   String jsonString = response.body().string();
					callBack.handle(true,jsonString);
				}else {
					// Non-2xx replies are closed and reported as (false, null) with no body.
					response.close();
					callBack.handle(false,null);
				}
			}
		});

	}

	/**
	 *  delete请求
	 * 
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param callBack 请求回调函数
	 */
	private static void httpDelete(String url, Map<String, String> queryParams, Map<String, String> headers,
						  CommonHandler.TwoArg<Boolean, HttpResponse> callBack) {
		// Used for the plain deletes; it reports true only when the reply is 2xx and its JSON
		// "succeed" is true, and always passes a null response.
		if (queryParams != null) {
			StringBuilder sb = new StringBuilder(url + "?");
			Iterator<String> iterator = queryParams.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String param = queryParams.get(key);
				sb.append(key + "=" + param + "&");
			}
			String s = sb.toString();
			url = s.substring(0, s.length() - 1);
		}
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(100,TimeUnit.SECONDS)
				.readTimeout(100,TimeUnit.SECONDS)
				.writeTimeout(120,TimeUnit.SECONDS)
				.sslSocketFactory(createSSLSocketFactory())
				.build();

		Request.Builder requestBuilder = new Request.Builder()
				.delete().url(url);
		if(headers!=null){
		Iterator<String> hIterator = headers.keySet().iterator();
		while (hIterator.hasNext()) {
			String key = hIterator.next();
			String value = headers.get(key);
			requestBuilder.addHeader(key, value);
		  }
		}
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("shibai","");
				callBack.handle(false,null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				if(response.isSuccessful()){
					String jsonString = response.body().string();
					boolean succeed = false;
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// getBoolean throws when the field is absent; the catch leaves succeed
						// false, so that reply is treated as failure.
						succeed = jsonObject.getBoolean("succeed");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (succeed) {
						callBack.handle(true,null);
					}else {
						callBack.handle(false, null);
					}
				}else {
					callBack.handle(false, null);
				}
			}
		});
	}

	/**
	 * delete请求
	 *
	 * @param url  请求url
	 * @param queryParams 请求参数
	 * @param headers 请求头
	 * @param listener 请求回调函数
	 */
	private static void httpDelete(String url, Map<String, String> queryParams, Map<String, String> headers,
								   GroupDeleteListener listener) {
		// Listener variant used for groups: successful replies reach onComplete with the body
		// text, and failures carry the body plus OkHttp's response summary.
		if (queryParams != null) {
			StringBuilder sb = new StringBuilder(url + "?");
			Iterator<String> iterator = queryParams.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String param = queryParams.get(key);
				sb.append(key + "=" + param + "&");
			}
			String s = sb.toString();
			url = s.substring(0, s.length() - 1);
		}
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(100,TimeUnit.SECONDS)
				.readTimeout(100,TimeUnit.SECONDS)
				.writeTimeout(120,TimeUnit.SECONDS)
				.sslSocketFactory(createSSLSocketFactory())
				.build();

		Request.Builder requestBuilder = new Request.Builder()
				.delete().url(url);
		if(headers!=null){
			Iterator<String> hIterator = headers.keySet().iterator();
			while (hIterator.hasNext()) {
				String key = hIterator.next();
				String value = headers.get(key);
				requestBuilder.addHeader(key, value);
			}
		}
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Network failures report only the exception message.
				Log.e(logTag, e.getMessage());
				listener.onError(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				if(response.isSuccessful()){
					String jsonString = "";
					boolean succeed = false;
					try {
						jsonString = response.body().string();
						JSONObject jsonObject = new JSONObject(jsonString);
						succeed = jsonObject.getBoolean("succeed");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (succeed) {
						listener.onComplete(jsonString);
					}else {
						// A 2xx reply without "succeed" true is still an error and passes the body
						// to onError.
						listener.onError(jsonString + ", " + response.toString());
					}
				}else {
					String jsonString = "";
					try {
						jsonString = response.body().string();
					} catch (Exception e){
						Log.e(logTag, e.getMessage());
					}

					listener.onError(jsonString + "," + response.toString());
				}
			}
		});
	}

	/**
	 * 获取jsessionid返回到Cookie中
	 *
	 * @param response 请求返回值
	 * @return
	 */
	private static String getJsessionidCookie(HttpResponse response) {
		// The response argument is ignored; the id comes from the shared client's cookie jar, and
		// "" is returned when none is present.
		String result = "";
		String jsessionid = getJsessionid(response);
		if (jsessionid == null) {
			return result;
		}
		return "JSESSIONID" + "=" + jsessionid;
	}

	/**
	 * 获取默认的jsessionid的Cookie
	 * 
	 * @return
	 */
	public static String getDefaultJsessionidCookie() {
		// Reads the saved id from the login or logout step; before any login the default "" gives
		// "JSESSIONID=".
		String id = mSharedPreferences.getString("onlineSecretKey", "");
		if (id == null) {
			return "";
		}
		return "JSESSIONID" + "=" + id;
	}

	/**
	 * 获取默认的jsessionid的Cookie，构造成map
	 * 
	 * @return
	 */
	private static Map<String, String> getDefaultJsessionidCookieMap() {
		// Wraps the saved cookie in a new header map each call, so callers can add to it.
		Map<String, String> param = new HashMap<>();
		param.put("Cookie", getDefaultJsessionidCookie());
		return param;
	}

	/**
	 *  获取当前请求的返回结果中的JsessionId
	 * @param response 网络请求返回
	 * @return
	 */
	private static String getJsessionid(HttpResponse response) {
		// Scans the current client's cookie jar; the last JSESSIONID found wins, and an empty
		// value counts as none.
		String jsessionid = null;
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			if ("JSESSIONID".equals(cookie.getName())) {
				jsessionid = cookie.getValue();
			}
		}
		if (jsessionid == null || jsessionid.isEmpty()) {
			return null;
		}
		return jsessionid;
	}

	/**
	 * 根据需要的参数名称来获取网页参数
	 * @param html 网页源代码
	 * @param params 参数名称
	 * @return
	 */
	private static Map<String, String> analysisParams(String html, String... params) {
		// Null HTML returns an empty map, so callers that add fields still get a usable map.
		Map<String, String> resultStr = new HashMap<>();
		if (html == null) {
			return resultStr;
		}
		Document document = Jsoup.parse(html);
		for (String param : params) {
			String value = new String();
			// Each name picks the first input with that name attribute; for example ("execution",
			// "_eventId_send") yields that input's value and "" for any input absent from the
			// page.
			value = document.select("input[name="+param+"]").attr("value");
			if(value==null||value.isEmpty()){
				resultStr.put(param, "");
			}else {
				resultStr.put(param, value);
			}
		}
		return resultStr;
	}

	/**
	 * 获得网络请求返回码
	 * @param result
	 * @return
	 */
	private static String getResponseErrorCode(HttpResponse result) {
		// A null response, from a thrown request, gives just "error Code:"; a 403 reply gives
		// "error Code:403".
		String resultStr = "error Code:";
		if (result != null) {
			resultStr += result.getStatusLine().getStatusCode();
		}
		return resultStr;
	}

	//获取使用系统默认证书校验的SSLSocketFactory
	private static javax.net.ssl.SSLSocketFactory createSSLSocketFactory() {
		// Any exception is swallowed and null is returned; null key and trust managers make JSSE
		// use the platform defaults.
		javax.net.ssl.SSLSocketFactory ssfFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null,
					new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (Exception e) {
		}
		return ssfFactory;
	}

	/**
	 * Lists groups; the join types become a JSON array of enum names, for example ["A","B"], which
	 * is URL-encoded because httpGet appends values unencoded.
	 */
	public static  void getGroupsInfo(final int page, final int pageSize,
											  final GroupOrderBy orderBy, final String keyWords,
											  final JoinTypes[] joinTypes, final OrderType orderType,
											  final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups.json";
				Map<String,String> params = new HashMap<>();
				params.put("currentPage",page+"");
				params.put("pageSize",pageSize+"");
				params.put("orderBy",orderBy.name());
				// A null keyword stays null after encoding and httpGet then leaves the parameter
				// out.
				params.put("keywords",encodeParam(keyWords));
				params.put("orderType",orderType.name());
				try {
					JSONArray jsonArray = new JSONArray();
					for(int i = 0;i < joinTypes.length;i++){
						jsonArray.put(joinTypes[i].name());
					}
					params.put("joinTypes", URLEncoder.encode(jsonArray.toString(),"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						// Group calls pass the server's error body to error when a response
						// exists, and "unknown error!" otherwise.
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Same paging, sort and keyword handling as getGroupsInfo, scoped to the user's own groups and
	 * without join types.
	 */
	public static void getMyGroupsInfo(final int page, final int pageSize,
											   final GroupOrderBy orderBy,
											   final String keyWords, final OrderType orderType,
											   final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/mycontent/groups.json";
				Map<String,String> params = new HashMap<>();
				params.put("currentPage",page+"");
				params.put("pageSize",pageSize+"");
				params.put("orderBy",orderBy.name());
				params.put("keywords",encodeParam(keyWords));
				params.put("orderType",orderType.name());
				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Creates a group by posting a JSON body through httpPost's text path with the saved session
	 * cookie.
	 */
	public static void createGroup(final String groupName,
								   final String tags, final boolean isPublic, final String description,
								   final GroupRole role, final boolean needCheck, final OnlineCallBack.CallBackString callBack){
		if(isEmptyStr(groupName)){
			callBack.error("群组名称不能为空");
			return;
		}
		if(isEmptyStr(tags)){
			callBack.error("群组标签不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				JSONObject jsonObject = new JSONObject();
				try {
					// In org.json, putting a null value removes the key, so "icon" never appears
					// in the body.
					jsonObject.put("icon",null);
					jsonObject.put("groupName",groupName);
					// Tags are sent as one string with brackets, for example "[a,b]", not as a
					// JSON array.
					jsonObject.put("tags","["+tags+"]");
					jsonObject.put("isPublic",isPublic);
					jsonObject.put("description",description);
					jsonObject.put("resourceSharer",role.name());
					jsonObject.put("isNeedCheck",needCheck);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String url = portalUrl() + "/web/groups.json";
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPost(url, null, headMap, jsonObject.toString(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Deletes groups through the listener-based delete, so the result reaches onComplete or
	 * onError on an OkHttp thread.
	 */
	public static void deleteGroup(final List<String> groupIds ,final GroupDeleteListener listener){
		if(groupIds==null||groupIds.isEmpty()){
			listener.onError("群组集合不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				String id = "";
				int count = groupIds.size()-1;
				// Joins the ids with commas and no spaces: ["3","7"] becomes ids=[3,7] in the
				// query.
				for (int i = 0;i<groupIds.size();i++){
					id = id + groupIds.get(i);
					if(i<count){
						id = id+",";
					}
				}
				final String url = portalUrl() + "/web/groups.json";
				Map<String,String> params = new HashMap<>();
				params.put("ids", "["+id+"]");
				Map<String,String> head = new HashMap<>();
				head.put("Cookie", getDefaultJsessionidCookie());
				httpDelete(url, params, head, listener);
			}
		});
	}

	/**
	 * Shares data with a group with download permission; the JSON is assembled by hand on the
	 * caller's thread before the request thread starts.
	 */
	public static void shareDataToGroup(List<String> dataIds,String groupId, final OnlineCallBack.CallBackString callBack){
		if(dataIds==null||dataIds.isEmpty()){
			callBack.error("数据Id不能为空");
			return;
		}
		if(isEmptyStr(groupId)){
			callBack.error("群组Id不能为空");
			return;
		}
		String data = "";
		int count = dataIds.size()-1;
		for(int i = 0;i < dataIds.size();i++){
			// Data ids are quoted while the group id is not: ids ["1","2"] and group "9" give
			// {"ids":["1","2"],"entities":[{"entityId":9,"entityType":"IPORTALGROUP","dataPermissionType":"DOWNLOAD"}]}.
			data=data+"\"" + dataIds.get(i) +"\"";
			if(i<count){
				data=data+",";
			}
		}
		String ids = "\"ids\":[" + data + "]";
		String content = "[{\"entityId\":" + groupId + ","
				+ "\"entityType\":\"IPORTALGROUP\","
				+ "\"dataPermissionType\":\"DOWNLOAD\"}]";
		String entities = "\"entities\":" + content;
		final String mText = "{"+ids+","+entities+"}";
		final String url = portalUrl() + "/web/mycontent/datas/sharesetting.json";
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPut(url, null, headMap, mText, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * The group id is put into the path without any check; a reply other than 200 reaches error
	 * with the server's body.
	 */
	public static void getGroupInfo(final String groupId ,final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups/"+groupId+".json";
				httpGetDefault(url, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Lists data resources of one group; keyword and creator are URL-encoded and left out of the
	 * query when null.
	 */
	public static void getGroupResources(final String groupId, final int page, final int pageSize,
												 final String keyWords, final ResourceOrderBy orderBy,
												 final OrderType orderType, final String resourceCreator,
												 final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups/"+groupId+"/resources.json";
				Map<String,String> params = new HashMap<>();
				params.put("currentPage",page+"");
				params.put("pageSize",pageSize+"");
				params.put("orderBy",orderBy.name());
				params.put("keywords",encodeParam(keyWords));
				params.put("orderType",orderType.name());
				params.put("resourceCreator",encodeParam(resourceCreator));
				params.put("groupResourceType","DATA");
				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * The group id must parse as an integer, because the body carries it as a number while the URL
	 * carries it as text.
	 */
	public static void inviteUsersToGroup(final String groupId,final String inviteReason,
										  final List<String> inviteNames, final OnlineCallBack.CallBackString callBack){
		if(isEmptyStr(groupId)){
			callBack.error("群组Id不能为空");
			return;
		}
		if(inviteNames==null || inviteNames.isEmpty()){
			callBack.error("邀请人不能为空");
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < inviteNames.size(); i++) {
				jsonArray.put(inviteNames.get(i));
			}
			jsonObject.put("groupId",Integer.valueOf(groupId));
			jsonObject.put("inviteNames",jsonArray);
			jsonObject.put("inviteReason",inviteReason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups/"+groupId+"/members/inviteinfo.json";
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPost(url, null, headMap, jsonObject.toString(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Applies to several groups at once; each id is sent as an integer and the applicant name must
	 * be non-empty.
	 */
	public static void applyToGroups(final List<String> groupIds,final String applyReason,
									 final String applicant , final OnlineCallBack.CallBackString callBack){
		if(groupIds==null||groupIds.isEmpty()){
			callBack.error("群组Id不能为空");
			return;
		}
		if (applicant==null||applicant.isEmpty()){
			callBack.error("申请人不能为空");
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < groupIds.size(); i++) {
				jsonArray.put(Integer.valueOf(groupIds.get(i)));
			}
			jsonObject.put("groupIds",jsonArray);
			jsonObject.put("applyReason",applyReason);
			jsonObject.put("applicant",applicant);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups/applyinfo.json";
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPost(url, null, headMap, jsonObject.toString(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Accepts or refuses applications; checkInfo and checkStatus always carry the same value,
	 * ACCEPTED or REFUSED.
	 */
	public static void checkGroupApply(final String groupId, final List<Integer> applyIds,
									   final boolean accept, final OnlineCallBack.CallBackString callBack){
		if(groupId==null||groupId.isEmpty()){
			callBack.error("群组ID不能为空");
			return;
		}
		if (applyIds==null||applyIds.isEmpty()){
			callBack.error("申请ID不能为空");
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < applyIds.size(); i++) {
				jsonArray.put(applyIds.get(i));
			}
			String check = "";
			String status = "";
			if(accept){
				check = "ACCEPTED";
				status = "ACCEPTED";
			}else {
				check = "REFUSED";
				status = "REFUSED";
			}
			jsonObject.put("ids",jsonArray);
			jsonObject.put("checkInfo",check);
			jsonObject.put("checkStatus",status);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String url = portalUrl() + "/web/groups/"+groupId+"/members/applyinfo.json";
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPut(url, null, headMap, jsonObject.toString(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * A null checkStatus is put as a null value, which httpGet skips, so the server's default
	 * filter applies.
	 */
	public static void getGroupApply(final String groupId, final int page,
									 final int pageSize, final GroupCheckStatus checkStatus,
									 final OrderType orderType,final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups/"+groupId+"/members/applyinfo.json";
				Map<String,String> params = new HashMap<>();
				params.put("currentPage",page+"");
				params.put("pageSize",pageSize+"");
				if(checkStatus==null){
					params.put("checkStatus",null);
				}else {
					params.put("checkStatus",checkStatus.name());
				}
				params.put("orderType",orderType.name());
				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * checkStatus, orderBy and role are each left out of the query when null, through the same
	 * null-skipping in httpGet.
	 */
	public static void getMyInvatation(final int page,final int pageSize,
									   final InviteFeedbackStatus checkStatus,final OrderType orderType,
									   final InviteOrderby orderBy, final GroupInviteRole role,
									   final OnlineCallBack.CallBackString callBack){
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/groups/inviteinfo.json";
				Map<String,String> params = new HashMap<>();
				params.put("currentPage",page+"");
				params.put("pageSize",pageSize+"");
				if(checkStatus==null){
					params.put("checkStatus",null);
				}else {
					params.put("checkStatus",checkStatus.name());
				}
				params.put("orderType",orderType.name());
				if(orderBy==null){
					params.put("orderBy",null);
				}else {
					params.put("orderBy",orderBy.name());
				}
				if(role==null){
					params.put("groupInviteRole",null);
				}else {
					params.put("groupInviteRole",role.name());
				}

				httpGetDefault(url, params, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Answers invitations by id with one feedback status for all of them; the body is built before
	 * the request thread starts.
	 */
	public static void processMyInvatation(final List<Integer> inviteIds,
										   final InviteFeedbackStatus status,final String feedbackInfo,
										   final OnlineCallBack.CallBackString callBack){
		if(inviteIds==null||inviteIds.isEmpty()){
			callBack.error("邀请ID不能为空");
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < inviteIds.size(); i++) {
				jsonArray.put(inviteIds.get(i));
			}
			jsonObject.put("ids",jsonArray);
			jsonObject.put("feedbackStatus",status.name());
			jsonObject.put("feedbackInfo",feedbackInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String url = portalUrl() + "/web/groups/inviteinfo.json";
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("Cookie", getDefaultJsessionidCookie());
				httpPut(url, null, headMap, jsonObject.toString(), new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							if(result!=null){
								try {
									String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
									callBack.error(resultJson);
								} catch (IOException e) {
									e.printStackTrace();
									callBack.error("unknown error!");
								}
							} else {
								callBack.error("unknown error!");
							}
							return;
						}
						String jsonString = "";
						try {
							jsonString = EntityUtils.toString(result.getEntity(), "UTF-8");
							callBack.success(jsonString, result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Removes members by user name; the names go into the query as raw JSON array text, which
	 * OkHttp's URL parsing encodes when it builds the request.
	 */
	public static void deleteGroupMembers(final List<String> userNames, final String groupId,
										  final GroupDeleteListener listener){
		if(userNames==null||userNames.isEmpty()){
			listener.onError("用户ID不能为空");
			return;
		}
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < userNames.size(); i++) {
					jsonArray.put(userNames.get(i));
				}
				final String url = portalUrl() + "/web/groups/"+groupId+"/members.json";
				Map<String,String> params = new HashMap<>();
				params.put("userNames",jsonArray.toString());
				Map<String,String> head = new HashMap<>();
				head.put("Cookie",getDefaultJsessionidCookie());
				httpDelete(url, params, head, listener);
			}
		});
	}


	/**
	 * 获取数据的基本信息
	 * @param dataId 数据id
	 * @param callBack 请求结果回调
	 */
	public static void getDataInfo(final String dataId , final OnlineCallBack.CallBackString callBack){
		// Fetches one data item's details with the saved session cookie and passes the body text
		// unparsed.
		initHttp(new CommonHandler.EmptyArg() {
			@Override
			public void handle() {
				final String url = portalUrl() + "/web/datas/"+dataId+".json";
				httpGetDefault(url, null, null, new CommonHandler.TwoArg<Boolean, HttpResponse>() {
					@Override
					public void handle(Boolean isSuccess, HttpResponse result) {
						if(!isSuccess){
							callBack.error("获取数据信息失败");
							return;
						}
						try {
							String resultJson = EntityUtils.toString(result.getEntity(),"UTF-8");
							callBack.success(resultJson,result);
						} catch (IOException e) {
							e.printStackTrace();
							callBack.error("解析数据失败");
						}
					}
				});
			}
		});

	}

	/**
	 * 账户信息接口
	 */
	public interface AccountInfoCallback{
		/**
		 * Receives the value attribute of the first "input-common-attribute" element on the
		 * account page.
		 */
		void accountInfoSuccess(String accountInfo);
		void accountInfoFailed(String errorMsg);
	}

	/**
	 * 根据用户信息查询用户
	 */
	public interface AccountInfoByTypeCallback{
		/**
		 * The second argument holds the server's "name" field; getAccountInfoByType passes "" for
		 * either value when the field is absent.
		 */
		void accountInfoByTypeSuccess(String nickName,String name);
		void accountInfoByTypeFailed(String errorMsg);
	}

	/**
	 * 登录结果回调，登录出错时返回错误信息
	 */
	public interface LoginCallback {
		
		/**
		 * 登录成功回调接口函数
		 * 
		 */
		public abstract void loginSuccess();
		
		/**
		 * 登录失败回调函数
		 * 
		 * @param errorCode
		 *            错误码
		 */
		public abstract void loginFailed(String errorCode);
	}




}
