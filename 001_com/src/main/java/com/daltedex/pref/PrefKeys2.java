/*
 * Defines a fixed set of public compile-time string constants, each exactly one character long,
 * with no methods or state, so callers only read these fields. The values are not unique: many
 * field names map to the same character. Upper- and lower-case letters are separate values.
 */
package com.daltedex.pref;

/**
 * Each field is a static final String set from a literal, so the compiler copies its value into
 * every class that reads it. Changing a value here takes effect in those classes only after they
 * are recompiled.
 */
final public class PrefKeys2 {
    public static final String prefKeyT = "t";
    public static final String prefKeyP = "p";
    public static final String prefKeyG = "g";
    public static final String prefKeyK = "k";
    public static final String prefKeyM = "m";
    public static final String prefKeyV = "v";
    public static final String prefKeyH = "h";
    public static final String prefKeyF = "f";
    public static final String prefKeyL = "l";
    /**
     * Java string comparison is case-sensitive, so "F" here is a different value from the "f" held
     * by prefKeyF.
     */
    public static final String prefKeyFUpper = "F";
    public static final String prefKeyB = "b";
    public static final String prefKeyC = "c";
    public static final String prefKeyDUpper = "D";
    public static final String prefKeyD = "d";
    public static final String prefKeyE = "e";
    public static final String prefKeyEUpper = "E";
    public static final String prefKeyGUpper = "G";
    public static final String prefKeyN = "n";
    public static final String prefKeyIUpper = "I";
    public static final String prefKeyHUpper = "H";
    /**
     * prefKeyGLower holds the same "g" as prefKeyG above and as prefKeyGAlt and prefKeyEZ below,
     * so equals treats all four as one value.
     */
    public static final String prefKeyGLower = "g";
    public static final String prefKeyHLower = "h";
    public static final String prefKeyI = "i";
    public static final String prefKeyJ = "j";
    public static final String prefKeyO = "o";
    public static final String prefKeyJUpper = "J";
    public static final String prefKeyMAlt = "m";
    public static final String prefKeyCUpper = "C";
    public static final String prefKeyJAlt = "J";
    public static final String prefKeyBUpper = "B";
    public static final String prefKeyNUpper = "N";
    public static final String prefKeyLUpper = "L";
    public static final String prefKeyMUpper = "M";
    public static final String prefKeyBLower = "b";
    /**
     * Despite Upper in its name, this holds lower-case "a". That is the same value as prefKeyAJ,
     * prefKeyAL, prefKeyAT, prefKeyFU and prefKeyIW.
     */
    public static final String prefKeyAUpper = "a";
    public static final String prefKeyAJ = "a";
    public static final String prefKeyFAlt = "f";
    public static final String prefKeyAL = "a";
    public static final String prefKeyDAlt = "d";
    public static final String prefKeyEAlt = "e";
    public static final String prefKeyHAlt = "h";
    public static final String prefKeyCAlt = "c";
    public static final String prefKeyGAlt = "g";
    public static final String prefKeyAS = "b";
    public static final String prefKeyAT = "a";
    public static final String prefKeyFU = "a";
    public static final String prefKeyAV = "f";
    public static final String prefKeyIW = "a";
    public static final String prefKeyCX = "i";
    public static final String prefKeyGY = "c";
    public static final String prefKeyEZ = "g";
    public static final String prefKeyHAa = "e";
    public static final String prefKeyHLast = "h";
}
