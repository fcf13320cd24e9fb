package com.obmevo.plugin.substitute.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the server's version file, an XML document whose elements hold one text each, for
 * example &lt;update&gt;&lt;version&gt;12&lt;/version&gt;&lt;name&gt;app.apk&lt;/name&gt;
 * &lt;url&gt;http://...&lt;/url&gt;&lt;/update&gt;, into a map from element name to text.
 */
public class VersionInfoParser {

    public HashMap<String, String> parse(InputStream in) throws Exception {
        HashMap<String, String> info = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        String name = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                info.put(name, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                name = null;
            }
        }
        return info;
    }
}
