/*
 * Stand-in for the PiX SMS analyzer library (see the class comment).
 */
package com.daltedex.smartdialer.sms.analyzer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the PiX SMS analyzer library that SmsManager calls when ENABLE_SMS_YP is set. It
 * sorts a message by the words it holds into one of the sms_type values SmsManager reads; for a
 * balance message it names the sender it mentions (sms_data.name, "UNKNOWN" when none), for an
 * express message the tracking number (sms_data.track_id: the first run of 8 or more digits), and
 * for a flight message the flight number and date (sms_data[0].flight_number, dep_date yyyy-MM-dd).
 */
public class PiXSMSAnalyzer {
    private static volatile PiXSMSAnalyzer sSingleton;

    /** sms_type and the words that mark it, tried in this order. */
    private static final String[][] TYPES = {
            {"CODE", "验证码", "校验码", "动态码", "verification code"},
            {"BALANCE", "余额", "话费", "balance"},
            {"EXPRESS", "快递", "取件", "包裹", "parcel"},
            {"TRAIN", "火车", "车次", "12306"},
            {"AIRPLANE", "航班", "登机", "flight"},
            {"BANK", "银行", "信用卡", "尾号"},
            {"FILM", "电影", "影院", "影票"},
            {"WEIZHANG", "违章", "交通违法"},
            {"GUAHAO", "挂号", "预约就诊"},
            {"GROUP", "团购", "拼团"},
    };

    private static final String[] SENDERS = {"中国移动", "中国联通", "中国电信"};
    private static final Pattern TRACK_ID = Pattern.compile("\\d{8,}");
    private static final Pattern FLIGHT = Pattern.compile("\\b([A-Z0-9]{2}\\d{3,4})\\b");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    public static PiXSMSAnalyzer getSingleton() {
        if (sSingleton == null) {
            synchronized (PiXSMSAnalyzer.class) {
                if (sSingleton == null) {
                    sSingleton = new PiXSMSAnalyzer();
                }
            }
        }
        return sSingleton;
    }

    public String smsAnalyze(String body, Object options) {
        String type = "NORMAL";
        String text = body == null ? "" : body.toLowerCase();
        for (String[] t : TYPES) {
            for (int i = 1; i < t.length && type.equals("NORMAL"); i++) {
                if (text.contains(t[i])) {
                    type = t[0];
                }
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("sms_type", type);
            if (type.equals("BALANCE")) {
                String name = "UNKNOWN";
                for (String s : SENDERS) {
                    if (text.contains(s)) {
                        name = s;
                    }
                }
                result.put("sms_data", new JSONObject().put("name", name));
            } else if (type.equals("EXPRESS")) {
                Matcher id = TRACK_ID.matcher(body);
                if (id.find()) {
                    result.put("sms_data", new JSONObject().put("track_id", id.group()));
                }
            } else if (type.equals("AIRPLANE")) {
                Matcher flight = FLIGHT.matcher(body);
                Matcher date = DATE.matcher(body);
                if (flight.find() && date.find()) {
                    result.put("sms_data", new JSONArray().put(new JSONObject()
                            .put("flight_number", flight.group(1)).put("dep_date", date.group())));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
