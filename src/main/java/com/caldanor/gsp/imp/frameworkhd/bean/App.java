/*
 * Holds one application entry, filled either from its constructor arguments or from a JSON object
 * whose keys are matched one by one. Every text field starts as an empty string and isMustHave as
 * false, so a key the JSON lacks keeps that default instead of null. The JSON constructor reads
 * the keys in a fixed order inside one try block. setPackageName is the only way to change a value
 * after construction.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 类说明：应用对象类
 */

public class App implements Serializable {
    /**
     * Log tag passed to LogConfig.exceptionDebug when JSON parsing fails.
     */
    private static final String TAG = "App";

    private String appID = "";                   //应用ID
    private String icon = "";                    //图标地址
    private String name = "";                    //应用名称
    private String size = "";                    //文件大小
    private String appType = "";                 //应用类型（Andorid,ios）
    private String version = "";                 //版本号
    private String note = "";                    //说明
    private String lastModifyTime = "";          //修改时间
    private String uri = "";                     //Url地址
    private String group = "";                   //分类
    private boolean isMustHave = false;          //是否是必装应用
    private String packageName = "";             //包名

    /**
     * Copies each argument as given, so a null String is stored as null and replaces the empty
     * default. isMustHave must not be null, because it is unboxed into a primitive field.
     */
    public App(String appID, String icon, String name, String size, String appType, String version, String note, String lastModifyTime, String uri, String group, Boolean isMustHave, String packageName) {
        this.appID = appID;
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.appType = appType;
        this.version = version;
        this.note = note;
        this.lastModifyTime = lastModifyTime;
        this.uri = uri;
        this.group = group;
        this.isMustHave = isMustHave;
        this.packageName = packageName;
    }

    public App(JSONObject jApp) {
        // Each key is read only when present. Any exception is caught and logged, including one
        // from a null jApp or from a value getBoolean cannot convert. Fields read before the
        // failure keep their parsed values, and the rest keep their defaults.
        try {
            if (jApp.has("ID")) {       //应用ID
                this.appID = jApp.getString("ID");
            }
            if (jApp.has("Ico")) {      //图标地址
                this.icon = jApp.getString("Ico");
            }
            if (jApp.has("Name")) {     //应用名称
                this.name = jApp.getString("Name");
            }
            if (jApp.has("Size")) {     //文件大小
                this.size = jApp.getString("Size");
            }
            if (jApp.has("AppType")) {  //应用类型（Andorid,ios）
                this.appType = jApp.getString("AppType");
            }
            if (jApp.has("Version")) {  //版本号
                this.version = jApp.getString("Version");
            }
            if (jApp.has("Note")) {  //说明
                this.note = jApp.getString("Note");
            }
            if (jApp.has("LastModifyTime")) { //修改时间
                this.lastModifyTime = jApp.getString("LastModifyTime");
            }
            if (jApp.has("Uri")) {            //Url地址
                this.uri = jApp.getString("Uri");
            }
            if (jApp.has("Group")) {          //分类
                this.group = jApp.getString("Group");
            }
            if (jApp.has("IsMustHave")) {     //是否必装
                this.isMustHave = jApp.getBoolean("IsMustHave");
            }
            // The package name comes from the JSON key "Identifiers".
            if (jApp.has("Identifiers")) {    //包名
                this.packageName = jApp.getString("Identifiers");
            }
        } catch (Exception e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }
    }

    public String getAppID() {
        return appID;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getAppType() {
        return appType;
    }

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getUri() {
        return uri;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns the primitive field boxed as Boolean, so the result is never null.
     */
    public Boolean getIsMustHave() {
        return isMustHave;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
