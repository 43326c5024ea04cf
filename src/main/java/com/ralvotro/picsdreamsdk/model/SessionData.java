/*
 * Holds a launch string, which SessionManager.setSessionData copies into the session store under
 * launchInfo.
 */
package com.ralvotro.picsdreamsdk.model;

/**
 * What the SDK knows of the session that started it.
 */
public class SessionData {

    private String launchInfo;

    public String getLaunchInfo() {
        return launchInfo;
    }

    public void setLaunchInfo(String launchInfo) {
        this.launchInfo = launchInfo;
    }
}
