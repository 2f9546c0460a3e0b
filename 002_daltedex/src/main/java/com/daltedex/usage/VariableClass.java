/*
 * Holds shared string keys for location, time and correction fields, as plain public constants
 * with no behaviour.
 */
package com.daltedex.usage;

public class VariableClass {
    public static final String LOCATION_TIME = "locationtime";
    /**
     * The value starts with "local" rather than "location", so stored data must be matched by this
     * value, not by the constant's name.
     */
    public static final String LOCATION_UPLOAD_TIME = "localuploadtime";
    /**
     * The value "correcttime" differs from the constant name TIME_DIFFERENT.
     */
    public static final String TIME_DIFFERENT = "correcttime";
    public static final String CORRECT = "correct";
    public static final String START_TIME = "starttime";
    public static final String START_CORRECT_TIME = "startcorrecttime";
    public static final String TIME = "time";
    public static final String STAY_TIME = "staytime";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String ACCURACY = "accuracy";
}
