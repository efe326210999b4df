/*
 * Turns an XML answer into channel objects, one for each channel element in document order, each
 * built from the text of its first id and name elements.
 */
package com.bramelia.wzplayer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DomParserHelper {

	/**
	 * Each <channel> element of the answer, from its <id> and <name> children. An answer that does
	 * not parse gives null.
	 */
	public static List<channel> getChannelList(String xml) {
		try {
			// Any failure, even a null or non-XML string, is caught and gives null, while XML
			// without channel elements gives an empty list.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			NodeList nodes = doc.getElementsByTagName("channel");
			List<channel> list = new ArrayList<channel>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				list.add(new channel(getChildText(item, "id"), getChildText(item, "name")));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	private static String getChildText(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Matches any descendant, not only direct children, and a missing tag gives an empty
		// string, never null.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
