/*
 * Three separate steps: download a URL's body as text, parse that text into a DOM Document, and
 * read the text of a named element. Each step reports failure as null or "" instead of throwing,
 * so a caller must check each result before passing it on.
 */
package dev.andro.voice.creator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches and reads the songs list XML.
 */
public class XMLParser {

    /**
     * The body of an HTTP GET, or null when it fails.
     */
    public String getXmlFromUrl(String url) {
        try {
            // An error status or a failed connection throws here or from getInputStream, and ends
            // in the null return.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                // The bytes are decoded as UTF-8 whatever charset the server declares.
                return output.toString("UTF-8");
            } finally {
                // Runs on success and on failure, after the body has been copied into memory.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Document getDomElement(String xml) {
        try {
            // A new default factory on each call. A null xml throws inside the try and gives null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of the first element of that name under item, "" when there is none.
     */
    public String getValue(Element item, String name) {
        // getElementsByTagName searches all descendants of item, not just its direct children, in
        // document order.
        NodeList nodes = item.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return "";
        }
        // getTextContent joins the text of every descendant of that element.
        return nodes.item(0).getTextContent();
    }
}
