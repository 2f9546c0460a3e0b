/*
 * Stand-in for a class of the location SDK, which no registry serves: the Wi-Fi scan snapshot that
 * k.do_ makes, the scan results and their time.
 */
package com.baidu.location.h;

import java.util.List;

public class f {
    final List a;
    final long b;

    public f(List a, long b) {
        this.a = a;
        this.b = b;
    }
}
