/*
 * Collects default values as public static final constants: on/off switches, millisecond spans,
 * small integer modes and counts, ports and string settings, with no methods and a private
 * constructor that blocks instances. Every field is a primitive or String set by a constant
 * expression, so the compiler copies each value into the classes that read it. A change here
 * reaches a caller only after that caller is recompiled.
 */
package com.daltedex.pref;

public final class PrefDefaults {

    /**
     * SWITCH_A through SWITCH_K default to false, and SWITCH_L through SWITCH_Z default to true.
     * These are compile-time constants, so the compiler may drop an if branch on one of them that
     * can never run. Flipping a switch therefore means rebuilding the code that tests it.
     */
    public static final boolean SWITCH_A = false;
    public static final boolean SWITCH_B = false;
    public static final boolean SWITCH_C = false;
    public static final boolean SWITCH_D = false;
    public static final boolean SWITCH_E = false;
    public static final boolean SWITCH_F = false;
    public static final boolean SWITCH_G = false;
    public static final boolean SWITCH_H = false;
    public static final boolean SWITCH_I = false;
    public static final boolean SWITCH_J = false;
    public static final boolean SWITCH_K = false;
    public static final boolean SWITCH_L = true;
    public static final boolean SWITCH_M = true;
    public static final boolean SWITCH_N = true;
    public static final boolean SWITCH_O = true;
    public static final boolean SWITCH_P = true;
    public static final boolean SWITCH_Q = true;
    public static final boolean SWITCH_R = true;
    public static final boolean SWITCH_S = true;
    public static final boolean SWITCH_T = true;
    public static final boolean SWITCH_U = true;
    public static final boolean SWITCH_V = true;
    public static final boolean SWITCH_W = true;
    public static final boolean SWITCH_X = true;
    public static final boolean SWITCH_Y = true;
    public static final boolean SWITCH_Z = true;

    /**
     * These products are evaluated in int arithmetic and only then widened to long: 4 × 60 × 60 ×
     * 1000 gives 14,400,000, well inside the int range.
     */
    public static final long FOUR_HOURS_MS = 4 * 60 * 60 * 1000;
    public static final long TWO_DAYS_MS = 2 * 24 * 60 * 60 * 1000;
    public static final long ONE_DAY_MS = 1 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS = 7 * 24 * 60 * 60 * 1000;
    /**
     * 15 × 86,400,000 = 1,296,000,000 still fits below the int limit of 2,147,483,647. A 25-day
     * span (2,160,000,000) would wrap to a negative int before widening, so longer spans need a
     * long operand, as in TWELVE_WEEKS_MS.
     */
    public static final long FIFTEEN_DAYS_MS = 15 * 24 * 60 * 60 * 1000;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    /**
     * MODE_ZERO and MODE_NONE both equal 0, so they compare equal and cannot both appear as case
     * labels in one switch.
     */
    public static final int MODE_ZERO = 0;


    public static final boolean SWITCH_UPPER_A = true;
    public static final boolean SWITCH_UPPER_B = true;
    public static final boolean SWITCH_UPPER_C = true;
    public static final boolean SWITCH_UPPER_D = true;
    public static final boolean SWITCH_UPPER_E = true;
    public static final boolean SWITCH_UPPER_F = false;
    public static final boolean SWITCH_UPPER_G = true;
    public static final boolean SWITCH_UPPER_H = true;
    public static final boolean SWITCH_UPPER_I = true;
    public static final boolean SWITCH_UPPER_J = true;
    public static final boolean SWITCH_UPPER_K = true;
    public static final boolean SWITCH_UPPER_L = true;
    public static final boolean SWITCH_UPPER_M = true;
    public static final boolean SWITCH_UPPER_N = true;
    public static final boolean SWITCH_UPPER_O = false;
    public static final boolean SWITCH_UPPER_P = true;
    public static final boolean SWITCH_UPPER_Q = true;
    public static final boolean SWITCH_UPPER_R = true;
    public static final boolean SWITCH_UPPER_S = true;
    public static final boolean SWITCH_UPPER_T = true;
    /**
     * Each ONE_WEEK_MS_* constant, like ONE_WEEK_MS, evaluates to 7 × 86,400,000 = 604,800,000 ms,
     * which is within int range.
     */
    public static final long ONE_WEEK_MS_F = 7 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS_G = 7 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS_H = 7 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS_I = 7 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS_J = 7 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS_K = 7 * 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS_L = 7 * 24 * 60 * 60 * 1000;
    public static final int CODE_220 = 220;
    public static final int PORT_5200 = 5200;
    public static final int PORT_5208 = 5208;
    public static final int PORT_5202 = 5202;
    public static final int PORT_5210 = 5210;
    /**
     * PORT_5200_B holds the same 5200 as PORT_5200, so code comparing a port against both cannot
     * tell them apart.
     */
    public static final int PORT_5200_B = 5200;
    public static final boolean SWITCH_U_FLAG = false;
    public static final String EMPTY_STRING_A = "";
    public static final long ZERO_LONG_A = 0;
    public static final long ZERO_LONG_B = 0;
    public static final long ZERO_LONG_C = 0;
    public static final long ZERO_LONG_D = 0;
    public static final long ZERO_LONG_E = 0;
    public static final long ZERO_LONG_F = 0;
    public static final long ZERO_LONG_G = 0;
    public static final long ZERO_LONG_H = 0;
    public static final long ZERO_LONG_I = 0;
    public static final long ZERO_LONG_J = 0;
    public static final long ZERO_LONG_K = 0;
    public static final long ZERO_LONG_L = 0;
    public static final String EMPTY_STRING_B = "";

    public static final String DEFAULT_PLMN_CODE = "46000";
    public static final boolean SWITCH_V_FLAG = false;
    public static final boolean SWITCH_W_FLAG = false;

    public static final boolean SWITCH_X_FLAG = true;
    public static final long ONE_WEEK_MS_Y = 7 * 24 * 60 * 60 * 1000;
    /**
     * This equals the -1 that PrefUtil.readLong and getLong return when no preference file is
     * open, so a result of -1 alone does not show which case occurred.
     */
    public static final long MINUS_ONE_LONG = -1;
    /**
     * The trailing L makes the whole product long: 12 × 604,800,000 = 7,257,600,000 ms. That
     * exceeds the int maximum and would wrap if computed as int.
     */
    public static final long TWELVE_WEEKS_MS = 12 * 7 * 24 * 60 * 60 * 1000L;

    public static final boolean SWITCH_Y_FLAG = false;
    /**
     * DAYS_30 and MINUTES_60 hold bare counts, not milliseconds, so they must be scaled before
     * being compared with the *_MS constants.
     */
    public static final int DAYS_30 = 30;
    public static final int MINUTES_60 = 60;
    public static final boolean SWITCH_Z_FLAG = true;

    /**
     * TEST_SERVER_HOST with SERVER_PORT and SERVER_HOST_BACKUP with SERVER_PORT_BACKUP carry
     * identical host text and port 80. Choosing the backup pair changes nothing until one of them
     * is edited.
     */
    public static final String TEST_SERVER_HOST = "203.0.113.10";
    public static final int SERVER_PORT = 80;

    public static final String SERVER_HOST_BACKUP = "203.0.113.10";
    public static final int SERVER_PORT_BACKUP = 80;

    public static final String WEBPAGES_ONLINE_DIR = "webpages_online";
    public static final String PROVIDER_ONLINE_DIR = "provider_online";
    public static final String COUNTRY_CODE = "CN";

    public static final String OEM_TAG = "OEM";
    /**
     * Both operands are constants, so the concatenation is itself a compile-time constant with the
     * text "OEM 000 000 000". Editing OEM_TAG changes this label as well.
     */
    public static final String DEFAULT_OEM_LABEL = OEM_TAG + " 000 000 000";
    public static final String EMPTY_STRING_C = "";
    public static final String PARTNER_CHANNEL_CODE = "partner_001";
    public static final String SUB_PARTNER_CHANNEL_CODE = "sub_partner_001";


    public static final boolean SWITCH_AA = true;
    public static final boolean SWITCH_AB = true;

    public static final boolean SWITCH_AC = true;
    public static final boolean SWITCH_AD = true;
    public static final boolean SWITCH_AE = true;
    public static final String DEFAULT_DATE_CODE = "197001";
	public static final boolean SWITCH_AF = true;
    public static final boolean SWITCH_AG = true;
    public static final boolean SWITCH_AH = false;
    public static final boolean SWITCH_AI = false;

    public static final boolean SWITCH_AJ = false;
    public static final boolean SWITCH_AK = true;

    public static final String EMPTY_STRING_D = "";

    public static final String EMPTY_STRING_E = "";

    public static final boolean SWITCH_AL = false;


    public static final boolean SWITCH_AM = true;


    public static final int RETRY_ZERO = 0;
    public static final boolean SWITCH_AN = false;
    public static final boolean SWITCH_AO = false;
    public static final int RETRY_TEN = 10;

    public static final boolean SWITCH_AP = true;
	public static final boolean SWITCH_AQ = false;


    public static final boolean SWITCH_AR = true;

    public static final int RETRY_ZERO_B = 0;

    public static final boolean SWITCH_AS = false;
    public static final boolean SWITCH_AT = false;
    public static final boolean SWITCH_AU = true;
    public static final int DAYS_30_B = 30;
    public static final int COUNT_TWO = 2;

	public static final boolean SWITCH_AV = false;
	public static final boolean SWITCH_AW = false;
	public static final boolean SWITCH_AX = true;
	public static final boolean SWITCH_AY = false;

    /**
     * The value is pipe-delimited with eight fields. String.split takes a regular expression, so
     * splitting it needs "\\|"; a bare "|" would split between every character.
     */
    public static final String SERVER_CONFIG_STRING = "false|1|5|5|10|/auth/send_shortnumber|5|20";

    private PrefDefaults() {
	    // Prevent initialization
	}

}
