package com.qq.e.comm.constants;

/**
 * Stand-in for the GDT SDK's native ad pattern types. The app's own code treats 2 as video; the
 * other values only need to differ.
 */
public class AdPatternType {
    public static final int NATIVE_2IMAGE_2TEXT = 1;
    public static final int NATIVE_VIDEO = 2;
    public static final int NATIVE_3IMAGE = 3;
    public static final int NATIVE_1IMAGE_2TEXT = 4;
}
