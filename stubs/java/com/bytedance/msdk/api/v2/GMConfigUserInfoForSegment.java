package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's GMConfigUserInfoForSegment: user segment info, left empty. */
public class GMConfigUserInfoForSegment {
}
