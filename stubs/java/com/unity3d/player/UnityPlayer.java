package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine and the game cannot run here): a plain
 * view showing "Unity player" that takes the activity's lifecycle calls, and a log of every
 * message sent to the game through UnitySendMessage, for the start and the tests to read.
 */
public class UnityPlayer extends FrameLayout {
    /** One message sent to the game. */
    public static final class Message {
        public final String object;
        public final String method;
        public final String message;

        Message(String object, String method, String message) {
            this.object = object;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return object + "." + method + "(" + message + ")";
        }
    }

    private static final List<Message> sMessages = Collections.synchronizedList(new ArrayList<Message>());

    /** Told of each message as it is sent (the start prints them); may be null. */
    public static volatile MessageListener messageListener;

    public interface MessageListener {
        void onUnitySendMessage(Message message);
    }

    private final List<String> mLifecycle = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        TextView label = new TextView(context);
        label.setText("Unity player");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Unlike Unity, no game object receives the message; it is only logged and handed to the
     * listener.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Message m = new Message(object, method, message);
        sMessages.add(m);
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onUnitySendMessage(m);
        }
    }

    /** The messages sent to the game so far, oldest first. */
    public static List<Message> getMessages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public static void clearMessages() {
        sMessages.clear();
    }

    /** The lifecycle calls this player got, in order (e.g. "pause", "resume"). */
    public List<String> getLifecycleCalls() {
        return new ArrayList<>(mLifecycle);
    }

    /**
     * Unlike Unity's player, these calls only record their name; nothing pauses or stops.
     */
    public void pause() {
        mLifecycle.add("pause");
    }

    public void resume() {
        mLifecycle.add("resume");
    }

    public void destroy() {
        mLifecycle.add("destroy");
    }

    public void lowMemory() {
        mLifecycle.add("lowMemory");
    }

    public void newIntent(Intent intent) {
        mLifecycle.add("newIntent");
    }

    public void configurationChanged(Configuration newConfig) {
        mLifecycle.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        mLifecycle.add("windowFocusChanged " + hasFocus);
    }

    /** No game takes input here: the event is left unhandled. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
