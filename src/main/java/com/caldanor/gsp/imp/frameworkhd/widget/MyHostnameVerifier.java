/*
 * Checks hostnames by passing every call to the platform's default HostnameVerifier.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {
	/**
	 * The default is read once, when the class loads, so a later
	 * HttpsURLConnection.setDefaultHostnameVerifier call does not change what this class delegates
	 * to.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}

}
