/*
 * Supplies fixed SessionInfo values: an update base URL, a version string and a build code, and
 * reports both isUpdatable and isEnabled as true.
 */
package com.veldavo.yildiz.config;

public class VersionConfig extends SessionInfo {

	@Override
	public String getBaseUrl() {
		return "http://updates.example/Android/Versiyon/Havuz/";
	}

	@Override
	public String getVersion() {
		return "D60.00"; 
	}

	@Override
	public boolean isUpdatable() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getBuildCode() {
		return "01"; 
	}
}
