/*
 * Serializable record holding one usage entry's type, path and value strings.
 */
package com.daltedex.usage;

import java.io.Serializable;

class UsageData implements Serializable{
    private static final long serialVersionUID = 1L;
    String type;
    String path;
    String value;
}
