package com.degoo.diguogameshow;

/**
 * Receives the cloud save answers, each as JSON.
 */
public interface MeltenoCloudListener {
    /**
     * Implementations are registered through MeltenoCloud.setListener, which keeps only the latest
     * one.
     */
    void onCloudAuth(String json);

    void onCloudPullData(String json);

    void onCloudPushData(String json);

    void onCloudPullDeviceData(String json);

    void onCloudPushDeviceData(String json);
}
