package com.caldanor.gsp.imp.frameworkhd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Name of the custom permission declared for this application package.
         */
        public static final String frameworkhd="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.caldanor.gsp.imp.frameworkhd";
    }
}
