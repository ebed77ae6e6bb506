/*
 * Sends a blocking POST to the server's IMP REST handler and reduces the outcome to a map holding
 * "resultText" and "statusCode". It returns null when the login context is invalid. The session
 * cookie comes from the application's GSP state unless ignoreGSPState is set, and params and
 * uploadParams become form body fields. A request tracker saves the IMPVersion response header to
 * preferences after success or error. On failure the body becomes the server's error text, or a
 * synthetic timeout error when there is none; a body whose ErrorType is InvalidContextException
 * yields null.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public static Map<String, Object> HttpPost(Context context, String configIP, String resource, String methodName,HashMap<String, JSONObject> params, HashMap<String, Object> uploadParams,  Boolean ignoreGSPState) {
        return HttpPost(context, configIP, resource, methodName, params, uploadParams, ignoreGSPState, null);
    }

    /**
     * Defaults to requiring a GSP state.
     */
    public static Map<String, Object> HttpPost(Context context, String configIP, String resource, String methodName,HashMap<String, JSONObject> params, HashMap<String, Object> uploadParams) {
        return HttpPost(context, configIP, resource, methodName, params, uploadParams, false, null);
    }

    public static Map<String, Object> HttpPost(Context context,String configServerIp, String resource, String method, HashMap<String, JSONObject> params, HashMap<String, Object> uploadParams, Boolean ignoreGSPState, Boolean isSSL) {
        String resultText = "";
        // Stays -1 when the failure carries no HTTP code, so callers still see a non-200 status.
        int statusCode = -1;
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

        String GSPState = MyApplication.getInstance().getGSPState();

        String serverIp;
        // With no configured or stored server, the empty map is returned. It has no keys, so
        // HandWebServiceData reads statusCode as 0.
        if (TextUtils.isEmpty(configServerIp)) {
            serverIp = MyApplication.getInstance().getServerIP();
            if (TextUtils.isEmpty(serverIp))
                return resultMap;
        } else
            serverIp = configServerIp;

        String initURL = "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?";
        // HandleUri adds the scheme and host. resource and method are then appended to the query
        // as given.
        initURL = HandleUri.getUri(context, serverIp, initURL);
        initURL += "resource=" + resource + "&method=" + method;

        RequestParams paramsRequest = new RequestParams(initURL);

        try {
            // Without a GSP state this throws before any request is made. The exception's
            // constructor already clears the stored state and may open the re-login screen, and
            // the catch turns it into a null result.
            if (!ignoreGSPState) {
                if (TextUtils.isEmpty(GSPState)) {
                    LogConfig.debug(TAG, "method=" + method + ",Result=InvalidContextException");
                    throw new InvalidContextException(context);
                } else {
                    paramsRequest.setHeader("Cookie", CookieUtils.getCookie(GSPState));
                }
            }

            if (params != null) {
                for (Map.Entry<String, JSONObject> entry : params.entrySet()) {
                    // toString serialises each JSONObject to its JSON text as the field value.
                    paramsRequest.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }

            if (uploadParams != null) {
                for (Map.Entry<String, Object> entry : uploadParams.entrySet()) {
                    paramsRequest.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }


            // Only onSuccess and onError are overridden. Both save the IMPVersion header, or ""
            // when it is absent, so an earlier version value does not outlive a response without
            // the header.
            paramsRequest.setRequestTracker(new MyRequestTracker() {
                @Override
                public void onSuccess(UriRequest request, Object result) {
                    getHeaderInfo(request);
                }

                @Override
                public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
                    getHeaderInfo(request);
                }

                private void getHeaderInfo(UriRequest request) {
                    String serverVersion = request.getResponseHeader("IMPVersion");
                    if (serverVersion != null) {
                        MySharedPreference.saveInfo(context, "serverVersion", serverVersion);
                    } else {
                        MySharedPreference.saveInfo(context, "serverVersion", "");
                    }
                }
            });

            // Blocks the calling thread until the response arrives or fails.
            resultText = x.http().postSync(paramsRequest, String.class);
            // Reached only when postSync returns, so 200 marks success even if the server sent
            // another 2xx code.
            statusCode = 200;
        } catch (Throwable e) {

            if (e instanceof InvalidContextException) {
                return null;
            }

            // An HttpException supplies the server's error body and its HTTP code.
            if (e instanceof HttpException) {
                HttpException httpEx = (HttpException) e;
                resultText = httpEx.getResult();
                statusCode = httpEx.getCode();
            }

            // The synthetic body carries Message and ErrorLevel 1, so HandWebServiceData shows it
            // as a toast.
            if (TextUtils.isEmpty(resultText)) {
                resultText = "{\"ErrorType\":\"GSPException\",\"Message\":\"" + context.getString(R.string.net_timeout) + "\",\"ErrorLevel\":1}";
            }
            try {
                JSONObject jObject = new JSONObject(resultText);
                String ErrorType = "";
              if (jObject.has("ErrorType")) {
            	  ErrorType = jObject.getString("ErrorType");
              }
                // Throwing here sends control to the catch below. The constructor's side effects
                // run first, then null is returned.
                if(ErrorType.equals("InvalidContextException")){
                throw new InvalidContextException(context);
                  }
            } catch (JSONException e2) {
                  e2.printStackTrace();
            } catch (InvalidContextException e1) {
                 return null;
            }
        }

        // Normalised to "" so the "resultText" value is never null.
        if (resultText == null)
            resultText = "";

        resultMap.put("resultText", resultText);
        resultMap.put("statusCode", statusCode);

        return resultMap;
    }

    /**
     * A no-op RequestTracker, so a caller overrides only the callbacks it needs, as HttpPost does.
     */
    public static class MyRequestTracker implements RequestTracker {
        @Override
        public void onWaiting(RequestParams params) {

        }

        @Override
        public void onStart(RequestParams params) {

        }

        @Override
        public void onRequestCreated(UriRequest request) {

        }

        @Override
        public void onSuccess(UriRequest request, Object result) {

        }

        @Override
        public void onCache(UriRequest request, Object result) {

        }

        @Override
        public void onCancelled(UriRequest request) {

        }

        @Override
        public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {

        }

        @Override
        public void onFinished(UriRequest request) {

        }
    }
}
