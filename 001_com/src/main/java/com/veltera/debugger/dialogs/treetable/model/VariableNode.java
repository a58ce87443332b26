package com.veltera.debugger.dialogs.treetable.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * <p>The VariableNode represents a tree node of a variable.
 * It holds the name and the class of the variable, its children, the
 * contents of the variable (hex and text) and the <code>hasChildren</code>
 * flag, which marks the node as expandable even when no children are loaded.
 */
public class VariableNode implements TreeNode
{
	private String name;
    private String hexDump;
    private String textValue;
    private int offset;
    private int length;
    private String className;
	private VariableNode parent;
	private boolean hasChildren;
	private Vector children = new Vector();

	/**
	 * @param name the name of the variable
	 * @param varClass the class of the variable
	 * @param hexDump the hex content of the variable
	 * @param parent the parent node
	 */
	public VariableNode(String name, String varClass, String hexDump, VariableNode parent){
		this(name, varClass, hexDump, 0, 0, parent);
	}

	/**
	 * @param name the name of the variable
	 * @param varClass the class of the variable
	 * @param hexDump the hex content of the variable
	 * @param offset the offset of the variable
	 * @param length the length of the variable
	 * @param parent the parent node
	 */
	public VariableNode(String name, String varClass, String hexDump, int offset, int length, VariableNode parent)
	{
		this.name = name;
		this.className = varClass;
		init(hexDump, offset, length);
		this.parent = parent;
		if(this.parent != null){
			this.parent.children.addElement(this);
		}
	}

	public void init(String hexDump, int offset, int length){
		this.hexDump = hexDump;
    	this.offset = offset;
    	this.length = length;
    	if(hexDump != null){
    		// pass from "ff41ff42..01text" to 0 ff41ff42... and 1 text
            int ndx = hexDump.indexOf('\u0001');
            if(ndx >= 0){
            	if(ndx == this.hexDump.length()-1){
            		this.textValue = "";
            	}else{
                	StringBuffer sb = new StringBuffer();
                	char chs[] = this.hexDump.substring(ndx+1).toCharArray();
                	for(int i=0;i<chs.length;i++){
    	    			if(chs[i]<' '){
    	    				sb.append(' ');
    	    			}else{
    	    				sb.append(chs[i]);
    	    			}
                	}
                	this.textValue = sb.toString();
            	}
            	this.hexDump = this.hexDump.substring(0, ndx);
            }else{
            	this.textValue = this.hexDump;
            	this.hexDump = "<n/a>";
            }
    	}
	}

	public Object[] getPath(){
		List list = new ArrayList();
		VariableNode child = this;
		while(child != null){
			list.add(0, child);
			child = child.parent;
		}
		return list.toArray();
	}

	private int indexOf(VariableNode n){
		for(int i=0;i<children.size();i++){
			if(children.elementAt(i) == n){
				return i;
			}
		}
		return -1;
	}

	private String getPathStr(){
		StringBuffer sb = new StringBuffer();
		VariableNode n = this;
		while(n!= null){
			if(sb.length()>0){
				sb.insert(0,"/");
			}
			String name = n.name;
			if(n.parent != null){
				name += "#" + n.parent.indexOf(n);
			}
			sb.insert(0,name);
			n = n.parent;
		}
		return sb.toString();
	}

	public boolean equals(Object o){
		if(!(o instanceof VariableNode)){
			return false;
		}
		return getPathStr().equals(((VariableNode)o).getPathStr());
	}


	public int hashCode(){
		return getPathStr().hashCode();
	}

	public String toString(){
		return name;
	}

	public void addChild(TreeNode child) {
        children.add(child);
        ((VariableNode)child).parent = this;
	}

	public void removeAllChildren() {
		children.removeAllElements();
	}

	public void removeChildAt(int ndx){
		children.removeElementAt(ndx);
	}

	public TreeNode getChildAt(int ndx){
		return (VariableNode)children.elementAt(ndx);
	}

	public int getChildCount(){
		return children.size();
	}

	public TreeNode getParent(){
		return parent;
	}

	public int getIndex(TreeNode child)
	{
		return children.indexOf(child);
	}

	public boolean getAllowsChildren(){
		return true;
	}

	public boolean isLeaf(){
		return !hasChildren && children.size() == 0;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHexDump() {
		return hexDump;
	}

	public void setHexDump(String hexDump) {
		this.hexDump = hexDump;
		this.textValue = null;
	}

	public String getTextValue() {
		if(textValue == null && hexDump != null){
			textValue = getTextValue(hexDump);
		}
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public Vector getChildren(){
		return children;
	}

	public void setChildren(Vector children){
		this.children = children;
	}

	public Enumeration children(){
		return children.elements();
	}

	private static String getTextValue(String hexDump){
    	StringBuffer sb = new StringBuffer();
		if(hexDump != null && hexDump.length()>0){
			for(int i=0;i<hexDump.length();i+=2){
        		int val = Integer.parseInt(hexDump.substring(i,i+2),16);
				if(isPrintableChar(val)){
					sb.append((char)val);
				}else{
					sb.append('.');
				}
			}
		}
		return sb.toString();
	}

	private static boolean isPrintableChar(int val){
		return val >= 0x20 && val <= 0x7E;
	}

	public int getOffset(){
		return offset;
	}

	public int getLength(){
		return length;
	}

	public String getClassName()
	{
		return className;
	}

	/** The name with the names of the groups holding it: A OF B (the tree's root not among them). */
	public String getQualifiedName() {
		return parent != null && parent.parent != null && parent.name.length() > 0
				? name + " OF " + parent.getQualifiedName() : name;
	}
}
