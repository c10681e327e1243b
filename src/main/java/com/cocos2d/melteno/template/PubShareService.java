/*
 * Holds the game handler in a singleton that is created on first use. setGameHandler replaces the
 * handler, and getGameHandler returns null until a handler has been set.
 */
package com.cocos2d.melteno.template;

/**
 * Holds the game handler that the game's calls are served by.
 */
public class PubShareService {
    private static PubShareService sInstance;

    private GameBaseHandlerInterface mGameHandler;

    /**
     * Synchronized, so two threads calling this first at the same time still share one instance.
     */
    public static synchronized PubShareService getInstance() {
        if (sInstance == null) {
            sInstance = new PubShareService();
        }
        return sInstance;
    }

    public void setGameHandler(GameBaseHandlerInterface handler) {
        mGameHandler = handler;
    }

    public GameBaseHandlerInterface getGameHandler() {
        return mGameHandler;
    }
}
