package com.jalnefen.blelock.bean;

/**
 * One row of the password / card / fingerprint lists. userId is the lock's slot number (decimal),
 * keyId the server's id of that user (null when the server has none).
 */
public class ManagerItem {
    private int type;
    private String name;
    private String userId;
    private boolean isManager;
    private String keyId;

    public ManagerItem(int type, String name, String userId) {
        this.type = type;
        this.name = name;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
