/*
 * Holds one installation record as three fields: a numeric id, a device token and a device id,
 * with plain getters and setters and no validation.
 */
package com.ralberia.chatsdk.dao;

public class BInstallation {

    private Long installationId;
    private String deviceToken;
    private String deviceId;

    public BInstallation() {
		
	}
	
    /**
     * All three values are stored as given; any may be null, since each is a reference type.
     */
    public BInstallation(Long installationId, String deviceToken, String deviceId) {
        this.installationId = installationId;
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void attachSession(DaoSession daoSession) {
        if (daoSession != null) {
            daoSession.getInstallationDao();
        }
    }

    public void setInstallationId(Long installationId) {
        this.installationId = installationId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Long getInstallationId() {
        return installationId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
