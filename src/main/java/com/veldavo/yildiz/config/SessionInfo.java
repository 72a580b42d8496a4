package com.veldavo.yildiz.config;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.model.UserOptions;

/**
 * Build and session settings; getInstance() gives the VersionConfig in use.
 */
public abstract class SessionInfo {

	private static SessionInfo instance;

	public static synchronized SessionInfo getInstance() {
		if (instance == null) {
			instance = new VersionConfig();
		}
		return instance;
	}

	public abstract String getBaseUrl();

	public abstract String getVersion();

	public abstract boolean isUpdatable();

	public abstract boolean isEnabled();

	public abstract String getBuildCode();

	/**
	 * Starts every quotes request: the version and build code, then ';'.
	 */
	public String getRequestPrefix() {
		return getVersion() + getBuildCode() + ";";
	}

	public String getSessionKey() {
		return UserOptions.sessionId;
	}

	public String getUpdateUrl() {
		return getBaseUrl() + getVersion() + ".apk";
	}

	public boolean isLoggedIn() {
		return DefaultApplication.loggedIn;
	}

	public boolean hasExtendedSymbols() {
		return isEnabled();
	}
}
