/*
 * Sends MDM device check and register requests and push-message requests as HTTP POSTs through
 * xUtils, and reports each outcome asynchronously to the APIInterface given to setAPIInterface.
 * Every request carries a Cookie header built by CookieUtils from the application's GSP state. MDM
 * calls go to a base URL read from shared preferences when the service is built, while
 * push-message calls go to a path resolved by HandleUri. Failures pass through getError, so a fail
 * callback receives either the server's error body or a built timeout message. setAPIInterface
 * must be called before any request, because every result path dereferences apiInterface and would
 * throw a NullPointerException otherwise.
 */
package com.caldanor.gsp.imp.frameworkhd.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPushMsgResult;
import com.caldanor.gsp.imp.frameworkhd.utils.AppUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.CookieUtils;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class APIService {
    private static final String TAG = APIService.class.getSimpleName();
    private Context context;
    /**
     * Read when a callback fires, not when the request is sent, so replacing the listener while a
     * request is in flight sends that result to the new listener.
     */
    private APIInterface apiInterface;
    /**
     * Fixed for the lifetime of this instance, so a later change to the stored MDM_URL is not
     * seen. Module and method are appended directly after it, so a base ending in "?" yields base
     * + "module=mdm&method=check_state".
     */
    private final String MDMURL;

    public APIService(Context context) {
        this.context = context;
        MDMURL = MySharedPreference.getStringInfo(context, MySharedPreference.MDM_URL, "https://emm.example/api?");
    }

    public void setAPIInterface(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    private String getGSPState() {
        // The application context must be a MyApplication, or the cast throws ClassCastException.
        return ((MyApplication) context.getApplicationContext()).getGSPState();
    }

    /*
     * MDM:设备check
     */
    public void deviceCheck(String UUID, String impCloudID, String MDMUserAuthType, String MDMUserToken) {
        String module = "mdm";
        String method = "check_state";
        String completeUrl = MDMURL + "module=" + module + "&method=" + method;
        String gspState = getGSPState();
        // With an empty or null GSP state, no request is sent and the failure callback runs at
        // once on the calling thread. Its error JSON carries only ErrorType, with no Message.
        if (TextUtils.isEmpty(gspState)) {
            apiInterface.returnDeviceCheckFail("{\"ErrorType\":\"GSPException\"}");
        } else {
            RequestParams params = new RequestParams(completeUrl);
            params.setHeader("Cookie", CookieUtils.getCookie(gspState));
            params.addBodyParameter("udid", UUID);
            params.addBodyParameter("tenant_id", impCloudID);
            params.addBodyParameter("mdm_user_auth_type", MDMUserAuthType);
            params.addBodyParameter("user_code",MDMUserToken);
            // Fixed identifier sent with every check, independent of the caller's arguments.
            params.addBodyParameter("app_mdm_id","imp");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The raw response body is handed unchanged to GetDeviceCheckResult.
                    apiInterface.returnDeviceCheckSuccess(new GetDeviceCheckResult(result));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    String error = getError(ex);
                    apiInterface.returnDeviceCheckFail(error);
                }

                // Neither cancellation nor completion notifies the listener, so a cancelled
                // request produces no callback at all.
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /*
     * MDM:注册设备
     */
    public void deviceRegister(String UDID, String MDMUserToken, String phoneNum, String mail,
                               String remark, String deviceName, String impCloudID, String MDMUserAuthType) {
        String module = "mdm";
        String method = "device_register";
        String completeUrl = MDMURL + "module=" + module + "&method=" + method;
        RequestParams params = new RequestParams(completeUrl);
        // Unlike deviceCheck, the GSP state is not checked for emptiness here, so the request is
        // sent whatever cookie getCookie builds.
        params.setHeader("Cookie", CookieUtils.getCookie(getGSPState()));
        int deviceType = 1;   //1为手机,2为平板
        // AppUtil.isTablet alone decides the type; a tablet sends the text "2" because deviceType
        // + "" turns the int into a string.
        if (AppUtil.isTablet(context)) {
            deviceType = 2;
        }
        params.addBodyParameter("user_code", MDMUserToken);
        params.addBodyParameter("udid", UDID);
        params.addBodyParameter("device_type", deviceType + "");
        params.addBodyParameter("device_model", android.os.Build.MODEL);
        params.addBodyParameter("os", "Android");
        params.addBodyParameter("os_version", android.os.Build.VERSION.RELEASE);
        params.addBodyParameter("resolution", AppUtil.getResolution(context));
        params.addBodyParameter("device_name", deviceName);
        params.addBodyParameter("phone_number", phoneNum);
        params.addBodyParameter("email", mail);
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("app_id", "imp");
        params.addBodyParameter("app_version", AppUtil.getVersionCode(context));
        params.addBodyParameter("tenant_id", impCloudID);
        params.addBodyParameter("mdm_user_auth_type", MDMUserAuthType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Registration reuses GetDeviceCheckResult to wrap its response body.
                apiInterface.returnDeviceRegisterSuccess(new GetDeviceCheckResult(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String error = getError(ex);
                apiInterface.returnDeviceRegisterFail(error);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 获取推送消息
    public void getPushMsg() {
        String resource = "PushMessage";
        String method = "GetPushMessage";
        // The path ends in "?", so the URL becomes whatever getUri returns followed by
        // "resource=PushMessage&method=GetPushMessage".
        String initURL = HandleUri.getUri(context, "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?");
        String completeUrl = initURL + "resource=" + resource + "&method=" + method;
        RequestParams params = new RequestParams(completeUrl);
        params.setHeader("Cookie", CookieUtils.getCookie(getGSPState()));
        // No body parameters are added; the cookie is the only request-specific data sent.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                apiInterface.returnPushMessageSuccess(new GetPushMsgResult(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String error = getError(ex);
                apiInterface.returnPushMessageFail(error);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 接口:查看e通消息的状态是否为未读
    public void checkIfMsgValid(String msgID) {
        String resource = "PushMessage";
        String method = "CheckMessageUnRead";
        String initURL = HandleUri.getUri(context, "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?");
        String completeUrl = initURL + "resource=" + resource + "&method=" + method;
        RequestParams params = new RequestParams(completeUrl);
        params.setHeader("Cookie", CookieUtils.getCookie(getGSPState()));
        // The message id goes in the POST body, not in the URL.
        params.addBodyParameter("PushMsgID", msgID);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                apiInterface.returnCheckIfMsgValidSuccess(new GetCheckIfMsgValidResult(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String error = getError(ex);
                apiInterface.returnCheckIfMsgValidFail(error);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //Private Functions
    private String getError(Throwable ex) {
        // Starts empty so that any exception that is not an HttpException falls through to the
        // fallback message below.
        String error = "";
        if (ex instanceof HttpException) {
            HttpException httpEx = (HttpException) ex;
            // For an HTTP error, the server's response body is used as the error text.
            error = httpEx.getResult();
        }
        // TextUtils.isEmpty covers both null and "", so an HttpException without a body also gets
        // the fallback. For example, a non-HTTP exception yields
        // {"ErrorType":"GSPException","Message":<net_timeout text>,"ErrorLevel":1}.
        if (TextUtils.isEmpty(error)) {
            error = "{\"ErrorType\":\"GSPException\",\"Message\":\"" + context.getString(R.string.net_timeout) + "\",\"ErrorLevel\":1}";
        }
        return error;
    }
}
