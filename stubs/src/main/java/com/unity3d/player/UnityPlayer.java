/*
 * Stand-in for Unity's UnityPlayer (host program, not rebuilt here): the current Unity activity, and
 * UnitySendMessage, which prints and records each message that the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent to Unity, as "object|method|message", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(gameObject + "|" + method + "|" + message);
        }
        // Unlike Unity, this delivers nothing to any game object; it only records and prints.
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
