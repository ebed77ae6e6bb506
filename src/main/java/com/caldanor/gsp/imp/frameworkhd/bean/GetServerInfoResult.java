/*
 * Wraps the server-information reply. The constructor takes statusCode and resultText from the
 * caller's map, then always parses the text as one JSON object. From that object it reads the
 * error fields, server version, licence organisation, two arrays and a flag. The arrays become
 * AppInstances and ClientAuthTypes items; both are inner classes, so they are created on this
 * result and log under its TAG. Keys are read in a fixed order inside one try block, so a
 * JSONException part-way through keeps the earlier values and leaves all later ones at their
 * defaults. A null map only sets isResultNull.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器信息的返回结果，包括服务器版本、授权单位、应用实例和客户端认证方式
 * */
public class GetServerInfoResult {

			private int statusCode = 0;
			private String resultText = "";
			private String errorType = "";
			private String message = "";
			private String licenseOrg = "";
			private String serverVersion = "";       
			private List<AppInstances> appInstancesList = new ArrayList<AppInstances>();
			private List<ClientAuthTypes> clientAuthTypesList = new ArrayList<ClientAuthTypes>();
			/**
			 * Stays false unless the reply carries IsShowBizTime.
			 */
			private Boolean isShowBizTime = false;	
			private Boolean isResultNull = false;
			private static final String TAG = "ServerInfo";
			/**
			 * The caller's map is stored by reference and returned as-is by getResultMap.
			 */
			private  Map<String, Object> resultMap;
			public GetServerInfoResult(Map<String, Object> resultMap)
            {
                try
                {
                    if (resultMap != null)
                    {
                    	this.resultMap = resultMap;
                        if (resultMap.containsKey("statusCode"))
                        {
                            // The map value must be a non-null Integer, because only JSONException
                            // is caught.
                            this.statusCode = (Integer) resultMap.get("statusCode");
                        }
                        if (resultMap.containsKey("resultText"))
                        {
                            this.resultText =(String) resultMap.get("resultText");
                        }

                        // Unlike the list results, this parse has no empty or first-character
                        // check: an empty text or a non-object throws JSONException here, so every
                        // field keeps its default.
                        JSONObject jObject = new JSONObject(resultText);
                       
                        // Every key is optional. An object holding only ErrorType and Message
                        // therefore yields an empty version, an empty org, empty lists and a false
                        // flag.
                        if (jObject.has("ErrorType"))
                        {
                            this.errorType = jObject.getString("ErrorType");
                        }
                        if (jObject.has("Message"))
                        {
                            this.message = jObject.getString("Message");
                        }
                        // From here on, a failure stops all the later keys, e.g. a non-array
                        // AppInstances leaves ClientAuthTypes empty and IsShowBizTime false.
                        if (jObject.has("ServerVersion"))
                        {
                            this.serverVersion = jObject.getString("ServerVersion");
                        }
                        if (jObject.has("LicenseOrg"))
                        {
                            this.licenseOrg = jObject.getString("LicenseOrg");
                        }
                        if (jObject.has("AppInstances"))
                        {
                            // getJSONArray throws if AppInstances is not an array, which skips
                            // both loops and the flag.
                            JSONArray jArray=jObject.getJSONArray("AppInstances");
                            for (int iCurLoop = 0, iCount = jArray.length(); iCurLoop < iCount; iCurLoop++)
                            {
                                JSONObject aobj = jArray.getJSONObject(iCurLoop);
                                // The AppInstances constructor catches its own field errors, so
                                // every element that is an object gets added, even one whose
                                // fields failed to read.
                                AppInstances item = new AppInstances(aobj);
                             
                                this.appInstancesList.add(item);
                            }
                        }
                        if (jObject.has("ClientAuthTypes"))
                        {
                            JSONArray jArray=jObject.getJSONArray("ClientAuthTypes");
                            for (int iCurLoop = 0, iCount = jArray.length(); iCurLoop < iCount; iCurLoop++)
                            {
                                JSONObject aobj = jArray.getJSONObject(iCurLoop);
                                // Built the same way as AppInstances: bad fields inside an element
                                // are logged there, and the item is still added.
                                ClientAuthTypes item = new ClientAuthTypes(aobj);

                                this.clientAuthTypesList.add(item);
                            }
                        }

                        if (jObject.has("IsShowBizTime"))
                        {
                            // A value that cannot be read as a boolean throws here; since this is
                            // the last key, only the flag keeps its default.
                            this.isShowBizTime = jObject.getBoolean("IsShowBizTime");
                        }
                    }
                    else
                    {
                        this.isResultNull = true;
                    }
                }
                catch (JSONException e)
                {
                	LogConfig.exceptionDebug(TAG, e.toString());
                }
            }

            public Boolean getIsResultNull() {
				return isResultNull;	
            }

            public int getstatusCode()
            {
                return statusCode;
            }
            
            public String getLicenseOrg()
            {
                return licenseOrg;
            }


            public String getresultText()
            {
                return resultText;
            }

            public String getErrorType()
            {
                return errorType;
            }

            public String getMessage()
            {
                return message;
            }

            public String getServerVersion()
            {
                return serverVersion;
            }

            public List<AppInstances> getAppInstancesList()
            {
                return appInstancesList;
            }

            public List<ClientAuthTypes> getClientAuthTypesList()
            {
                return clientAuthTypesList;
            }

            public Boolean getIsShowBizTime()
            {
                return isShowBizTime;
            }
            public  Map<String, Object> getResultMap()
            {
                return resultMap;
            }

            /**
             * One entry of the AppInstances array, holding Code, Name and IsDefault; a missing key
             * leaves that field at its default.
             */
            public class AppInstances
            {
                private String Code = "";
                private String Name = "";
                private Boolean IsDefault = false;

                /**
                 * A field that fails to read is logged, and the following fields stay at their
                 * defaults. The object is still built, so the caller does not see the failure.
                 */
                public AppInstances(JSONObject obj)
                {
                    try
                    {
                        if (obj.has("Code"))
                        {
                            this.Code = obj.getString("Code");
                        }
                        if (obj.has("Name"))
                        {
                            this.Name = obj.getString("Name");
                        }
                        if (obj.has("IsDefault"))
                        {
                            this.IsDefault = obj.getBoolean("IsDefault");
                        }

                    }
                    catch (JSONException e)
                    {
                    	LogConfig.exceptionDebug(TAG, e.toString());
                    }
                }
                public String getCode()
                {
                    return this.Code;
                }

                public String getName()
                {
                    return this.Name;
                }

                public boolean getIsDefault()
                {
                    // IsDefault starts as false and getBoolean returns a primitive, so it is never
                    // null and unboxing here cannot throw.
                    return this.IsDefault;
                }
            }

            /**
             * One entry of the ClientAuthTypes array, read from the keys opText, opValue and
             * IsDefault. The fields are public as well as exposed through getters, so callers can
             * also change them directly.
             */
            public class ClientAuthTypes
            {
                public String opText = "";
                public String opValue = "";
                public Boolean IsDefault = false;

                
                /**
                 * The same pattern as AppInstances: a failed field is logged, the later fields
                 * keep their defaults, and the object is still returned to the loop.
                 */
                public ClientAuthTypes(JSONObject obj)
                {
                    try
                    {
                        if (obj.has("opText"))
                        {
                            this.opText = obj.getString("opText");
                        }
                        if (obj.has("opValue"))
                        {
                            this.opValue = obj.getString("opValue");
                        }
                        if (obj.has("IsDefault"))
                        {
                            this.IsDefault = obj.getBoolean("IsDefault");
                        }

                    }
                    catch (JSONException e)
                    {
                    	LogConfig.exceptionDebug(TAG, e.toString());
                    }
                }
                public String getOpText()
                {
                    return this.opText;
                }

                public String getOpValue()
                {
                    return this.opValue;
                }

                public boolean getIsDefault()
                {
                    return this.IsDefault;
                }
            }
		}
