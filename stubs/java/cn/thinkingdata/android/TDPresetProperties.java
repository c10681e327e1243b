package cn.thinkingdata.android;

/** Stand-in for the ThinkingData SDK's preset properties; the app only passes them on. */
public class TDPresetProperties {
}
