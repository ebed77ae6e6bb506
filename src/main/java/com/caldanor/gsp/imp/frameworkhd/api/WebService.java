/*
 * Declares synchronous calls to the GSP server: methods that return a value hand back a typed
 * result object, or raw bytes for the user head image, so the calling thread waits for the answer,
 * unlike APIService's callback style. The calls cover login and its password-free recovery,
 * captcha-based password reset, app lists and groups, e-message sending, history and deletion,
 * push channel binding, user data and update checks. Some flows depend on order: getCaptcha
 * precedes verifyCaptcha, whose token reSetPassword takes, and the ids bound by bindPushChannel
 * are the ones the two-argument logOut sends. The history and user-search calls take a page index
 * or page number, so a caller fetches one page per call.
 */
package com.caldanor.gsp.imp.frameworkhd.api;

import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.CheckUpdateInfo;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppGroupResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppListResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetBindPushChannelResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetCaptchaResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetGSPUserSearchResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetInitInformationResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetModeResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMsgDetailResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMyAppResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPwPolicyResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetReceivedMsgsResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetSendNewMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetSendedMsgsResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetStringResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUpdateInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUserInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUserPushMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.IntResult;
import com.caldanor.gsp.imp.frameworkhd.bean.Receiver;

import java.util.List;

/**
 * Some calls come in overload pairs: getPassWordComplexity with or without an appCode, and logOut
 * with or without push ids. getServerVersion and checkUpdate both take a serverIP but return
 * different result types.
 */
public interface WebService {
    // handdler双流接口
    GetLoginResult login(String date, String appCode, String typeCode,
                         String domainName, String userName, String password, String station,
                         String randomMsg, String signedMsg, String certBase64String, String serialNumber);

    // 获取captcha
    GetCaptchaResult getCaptcha(String userCode, String appCode);

    // 校验captcha
    GetStringResult verifyCaptcha(String userCode, String appCode, String captcha);

    // handdler双流接口，无需用户名、密码
    BoolenResult recoverLogin();

    // 检查登录是否有效
    BoolenResult isLoginEffective();

    // 修改手机号码
    BoolenResult modifyPhoneNumber(String Number);

    // 接口：清空e通消息
    BoolenResult clearUserMessage();

    // 接口：设置推送消息清除状态
    BoolenResult deleteUserMessage(String messageID);

    // 接口:获取用户推送消息状态
    GetUserPushMsgResult getUserPushMessage(int PageIndex);

    // 接口:获取服务Url
    GetServerInfoResult getServerInfo();

    // 接口:查询我的App列表
    GetMyAppResult getMyAppList();

    // 接口:根据appCode获取密码策略
    GetPwPolicyResult getPassWordComplexity(String appCode);

    // 接口:获取密码策略
    GetPwPolicyResult getPassWordComplexity();

    // 接口:修改密码
    BoolenResult modifyPassword(String oldPswd, String newPswd);

    // 接口:添加App
    BoolenResult addApp(String appID, String appVersion);

    // 接口:移除App
    BoolenResult removeApp(String appId);

    // 接口：获取分组appList
    GetAppListResult getEnabledAppbyGroup(String appGroupID);

    /**
     * Changes the password of userCode from oldPW to newPW; both are encrypted before sending.
     */
    BoolenResult resetPW(String userCode, String appCode,
                         String oldPW, String newPW);

    // 接口：推荐appList
    GetAppListResult getRecommandAppList();

    // 接口：最新appList
    GetAppListResult getLatestAppList();

    // 上传用户头像
    BoolenResult uploadUserHead(String imageString);

    //获取用户头像
    byte[] getUserHead();

    // 接口:修改邮箱
    BoolenResult modifyEmail(String eMail);

    /**
     * Sets a new password for userCode without the old one, using the token that verifyCaptcha
     * returned, unlike resetPW.
     */
    BoolenResult reSetPassword(String userCode, String appCode,
                               String password, String token);

    // HandDeler: 获取appGrouplList
    GetAppGroupResult getAppGroup();

    // HandDeler: 获取appList
    GetDetailFuncResult openAppFunc(String appCode);

    // 获取用户消息信息
    GetMsgResult getPushMsg();

    /**
     * Returns void, as do updateReceivedMessageState, uploadDeviceInfo, both logOut overloads and
     * uploadUserBehavior, so a caller cannot learn through this interface whether the server
     * accepted the call.
     */
    void submitFeedback(String comment);

    // 接口:获取初始化信息
    GetInitInformationResult initialize();

    //免登陆后的initialize接口
    GetInitInformationResult recoverLoginAndInitialize();

    // 根据e通消息的编号更新消息接收记录的状态
    void updateReceivedMessageState(String messageId, String state);

    //上传设备信息
    void uploadDeviceInfo(String uuid);

    // 接口:获取发送的消息历史记录
    GetSendedMsgsResult getSendedMessages(int pageIndex);

    // 接口:获取接收的消息历史记录
    GetReceivedMsgsResult getReceivedMessages(int pageIndex);

    // 删除已发送的e通消息
    BoolenResult deleteSendedMsg(String messageID);

    // 删除已接收的e通消息
    BoolenResult deleteReceivedMsg(String messageID);

    // 发新消息
    GetSendNewMsgResult sendMessage(List<Receiver> receivers,
                                    String title, String content);

    // 接口:获取未读消息数
    IntResult getMsgNotRead();

    //根据用户名称查询GSP用户
    public GetGSPUserSearchResult searchGSPUser(String userName, int pageNumber);

    // 接口:获取消息的详细内容
    GetMsgDetailResult getMessage(String msgID);

    //根据服务器地址获取更新信息
    public GetUpdateInfoResult getServerVersion(String serverIP);

    //获取用户基本信息
    public GetUserInfoResult getUserBaseInfo();

    //根据应用名称查询App列表
    public GetAppListResult getSearchAppList(String appName);

    /**
     * The overload also sends the push channel and push user ids that were bound with
     * bindPushChannel.
     */
    public void logOut();

    /**
     * channelID and pushUserID come in the same order as bindPushChannel's parameters, so the
     * values given to that call can be passed straight through.
     */
    public void logOut(String channelID, String pushUserID);

    //根据appID获取appModel的详细信息
    public GetAppInfoResult getAppExtendedInfo(String appID);

    //绑定推送
    public GetBindPushChannelResult bindPushChannel(String channelID, String pushUserID);

    //查询Mode
    public GetModeResult getMode(String appCode);

    //上传用户行为
    public void uploadUserBehavior(String uuid);

    //查询新版本
    public CheckUpdateInfo checkUpdate(String serverIP);
}
