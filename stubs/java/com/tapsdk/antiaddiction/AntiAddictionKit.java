package com.tapsdk.antiaddiction;

/** Stand-in for the TapTap anti-addiction kit's core: counts the game entries it is told of. */
public class AntiAddictionKit {
    private static int sEnterCount;

    public static void enterGame() {
        sEnterCount++;
    }
}
