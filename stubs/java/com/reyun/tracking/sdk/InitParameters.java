package com.reyun.tracking.sdk;

/** Stand-in for the ReYun tracking SDK's start parameters. */
public class InitParameters {
    public String appKey;
    public String channelId;
}
