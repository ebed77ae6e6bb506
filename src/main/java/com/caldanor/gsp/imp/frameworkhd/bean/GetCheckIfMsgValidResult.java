/*
 * Turns a numeric string into a flag: "1" gives false and any other integer, such as "0", gives
 * true, while non-numeric text throws NumberFormatException.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

/**
 * 类说明：GetCheckIfMsgValid返回的是String字符串
 */

public class GetCheckIfMsgValidResult {
    private boolean isValid = false;

    public GetCheckIfMsgValidResult(String result) {
        int isValid = Integer.valueOf(result);
        if (isValid == 1) {
            this.isValid = false;
        } else {
            this.isValid = true;
        }
    }

    public boolean getIsValid() {
        return this.isValid;
    }

}
