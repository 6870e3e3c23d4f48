package xml.namespace;

import address.XmlElement;

/** XML node with a namespace and prefix. */
public interface XmlNode {
    String getLocalName();
    XmlElement getParent();
    /**
     * Namespace and prefix are exposed separately; nothing here ties them together.
     */
    String getNamespace();

    String getPrefix();
}
