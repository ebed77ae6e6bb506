/*
 * Reads app configuration from widget/config.xml in the assets into a singleton plus two static
 * holders. init(Application) builds a new instance, which seeds the whitelist with file, content
 * and data entries and then walks the XML with a pull parser. Access tags extend the whitelist,
 * preference tags fill the shared map, and content sets the start URL. Each feature tag decides
 * which group the param tags after it feed: scroll settings, lock keys or the share id. The static
 * accessors read the current instance and fall back to a default, or log an error, when init has
 * not run.
 */
package org.apache.cordova;

import android.app.Application;
import android.util.Log;

import com.caldanor.imp.engine.animation.ScrollData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config {

    public static final String TAG = "Config";
    /*
     * 页面中滚动事件参数
     */
    private static ScrollData scrollData = new ScrollData();

    /*
     * 应用启动参数
     */
    public static Map<String, Object> map = new HashMap();
   
    /**
     * 微信appId
     */
    private String weixinAppId;

    /**
     * Stays null until an init call; init(app) always replaces it, while init() only fills it when
     * empty.
     */
    private static Config self = null;

    private Whitelist whitelist = new Whitelist();
    /**
     * Either a full URL with a scheme or a path with its leading slash removed; null until a
     * content tag with src is seen.
     */
    private String startUrl;

    /**
     * Leaves the whitelist empty and startUrl null.
     */
    private Config() {
    }

    /**
     * Sets up the default whitelist and reads widget/config.xml from the assets.
     *
     */
    private Config(Application app) {

    	// The flags record which feature tag came last. End tags do not reset them, so every param
    	// tag up to the next feature tag counts for that feature.
    	boolean inScroll = false;
        boolean setLock = false;
        boolean share = false;
        // Without an app the instance still becomes self, but with an empty whitelist and no start
        // URL.
        if (app == null) {
            LOG.i("CordovaLog",
                    "There is no activity. Is this on the lock screen?");
            return;
        } else {
             // false means subdomains are not included for these default entries.
             whitelist.addWhiteListEntry("file:///*", false);
             whitelist.addWhiteListEntry("content:///*", false);
             whitelist.addWhiteListEntry("data:*", false);
        }

        // Now we go through config.xml parsing the different values
        try {
            // 读进configXml文件
            InputStream in = app.getResources().getAssets()
                    .open("widget/config.xml");

            // 创建xml解析器
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getAttributeValue(null, name) still matches plain attributes
            // because a null namespace is not checked.
            factory.setNamespaceAware(true);
            XmlPullParser xmlparser = factory.newPullParser();
            xmlparser.setInput(in, "utf-8");

            int eventType = xmlparser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String strNode = xmlparser.getName();
                    // An access tag without origin is skipped; subdomains is on only when the
                    // attribute equals "true", ignoring case.
                    if (strNode.equals("access")) {
                        String origin = xmlparser.getAttributeValue(null,
                                "origin");
                        String subdomains = xmlparser.getAttributeValue(null,
                                "subdomains");
                        if (origin != null) {
                            whitelist.addWhiteListEntry(
                                    origin,
                                    (subdomains != null)
                                            && (subdomains
                                                    .compareToIgnoreCase("true") == 0));
                        }
                    } else if (strNode.equals("log")) {
                        String level = xmlparser.getAttributeValue(null, "level");
                        Log.d(TAG,
                                "The <log> tag is deprecated. Use <preference name=\"loglevel\" value=\""
                                        + level + "\"/> instead.");
                        if (level != null) {
                            LOG.setLogLevel(level);
                        }
                    } else if (strNode.equals("preference")) {
                        // A preference must carry a name attribute, because toLowerCase on a
                        // missing one throws a NullPointerException that none of the catches here
                        // handle. The lowercased name is the map key, so "SplashScreenDelay" is
                        // stored as "splashscreendelay".
                        String name = xmlparser.getAttributeValue(null, "name")
                                .toLowerCase(Locale.getDefault());
                        if (name.equalsIgnoreCase("LogLevel")) {
                            String level = xmlparser
                                    .getAttributeValue(null, "value");
                            // The value goes through unchecked and may be null when the attribute
                            // is absent.
                            LOG.setLogLevel(level);
                        } else if (name.equalsIgnoreCase("SplashScreen")) {
                            String value = xmlparser
                                    .getAttributeValue(null, "value");
                            if (value == null) {
                                value = "splash";
                            }
                            // The drawable is looked up under the Java package of the Application
                            // class; Resources.getIdentifier returns 0 when no match exists, and 0
                            // is then stored.
                            int resource = app.getResources()
                                    .getIdentifier(
                                            value,
                                            "drawable",
                                            app.getClass().getPackage()
                                                    .getName());
                            map.put(name, resource);
                        } else if (name.equalsIgnoreCase("setAppLock")) {
                            // parseBoolean is true only for "true" in any case, and a missing
                            // value gives false.
                            boolean value = Boolean.parseBoolean(xmlparser
                                    .getAttributeValue(null, "value"));
                            map.put(name, value);
                        }
                        // 创建桌面快捷方式
                        else if (name.equalsIgnoreCase("makeShortcut")) {
                            boolean value = Boolean.parseBoolean(xmlparser
                                    .getAttributeValue(null, "value"));
                            map.put(name, value);
                        }
                        else if (name.equalsIgnoreCase("BackgroundColor")) {
                            // The default 0xFF000000 is opaque black as an ARGB int. "0xFFFFFFFF"
                            // decodes as a long to 4294967295 and intValue turns it into -1, which
                            // is opaque white.
                            int value = getInteger(
                                    xmlparser.getAttributeValue(null, "value"),
                                    0xFF000000);
                            map.put(name, value);
                        } else if (name.equalsIgnoreCase("LoadUrlTimeoutValue")) {
                            int value = getInteger(
                                    xmlparser.getAttributeValue(null, "value"),
                                    20000);
                            map.put(name, value);
                        } else if (name.equalsIgnoreCase("SplashScreenDelay")) {
                            int value = getInteger(
                                    xmlparser.getAttributeValue(null, "value"),
                                    3000);
                            map.put(name, value);
                        } else if (name.equalsIgnoreCase("KeepRunning")) {
                            // Unlike setAppLock, this needs exactly "true" with the same case, and
                            // a missing value attribute throws a NullPointerException here.
                            boolean value = xmlparser
                                    .getAttributeValue(null, "value").equals(
                                            "true");
                            map.put(name, value);
                        } else if (name.equalsIgnoreCase("InAppBrowserStorageEnabled")) {
                            boolean value = xmlparser
                                    .getAttributeValue(null, "value").equals(
                                            "true");
                            map.put(name, value);
                        } else if (name.equalsIgnoreCase("DisallowOverscroll")) {
                            boolean value = xmlparser
                                    .getAttributeValue(null, "value").equals(
                                            "true");
                            map.put(name, value);
                        }
                        // 其余的配置存在map中
                        else {
                            // Any other preference is kept as its raw string, or as null when
                            // value is missing.
                            String value = xmlparser.getAttributeValue(null,
                                    "value");
                            map.put(name, value);
                        }
                    }
                    else if (strNode.equals("content")) {
                        String src = xmlparser.getAttributeValue(null, "src");
                        LOG.i("CordovaLog", "Found start page location: %s", src);
                        if (src != null) {
                            Pattern schemeRegex = Pattern
                                    .compile("^[a-z-]+://");
                            Matcher matcher = schemeRegex.matcher(src);
                            if (matcher.find())
                                startUrl = src;
                            else {
                                if (src.charAt(0) == '/')
                                    src = src.substring(1);
                                startUrl = src;
                            }
                        }
                    } else if (strNode.equals("feature")) {
                        // The name attribute is required, because name.equals throws on null. Only
                        // one flag can be true, since one name matches at most one of the three
                        // strings.
                        String name = xmlparser.getAttributeValue(null, "name");
                        // 其后的 param 只归这个 feature
                        inScroll = name.equals("Scroll");
                        setLock = name.equals("AppLock");
                        share = name.equals("Share");
                    } else {
                    	// Only param tags are acted on here, and only while one feature flag is
                    	// set; other unknown tags are ignored.
                    	String per_name;
                        String per_value;
                        if (inScroll) {
                            if ("param".equals(strNode)) {
                                per_name = xmlparser.getAttributeValue(null,
                                        "name");
                                per_value = xmlparser.getAttributeValue(null, "value");
                                // Param names not listed below are ignored.
                                if ("bgColor".equals(per_name)) {
                                    scrollData.setBgColor(per_value);
                                } else if ("textColor".equals(per_name)) {
                                    scrollData.setTextColor(per_value);
                                } else if ("pullDownText".equals(per_name)) {
                                    scrollData.setPullDownText(per_value);
                                } else if ("pullUpText".equals(per_name)) {
                                    scrollData.setPullUpText(per_value);
                                } else if ("topReleaseText".equals(per_name)) {
                                    scrollData.setTopReleaseText(per_value);
                                } else if ("bottomReleaseText".equals(per_name)) {
                                    scrollData.setBottomReleaseText(per_value);
                                } else if ("loadingText".equals(per_name)) {
                                    scrollData.setLoadingText(per_value);
                                }
                            }
                        }
                        else if (setLock) {
                            if ("param".equals(strNode)) {
                                per_name = xmlparser.getAttributeValue(null,
                                        "name");
                                per_value = xmlparser.getAttributeValue(null,
                                        "value");
                                // Only isSet and resetPwd are kept, under those exact keys in the
                                // same map as the preferences.
                                if ("isSet".equals(per_name)) {
                            		map.put(per_name, per_value);
                                } else if ("resetPwd".equals(per_name)) {
                                    map.put(per_name, per_value);
                                } 
                            }
                        } //进行第三方分享配置
                        else if (share) {
                        	if ("param".equals(strNode)) {
                        		per_name = xmlparser.getAttributeValue(null,
                        				"name");
                        		per_value = xmlparser.getAttributeValue(null,
                        				"value");
                        		// Stored both in the shared map and in the instance field that
                        		// getWeiXinAppId reads.
                        		if ("weixin".equals(per_name)) {
                        			map.put(per_name, per_value);
                        			this.weixinAppId = per_value;
                        		} 
                        	}
                        } 
                    }
                }
                try {
                    eventType = xmlparser.next();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // If the asset cannot be opened or the parser cannot be made, the error is printed and
            // init still returns. The whitelist then keeps only the defaults plus anything parsed
            // before the failure.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数值配置（十进制，或 0x、# 开头的十六进制），没有或不是数值时用默认值
     */
    private static int getInteger(String value, int defaultValue) {
        // Long.decode accepts decimal, 0x, 0X or # hex, and a leading 0 for octal, so "010" gives
        // 8. A null value gives a NullPointerException and bad text gives a NumberFormatException;
        // both are RuntimeExceptions and return the default.
        try {
            return Long.decode(value).intValue();
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * 根据应用配置初始化，返回启动参数
     * @param app
     */
    public static Map<String, Object> init(Application app) {
        // Each call parses config.xml again into a new instance, but returns the same static map
        // object.
        self = new Config(app);
        return map;
    }

    /**
     * 未初始化时创建空配置
     */
    public static void init() {
        // Gives the accessors an empty instance only when no init has run, so an earlier parse is
        // never discarded.
        if(self == null){
            self = new Config();
        }
    }
    
    
    /**
     * 获取滚动参数
     * @return
     */
    public static ScrollData getScollData(){
    	// Returns the shared object itself, so changes by a caller are seen by every later caller.
    	return scrollData;
    }

    /**
     * Add an entry to the category whitelist.
     *
     * @param origin
     *            URL regular expression to allow
     * @param subdomains
     *            T=include all subdomains under origin
     */
    public static void addWhiteListEntry(String origin, boolean subdomains) {
        // Entries added before init are dropped with only a log line.
        if (self == null) {
            Log.e(TAG,
                    "Config was not initialised. Did you forget to Config.init(this)?");
            return;
        }
        self.whitelist.addWhiteListEntry(origin, subdomains);
    }

    /**
     * Determine if URL is in approved list of URLs to load.
     *
     * @param url
     *            The URL to be approved.
     * @return T=ok, F=not ok
     */
    public static boolean isUrlWhiteListed(String url) {
        if (self == null) {
            Log.e(TAG,
                    "Config was not initialised. Did you forget to Config.init(this)?");
            // Before init, every URL is treated as not allowed.
            return false;
        }
        return self.whitelist.isUrlWhiteListed(url);
    }

    public static String getStartUrl() {
        // Falls back to the bundled www/index.html when init has not run or no content src was
        // found; a relative src is returned without any scheme.
        return ((self == null) || (self.startUrl == null)) ? "file:///android_asset/www/index.html"
                : self.startUrl;
    }
    /**
     * 获取appID
     * @return
     */
    public static String getWeiXinAppId(){
    	// Returns a placeholder string when init has not run or no weixin param was given under
    	// the Share feature.
    	return ((self == null) || (self.weixinAppId == null))?"YOUR_WEIXIN_APP_ID":self.weixinAppId;
    }
}
