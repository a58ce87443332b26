package com.veltera.types_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.IXMLAttributes;

import java.io.Serializable;

/**
 * XML settings of an item (XML GENERATE / PARSE): element name, count and namespace items,
 * the kind of node and of content.
 */
class XMLAttributes implements IXMLAttributes, Serializable {
	private static final long serialVersionUID = 123L;

	CobolVar identifierVar, count, namespaceVar;
	boolean identifierFinal;
	boolean attribute, processingInstruction, raw, base64Binary, hexBinary, bool, nullable, cdata;
	private String identifier, namespace;
	private boolean explicitNs;

	/** The element name: the one set, else the identifier item's value. */
	public String getIdentifier() {
		if (identifier != null)
			return identifier;
		return identifierVar != null ? identifierVar.toString().trim() : null;
	}

	public ICobolVar getIdentifierVar() {
		return identifierVar;
	}

	public ICobolVar getCount() {
		return count;
	}

	public String getNamespace() {
		if (namespace != null)
			return namespace;
		return namespaceVar != null ? namespaceVar.toString().trim() : null;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public boolean isFinal() {
		return identifierFinal;
	}

	public boolean isRaw() {
		return raw;
	}

	public boolean isBase64Binary() {
		return base64Binary;
	}

	public boolean isHexBinary() {
		return hexBinary;
	}

	public boolean isBoolean() {
		return bool;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isCDATA() {
		return cdata;
	}

	public void setIdentifier(String id) {
		identifier = id;
	}

	public void setNamespace(String ns) {
		namespace = ns;
		explicitNs = true;
	}

	public void clear() {
		identifier = null;
		namespace = null;
		explicitNs = false;
	}

	public boolean hasExplicitNs() {
		return explicitNs || namespaceVar != null;
	}

	public boolean isProcessingInstruction() {
		return processingInstruction;
	}
}
