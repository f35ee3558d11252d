/*
 * Produces audit difference XML in three steps. The two-string overload returns one input
 * unchanged for add events, for a null side or for equal strings; otherwise it runs XDiffer and
 * strips xdf elements that are empty. The item overload feeds an audit item's base and compared
 * strings through that overload and passes file items on to AdminAuditFile.makeXML.
 * getDifferenceOnly parses a diff document, prunes unchanged content in place through the
 * recursive isElementChanged, and serializes what remains.
 */
package com.hs.bf.web.admin.audit.util;

import com.hs.bf.util.diff.XDiffer;
import com.hs.bf.web.admin.audit.constants.AuditAddEvent;
import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.elements.AdminAuditFile;
import com.hs.bf.web.admin.audit.elements.AdminAuditFileItem;
import com.hs.bf.web.admin.audit.elements.AdminAuditItem;
import org.pageseeder.diffx.DiffXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class AdminAuditDiffUtil {

	public AdminAuditDiffUtil() {
	}

	public static String generateDifference(String baseString, String comparedString, AuditEvent auditEvent) throws DiffXException, IOException {
		// For different audit events.
		// if equal then return the same xml when add many groups to many members.
		String difference = null;
		// When the event is an AuditAddEvent, either side is null or both strings are equal, the
		// result is comparedString if it is non-null and otherwise baseString, so it is null only
		// when both inputs are null.
		if ((auditEvent instanceof AuditAddEvent) && (null != auditEvent)
		|| (null == baseString) || (null == comparedString)
		|| baseString.equals(comparedString)) {
			if (null != comparedString)
				difference = comparedString;
			else if (null != baseString)
				difference = baseString;
		} else {
			// The compared string is passed first and the base string second.
			difference = XDiffer.diff(comparedString, baseString);
			// The pattern removes xdf elements whose content is only whitespace, so "<xdf:a x="1">
			// </xdf:a>" becomes empty text; an xdf element that contains child markup does not
			// match and is kept.
			if (null != difference) {
				// Remove all empty XDF elements.
				difference = difference.replaceAll("<xdf:[^>]*>(\\s)*</xdf:[^>]*>","");
			}
		}
		return difference;
	}

	public static String generateDifference(AdminAuditItem item, AuditEvent auditEvent) throws Exception {
		String difference = generateDifference(item.getBaseString(), item.getComparedString(), auditEvent);
		// Both file types carry a java.io.File, which is passed with the difference to
		// AdminAuditFile.makeXML; any other item gets the difference text itself.
		if ((item instanceof AdminAuditFileItem) || (item instanceof AdminAuditFile)) {
			java.io.File file = (item instanceof AdminAuditFile) ? ((AdminAuditFile) item).getFile() : ((AdminAuditFileItem) item).getFile();
			return AdminAuditFile.makeXML(difference, file);
		} else {
			return difference;
		}
	}

	/**
	 * Returns true if the node itself is an XDF element or marked as deleted; otherwise false.
	 * Unchanged empty children are removed along the way.
	 */
	private static boolean isElementChanged(org.w3c.dom.Node node) {
		boolean changed = false;
		String elementName = node.getNodeName();
		// A node whose name has the xdf: prefix counts as changed. For the Document node the name
		// is #document and getAttributes returns null, so the top call goes straight on to the
		// children.
		if (elementName.startsWith("xdf:")) {
			changed = true;
		} else {
			// Has the element been marked as deleted?
			org.w3c.dom.NamedNodeMap attNames = node.getAttributes();
			if (null != attNames) {
				int attSize = attNames.getLength();
				for (int i=0; i<attSize; i++) {
					Node attNode = attNames.item(i);
					if (attNode.getNodeName().startsWith("del:")) {
						changed = true;
						break;
					}
				}
			}
		}
		// Children are pruned even when this node is changed, so the pass reaches the whole tree
		// depth first.
		NodeList childNodeList = node.getChildNodes();
		int childCount = childNodeList.getLength();
		if (childCount > 0) {
			Node childNode = null;
			List removeList = new ArrayList();
			List textNodeList = new ArrayList();
			// Recursive call the method to all its child nodes.
			for (int i=0; i<childCount; i++) {
				childNode = childNodeList.item(i);
				if (childNode instanceof org.w3c.dom.Text) {
					textNodeList.add(childNode);
				} else {
					// A non-text child is dropped only if it is unchanged and has no children left
					// after its own pruning; comment nodes are not Text, so they take this path
					// and are removed as well.
					if (!isElementChanged(childNode)) {
						NodeList grandChildNodeList = childNode.getChildNodes();
						if (grandChildNodeList.getLength() == 0) {
							removeList.add(childNode);
						}
					}
				}
			}
			// Remove all unchanged empty child nodes.
			int removeSize = removeList.size();
			// Removal waits until after the scan because getChildNodes is live, and removing
			// inside the loop would shift the indices being iterated.
			for (int i=0; i<removeSize; i++) {
				node.removeChild((Node)removeList.get(i));
			}
			// If all remaining childs are text nodes and the node is unchanged, remove the text nodes.
			if (textNodeList.size() > 0 && !changed) {
				int textNodeListSize = textNodeList.size();
				// Text is dropped only when text nodes are all that remain. For example, an
				// unchanged element holding text plus one surviving changed child keeps its text.
				if (node.getChildNodes().getLength() == textNodeListSize) {
					for (int i=0; i<textNodeListSize; i++)
						node.removeChild((Node)textNodeList.get(i));
				}
			}
		}
		return changed;
	}

	public static String getDifferenceOnly(String xml) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is encoded as UTF-8 bytes for the parser.
		Document document = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The boolean result is ignored; the call is made only for its in-place pruning of the
		// document.
		isElementChanged(document);

		StringWriter sw = new StringWriter();
		// A null output format leaves the serializer on its default settings.
		XMLSerializer serializer = new XMLSerializer(sw, null);
		serializer.asDOMSerializer();
		serializer.serialize(document);
		return sw.toString();
	}

}
