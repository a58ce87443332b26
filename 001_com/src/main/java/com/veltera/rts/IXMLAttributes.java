package com.veltera.rts;

/**
 * XML attributes of a variable.
 */
public interface IXMLAttributes {
	
    /**
     * Return the identifier to be used.
     */
    public String getIdentifier();

    /**
     * A variable that supplies the identifier, as an alternative to the String form.
     */
    public ICobolVar getIdentifierVar();

    /**
     * A variable that holds the occurrence count of the element.
     */
    public ICobolVar getCount();
    
    /**
     * Return the namespace to be used.
     */
    public String getNamespace();

    /**
     * Is the element an attribute?
     */
    public boolean isAttribute();

    /**
     * Is the element a final?
     */
    public boolean isFinal();

    /**
     * Is the element a binary element?
     */
    public boolean isRaw();

    /**
     * Is the element a base64Binary element?
     */
    public boolean isBase64Binary();

    /**
     * Is the element an hexBinary element?
     */
    public boolean isHexBinary();

    /**
     * Is the element a boolean element?
     */
    public boolean isBoolean();

    /**
     * Is the element a xsi:nil element?
     */ 
    public boolean isNullable();
    
    /**
     * Is the element a CDATA element?
     */
    public boolean isCDATA();

    /**
     * Set the identifier name.
     */
    public void setIdentifier(String id);

    /**
     * Set the namespace to use.
     */
    public void setNamespace(String ns);

    /**
     * Clear info bits.
     */
    public void clear();

    /**
     * Has this an explicit namespace attribute?
     */
    public boolean hasExplicitNs();

    /**
     * Is the element a processing instruction?
     */
    public boolean isProcessingInstruction();
}
