package phonegap.life_at_taichung2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTool {

	/**
	 * Text of the first child element of node named childName, or null when there is none.
	 */
	public static String getChildNodeValue(Node node, String childName) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName)) {
				return child.getTextContent();
			}
		}
		return null;
	}
}
