package com.daltedex.presentation.service.config;

import android.util.Xml;

import com.daltedex.presentation.service.action.PresentAction;
import com.daltedex.presentation.service.action.PresentActionFactory;
import com.daltedex.presentation.service.feature.PresentFeature;
import com.daltedex.presentation.service.feature.PresentFeatureFactory;
import com.daltedex.presentation.service.toast.PresentToast;
import com.daltedex.presentation.service.toast.PresentToastFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a rules document:
 * <pre>
 * &lt;Rules&gt;
 *   &lt;strategy .../&gt;                          skipped, as a root-level action is
 *   &lt;promoApp fid="f1" ...&gt;                   a feature (PresentFeatureFactory)
 *     &lt;statusbarToast display="..." ...&gt;      its toasts (PresentToastFactory)
 *       &lt;action action="launchWebView" .../&gt;  the toast's action (PresentActionFactory)
 *       &lt;guidePoints&gt;...&lt;/guidePoints&gt;         any other child goes to toast.postParse
 *     &lt;/statusbarToast&gt;
 *   &lt;/promoApp&gt;
 *   &lt;strategyToast .../&gt;                     a toast may also stand alone
 * &lt;/Rules&gt;
 * </pre>
 * An element that its factory rejects (unknown name, bad attributes) is skipped with everything
 * inside it; the rest of the document is still read. A toast's id is its feature's fid, "_" and
 * the element name (the element name alone outside a feature); a repeated id gets "_2", "_3"...
 */
public class PresentConfigParser {

    private final Map<String, PresentFeature> mFeatureMap = new HashMap<String, PresentFeature>();
    private final List<PresentToast> mToasts = new ArrayList<PresentToast>();
    private final Map<String, PresentToast> mToastMap = new LinkedHashMap<String, PresentToast>();

    public PresentConfigParser() {
    }

    /**
     * Parses a whole rules document. Returns this parser, holding what was read, or null when the
     * root element is not "Rules". Malformed XML throws.
     */
    public PresentConfigParser parseString(String xml) throws IOException, XmlPullParserException {
        mFeatureMap.clear();
        mToasts.clear();
        mToastMap.clear();
        if (xml == null) {
            return null;
        }
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader(xml));
        xpp.nextTag();
        if (!PresentConfigXmlTag.DOCUMENT_ROOT.equals(xpp.getName())) {
            return null;
        }
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            parseRootChild(xpp);
        }
        return this;
    }

    private void parseRootChild(XmlPullParser xpp) throws IOException, XmlPullParserException {
        int depth = xpp.getDepth();
        String name = xpp.getName();
        if (!PresentConfigXmlTag.STRATEGY_ROOT.equals(name) && !PresentConfigXmlTag.ACTION_ROOT.equals(name)) {
            PresentFeature feature = PresentFeatureFactory.generate(xpp);
            if (feature != null) {
                if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getDepth() == depth) {
                    parseFeatureBody(xpp, feature, depth);
                }
                if (!mFeatureMap.containsKey(feature.getFeatureId())) {
                    mFeatureMap.put(feature.getFeatureId(), feature);
                }
            } else if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getDepth() == depth) {
                PresentToast toast = PresentToastFactory.generate(xpp);
                if (toast != null) {
                    parseToastBody(xpp, toast, null, name, depth);
                }
            }
        }
        skipTo(xpp, depth);
    }

    private void parseFeatureBody(XmlPullParser xpp, PresentFeature feature, int depth)
            throws IOException, XmlPullParserException {
        while (nextChild(xpp, depth)) {
            int childDepth = xpp.getDepth();
            String name = xpp.getName();
            PresentToast toast = PresentToastFactory.generate(xpp);
            if (toast != null) {
                parseToastBody(xpp, toast, feature, name, childDepth);
            }
            skipTo(xpp, childDepth);
        }
    }

    private void parseToastBody(XmlPullParser xpp, PresentToast toast, PresentFeature feature,
            String elementName, int depth) throws IOException, XmlPullParserException {
        if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getDepth() == depth) {
            while (nextChild(xpp, depth)) {
                int childDepth = xpp.getDepth();
                if (PresentConfigXmlTag.ACTION_ROOT.equals(xpp.getName())) {
                    PresentAction action = PresentActionFactory.generate(xpp);
                    if (action != null && toast.getAction() == null) {
                        toast.setAction(action);
                    }
                } else {
                    toast.postParse(xpp);
                }
                skipTo(xpp, childDepth);
            }
        }
        String base = feature == null ? elementName : feature.getFeatureId() + "_" + elementName;
        String id = base;
        for (int n = 2; mToastMap.containsKey(id); n++) {
            id = base + "_" + n;
        }
        toast.setId(id);
        toast.setFeatureId(feature == null ? null : feature.getFeatureId());
        mToasts.add(toast);
        mToastMap.put(id, toast);
        if (feature != null) {
            feature.addToast(toast);
        }
    }

    /**
     * Moves to the next child element of the element at depth; false (parser on that element's
     * END_TAG) when there is none.
     */
    private static boolean nextChild(XmlPullParser xpp, int depth)
            throws IOException, XmlPullParserException {
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
            if (event == XmlPullParser.END_TAG && xpp.getDepth() == depth) {
                return false;
            }
            if (event == XmlPullParser.START_TAG && xpp.getDepth() == depth + 1) {
                return true;
            }
        }
    }

    /** Moves on to the END_TAG of the element at depth (stays when already there). */
    public static void skipTo(XmlPullParser xpp, int depth) throws IOException, XmlPullParserException {
        while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getDepth() == depth)) {
            if (xpp.next() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }

    /**
     * The text of the element whose START_TAG the parser is on, trimmed ("" when empty); leaves the
     * parser on that element's END_TAG. Text inside child elements is included.
     */
    public static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        StringBuilder sb = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
            if (event == XmlPullParser.TEXT) {
                sb.append(parser.getText());
            }
        }
        return sb.toString().trim();
    }

    // ---- attribute helpers for the toast, action and feature kinds ----

    /** The attribute's value, or def when absent. */
    public static String getAttr(XmlPullParser xpp, String name, String def) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? value : def;
    }

    /** The attribute's value; IllegalArgumentException(name) when absent. */
    public static String requireAttr(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    /** def when absent; a value that is not an int throws NumberFormatException (an IllegalArgumentException). */
    public static int getIntAttr(XmlPullParser xpp, String name, int def) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? Integer.parseInt(value.trim()) : def;
    }

    /** def when absent; a value that is not a long throws NumberFormatException. */
    public static long getLongAttr(XmlPullParser xpp, String name, long def) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? Long.parseLong(value.trim()) : def;
    }

    /** true or false for exactly "true" or "false"; def when absent or anything else. */
    public static boolean getBoolAttr(XmlPullParser xpp, String name, boolean def) {
        String value = xpp.getAttributeValue(null, name);
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return def;
    }

    /** A time attribute in ms (see parseTime); def when absent. */
    public static long getTimeAttr(XmlPullParser xpp, String name, long def) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? parseTime(value) : def;
    }

    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * A point in time in ms: digits are ms since 1970; otherwise "yyyy-MM-dd HH:mm:ss",
     * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" in the device's time zone. Anything else throws
     * IllegalArgumentException.
     */
    public static long parseTime(String value) {
        String s = value.trim();
        if (s.matches("\\d+")) {
            return Long.parseLong(s);
        }
        for (String format : TIME_FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            try {
                if (s.length() == format.length()) {
                    return sdf.parse(s).getTime();
                }
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("bad time: " + value);
    }

    // ---- what was read ----

    /** The feature of fid (the first of a repeated fid wins). */
    public PresentFeature getFeature(String fid) {
        return mFeatureMap.get(fid);
    }

    /** All toasts in document order, with and without a feature. */
    public List<PresentToast> getToasts() {
        return Collections.unmodifiableList(mToasts);
    }

    public PresentToast getToast(String id) {
        return mToastMap.get(id);
    }
}
