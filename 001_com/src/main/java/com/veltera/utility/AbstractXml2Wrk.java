/*
 * Reads XSD schema elements from a DOM tree into a graph of Type objects keyed by QName in
 * allTypes, then walks that graph to emit COBOL-style data description text (level numbers,
 * "identified by" clauses, occurs and pic clauses) into a StringBuilder. The scan methods call one
 * another recursively, and when a type is referenced before it is defined they register a
 * placeholder, so the later definition fills the same object. getCode then expands each Type,
 * using a stack of types on the current path to cut recursive cycles. getCobolName shares
 * allCobolNames across the whole run, so with disambiguation on, names stay unique across all
 * output. targetNamespace, importing and the namespaces map are read by getAttribute, so they must
 * be set before scanning; subclasses supply the prefix, qualified names and namespace rules.
 */
package com.veltera.utility;

import com.veltera.rts.XMLStreamConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

abstract class AbstractXml2Wrk {

    /**
     * Every emitted line ends with this separator; when the system property is absent it falls
     * back to "\n".
     */
    protected static final String eol = System.getProperty("line.separator", "\n");
    /**
     * Maps a namespace prefix to its URI; filled by addNamespaces and consulted first when
     * getAttribute resolves a prefixed value.
     */
    protected Map<String, String> namespaces = new HashMap<String, String>();

    /**
     * Holds each name handed out by getCobolName while disambiguation is on; it is never cleared
     * here, so uniqueness spans every type generated by this instance.
     */
    protected Set<String> allCobolNames = new HashSet<String>();
    /**
     * Insertion-ordered registry of every named type seen; forward references create an empty Type
     * here that the later definition then fills in place.
     */
    protected Map<QName, Type> allTypes = new LinkedHashMap<QName, Type>();

    protected String headerString;
    protected String targetNamespace;
    protected final String uri;
    /**
     * When true, unprefixed attribute values are marked with defNs false in getAttribute.
     */
    protected boolean importing;

    AbstractXml2Wrk(String uri) {
        this.uri = uri;
    }

    protected abstract String getPrefix();

    /**
     * Default generation switches; subclasses override these hooks to change what getCode emits.
     */
    protected boolean isGenerateEnum() {
        return false;
    }

    protected boolean isGenerateCount() {
        return false;
    }

    protected boolean isGenerateComments() {
        return true;
    }

    /**
     * A negative value yields "x any length" for string-like types; 0 means 80 characters; a
     * positive value is used as the default x(n) width.
     */
    protected int getFixedLength() {
        return -1;
    }

    protected String getDataSuffix() {
        return "-data";
    }

    protected String getAttributeSuffix() {
        return "-attr";
    }

    protected String getEnumSuffix() {
        return "-enum";
    }

    protected String getCapacitySuffix() {
        return "-cap";
    }

    protected String getCountSuffix() {
        return "-count";
    }

    /**
     * When true, maxOccurs "unbounded" is dropped to null, so the element is generated as a single
     * occurrence.
     */
    protected boolean isIgnoreUnbound() {
        return false;
    }

    protected boolean isDisambiguate() {
        return false;
    }

    protected abstract boolean mustAddGroupNames();

    protected String buildDataName(String name) {
        return getCobolName(name + getDataSuffix());
    }

    protected String buildCapacityName(String name) {
        return getCobolName(name + getCapacitySuffix());
    }

    protected String buildAttrName(String name) {
        return getCobolName(name + getAttributeSuffix());
    }

    /**
     * For example, name "color" and i 2 give getCobolName("color-enum-2") with the default suffix.
     */
    protected String buildEnumName(String name, int i) {
        return getCobolName(name + getEnumSuffix() + "-" + i);
    }

    /**
     * Prepends the prefix; with disambiguation on, a taken name gets "-1", "-2" and so on until
     * free, e.g. prefix "x-" and name "a" with "x-a" and "x-a-1" used gives "x-a-2". Without
     * disambiguation nothing is recorded and duplicates are returned as is.
     */
    protected String getCobolName(String name) {
        String cobolName = getPrefix() + name;
        if (isDisambiguate()) {
            String tmp = cobolName;
            int i = 1;
            while (allCobolNames.contains(tmp)) {
                tmp = cobolName + "-" + i++;
            }
            cobolName = tmp;
            // Recording the chosen name makes every later request for the same base name get a new
            // suffix.
            allCobolNames.add(cobolName);
        }
        return cobolName;
    }
    
    /**
     * Parses a XSD &lt;complexType> element
     */
    protected void scanComplexType(Element element, Type pType) throws SAXException {
        // A null pType means a top-level complexType, which is looked up or created by its name
        // attribute.
        if (pType == null) {
            pType = getType(element);
        }
        // Attributes are collected first, into the type's attrNames map, before any child content
        // is scanned.
        scanAttribute(element.getLocalName(), element, pType.attrNames);

        ElementIterator iter = new ElementIterator(element);
        Element child = iter.next();
        while (child != null) {
            // Inside a sequence only element and nested choice children are read; other children
            // are skipped.
            if ("sequence".equals(child.getLocalName())) {
                ElementIterator iter2 = new ElementIterator(child);
                Element element2 = iter2.next();
                while (element2 != null) {
                    if ("element".equals(element2.getLocalName())) {
                        Type type = scanElement(element2, true);
                        if (type != null) {
                            // Components are keyed by QName, so a second element with the same
                            // name replaces the first.
                            pType.components.put(type.name, type);
                        }
                    } else if ("choice".equals(element2.getLocalName())) {
                        scanChoice(element2, pType);
                    }
                    element2 = iter2.next();
                }
            } else if ("complexContent".equals(child.getLocalName())) {
                ElementIterator iter2 = new ElementIterator(child);
                Element element2 = iter2.next();
                while (element2 != null) {
                    if ("extension".equals(element2.getLocalName())) {
                        scanExtension(element2, pType);
                    } else if ("restriction".equals(element2.getLocalName())) {
                        scanRestriction(element2, pType);
                    }
                    element2 = iter2.next();
                }
            } else if ("choice".equals(child.getLocalName())) {
                scanChoice(child, pType);
            }
            child = iter.next();
        }
    }

    /**
     * Parses a XSD &lt;choice> element
     */
    protected void scanChoice(Element element, Type pType) throws SAXException {
        // Every alternative of a choice becomes a component of pType just like sequence members,
        // so the generated group lists all alternatives.
        ElementIterator iter = new ElementIterator(element);
        Element child = iter.next();
        while (child != null) {
            if ("sequence".equals(child.getLocalName())) {
                scanSequence(child, pType);
            } else if ("element".equals(child.getLocalName())) {
                Type type = scanElement(child, true);
                if (type != null) {
                    pType.components.put(type.name, type);
                }
            }
            child = iter.next();
        }
    }

    /**
     * Parses a XSD &lt;extension> element
     */
    protected void scanExtension(Element element, Type pType) throws SAXException {
        // Get base
        QName base = getAttribute(element, "base");
        // A missing base is fatal, unlike a missing element name, which scanElement can turn into
        // a warning.
        if (base == null) {
            throw new SAXException("extension base not found: '" + nodeToString(element) + "'");
        }

        // Locate base type
        Type type = allTypes.get(base);
        // An unseen base gets a placeholder registered now so its later definition fills this same
        // object.
        if (type == null) {
            type = new Type(base, isElementFormQualified());
            allTypes.put(type.name, type);
        }
        // getCodeExtension later emits the base's attributes and members before pType's own
        // components.
        pType.extension = type;

        ElementIterator iter = new ElementIterator(element);
        Element child = iter.next();
        while (child != null) {
            // Only sequence children of the extension are read; other children are skipped.
            if ("sequence".equals(child.getLocalName())) {
                scanSequence(child, pType);
            }
            child = iter.next();
        }
    }

    /**
     * Parses a XSD &lt;sequence> element
     */
    protected void scanSequence(Element element, Type pType) throws SAXException {
        ElementIterator iter = new ElementIterator(element);
        Element child = iter.next();
        while (child != null) {
            if ("element".equals(child.getLocalName())) {
                Type type = scanElement(child, true);
                if (type != null) {
                    pType.components.put(type.name, type);
                }
            }
            child = iter.next();
        }
    }

    /**
     * Parses a XSD &lt;element> element
     */
    protected Type scanElement(Element element, boolean getAttr) throws SAXException {
        // Three paths: a ref reuses the shared referenced type; a name with a type attribute
        // creates a new Type per element that points to a builtin simpleType or a shared refType;
        // a name without a type reuses the shared named type and fills it from inline content.
        Type type;
        
        // Handle ref attribute
        QName ref = getAttribute(element, "ref");
        if (ref != null) {
            type = allTypes.get(ref);
            if (type == null) {
                type = new Type(ref, isElementFormQualified());
                allTypes.put(ref, type);
            }

        // Handle element name attribute
        } else {
            QName name = getAttribute(element, "name");
            if (name == null) {
                String message = "Type name not found: '" + nodeToString(element) + "'";
                // With getAttr true the nameless element is reported and skipped (callers ignore
                // null); otherwise it aborts scanning.
                if (getAttr) {
                    warning(message);
                    
                    return null;
                }
                throw new SAXException(message);
            }
            // A substitutionGroup replaces the element's own name, so the element is recorded
            // under the group head's name.
            QName qname = getAttribute(element, "substitutionGroup");
            if (qname != null) {
                name = qname;
            }
            QName type2 = getAttribute(element, "type");
            if (type2 != null) {
                // A new Type per element keeps this element's own occurrence counts, while the
                // referenced complex type stays shared in allTypes.
                type = new Type(name, isElementFormQualified());
                if (isSimpleType(type2)) {
                    type.simpleType = type2;
                } else {
                    Type refType = allTypes.get(type2);
                    if (refType == null) {
                        refType = new Type(type2, isElementFormQualified());
                        allTypes.put(refType.name, refType);
                    }
                    type.refType = refType;
                }
            } else {
                // Inline content is attached to the type registered under the element's name, so
                // all elements with that name share one Type.
                type = allTypes.get(name);
                if (type == null) {
                    type = new Type(name, isElementFormQualified());
                    allTypes.put(type.name, type);
                }
                ElementIterator iter = new ElementIterator(element);
                Element child = iter.next();
                while (child != null) {
                    if ("complexType".equals(child.getLocalName())) {
                        scanComplexType(child, type);                        
                    } else if ("simpleType".equals(child.getLocalName())) {
                        scanSimpleType(child, type);
                    }
                    child = iter.next();
                }
            }
        }

        // Occurrence counts are set only once per Type, so the first element that reaches a shared
        // Type fixes them; DOM getAttribute returns "" for an absent attribute, so a missing value
        // still counts as set.
        if (type.minOccurs == null) {
            type.minOccurs = element.getAttribute("minOccurs");
        }
        if (type.maxOccurs == null) {
            type.maxOccurs = element.getAttribute("maxOccurs");
            // Resetting to null lets a later element set maxOccurs again and makes getCode treat
            // it as one occurrence.
            if (isIgnoreUnbound() && "unbounded".equals(type.maxOccurs)) {
                type.maxOccurs = null;
            }
        }
        return type;
    }

    /**
     * Parses a XSD &lt;simpleType> element
     */
    protected void scanSimpleType(Element element, Type pType) throws SAXException {
        // A null pType means a top-level simpleType, looked up or created by its name attribute.
        if (pType == null) {
            pType = getType(element);
        }

        ElementIterator iter = new ElementIterator(element);
        Element child = iter.next();
        while (child != null) {
            if ("restriction".equals(child.getLocalName())) {
                // Only the first restriction child is read.
                scanRestriction(child, pType);
                break;
            }
            child = iter.next();
        }
    }

    /**
     * Parses a XSD &lt;restriction> element
     */
    private void scanRestriction(Element element, Type pType) throws SAXException {
        QName base = getAttribute(element, "base");
        if (base == null) {
            throw new SAXException("restriction base not found: '" + nodeToString(element) + "'");
        }
        // The base decides whether pType gets a builtin simpleType plus facets, or a restriction
        // Type holding elements.
        scanRestrictionBase(element, base, pType);
    }

    /**
     * Parses a XSD &lt;restriction> element with base == <code>simpleType</code>
     */
    protected void scanRestrictionBase(Element element, QName simpleType, Type pType) throws SAXException {
        ElementIterator iter = new ElementIterator(element);

        // Did we get a simple type (builtin type) from the restriction base
        if (isSimpleType(simpleType)) {
            pType.simpleType = simpleType;
            Element child = iter.next();
            while (child != null) {
                scanRestrictionSubElement(child, pType);
                child = iter.next();
            }
        } else {
            // We may have a non simple (builtin) type
            Type type = allTypes.get(simpleType);
            // Follows the restriction chain of a user type until a Type whose name is an XSD
            // builtin; simpleType is reassigned to each name visited, so if the chain ends without
            // one it holds the last name reached.
            while (type != null && !isSimpleType(simpleType = type.name)) {
                type = type.restriction;
            }
            if (type != null) {
                // Yes, we have a simpleType
                pType.simpleType = type.name;
                Element child = iter.next();
                while (child != null) {
                    scanRestrictionSubElement(child, pType);
                    child = iter.next();
                }
            } else {
                // Complex type in restriction?!?
                Type newType = new Type(simpleType, isElementFormQualified());
                Element child = iter.next();
                while (child != null) {
                    if ("sequence".equals(child.getLocalName()) || "all".equals(child.getLocalName())) {
                        ElementIterator iter2 = new ElementIterator(child);
                        Element element2 = iter2.next();
                        while (element2 != null) {
                            if ("element".equals(element2.getLocalName())) {
                                Type elementType = scanElement(element2, true);
                                if (elementType != null) {
                                    newType.components.put(elementType.name, elementType);
                                }
                            }
                            element2 = iter2.next();
                        }
                    } else {
                        scanRestrictionSubElement(child, pType);
                    }
                    child = iter.next();
                }
                allTypes.put(newType.name, newType);
                pType.restriction = newType;
            }
        }
    }

    /**
     * Parses a XSD &lt;restriction> sub element
     */
    protected void scanRestrictionSubElement(Element element, Type pType) {
        // maxLength sets the length used by getPicture; a value that is not an integer throws
        // NumberFormatException.
        if ("maxLength".equals(element.getLocalName())) {
            QName value = getAttribute(element, "value");
            if (value != null) {
                pType.length = Integer.parseInt(value.name);
            }
        } else if ("enumeration".equals(element.getLocalName())) {
            QName value = getAttribute(element, "value");
            if (value != null) {
                // The set is created lazily and keeps document order while dropping duplicates, so
                // 88-level indices follow first appearance.
                if (pType.enumeration == null) {
                    pType.enumeration = new LinkedHashSet<String>();
                }
                pType.enumeration.add(value.name);
            }
        } else if ("maxInclusive".equals(element.getLocalName())) {
            QName value = getAttribute(element, "value");
            if (value != null) {
                // The length is the number of characters in the bound, e.g. "9999" gives 4 and
                // "-100" also gives 4.
                pType.length = value.name.length();
            }
        } else if ("pattern".equals(element.getLocalName())) {
            QName value = getAttribute(element, "value");
            if (value != null) {
                // A pattern that cannot be translated leaves picture null, so getCode falls back
                // to a picture from the builtin type and length.
                pType.picture = getPicture(value.name);
            }
        }
    }

    /**
     * Translates a small regex subset into a picture. Trace "\d{3}\.\d{2}": \d sets digits 1, {3}
     * adds 2 to give 3, \. sets the decimal point, \d sets decimals 1, {2} adds 1 to give 2,
     * producing "9(3)v9(2)". "[A-Z]{5}" gives "x(5)". Any other literal character returns null.
     */
    private String getPicture(String pattern) {
        boolean numeric = true;
        boolean decimalPoint = false;
        boolean sign = false;
        int digits = 0;
        int decimals = 0;
        
        char[] ch = pattern.toCharArray();
        loop:
        for (int i = 0; i < ch.length; i++) {
            switch (ch[i]) {
            // These quantifiers leave the counts unchanged, so "\d+" yields "9".
            case '*': // Repeat 0 or more times
            case '+': // Repeat 1 or more times
            case '?': // 0 or 1 times
                // Ignore for now
                break;
            case '{': { // Repetition count
                    int start = i;
                    i++;
                    while (i < ch.length && ch[i] != '}') {
                        i++;
                    }
                    // An unclosed brace makes the whole pattern untranslatable.
                    if (i >= ch.length || ch[i] != '}') {
                        // No closing brace
                        return null;
                    }
                    StringTokenizer tokenizer = new StringTokenizer(new String(ch, start + 1, i - start - 1), ",");
                    // "{m,n}" uses the maximum and "{n}" uses n; "{2,}" tokenizes to the single
                    // token "2" and counts as 2; an empty "{}" has no tokens and is skipped.
                    switch (tokenizer.countTokens()) {
                    case 1:
                        break;
                    case 2:
                        // Skip the minimum, the maximum is used
                        tokenizer.nextToken();
                        break;
                    default:
                        // Unexpected value
                        continue;
                    }
                    try {
                        int count = Integer.parseInt(tokenizer.nextToken());
                        // count - 1 because the atom before the brace was already counted once;
                        // the count goes to whichever side of the decimal point has been reached.
                        if (decimalPoint) {
                            decimals += count - 1;
                        } else {
                            digits += count - 1;
                        }
                    } catch (NumberFormatException e) {
                        // Not a number: ignore the repetition
                    }
                }
                break;
            case '[': { // choice
                    int start = i;
                    i++;
                    while (i < ch.length && ch[i] != ']') {
                        i++;
                    }
                    if (i >= ch.length || ch[i] != ']') {
                        // No closing bracket
                        return null;
                    }
                    String inner = new String(ch, start+1, i-start-1);
                    // Numeric characters
                    if (inner.matches("[0-9]\\-[0-9]")) {
                        if (decimalPoint) {
                            decimals++;
                        } else {
                            digits++;
                        }
                    } else if (inner.matches("[A-Z]\\-[A-Z]")) {
                        // An uppercase range turns the whole picture alphanumeric, even if digits
                        // were counted earlier, and digits then counts characters.
                        numeric = false;
                        digits++;
                    } else if (inner.equals("\\+") || inner.equals("\\-")) {
                        // Signed char
                        numeric = true;
                        sign = true;
                    } else if (inner.equals("\\.")) {
                        // Decimal separator
                        numeric = true;
                        decimalPoint = true;
                    } else {
                        return null;
                    }
                }
                break;
            case '\\':
                // Escaped character
                // But can only handle special decimal separator chars
                if (i>=ch.length-1) {
                    // Trailing backslash: stop scanning
                    break loop;
                }
                i++;
                // After a backslash only separators, signs and \d change the counts; other escapes
                // such as "\s" add nothing.
                switch (ch[i]) {
                case '.':
                case ',':
                    // Decimal separator
                    numeric = true;
                    decimalPoint = true;
                    break;
                case '+':
                case '-':
                    // Handle a possible sign
                    numeric = true;
                    sign = true;
                    break;
                case 'd':
                    // Digit
                    if (decimalPoint) {
                        decimals++;
                    } else {
                        digits++;
                    }
                    break;
                default:
                    // Ignore for now
                }
                break;
            default:
                // Any unescaped literal character, or a grouping or alternation symbol, makes the
                // pattern untranslatable.
                return null;
            }
        }
        StringBuffer buf = new StringBuffer();
        // Numeric output has the form "s9(n)v9(m)": the sign only if seen, "(n)" only when digits
        // exceed 1 (digits 0 still gives "9"), and the decimal part only when decimals exceed 0.
        if (numeric) {
            if (sign) buf.append("s");
            buf.append("9");            
            if (digits > 1) {
                buf.append("(");
                buf.append(digits);
                buf.append(")");
            }
            if (decimals > 0) {
                buf.append("v9");
                if (decimals > 1) {
                    buf.append("(");
                    buf.append(decimals);
                    buf.append(")");
                }                
            }
        } else {
            buf.append("x");            
            if (digits > 1) {
                buf.append("(");
                buf.append(digits);
                buf.append(")");
            }
        }
        return buf.toString();
    }

    /**
     * Checks if this XSD type is a 'simple type'
     */
    protected static boolean isSimpleType(QName name) {
        // Both the XML Schema namespace URI and a name known to XMLStreamConstants are required.
        return "http://www.w3.org/2001/XMLSchema".equals(name.ns) && XMLStreamConstants.isSimpleType(name.name);
    }

    protected Type getType(Element element) throws SAXException {
        return getType(element, "name");
    }

    /**
     * Returns null when the attribute is absent; otherwise returns the shared Type, setting its
     * occurrence counts once as scanElement does.
     */
    protected Type getType(Element element, String attrName) throws SAXException {
        QName base = getAttribute(element, attrName);
        if (base == null) {
            return null;
        }

        // Get type
        Type type = allTypes.get(base);
        if (type == null) {
            type = new Type(base, isElementFormQualified());
            allTypes.put(type.name, type);
        }

        if (type.minOccurs == null) {
            type.minOccurs = element.getAttribute("minOccurs");
        }
        if (type.maxOccurs == null) {
            type.maxOccurs = element.getAttribute("maxOccurs");
            if (isIgnoreUnbound() && "unbounded".equals(type.maxOccurs)) {
                type.maxOccurs = null;
            }
        }
        return type;
    }
 
    protected abstract String getDefaultNamespace(QName name, boolean space);

    protected QName getAttribute(Element element, String name) {
        return getAttribute(element, name, null);
    }

    /**
     * A prefixed value such as "xs:string" splits into local name "string" and a URI from the
     * namespaces map or from this element's own xmlns declarations; an unprefixed value takes the
     * target namespace. An empty or absent attribute returns null.
     */
    protected QName getAttribute(Element element, String name, String uri) {
        String tmp;
        if (uri != null) {
            tmp = element.getAttributeNS(uri, name);
        } else {
            tmp = element.getAttribute(name);
        }
        if (tmp.length() > 0) {
            QName type = new QName();
            int i = tmp.indexOf(':');
            if (i >= 0) {
                type.name = tmp.substring(i + 1);
                String prefix = tmp.substring(0, i);
                type.ns = namespaces.get(prefix);
                if (type.ns == null) {
                    NamedNodeMap attrs = element.getAttributes();
                    // Only this element's own attributes are searched, not its ancestors'; if the
                    // prefix is found nowhere, ns stays null.
                    for (i = 0; i < attrs.getLength(); i++) {
                        if (attrs.item(i) instanceof Attr) {
                            Attr attr = (Attr) attrs.item(i);
                            if (attr.getName().startsWith("xmlns:")) {
                                if (attr.getName().substring(6).equals(prefix)) {
                                    type.ns = attr.getValue();
                                    return type;
                                }
                            }
                        }
                    }
                }
            } else {
                type.name = tmp;
                type.ns = getTargetNamespace();
                // defNs marks unprefixed names read outside an import.
                type.defNs = !importing;
            }
            return type;
        }
        return null;
    }

    protected final String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Records each attribute by local name: a type attribute maps directly, an inline simpleType
     * maps to the builtin it resolves to, and attributes with neither, or without a builtin, are
     * left out. A repeated name overwrites the earlier entry.
     */
    protected void scanAttribute(String elementName, Element element, Map<String, QName> attrMap) throws SAXException {
        ElementIterator iter = new ElementIterator(element);
        Element child = iter.next();
        while (child != null) {
            if ("attribute".equals(child.getLocalName())) {
                QName name = getAttribute(child, "name");
                QName type = getAttribute(child, "type");
                if (name != null) {
                    if (type != null) {
                        attrMap.put(name.name, type);
                    } else {
                        ElementIterator iter2 = new ElementIterator(child);
                        Element element2 = iter2.next();
                        while (element2 != null) {
                            if ("simpleType".equals(element2.getLocalName())) {
                                // The temporary Type is not registered in allTypes; only the
                                // simpleType it resolves to is kept.
                                Type tmp = new Type(name, isElementFormQualified());
                                scanSimpleType(element2, tmp);
                                if (tmp.simpleType != null) {
                                    attrMap.put(name.name, tmp.simpleType);
                                }
                                break;
                            }
                            element2 = iter2.next();
                        }
                    }
                }
            }
            child = iter.next();
        }
    }

    /**
     * Renders only the start tag and its attributes, for error messages; attribute values are
     * copied unescaped.
     */
    static String nodeToString(Node node) {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        if (node instanceof Element) {
            Element element = (Element) node;
            sb.append(element.getTagName());

            NamedNodeMap attrs = element.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                sb.append(" ");
                sb.append(attr.getName());
                sb.append("=\"");
                sb.append(attr.getValue());
                sb.append("\"");
            }
        } else {
            sb.append(node.getNodeName());
        }
        sb.append(">");
        return sb.toString();
    }

    public String getHeaderString() {
        return headerString;
    }

    public void setHeaderString(String headerString) {
        this.headerString = headerString;
    }
    
    /**
     * Appends the text that follows "identified by" for the given type.
     */
    protected abstract void getQualifiedName(Type type, boolean firstLevel, String parentNamespace, StringBuilder sb);

    /**
     * Emits one group entry for the type at the given level: optional comment, level, optional
     * group name, "identified by", occurs clause, binary marker, count clause and period. Then it
     * emits enum 88-levels, attributes, and either one data item for simple content or the child
     * entries at level + 2.
     */
    protected final void getCode(Type type, int level, String parentNamespace, 
            StringBuilder sb, Vector<Type> typesInUse) {
        // Only a literal minOccurs "0" is flagged as optional.
        if (isGenerateComments() && "0".equals(type.minOccurs)) {
            getSpaces(level, sb);
            sb.append("*> optional");
            sb.append(eol);
        }
        putLevel(sb, level);

        String grpName = null;        
        String cid = type.name.name;
        if (mustAddGroupNames()) {
            sb.append(" ");
            grpName = getCobolName(cid);
            sb.append(grpName);
        }
        sb.append(" identified by ");
        // An empty stack means this is the outermost call.
        boolean firstLevel = typesInUse.isEmpty();
        getQualifiedName(type, firstLevel, parentNamespace, sb);
        // Unbounded elements get a dynamic capacity field named from the element's local name plus
        // "-cap".
        if ("unbounded".equals(type.maxOccurs)) {
            sb.append(" occurs dynamic capacity " + buildCapacityName(cid));
        } else {
            int maxOccurs = 1;
            try {
                // A null, empty or non-numeric maxOccurs makes parseInt throw, leaving 1, so no
                // occurs clause; "1" also yields none.
                maxOccurs = Integer.parseInt(type.maxOccurs);
            } catch (Exception exc) {
                // Missing or non numeric maxOccurs: a single occurrence
            }
            if (maxOccurs > 1) {
                sb.append(" occurs ");
                sb.append(maxOccurs);
            }
        }
        // The header above used the element's own name and counts; content now comes from the
        // referenced type, or otherwise from the restriction type.
        if (type.refType != null) {
            type = type.refType;
        } else if (type.restriction != null) {
            type = type.restriction;
        }
        if (type.simpleType != null && ("base64Binary".equals(type.simpleType.name) || "hexBinary".equals(type.simpleType.name))) {
            sb.append(" ");
            sb.append(type.simpleType.name);
        }
        if (mustAddGroupNames() && isGenerateCount()) {
            sb.append(" count in ");
            sb.append(grpName + getCountSuffix());
        }
        sb.append(".");
        sb.append(eol);
        if (isGenerateEnum()) {
            if (type.enumeration != null) {
                // Enum names are built from the element's local name before cid is switched to the
                // data name below.
                getCodeEnum(type.enumeration, cid, level + 2, sb);
            }
        }
        getCodeAttrs(type, level + 2, sb);

        boolean hasChildren = false;
        // Handle simpleType attribute on current element type
        if (type.simpleType != null) {
            // Simple content becomes one data item named with the "-data" suffix; a
            // pattern-derived picture takes precedence over the one from the builtin type and
            // length.
            cid = buildDataName(cid);
            String picture = type.picture;
            if (picture == null) {
                picture = getPicture(type.simpleType.name, type.length);
            }
            getCodeSimpleType(level + 2, cid, picture, sb);
            hasChildren = true;

        } else {
            // Check if we are in a recursive loop
            if (!typesInUse.contains(type)) {
                // Handle extension type and complex type child elements
                if (type.extension != null || !type.components.isEmpty()) {
                    // The subclass chooses the namespace passed to the children.
                    String newParentNs = getDefaultNamespace(type.name, firstLevel);
                    if (type.extension != null) {
                        // Inherited members are emitted before the type's own components.
                        hasChildren = getCodeExtension(type.extension, level + 2, newParentNs, sb, typesInUse);                    
                    }
                    hasChildren = hasChildren || !type.components.isEmpty();
                    for (Type newType2 : type.components.values()) {
                        // Each child gets its own copy of the stack with this type appended, so
                        // siblings never see each other's entries.
                        getCode(newType2, level + 2, newParentNs, sb, newStack(typesInUse, type));
                    }                    
                }
            }            
        }        
        // A group with no simple content and no members, including one cut off by the recursion
        // check, still gets a single data item.
        if (!hasChildren) {        
            cid = buildDataName(cid);
            getCodeSimpleType(level + 2, cid, getPicture("", 0), sb);
        }
    }

    /**
     * Copies the stack and appends the type, leaving the caller's Vector unchanged.
     */
    private static Vector<Type> newStack(Vector<Type> pTypes, Type type) {
        Vector<Type> tTypesInUse = new Vector<Type>(pTypes);
        tTypesInUse.addElement(type);
        return tTypesInUse;
    }

    /**
     * Writes one line per attribute: level, name with the "-attr" suffix, "identified by '<name>'
     * is attribute", and a picture from the type's local name only, with length 0.
     */
    protected void getCodeAttrs(Type type, int level, StringBuilder sb) {
        Set<String> names = type.attrNames.keySet();
        for (String name : names) {
            putLevel(sb, level);
            String cname = buildAttrName(name);
            sb.append(" " + cname);
            sb.append(" identified by '");
            sb.append(name);
            sb.append("' is attribute pic ");
            QName typeName = type.attrNames.get(name);
            sb.append(getPicture(typeName.name, 0));
            if (isGenerateCount()) {
                sb.append(" count in ");
                sb.append(cname + getCountSuffix());
            }
            sb.append(".");
            sb.append(eol);
        }
    }

    /**
     * Generates enum value constants as cobol 88-levels
     */
    protected void getCodeEnum(Set<String> enumeration, String name, int level, StringBuilder sb) {
        int i = 0;
        for (String value : enumeration) {
            // The indent uses the same formula as putLevel, e.g. level 7 gives (7 - 1) / 2 * 3 = 9
            // spaces; the index starts at 0 for each enumeration.
            getSpaces((level - 1) / 2 * 3, sb);
            sb.append("88 " + buildEnumName(name, i));
            sb.append(" value '");
            sb.append(value);
            sb.append("'.");
            sb.append(eol);
            i++;
        }
    }

    /**
     * Recurses to the deepest base first, so base attributes and members come before derived ones;
     * returns true if any level of the chain has components.
     */
    private boolean getCodeExtension(Type type, int level, String parentNamespace, 
            StringBuilder sb, Vector<Type> typesInUse) {
        boolean hasChildren = false;
        if (type.extension != null) {
            hasChildren = getCodeExtension(type.extension, level, parentNamespace, sb, typesInUse);
        }
        // A base given through a type reference contributes the referenced type's attributes and
        // members.
        if (type.refType != null) {
            type = type.refType;
        }
        getCodeAttrs(type, level, sb);
        hasChildren = hasChildren || !type.components.isEmpty();
        for (Type newType : type.components.values()) {
            getCode(newType, level, parentNamespace, sb, newStack(typesInUse, type));
        }
        return hasChildren;
    }

    private boolean isNumeric(String type) {
        String xmlType = XMLStreamConstants.xsdSimpleTypes.get(type);
        if (xmlType == null) {
            return false;
        }
        // Returns true only for the listed codes; a name missing from the table returns false.
        switch (xmlType) {
        case "I8":
        case "I16":
        case "I32":
        case "I64":
        case "F":
        case "D":
            return true;
        default:
            return false;
        }
    }

    /**
     * Maps the type's code to a picture; a positive length replaces the default digit count, e.g.
     * code "I32" with length 5 gives "s9(5)" and without a length gives "s9(10)". Names missing
     * from the table are treated as "S".
     */
    private String getPicture(String type, int length) {
        String xmlType = XMLStreamConstants.xsdSimpleTypes.get(type);
        if (xmlType == null) {
            xmlType = "S";
        }
        switch (xmlType) {
        case "I8":
            return "x(1)";
        case "I16":
            return "s9(5)";
        case "I32":
            return "s9(" + (length > 0 ? length : 10) + ")";
        case "I64":
            return "s9(" + (length > 0 ? length : 18) + ")";
        case "F":
            return "s9(" + (length > 0 ? length : 8) + ")v99";
        case "D":
            return "s9(" + (length > 0 ? length : 16) + ")v99";
        case "date":
            return "99/99/9999";
        }
        // Types without a numeric or date picture depend on the fixed length hook: negative gives
        // "x any length", 0 gives "x(80)", and n gives "x(n)" unless a length was set.
        int fixedLength = getFixedLength();
        if (fixedLength >= 0) {
            if (fixedLength == 0) {
                fixedLength = 80;
            }
            return "x(" + (length > 0 ? length : fixedLength) + ")";
        }
        return "x any length";
    }

    /**
     * Writes "<level> <cid>", an optional count clause, then "pic <type>." on one line.
     */
    private void getCodeSimpleType(int level, String cid, String type, StringBuilder sb) {
        putLevel(sb, level);
        sb.append(" ");
        sb.append(cid);
        if (isGenerateCount()) {
            sb.append(" count in ");
            sb.append(cid + getCountSuffix());
        }
        sb.append(" pic ");
        sb.append(type);
        sb.append(".");
        sb.append(eol);
    }

    /**
     * Records every prefixed xmlns declaration on this element, overwriting an earlier URI for the
     * same prefix; an unprefixed xmlns is not recorded.
     */
    protected void addNamespaces(Element element) {
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.item(i) instanceof Attr) {
                Attr attr = (Attr) attrs.item(i);
                if (attr.getName().startsWith("xmlns:")) {
                    namespaces.put(attr.getName().substring(6), attr.getValue());
                }
            }
        }
    }

    protected abstract boolean isElementFormQualified();

    /**
     * Indents (level - 1) / 2 * 3 spaces, then writes the level with at least two digits, e.g. 1
     * gives "01", 3 gives "   03", 5 gives six spaces and "05".
     */
    static void putLevel(StringBuilder sb, int level) {
        getSpaces((level-1)/2*3, sb);
        if (level < 10) {
            sb.append('0');
        }
        sb.append(level);
    }

    static void getSpaces(int level, StringBuilder sb) {
        for (int i = 0; i < level; i++) {
            sb.append(' ');
        }
    }

    /**
     * Warnings go to standard error; subclasses can override to redirect them.
     */
    protected void warning(String message) {
        System.err.println("Warning: " + message);
    }
}
