/*
 * Holds shared enums and the day-window switches that decide which statistics events may fire; the
 * switches start true and change only through updateEventSwitch.
 */
package com.zenbevio.melteno.sta;

public class StaDefine {

    public enum AdType {
        HAD,
        AFAD,
        HAFAD,
        NAD
    }

    public enum EventType {
        A,
        B,
        C,
        Xjr,
        Xjf,
        Ajr,
        Xla,
        Ala,
        Xls,
        Als,
        Xsa,
        Asa,
        Xea,
        Aea
    }

    public static final int EVENT_A_DURATION = 7;

    public static final int EVENT_B_DURATION = 14;

    /**
     * C shares A's seven-day window, but updateEventSwitch compares it with xDays, not aDays.
     */
    public static final int EVENT_C_DURATION = EVENT_A_DURATION;

    public static final int EVENT_X_DURATION = 1;

    public static final int EVENT_Y_DURATION = 2;

    // AB
    private static boolean eventAOn = true;
    private static boolean eventBOn = true;
    // C
    private static boolean eventCOn = true;

    // XY
    private static boolean eventXOn = true;
    private static boolean eventYOn = true;

    /**
     * Each switch is on while its day count is within its window: aDays 8 and xDays 2 turn A and X
     * off and leave B, C and Y on.
     */
    public static void updateEventSwitch(int aDays, int xDays) {
        eventAOn = aDays <= EVENT_A_DURATION;
        eventBOn = aDays <= EVENT_B_DURATION;
        eventCOn = xDays <= EVENT_C_DURATION;

        eventXOn = xDays <= EVENT_X_DURATION;
        eventYOn = xDays <= EVENT_Y_DURATION;
    }

    public static boolean isEventAOn() {
        return eventAOn;
    }

    public static boolean isEventBOn() {
        return eventBOn;
    }

    public static boolean isEventCOn() {
        return eventCOn;
    }

    public static boolean isEventXOn() {
        return eventXOn;
    }

    public static boolean isEventYOn() {
        return eventYOn;
    }
}
