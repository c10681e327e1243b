package com.degoo.diguogameshow;

/**
 * What FGHelper asks of the game screen.
 */
public interface FGHelperDelegate {
    /**
     * Implemented by the game screen and stored by FGHelper.setDelegate.
     */
    String getAdjustId();

    void runOnGameThread(Runnable runnable);
}
