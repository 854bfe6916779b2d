/*
 * Supplies the SDK server's host, port and scheme as static values, with port and scheme both
 * picked by the one USE_HTTPS flag.
 */
package com.velsatec.misdk.utils;

public class Configuration {

	/**
	 * Both flags are false and never set here, so callers get http on port 80.
	 */
	private static boolean USE_HTTPS = false;
	private static boolean DEBUG = false;

	public static String getServerAddress() {
		if (!DEBUG) {
			return "sdk-server.example";
		}
		return "sdk-server.example";
	}

	public static int getServerPort() {
		if (!USE_HTTPS) {
			return 80;
		}
		return 443;
	}

	public static String getServerScheme() {
		if (!USE_HTTPS) {
			return "http";
		}
		return "https";
	}

}
