/*
 * Reads every element under the root whose tag starts with t_, at any depth, into attribute maps
 * grouped by tag in file order. Lookups scan a tag's rows for the first id match, list gives an
 * empty list for an absent tag, name falls back from l1 to self_name to id, and num reads 0 for a
 * missing or bad number.
 */
package galronor.stub;

// Store-server stand-in for the app's tests and runs: master data (rows of master.xml by tag)
// used to price and check orders.

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Master {

	/** Rows by tag name (t_dish, t_table …), each row its attributes, in file order. */
	private final Map<String, List<Map<String, String>>> rows = new LinkedHashMap<String, List<Map<String, String>>>();

	public Master(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// Rows may be nested at any depth; the tag name alone says what a row is.
		NodeList all = doc.getDocumentElement().getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!e.getTagName().startsWith("t_")) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			NamedNodeMap attrs = e.getAttributes();
			for (int a = 0; a < attrs.getLength(); a++) {
				Node n = attrs.item(a);
				row.put(n.getNodeName(), n.getNodeValue());
			}
			List<Map<String, String>> list = rows.get(e.getTagName());
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				rows.put(e.getTagName(), list);
			}
			list.add(row);
		}
	}

	public List<Map<String, String>> list(String tag) {
		List<Map<String, String>> list = rows.get(tag);
		return list == null ? new ArrayList<Map<String, String>>() : list;
	}

	/** First row of the tag whose id equals id, or null. */
	public Map<String, String> get(String tag, String id) {
		if (id == null) {
			return null;
		}
		for (Map<String, String> row : list(tag)) {
			if (id.equals(row.get("id"))) {
				return row;
			}
		}
		return null;
	}

	public Map<String, String> dish(String id) {
		return get("t_dish", id);
	}

	public Map<String, String> memo(String id) {
		return get("t_memo", id);
	}

	public Map<String, String> group(String id) {
		return get("t_group", id);
	}

	public Map<String, String> meal(String id) {
		return get("t_meal", id);
	}

	public Map<String, String> staffCall(String id) {
		return get("t_staffCall", id);
	}

	/** The l1 name of a row, or its id when it has none. */
	public static String name(Map<String, String> row) {
		if (row == null) {
			return "?";
		}
		String n = row.get("l1");
		if (n == null || n.equals("")) {
			n = row.get("self_name");
		}
		return n == null ? row.get("id") : n;
	}

	public static double num(Map<String, String> row, String attr) {
		String v = row == null ? null : row.get(attr);
		try {
			return v == null || v.equals("") ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
