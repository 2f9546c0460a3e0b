/*
 * Parses one NMEA-style sentence given to the constructor: it runs the checksum test and, if that
 * passes, splits the sentence and reads two numbers from its tail. do_() then tells whether
 * parsing succeeded, and for_() and if_() return the two numbers, which stay 0.0 otherwise.
 */
package com.baidu.location.h;

import java.util.List;

class i {
    // set once the sentence passed the checksum and its values were read
    private boolean int_ = false;
    private String for_ = "";

    private boolean do_ = false;
    // third-to-last and second-to-last fields of the sentence
    private double a = 0.0;
    private double if_ = 0.0;

    public static String try_ = null;

    public int new_ = 0;

    public i(List items,
             String name,
             String detail,
             String sentence) {
        super();
        this.for_ = sentence;
        this.a();
    }

    /**
     * Leaves int_ false when the checksum fails, when there are fewer than six fields, or when
     * field 2 or any of the last three fields is empty.
     */
    private void a() {
        boolean found;
        if (this.a(this.for_)) {

            // $GPGSA,A,3,03,07,11,28,08,31,04,01,18,33,,,1.7,1.0,1.3*36

            String body = this.for_.substring(0, this.for_.length() - 3);
            String[] fields;
            // Counts the commas so that split gets a limit of commas+1, which keeps trailing empty
            // fields; without a limit, split drops them and the last-three lookups would land on
            // the wrong fields.
            int index = 0;
            int cindex = 0;
            while (index < body.length()) {
                if (body.charAt(index) == ',') {
                    ++cindex;
                }

                ++index;
            }

            fields = body.split(",", cindex + 1);
            if (fields.length >= 6) { // 用，分割
                if (fields[2].equals("") || fields[fields.length - 3].equals("")
                        || fields[fields.length - 2].equals("")
                        || fields[fields.length - 1].equals("")) {
                    return;
                }

                try {
                    // For the sentence above, body ends at "1.3", so a gets 1.7 and if_ gets 1.0.
                    this.a = Double.valueOf(fields[fields.length - 3])
                            .doubleValue();
                    this.if_ = Double.valueOf(fields[fields.length - 2])
                            .doubleValue();
                }
                catch (Exception e) {
                }

                this.do_ = true;
            }
        }

        found = this.do_;
        this.int_ = found;
    }

    // XOR of the characters between the first one and "*xx", compared with the trailing hex digits
    private boolean a(String text) {
        boolean result = false;
        if (text != null) {
            if (text.length() <= 8) {
                return result;
            }

            int checksum = 0;
            int pos;
            // Starts at 1 to skip the leading character and stops before the last three
            // characters, the "*xx" suffix.
            for (pos = 1; pos < text.length() - 3; ++pos) {
                checksum ^= ((int) text.charAt(pos));
            }

            if (String.format("%02x", checksum)
                    .equalsIgnoreCase(text.substring(text.length() - 2,
                            text.length()))) {
                result = true;
            }
        }

        return result;
    }

    public boolean do_() {
        return this.int_;
    }

    public double for_() {
        return this.a;
    }

    public double if_() {
        return this.if_;
    }
}
