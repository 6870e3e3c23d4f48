package address;

/** The element an XML node belongs to (xml.namespace.XmlNode.getParent). */
public interface XmlElement {
}
