package com.qq.e.comm.listeners;

/** Stand-in for the GDT SDK's complaint listener (the stand-in never gets a complaint). */
public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
