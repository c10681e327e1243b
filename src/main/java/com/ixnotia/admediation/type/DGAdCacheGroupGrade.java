package com.ixnotia.admediation.type;

/**
 * Price grade of a cached ad. The values are bit flags; Default (0) matches every grade.
 */
public enum DGAdCacheGroupGrade {
    Default(0),
    Low(1),
    Middle(2),
    High(4);

    private final long mValue;

    DGAdCacheGroupGrade(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }

    /**
     * The grade with this value; any other value gives Default.
     */
    public static DGAdCacheGroupGrade parse(long value) {
        // Only whole values match, so a combined mask such as 3 (Low and Middle) parses as
        // Default.
        for (DGAdCacheGroupGrade grade : values()) {
            if (grade.mValue == value) {
                return grade;
            }
        }
        return Default;
    }
}
