/*
 * Implements the APIInterface callbacks with empty bodies, giving a listener that ignores every
 * push-message, message-validity, device-check and device-register outcome; a caller can extend it
 * and override only the callbacks it cares about.
 */
package com.caldanor.gsp.imp.frameworkhd.api;

import com.caldanor.gsp.imp.frameworkhd.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPushMsgResult;

/**
 * APIService通知APPBase的回调
 */
public class APIInterfaceInstance implements APIInterface {
    /**
     * Like every method here it ignores its argument, so a result or error string handed to a
     * plain instance is discarded.
     */
    @Override
    public void returnPushMessageSuccess(GetPushMsgResult getPushMsgResult) {

    }

    @Override
    public void returnPushMessageFail(String error) {

    }

    @Override
    public void returnCheckIfMsgValidSuccess(GetCheckIfMsgValidResult getCheckIfMsgValidResult) {

    }

    @Override
    public void returnCheckIfMsgValidFail(String error) {

    }

    @Override
    public void returnDeviceCheckSuccess(GetDeviceCheckResult getDeviceCheckResult) {

    }

    @Override
    public void returnDeviceCheckFail(String error) {

    }

    @Override
    public void returnDeviceRegisterSuccess(GetDeviceCheckResult getDeviceCheckResult) {

    }

    @Override
    public void returnDeviceRegisterFail(String error) {

    }
}
