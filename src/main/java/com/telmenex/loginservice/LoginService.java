/*
 * Runs login requests on an IntentService worker thread and reports results through
 * LocalBroadcastManager. Callers use the static login, qqLogin and getUserInfo helpers, which pack
 * arguments into an Intent with an action; onHandleIntent then dispatches on that action to one
 * executor method. Both login paths always broadcast BROADCAST_LOGIN_RESULT from a finally block,
 * carrying a RESULT_CODE, a message and a Bundle that holds the ticket cookie value on success.
 * The user-info path broadcasts BROADCAST_USER_INFO only when the server reports success and
 * nothing otherwise.
 */
package com.telmenex.loginservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telmenex.constant.Constant;
import com.telmenex.constant.EncryptionUtil;
import com.telmenex.logex.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginService extends IntentService {
    public static final String TAG = LoginService.class.getName();

    /**
     * Action of the login result broadcast sent by both executeLogin and executeQqLogin; receivers
     * read the EXTRA_ keys below from it.
     */
    public static final String BROADCAST_LOGIN_RESULT = "com.telmenex.loginmodule.BROADCAST_LOGIN_RESULT";
    /**
     * The RESULT_CODE enum is stored under this key as a Serializable extra.
     */
    public static final String EXTRA_RESULT_CODE = "code";
    public static final String EXTRA_RESULT_MSG = "msg";
    /**
     * Key of the Bundle holding the ticket, and per path the user and credentials.
     */
    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_TICKET_TOKEN = "ticket_token";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_USER_AGENT = "useragnet";

    /**
     * Sent only after a successful user-info request, with a User under EXTRA_USER.
     */
    public static final String BROADCAST_USER_INFO = "com.telmenex.loginmodule.BROADCAST_USER_INFO";
    
    /**
     * OK is set only once a ticket cookie has been found; every other outcome leaves FAIL.
     */
    public enum RESULT_CODE{
    	OK,
    	FAIL
    }
    
    /**
     * Private action strings used only to route Intents from the static helpers to onHandleIntent.
     */
    private static final String ACTION_LOGIN = "com.telmenex.loginmodule.ACTION_LOGIN";
    private static final String ACTION_GET_USER_INFO = "com.telmenex.loginmodule.ACTION_GET_USER_INFO";
    private static final String ACTION_QQ_LOGIN = "com.telmenex.loginmodule.ACTION_QQ_LOGIN";

    public LoginService() {
        super("LoginService");
    }

    /**
     * Asks the service to fetch the profile for a ticket previously taken from a login result.
     */
    public static void getUserInfo(Context ctx, String token) {
        Intent intent = new Intent(ctx, LoginService.class);
        intent.setAction(ACTION_GET_USER_INFO);
        intent.putExtra(EXTRA_TICKET_TOKEN, token);
        ctx.startService(intent);
    }

    /**
     * The User must be non-null and carry the nickname, head picture URL and gender used to build
     * the request.
     */
    public static void qqLogin(Context ctx, User user, String openid) {
        Intent intent = new Intent(ctx, LoginService.class);
        intent.setAction(ACTION_QQ_LOGIN);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra("openId", openid);
        ctx.startService(intent);
    }

    public static void login(Context ctx, String username, String password, String userAgent) {
        Intent intent = new Intent(ctx, LoginService.class);
        intent.setAction(ACTION_LOGIN);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_USER_AGENT, userAgent);
        ctx.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // An action that matches none of the cases is ignored.
            switch (action) {
                case ACTION_LOGIN:
                    executeLogin(intent.getStringExtra(EXTRA_USERNAME), intent.getStringExtra(EXTRA_PASSWORD), intent.getStringExtra(EXTRA_USER_AGENT));
                    break;
                case ACTION_GET_USER_INFO:
                    executeGetUserInfo(intent);
                    break;
                case ACTION_QQ_LOGIN:
                    executeQqLogin(intent);
                    break;
            }
        }
    }

    private void executeQqLogin(Intent in) {
        User user = in.getParcelableExtra(EXTRA_USER);
        String openId = in.getStringExtra("openId");
        // The type is set to 0 before the request, so the broadcast user carries it whether or not
        // login succeeds.
        user.setType(0);
        Bundle bundle = new Bundle();

        RESULT_CODE rsCode = RESULT_CODE.FAIL;
        String msg = "失败";
        HttpURLConnection urlConnection = null;
        
        try {
            String url = Constant.HTTP_SERVER_URL + "/api/thirdpart_login/";
            // String.valueOf turns a null value into the text "null" before encoding, so null
            // fields are sent as that word.
            url += "?plat_form=qq&openid=" + URLEncoder.encode(String.valueOf(openId), "UTF-8");
            url += "&nick_name=" + URLEncoder.encode(String.valueOf(user.getNickName()), "UTF-8");
            url += "&headphoto_url=" + URLEncoder.encode(String.valueOf(user.getHeadPicUrl()), "UTF-8");
            // Gender is sent as the enum's ordinal number.
            url += "&gender=" + user.getGender().ordinal();

            urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            Log.i(TAG, urlConnection.getResponseCode() + "");

            // For any status other than 200 the body is not read, and the broadcast goes out as
            // FAIL.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;

                // Reads the whole body in 1024-byte chunks until read returns -1, then decodes it
                // as UTF-8.
                do{
                    len = inputStream.read(buffer, 0, 1024);
                    if(len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                } while(true);
                String data = new String(out.toByteArray(), "UTF-8");
                out.close();
                inputStream.close();

                Log.i("info", data);
                JSONObject jsonObject = new JSONObject(data);
                // getInt throws if code is missing or not a number; the catch below then leaves
                // the result as FAIL.
                int code = jsonObject.getInt("code");

                if(code == 0) {
                    // The ticket comes from a Set-Cookie header, not from the JSON body.
                    List<String> headers = urlConnection.getHeaderFields().get("Set-Cookie");
                    for (String h : headers) {
                        if (h.contains("ticket")) {
                            // For a header such as "ticket=abc; Path=/" the parts are "ticket=abc"
                            // and "Path=/"; the first splits into ticket and abc, so abc is stored
                            // as the token.
                            String[] kvs = h.split(";");
                            for (String s : kvs) {
                                s = s.trim();
                                String[] keyValue = s.split("=");
                                if ("ticket".equals(keyValue[0])) {
                                    bundle.putString(EXTRA_TICKET_TOKEN, keyValue[1]);
                                    rsCode = RESULT_CODE.OK;
                                    msg = "成功";
                                    // Break leaves only the inner loop; later headers are still
                                    // scanned and a later ticket would overwrite this one.
                                    break;
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The broadcast is sent in finally so the caller gets a result even when the request
            // or parsing throws.
            if (urlConnection != null)
                urlConnection.disconnect();
            bundle.putParcelable(EXTRA_USER, user);
            Intent outIntent = new Intent(LoginService.BROADCAST_LOGIN_RESULT);
            outIntent.putExtra(EXTRA_RESULT_CODE, rsCode);
            outIntent.putExtra(EXTRA_RESULT_MSG, msg);
            outIntent.putExtra(EXTRA_BUNDLE, bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
        }
    }

    private void executeGetUserInfo(Intent in) {
        HttpURLConnection urlConnection = null;
        String token = in.getStringExtra(EXTRA_TICKET_TOKEN);

        try {
            String urlString = Constant.HTTP_SERVER_URL + "/api/userinfo/";
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // The ticket is sent back as a cookie so the server can identify the user.
            urlConnection.addRequestProperty("cookie", "ticket=" + token);
            urlConnection.connect();
            Log.i(TAG, urlConnection.getResponseCode() + "");

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int len = 0;

                while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                    out.write(buffer, 0, len);
                }
                String data = new String(out.toByteArray(), "UTF-8");
                out.close();
                inputStream.close();

                JSONObject jsonObject = new JSONObject(data);
                // optInt with a default of -1 treats a missing or non-numeric code as failure
                // instead of throwing.
                int code = jsonObject.optInt("code", -1);

                Log.i(TAG, jsonObject.toString());

                if (code == 0) {
                    JSONObject userJO = jsonObject.optJSONObject("data");
                    if (userJO != null) {
                        User user = new User();
                        user.setName(userJO.optString("name"));
                        user.setNickName(userJO.optString("nick_name"));
                        user.setHeadPicUrl(userJO.optString("headphoto"));
                        user.setPhone(userJO.optString("phone"));
                        // Gender 0, or a missing gender, maps to 男; every other value maps to 女.
                        User.GENDER gen = userJO.optInt("gender") == 0 ? User.GENDER.男 : User.GENDER.女;
                        user.setGender(gen);

                        Intent intent = new Intent(LoginService.BROADCAST_USER_INFO);
                        intent.putExtra(EXTRA_USER, user);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception err) {
            // Failures are only printed; no broadcast is sent, so listeners hear nothing on error.
            err.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    private void executeLogin(String username, String password, String userAgent) {
    	// The client is created with an empty user agent; the caller's agent is added on the
    	// request itself.
    	AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
        Intent intent = new Intent(BROADCAST_LOGIN_RESULT);
        RESULT_CODE resultCode = RESULT_CODE.FAIL;
        String inf = "失败";
        Bundle bundle = new Bundle();
        String ip = null;
        int port = 0;
        
        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            HttpPost httpPost = new HttpPost(Constant.HTTP_SERVER_URL + "/api/json_login/");
            httpPost.addHeader("User-Agent", userAgent);

            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // The certificate is the EncryptionUtil.MD5 of username, password and today's date as
            // yyyyMMdd in the device's default time zone; for user "u" and password "p" it hashes
            // "up" followed by the eight-digit date.
            String cer = EncryptionUtil.MD5(username + password + sdf.format(System.currentTimeMillis()));
            params.add(new BasicNameValuePair("certificate", cer));
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(httpPost);
            Log.i(TAG, "login into " + Constant.HTTP_SERVER_URL + "/api/json_login/");

            // The body is read before the status check, so for any status it has been consumed
            // before the switch below.
            String result = EntityUtils.toString(response.getEntity());

            Log.i(TAG, "response.code = " + response.getStatusLine().getStatusCode());
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                	JSONObject jsObj = new JSONObject(result);
                	int code = jsObj.getInt("code");
                	if(code == 0) {
	                    // Same Set-Cookie parsing as in executeQqLogin; here the username and
	                    // password are also stored in the bundle next to the ticket.
	                    for(Header h : response.getHeaders("Set-Cookie")) {
	                    	if(h.getValue().contains("ticket")) {
	                    		String []kvs = h.getValue().split(";");
	                    		for(String s : kvs){
	                    			s = s.trim();
	                    			String[] keyValue = s.split("=");
	                    			if("ticket".equals(keyValue[0])){
	                    				bundle.putString(EXTRA_TICKET_TOKEN, keyValue[1]);
	                    				bundle.putString(EXTRA_USERNAME, username);
	                    				bundle.putString(EXTRA_PASSWORD, password);
	                    				resultCode = RESULT_CODE.OK;
	                    				inf = "成功";
	                    				break;
	                    			}
	                    			
	                    		}
	                    	}
	                    }
	                   
	                    // Runs even when no ticket cookie was found, so code 0 without a ticket
	                    // still broadcasts FAIL with the user filled in.
	                    User user = new User();
                    	user.setUsername(username);
                    	user.setPassword(password);
                    	// getJSONObject and getInt throw if a key is missing; the catch then
                    	// resets the result to FAIL even when a ticket was already put in the
                    	// bundle.
                    	user.setId(jsObj.getJSONObject("user").getInt("user_id"));
                    	user.setName(jsObj.getJSONObject("user").getString("name")); 
                    	// Server type 0 becomes local type 1; any other value becomes 0.
                    	user.setType(jsObj.getJSONObject("user").getInt("type") == 0 ? 1 : 0);
                    	bundle.putParcelable(EXTRA_USER, user);
                    	// The server address and port come from the configuration object and are
                    	// sent as separate ip and port extras.
                    	ip = jsObj.getJSONObject("configuration").getString("server_ip");
                    	port = jsObj.getJSONObject("configuration").getInt("server_port");
                    	
                	}else {
                		resultCode = RESULT_CODE.FAIL;
                		// When the server reports failure, its own msg text is passed to the
                		// listener.
                		inf = jsObj.getString("msg");
                	}               	
                    break;
                default:
                    resultCode = RESULT_CODE.FAIL;
                    // Any HTTP status other than 200 reports a fixed server-error message.
                    inf = "服务器错误";
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = RESULT_CODE.FAIL;
            inf = "未知错误";
        } finally {
            // The client is closed before the broadcast; ip stays null and port 0 unless parsing
            // got as far as the configuration object.
            httpClient.close();
            Log.i(TAG, ip + ":" + port);
            intent.putExtra(EXTRA_RESULT_CODE, resultCode);
            intent.putExtra(EXTRA_RESULT_MSG, inf);
            intent.putExtra(EXTRA_BUNDLE, bundle);
            intent.putExtra("ip", ip);
            intent.putExtra("port", port);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
