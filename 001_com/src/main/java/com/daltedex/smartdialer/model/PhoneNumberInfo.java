/*
 * Wraps one phone number with a native handle created at construction, then reads formatted text
 * and labels for it from TEngine. The CPU architecture check decides whether the long or the int
 * handle is created and, in every getter, which one is read. A zero handle means no engine existed
 * at construction or native creation gave zero, and each getter then returns an empty string after
 * a debug log. The two label getters read an English attribute label, map four known labels to
 * Chinese display text and pass any other label through trimmed.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.HardwareUtil;
import com.daltedex.utils.debug.DebugLog;

public final class PhoneNumberInfo {

  /**
   * Display labels returned by the label getters in place of the matching English attribute
   * labels; TYPE_EMPTY is returned when no label applies.
   */
  public static final String TYPE_EMPTY = "";
  public static final String TYPE_LOCAL_TEXT = "本地电话";
  public static final String TYPE_HOTLINE_TEXT = "热线电话";
  public static final String TYPE_NETWORK_TEXT = "网络电话";
  public static final String TYPE_TAIWAN_TEXT = "台湾长途电话";

  public static final int AREA_UNKNOWN = 0;
  public static final int AREA_LOCAL = 1;
  public static final int AREA_HOTLINE = 2;
  public static final int AREA_NETWORK = 3;
  public static final int AREA_TAIWAN = 4;
  public static final int AREA_ROAMING = 5;
  public static final int AREA_MOBILE = 6;
  public static final int AREA_OVERSEAS = 7;
  public static final int AREA_SPECIAL = 8;
  public static final int AREA_SHORT = 9;
  public static final int AREA_EMERGENCY = 10;

  public static final int KIND_UNKNOWN   = 0;
  public static final int KIND_MOBILE    = 1;
  public static final int KIND_FIXED     = 2;
  public static final int KIND_SPECIAL   = 3;
  public static final int KIND_SHORT     = 4;

  public static final String CODE_NOT_FOUND = "-1";
  public static final String CODE_NOT_INITIALIZED = "-2";
  public static final String CODE_INVALID = "-3";

  public PhoneNumberInfo(String number) {
    this(number, false);
  }

  /**
   * isStandardFormat goes to native handle creation unchanged; the handles are final, so an
   * instance made before TEngine exists stays empty even after the engine starts.
   */
  public PhoneNumberInfo(String number, boolean isStandardFormat) {
    this.number = number;
    if (!TEngine.isInitialized()) {
      handle = 0;
      handleX64 = 0L;
      return;
    }

    // Only the handle for this architecture is created and the other is zeroed, so the getters,
    // which repeat this same check, find the handle they expect.
    if (HardwareUtil.getCpuArchitecture().equals("x64")) {
      handleX64 = TEngine.getInstance().createX64(number, isStandardFormat);
      handle = 0;
    } else {
      handleX64 = 0L;
      handle = TEngine.getInstance().create(number, isStandardFormat);
    }

  }

  private String getNumber() {
    return number;
  }

  /**
   * Same result as getAreaCode(TEngine.FORMAT_PLAIN): the native formatted text for the handle.
   */
  public final String getAreaCode() {
    if (HardwareUtil.getCpuArchitecture().equals("x64")) {
      if (handleX64 == 0L) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      return TEngine.getInstance().getFormattedX64(handleX64, TEngine.FORMAT_PLAIN);
    } else {
      if (handle == 0) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return  TYPE_EMPTY;
      }

      return TEngine.getInstance().getFormatted(handle, TEngine.FORMAT_PLAIN);
    }
  }

  /**
   * The format value is forwarded to the native call unchecked; TEngine defines FORMAT_PLAIN,
   * FORMAT_LOCAL and FORMAT_INTERNATIONAL.
   */
  public final String getAreaCode(int format) {
    if (HardwareUtil.getCpuArchitecture().equals("x64")) {
      if (handleX64 == 0L) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      return TEngine.getInstance().getFormattedX64(handleX64, format);
    } else {
      if (handle == 0) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      return TEngine.getInstance().getFormatted(handle, format);
    }
  }

  /**
   * Reads attribute 3 of the handle; for example " VoIP call " is trimmed, matched ignoring case
   * and returned as TYPE_NETWORK_TEXT, unless the number has fewer than 3 characters, as "12"
   * does, when the result is empty.
   */
  public final String getCallType() {
    String callType;
    if (HardwareUtil.getCpuArchitecture().equals("x64")) {
      if (handleX64 == 0L) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      callType = TEngine.getInstance().getAttrX64(handleX64, 3);
    } else {
      if (handle == 0) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      callType = TEngine.getInstance().getAttr(handle, 3);
    }

    callType = callType.trim();

    // The length check uses the raw number given at construction, so "110" with exactly 3
    // characters still gets a label.
    if (callType.equalsIgnoreCase("Local")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_LOCAL_TEXT;       //本地电话
    } else if (callType.equalsIgnoreCase("Local Service")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_HOTLINE_TEXT;     //热线电话
    } else if (callType.equalsIgnoreCase("VoIP call")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_NETWORK_TEXT;     //网络电话
    } else if (callType.equalsIgnoreCase("Taiwan long-distance call")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_TAIWAN_TEXT;      //台湾长途电话
    } else {
      return callType;
    }
  }

  /**
   * Same mapping as getCallType but from attribute 1, so both return the same Chinese text for the
   * same English label.
   */
  public final String getNumberType() {
    String numberType;

    if (HardwareUtil.getCpuArchitecture().equals("x64")) {
      if (handleX64 == 0L) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      numberType = TEngine.getInstance().getAttrX64(handleX64, 1);
    } else {
      if (handle == 0) {
        if (DebugLog.DBG) {
          DebugLog.error("nick", "TEngine is not initialized!");
        }
        return TYPE_EMPTY;
      }

      numberType = TEngine.getInstance().getAttr(handle, 1);
    }

    numberType = numberType.trim();

    if (numberType.equalsIgnoreCase("Local")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_LOCAL_TEXT;        //本地电话
    } else if (numberType.equalsIgnoreCase("Local Service")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_HOTLINE_TEXT;     //热线电话
    } else if (numberType.equalsIgnoreCase("VoIP call")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_NETWORK_TEXT;     //网络电话
    } else if (numberType.equalsIgnoreCase("Taiwan long-distance call")) {
      if (number.length() < 3)
        return TYPE_EMPTY;
      return TYPE_TAIWAN_TEXT;      //台湾长途电话
    } else {
      return numberType;
    }
  }

  /**
   * At most one handle is nonzero, and which one depends on the architecture seen at construction.
   */
  private final int handle;
  private final long handleX64;
  private final String number;

}
