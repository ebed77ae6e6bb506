package com.caldanor.gsp.imp.frameworkhd.api;

import com.caldanor.gsp.imp.frameworkhd.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPushMsgResult;

/**
 * APIService请求结果的回调
 */
public interface APIInterface {

    void returnPushMessageSuccess(GetPushMsgResult getPushMsgResult);

    void returnPushMessageFail(String error);

    void returnCheckIfMsgValidSuccess(GetCheckIfMsgValidResult getCheckIfMsgValidResult);

    void returnCheckIfMsgValidFail(String error);

    void returnDeviceCheckSuccess(GetDeviceCheckResult getDeviceCheckResult);

    void returnDeviceCheckFail(String error);

    void returnDeviceRegisterSuccess(GetDeviceCheckResult getDeviceCheckResult);

    void returnDeviceRegisterFail(String error);
}
