/*
 * Wraps one ZK input widget behind a Swing-like entry-field API, choosing at construction between
 * a multi-line textbox, a spinner and a single-line textbox, each an inner adapter class that maps
 * AWT-style bounds, enablement and focus calls onto ZK pixel strings and disabled flags. Colours,
 * font, case, alignment and border are kept as separate CSS fragments in this class and merged by
 * getStyleAll into one inline style. While the widget is hidden, style changes are only queued in
 * StyleTot, and setVisible(true) applies the merged style before showing it, so styling can be set
 * before or after the field becomes visible. When no formatter is set, text reads and writes go
 * straight to the wrapped widget's raw value.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.PicobolTextListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.SpinnerNumberModel;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.impl.InputElement;

public class ZKEntryField implements ZKConstants {
    public final String rcsid =
        "$Id: ZKEntryField.java 23178 2017-01-19 10:38:09Z jdoe $";

       
    /**
     * Format type codes; formatType starts at MASK_FORMAT_TYPE and getFormatType reports it.
     */
    public static final int MASK_FORMAT_TYPE = 0;
    public static final int NUMBER_FORMAT_TYPE = 1;
    public static final int DATE_FORMAT_TYPE = 2;
    private int formatType=MASK_FORMAT_TYPE;

    
    private boolean fireEvents = true;
	
    /**
     * Option flags recorded by the setters below; setUpper and setLower keep upper and lower from
     * both being true.
     */
    private boolean
    upper, lower, numeric, useTab,
    useReturn, auto, autoSpin, noEcho;
    private int maxText, maxLines;

    /**
     * Only one listener is held; addTextListener replaces any previous one and removeTextListener
     * drops it.
     */
    private PicobolTextListener listener;

    /**
     * The wrapped ZK widget, created in the private constructor, where every branch assigns one of
     * the adapter classes, so casts to PicobolWidget succeed; casts to a specific adapter are
     * guarded by the multiline, isspinner and formatter checks.
     */
    protected InputElement textComponent;
    private Spinner spinner;
	

    private int lastKeyCode;
	


    private boolean multiline;
	
    private double	value;			// Spinner value
    private double	minVal;     	// Minimum permitted value in spinner
    private double	maxVal;
    private boolean	increment;
	
    private String placeholder;

    private SpinnerNumberModel spinnerModel;

    private int[][] lineOffsets;

    private boolean undoListenerInstalled;

    private String formatter;

    private interface EntryFieldComponent {
        /**
         * Format and/or check the passed String before it is set
         * as the field value, returning the string to use.
         */
        String check(String s);
    }

    /**
     * Multi-line Textbox adapter: geometry setters write CSS pixel strings and the getters parse
     * them back, while its font and colour setters do nothing, as the enclosing field styles the
     * widget through inline CSS instead.
     */
    private class MultiLineEntryFieldComponent extends Textbox
				
        implements PicobolWidget,EntryFieldComponent {
        
    /**
     * Flag exposed through getActiveAccept and setActiveAccept; nothing else in this class reads
     * it.
     */
    private boolean activate;

    public MultiLineEntryFieldComponent() {
        super();
        setMultiline(true);
    }

    /**
     * Only a positive rows value is applied, so 0 keeps the Textbox default row count.
     */
    public MultiLineEntryFieldComponent(String text, int rows, int cols) {
        super(text);
        setMultiline(true);
        if(rows>0) setRows(rows);
    }
			
    public void setFocus(boolean b) {
    }

		
    /**
     * Calls the inherited ZK focus directly, since focus() below is overridden to do nothing;
     * requestFocus relies on this path to move focus.
     */
    public void myfocus(){
        super.focus();
    }
    @Override
    public String check(String str) {
        return str;
    }

    @Override
    public boolean getSelfAct(){return false;}
				
    public boolean getActiveAccept(){return activate;}
				
    public void setActiveAccept(boolean b){activate=b;}
    @Override
    public void destroy() {
    }

	@Override
	public void requestFocus() {
        myfocus();	
	}

	@Override
	public boolean isEnabled() {
		return !isDisabled();
	}

	@Override
	public void setEnabled(boolean b) {
		this.setDisabled(!b);
		
	}

	/**
	 * fg and bg are the enclosing field's colours, set by its setForeground and setBackground, not
	 * values read back from the widget.
	 */
	@Override
	public Color getForeground() {
		return fg;
	}

	@Override
	public Color getBackground() {
		return bg;
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		setLocation(x, y);
		setSize(w, h);		
	}

	@Override
	public void setLocation(int x, int y) {
		// Any non-negative coordinate switches the enclosing field's positionstr to absolute
		// positioning, and nothing here resets it; for example setLocation(-1, 10) still makes it
		// absolute because y is 0 or more.
		if(x >= 0 || y >= 0) {positionstr = "position:absolute;";}
		this.setLeft(ZkUtility.intToStrSFX(x,"px"));
		this.setTop(ZkUtility.intToStrSFX(y,"px"));		
	}

	@Override
	public void setSize(int w, int h) {
		this.setWidth(ZkUtility.intToStrSFX(w,"px"));
		this.setHeight(ZkUtility.intToStrSFX(h,"px"));				
	}
	
	

	@Override
	public void setSize(Dimension d) {
		if(d != null){setSize(d.width, d.height);}
	}

	@Override
	public Rectangle getBounds() {
				Rectangle Return = null;
		String dimt = this.getTop();
		String diml = this.getLeft();
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = 
				new Rectangle(	ZkUtility.strSFXToInt(diml,"px"),
								ZkUtility.strSFXToInt(dimt,"px"),
								ZkUtility.strSFXToInt(dimw,"px"),
								ZkUtility.strSFXToInt(dimh,"px"));
		return Return;
	}

	@Override
	public Dimension getSize() {
		Dimension Return = null;
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = new Dimension(ZkUtility.strSFXToInt(dimw,"px"),
				ZkUtility.strSFXToInt(dimh,"px"));
		return Return;		
	}
	
	@Override
	public void setSelfAct(boolean b) {
		
	}

	@Override
	public void setFont(Font f) {
		
	}

	@Override
	public void setFontCmp(LocalFontCmp fc) {
		
	}

	@Override
	public void focus() {
		
	}

	@Override
	public void setBackground(Color color) {
		
	}

	@Override
	public void setForeground(Color color) {
		
	}

	@Override
	public Component getImageComponent() {
		return null;
	}

	
    }
	
    /**
     * Single-line Textbox adapter with the same geometry, enablement and focus mapping as the
     * multi-line one.
     */
    private class MonoLineEntryFieldComponent extends Textbox
				
        implements PicobolWidget,EntryFieldComponent {

    private boolean activate;

    public MonoLineEntryFieldComponent() {
        super();
    }
    
    public MonoLineEntryFieldComponent(int cols) {
        super();
    }

    private boolean isDigit(char chChar) {
        return Character.isDigit(chChar) || 
				(chChar == '-') || (chChar == '+') || (chChar == '.') ||
				(chChar == ',') || (chChar == ' ') || (chChar == '/');
    }
			
    public void setFocus(boolean b) {
    }
	
    private String GetText(){
        return this.getText();
    }
			
    public void myfocus(){
        super.focus();
    }
    @Override
    public String check(String str) {
        return str;
    }

    @Override
    public boolean getSelfAct(){return false;}
				
    public boolean getActiveAccept(){return activate;}
				
    public void setActiveAccept(boolean b){activate=b;}
    
    /**
     * Same rule as the multi-line adapter: a non-negative x or y sets the enclosing positionstr to
     * absolute before left and top are written.
     */
    public void setLocation(int x, int y)
	{
    	if(x >=0 || y >= 0) {positionstr = "position:absolute;";}
		this.setLeft(ZkUtility.intToStrSFX(x,"px"));
		this.setTop(ZkUtility.intToStrSFX(y,"px"));
	}
    
    public void setBounds(int x, int y, int w, int h){
        setLocation(x, y);
        setSize(w, h);
    }
    
    public void setSize(Dimension d)
	{
        if(d != null) {setSize(d.width, d.height);}
	}
    
    
    public void setSize(int w, int h){

		this.setWidth(ZkUtility.intToStrSFX(w,"px"));
		this.setHeight(ZkUtility.intToStrSFX(h,"px"));				
	}



	@Override
	public void setSelfAct(boolean b) {
		
	}

	@Override
	public void setFont(Font f) {
		
	}

	@Override
	public void setFontCmp(LocalFontCmp fc) {
		
	}

	@Override
	public void focus() {
		
	}
	
	@Override
	public Color getForeground() {
		return fg;
	}
	@Override
	public Color getBackground() {
		return bg;
	}

	@Override
	public void setBackground(Color color) {
		
	}


	@Override
	public void setForeground(Color color) {
		
	}

    public Dimension getSize()
	{
		Dimension Return = null;
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = new Dimension(ZkUtility.strSFXToInt(dimw,"px"),
				ZkUtility.strSFXToInt(dimh,"px"));
		return Return;
	}

   
	public Rectangle getBounds(){
		Rectangle Return = null;
		String dimt = this.getTop();
		String diml = this.getLeft();
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = 
				new Rectangle(	ZkUtility.strSFXToInt(diml,"px"),
								ZkUtility.strSFXToInt(dimt,"px"),
								ZkUtility.strSFXToInt(dimw,"px"),
								ZkUtility.strSFXToInt(dimh,"px"));
		return Return;
	}

	
    @Override
    public void destroy() {
    }

	@Override
	public void requestFocus() {
		myfocus();		
	}
	
	@Override
	public Component getImageComponent() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return !isDisabled();
	}

	@Override
	public void setEnabled(boolean b) {
		this.setDisabled(!b);
		
	}


    }
 
    /**
     * Intbox-based adapter with the same geometry, enablement and focus mapping as the Textbox
     * adapters.
     */
    private class NumericMonoLineEntryFieldComponent extends Intbox			
        implements PicobolWidget,EntryFieldComponent {

    private boolean activate;

    public NumericMonoLineEntryFieldComponent() {
        super();
    }
    
    public NumericMonoLineEntryFieldComponent(int cols) {
        super();
    }

    private boolean isDigit(char chChar) {
        return Character.isDigit(chChar) || 
				(chChar == '-') || (chChar == '+') || (chChar == '.') ||
				(chChar == ',') || (chChar == ' ') || (chChar == '/');
    }
			
    public void setFocus(boolean b) {
    }
	
    private String GetText(){
        return this.getText();
    }
			
    public void myfocus(){
       super.focus();
    }
    @Override
    public String check(String str) {
        return str;
    }

    @Override
    public boolean getSelfAct(){return false;}
				
    public boolean getActiveAccept(){return activate;}
				
    public void setActiveAccept(boolean b){activate=b;}
    
    public void setLocation(int x, int y)
	{
    	if(x >=0 || y >= 0) {positionstr = "position:absolute;";}
		this.setLeft(ZkUtility.intToStrSFX(x,"px"));
		this.setTop(ZkUtility.intToStrSFX(y,"px"));
	}
    
    public void setBounds(int x, int y, int w, int h){
    	setLocation(x, y);
    	setSize(w, h);
    }
    
    public void setSize(Dimension d)
	{
    	if(d != null) {setSize(d.width, d.height);}
	}
    
    
    public void setSize(int w, int h){

		this.setWidth(ZkUtility.intToStrSFX(w,"px"));
		this.setHeight(ZkUtility.intToStrSFX(h,"px"));				
	}



	@Override
	public void setSelfAct(boolean b) {
		
	}

	@Override
	public void setFont(Font f) {
		
	}

	@Override
	public void setFontCmp(LocalFontCmp fc) {
		
	}

	@Override
	public void focus() {
		
	}
	
	@Override
	public Color getForeground() {
		return fg;
	}
	@Override
	public Color getBackground() {
		return bg;
	}

	@Override
	public void setBackground(Color color) {
		
	}


	@Override
	public void setForeground(Color color) {
		
	}

    public Dimension getSize()
	{
		Dimension Return = null;
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = new Dimension(ZkUtility.strSFXToInt(dimw,"px"),
				ZkUtility.strSFXToInt(dimh,"px"));
		return Return;
	}

   
	public Rectangle getBounds(){
		Rectangle Return = null;
		String dimt = this.getTop();
		String diml = this.getLeft();
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = 
				new Rectangle(	ZkUtility.strSFXToInt(diml,"px"),
								ZkUtility.strSFXToInt(dimt,"px"),
								ZkUtility.strSFXToInt(dimw,"px"),
								ZkUtility.strSFXToInt(dimh,"px"));
		return Return;
	}

	
    @Override
    public void destroy() {
    }

	@Override
	public void requestFocus() {
		myfocus();		
	}
	
	@Override
	public Component getImageComponent() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return !isDisabled();
	}

	@Override
	public void setEnabled(boolean b) {
		this.setDisabled(!b);
		
	}

    }
 
    /**
     * Spinner adapter with the same geometry, enablement and focus mapping as the Textbox
     * adapters.
     */
    private class SpinnerMonoLineEntryFieldComponent extends Spinner
			
        implements PicobolWidget,EntryFieldComponent {

    private boolean activate;

    public SpinnerMonoLineEntryFieldComponent() {
        super();
    }
    
    public SpinnerMonoLineEntryFieldComponent(int cols) {
        super();
    }

    private boolean isDigit(char chChar) {
        return Character.isDigit(chChar) || 
				(chChar == '-') || (chChar == '+') || (chChar == '.') ||
				(chChar == ',') || (chChar == ' ') || (chChar == '/');
    }
			
    public void setFocus(boolean b) {
    }
	
    private String GetText(){
        return this.getText();
    }
			
    /**
     * Reaches the Spinner's own focus, bypassing the empty focus() override below.
     */
    public void myfocus(){
        super.focus();
    }
    @Override
    public String check(String str) {
        return str;
    }

    @Override
    public boolean getSelfAct(){return false;}
				
    public boolean getActiveAccept(){return activate;}
				
    public void setActiveAccept(boolean b){activate=b;}
    
    public void setLocation(int x, int y)
	{
    	if(x >=0 || y >= 0) {positionstr = "position:absolute;";}
		this.setLeft(ZkUtility.intToStrSFX(x,"px"));
		this.setTop(ZkUtility.intToStrSFX(y,"px"));
	}
    
    public void setBounds(int x, int y, int w, int h){
        setLocation(x, y);
        setSize(w, h);
    }
    
    public void setSize(Dimension d)
	{
        if(d != null) {setSize(d.width, d.height);}
	}
    
    
    public void setSize(int w, int h){

		this.setWidth(ZkUtility.intToStrSFX(w,"px"));
		this.setHeight(ZkUtility.intToStrSFX(h,"px"));				
	}



	@Override
	public void setSelfAct(boolean b) {
		
	}

	@Override
	public void setFont(Font f) {
		
	}

	@Override
	public void setFontCmp(LocalFontCmp fc) {
		
	}

	@Override
	public void focus() {
		
	}

	@Override
	public Color getForeground() {
		return fg;
	}

	@Override
	public Color getBackground() {
		return bg;
	}
	
	@Override
	public void setBackground(Color color) {
		
	}


	@Override
	public void setForeground(Color color) {
		
	}

	@Override
	public Dimension getSize() {
		Dimension Return = null;
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = new Dimension(ZkUtility.strSFXToInt(dimw,"px"),
				ZkUtility.strSFXToInt(dimh,"px"));
		return Return;		
	}

	@Override
	public Rectangle getBounds() {
		Rectangle Return = null;
		String dimt = this.getTop();
		String diml = this.getLeft();
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		Return = 
				new Rectangle(	ZkUtility.strSFXToInt(diml,"px"),
								ZkUtility.strSFXToInt(dimt,"px"),
								ZkUtility.strSFXToInt(dimw,"px"),
								ZkUtility.strSFXToInt(dimh,"px"));
		return Return;
	}

    @Override
    public void destroy() {
    }

	@Override
	public void requestFocus() {
		myfocus();		
	}
	
	@Override
	public Component getImageComponent() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return !isDisabled();
	}

	@Override
	public void setEnabled(boolean b) {
		this.setDisabled(!b);		
	}


    }
    /**
     * Supplies the current mold; setVisible and setBorder compare it with "bs" to decide class and
     * border handling.
     */
    private GuiFactoryImpl gf;
    
    /**
     * Builds a single-line, non-spinner field.
     */
    public ZKEntryField(GuiFactoryImpl gf, 
            int fType, String formatString, char fillchar) {
        this(gf,false,false,false,"",0,0,fType, formatString, fillchar);
    }
    
    /**
     * Builds a multi-line textbox when multiline is true, else a plain single-line textbox; rows
     * only matter in the multi-line case.
     */
    public ZKEntryField(GuiFactoryImpl gf,boolean multiline, String text, int rows, int cols) {
        this(gf,multiline,false,false,text,rows,cols,-1,null,'\0');
    }
    
    /**
     * Builds a spinner field when isspinner is true, else a plain single-line textbox.
     */
    public ZKEntryField(GuiFactoryImpl gf, boolean isspinner) {
        this(gf,false,isspinner,false,"",0,0,-1,null,'\0');
    }

    /**
     * Records isnumeric, which setSecure checks before switching the field to password mode.
     */
    public ZKEntryField(GuiFactoryImpl gf,boolean isspinner, final boolean isnumeric) {
            this(gf,false,false,isnumeric,"",0,0,-1,null,'\0');
        }
    
    
    /**
     * isspinner selects the Spinner adapter and guards each cast to MonoLineEntryFieldComponent,
     * since a spinner widget cannot take that cast.
     */
    private boolean isspinner;
    private boolean isnumeric;
    
    /**
     * Stores the mode flags before creating the widget; multiline is tested first, so a field that
     * asks for both multiline and spinner gets a multi-line textbox.
     */
    private ZKEntryField(final GuiFactoryImpl gf,
        boolean multiline, boolean isspinner, boolean isnumeric, String text, int rows, int cols, int fType,final String formatString,char fillchar) {

        this.gf = gf;
        this.isspinner = isspinner;
        this.isnumeric = isnumeric;
        this.multiline=multiline;

        if(multiline){
            textComponent = new MultiLineEntryFieldComponent(text, rows, cols);
        }else{
        	
        	
        	if(isspinner){
        		textComponent = new SpinnerMonoLineEntryFieldComponent(cols);
        	} else {
        		textComponent = new MonoLineEntryFieldComponent(cols);
        	}
        	
        
	      
        }
        }

   
  

    public void addTextListener(PicobolTextListener l) {
        listener=l;
    }

    public void removeTextListener() {
    	listener = null;
    }

    /** Inverted check for min == max  */
    private boolean areMaxMinValueSet() {
        // Either bound being nonzero counts as set: min 0 and max 0 give false, while min 5 and
        // max 5 give true.
        return maxVal != 0 || minVal != 0;
    }   
    /**
     * Passing true stores an uppercase text-transform, clears lower and applies or queues the
     * style; passing false only clears the flag and leaves the last text-transform fragment in
     * place.
     */
    public void setUpper(boolean b){
        upper=b;
        if(b){
            styleUPLOW = "text-transform:uppercase;";
        	lower=!b;
        	this.intsetStyle(styleUPLOW);
        }
    }

    public void setLower(boolean b){
        lower=b;
        if(b){
            styleUPLOW = "text-transform:lowercase;";
        	upper=!b;
        	this.intsetStyle(styleUPLOW);
        }
    }

    public void setNumeric(boolean b){
    }

    public void setUseTab(boolean b){
        useTab=b;
    }

    /**
     * Only the multi-line and plain single-line textboxes take the readonly flag; spinners and
     * formatted fields are skipped, so the cast cannot fail.
     */
    public void setReadOnly(boolean b){
        if(textComponent!=null){
            if(multiline){
                ((MultiLineEntryFieldComponent)textComponent).setReadonly(b);
            } else if (formatter == null && !this.isspinner) {
                ((MonoLineEntryFieldComponent)textComponent).setReadonly(b);
            }
        }
    }

    /**
     * maxText is stored even when the widget cannot take a length limit, so getMaxText still
     * reports it for spinners and formatted fields.
     */
    public void setMaxText(int mt){
        maxText=mt;
        if(textComponent!=null){
                        if(multiline){
				((MultiLineEntryFieldComponent)textComponent).setMaxlength(mt);
			}else{
                            if (formatter == null && !this.isspinner) {
                                ((MonoLineEntryFieldComponent)textComponent).setMaxlength(mt);
                            }
			}                        
        }
    }

    public int getMaxText(){
        return maxText;
    }

    public void setMaxLines(int l){
        maxLines=l;
    }

    public void setAuto(boolean b){
        auto=b;
    }

    public void setAutoSpin(boolean b){
        autoSpin=b;
    }

    public boolean isUpper(){
        return upper;
    }

    public boolean isLower(){
        return lower;
    }

    public void setUseReturn(boolean ur){
        useReturn=ur;
    }

    public boolean useReturn(){
        return useReturn;
    }

    public boolean useTab(){
        return useTab;
    }


    
    /**
     * The tooltip is set through HtmlBasedComponent, which every adapter extends through its ZK
     * base class.
     */
    public void setTooltiptext(String tt){
        if(textComponent!=null) {
        	((HtmlBasedComponent)textComponent).setTooltiptext(tt);
        	
        }
    }

    /**
     * Only a plain single-line textbox can become a password field; passing false leaves a
     * password type that is already set unchanged.
     */
    public void setSecure(boolean b){
    	if(multiline || formatter != null || isnumeric || isspinner) return;
        MonoLineEntryFieldComponent tf = (MonoLineEntryFieldComponent)textComponent;
        if(b)tf.setType("password");
    }

    /**
     * Only records the flag; the widget's input type is left as it is.
     */
    public void setNoEcho(boolean b){
        noEcho=b;
        if(noEcho) {

        }
    }

    /**
     * With a formatter set, a single-line field reports an empty string instead of reading the
     * widget; otherwise the text comes from whichever adapter the constructor created.
     */
    public String getText(){
        if(multiline){
            return((MultiLineEntryFieldComponent)textComponent).getText();
        }else{
            if (formatter == null) {
                if(this.isspinner){
                    return ((SpinnerMonoLineEntryFieldComponent)textComponent).getText();
                }
                else return((MonoLineEntryFieldComponent)textComponent).getText();
            } else {
                return "";
            }
        }
    }

    public boolean isEditValid() {
        return true;
    }

    public int getCaretPosition() {
        return 0;
    }
    public String getSelectedText() {
        return "";
    }

    public void selectAll() {
    	// Selects the whole content through the InputElement select call.
    	if(textComponent!=null) {
    		textComponent.select();
    	}
    }

    /**
     * A WrongValueException thrown by the widget for the raw value is printed rather than passed
     * on; with a formatter set nothing is written.
     */
    public void setText(String t) {
        try{
            if (formatter == null) {
            	if(textComponent!=null) {
            	textComponent.setRawValue(t);
            	}
            }
        }catch(WrongValueException wve){
            System.out.println("ZKEntryField:"+wve);
        }
    }

    /**
     * Same path as setText: the raw value is written only when no formatter is set, and a rejected
     * value is printed.
     */
    public void setAllText(String t) {
        try{
            if (formatter == null) {
            	if(textComponent!=null) {
            		textComponent.setRawValue(t);
            	}
            }
        }catch(WrongValueException wve){
            System.out.println("ZKEntryField:"+wve);
        }
    }
	
    public void copy() {
    } 

    public void cut() {
    }
    public void paste() {
    }
    public void select(int begin, int length) {
    }

    public void replaceSelection(String newText) {
    }
    public void setCaretPosition(int p) {
    }

    public boolean isEditable() {
        return true;
    }
    public void setFocusable(boolean b) {
    }

    /**
     * Routes through the adapter's requestFocus, which reaches ZK's focus via myfocus.
     */
    public void requestFocus(){
        if(textComponent != null) {
        	((PicobolWidget)textComponent).requestFocus();
       	}
    }
       
    /**
     * Joins the position, border, case and alignment fragments in that order, then the font,
     * background and foreground fragments, skipping any that are null.
     */
    private String getStyleAll(){
    	String Return = positionstr;
    	if (styleBORDER != null){Return = Return + styleBORDER;}
        if (styleUPLOW != null){Return = Return + styleUPLOW;}
        if (styleALIGN != null) {Return = Return + styleALIGN;}
    	// While positionstr is empty the font and colour fragments are left out; for example with
    	// only styleUPLOW and styleBG set, positionstr "position:absolute;" gives
    	// "position:absolute;text-transform:uppercase;background:...;", but an empty positionstr
    	// gives just "text-transform:uppercase;".
    	if(positionstr.length() == 0) {return Return;}
    	if (styleFONT != null) {Return = Return + styleFONT;}
        if (styleBG != null){Return = Return + styleBG;}
        if (styleFG != null) {Return = Return + styleFG;}
        
        return Return;
    }

    public boolean setVisible(boolean v){
    	// Styles queued while the field was hidden are applied as one merged inline style before
    	// it is shown, and StyleTot is emptied so the queue does not trigger again.
    	if(v && StyleTot.length() > 0 && textComponent != null) {
    			textComponent.setStyle(getStyleAll());
    			StyleTot = "";
    	}
    	// In the "bs" mold a non-spinner widget that already has both sclass and zclass gets
    	// zclass form-control, and a spinner gets the bs-entryfield class instead; this runs on
    	// every call, whether v is true or false.
    	if (!isspinner && "bs".equals(gf.getCurrentMold()) && textComponent.getSclass() != null 
				 && textComponent.getSclass() != "" && textComponent.getZclass() != null && textComponent.getZclass() != "") {
    		
    			textComponent.setZclass("form-control");
        }
    	if (isspinner && "bs".equals(gf.getCurrentMold()) && textComponent.getSclass() != null 
				 && textComponent.getSclass() != "" && textComponent.getZclass() != null && textComponent.getZclass() != "") {
    		
    		textComponent.setClass("bs-entryfield");
        }

    	// Returns what the widget's setVisible returns, or false when there is no widget.
    	boolean Return = false;
    	if (textComponent != null){
    		Return = textComponent.setVisible(v);
    	}
        return Return;
    }

    /**
     * Steps the stored value by one in the direction given by increment and writes it back as
     * text; a whole value prints without a fraction, so 3.0 becomes "3", while 2.5 stays "2.5".
     * Nothing happens while spinner is null.
     */
    public void updateValue(){
        if(spinner != null) {
            if(increment){
                value++;
            } else {
                value--;
            }
            String txt = "";
            if(java.lang.Math.ceil(value)==value){
                txt+= ((long)value);
            } else {
                txt+= value;
            }
            setText(txt);
        }
    }


    /**
     * Bounds are stored as doubles and read by areMaxMinValueSet.
     */
    public void setMaxValue(int i){
        maxVal=i;
    }

    public void setMinValue(int i){
        minVal=i;
    }

    public void setHorizontalAlignment(String ha){
        if(textComponent!=null) {
            // ha is inserted as the CSS text-align value, for example "right" gives
            // text-align:right;.
            styleALIGN = "text-align:"+ ha+";";
            this.intsetStyle(styleALIGN);
        }
    }

    public void addVerticalScrollBar() {

    }


    /**
     * The field is treated as one line: the line start is 0 and the line end is the text length.
     */
    public int getLineCount() {
        return 1;
    }
	
    public int getLineStartOffset(int rn) {
        return 0;
    }
	
    public int getLineEndOffset(int rn) {
        return getText().length();
    }

    /**
     * One pair spanning the whole text, so the text "abc" yields {{0,3}}.
     */
    public int[][] getLineOffsets() {
            return new int[][] {{0,getText().length()}};
    }
    public void setFormatType(int formatType){
        
    
    }
	public int getFormatType(){
        return formatType;
    }
    public void setFormatString(String s){
        
    }
    
	public void setPlaceholder(String ph) {
        // The placeholder is kept even without a widget, but only forwarded when one exists.
        placeholder=ph;
        if(textComponent!=null) {
        	textComponent.setPlaceholder(placeholder);
        }
	}
    
	public String getFormatString(){
        return null;
    }
    
    public void setFillChar(char c){
       
    }
    public char getFillChar(){
        return '\0';
    }

	
    //for textarea undo and redo
    public static void undo() {
    }

    public static void redo() {
    }

    public static boolean canUndo() {
        return false;
    }

    public static boolean canRedo() {
        return false;
    }
    
    public PicobolWidget getTextComponent() {
        return (PicobolWidget) textComponent;
    }
    
    /**
     * Geometry calls are delegated to the adapter, which turns them into CSS pixel strings.
     */
    public void setSize(Dimension d){
        if(textComponent!= null) ((PicobolWidget)textComponent).setSize(d);
    }
    public void setSize(int w, int h){
        if(textComponent!= null) ((PicobolWidget)textComponent).setSize(w, h);
    }
    public void setLocation(int x, int y){
    	if(textComponent!= null) ((PicobolWidget)textComponent).setLocation(x, y);
    }
    
    public void setBounds(int x, int y, int w, int h){
        if(textComponent != null) ((PicobolWidget)textComponent).setBounds(x, y, w, h);
    }
    public Dimension getSize(){
		// Without a widget the size and bounds getters report zero instead of failing.
		if(textComponent!= null) {
			return ((PicobolWidget)textComponent).getSize();
		} else {
			return new Dimension(0,0);
		}
    }
    public Rectangle getBounds(){
        if(textComponent != null) {
        	return ((PicobolWidget)textComponent).getBounds();
    	} else {
    		return new Rectangle(0, 0, 0, 0);
    	}
    }

    /**
     * Last colours passed to the setters; the adapters' getForeground and getBackground read
     * these.
     */
    private Color bg,fg;
    /**
     * CSS fragments, each replaced by its own setter and merged by getStyleAll; null means the
     * fragment is left out.
     */
    private String styleFG = null;
    private String styleBG = null;
    private String styleFONT = null;
    private String styleBORDER = null;
    private String styleUPLOW = null;
    private String styleALIGN = null;

    public void setBackground(Color bg){
    	// A null colour only clears bg; the previous background fragment stays in the merged
    	// style.
    	this.bg = bg;
		if (bg != null) {
            styleBG = "background:"+ ZkUtility.intToStrHEX(bg) + ";";
			this.intsetStyle(styleBG);
		}
    }


    

    /**
     * When visible, the whole merged style is applied at once, so the Style argument is needed
     * only to queue the change in StyleTot while hidden; setVisible(true) later flushes that
     * queue.
     */
    private void intsetStyle(String Style) {
    	if(textComponent != null){
	    	if(this.isVisible()) {
	    		textComponent.setStyle(getStyleAll());
	    		StyleTot = "";
	    	} else {
	    		StyleTot += Style;
	    	}
    	}    	
    }


    public void setForeground(Color fg){
    	this.fg = fg;
		if (fg != null) {
            styleFG = "color:"+ ZkUtility.intToStrHEX(fg) + ";";
            this.intsetStyle(styleFG);
        }
    }
    
    public Color getBackground(){
        return this.bg;
    }

    public Color getForeground(){
        return this.fg;
    }
    

    public void setFont(Font font) {
	    if (font != null) {
            
            // ZkUtility.fontToStr turns the font into its CSS fragment; a null font changes
            // nothing.
            styleFONT = ZkUtility.fontToStr(font);
            this.intsetStyle(styleFONT);
            
        }
    }
	
    

    public boolean isEnabled(){
        if(textComponent != null) {
    	    return !textComponent.isDisabled();
    	} else {
    		return false;
    	}
    }
	

    public void setEnabled(boolean enabled){
    	if(textComponent != null){textComponent.setDisabled(!enabled);}
    }
    

    
    /**
     * Unlike the other accessors there is no null check here, so this relies on the widget the
     * constructor creates.
     */
    public boolean isVisible(){
        return textComponent.isVisible();
    }
    

    
    /**
     * Forwards the flag to the adapter; getActiveAccept reports false when there is no widget.
     */
    public void setActiveAccept(boolean b){
    	if(textComponent != null) {
    		((PicobolWidget)textComponent).setActiveAccept(b);
    	}    	
    }
    
    public boolean getActiveAccept(){
        if(textComponent != null) {
        return ((PicobolWidget)textComponent).getActiveAccept();
    	}
    	return false;
    }


    
    public void setBorder(String b) {
    	// Outside the "bs" mold the border is stored and queued in StyleTot without being applied;
    	// it reaches the widget with the next merged style. In the "bs" mold the call changes
    	// nothing.
    	if (!"bs".equals(gf.getCurrentMold())) {styleBORDER = b;
    	StyleTot+=b;
    	}
    }   


    /**
     * Empty until an adapter's setLocation sets absolute positioning; getStyleAll leaves the font
     * and colour fragments out while it is empty.
     */
    private String positionstr = "";
    /**
     * Queue of style fragments added while hidden; setVisible checks only its length, since the
     * merged style is rebuilt from the individual fragments.
     */
    private String StyleTot = positionstr;
    
	public void invalidate(){
		textComponent.invalidate();
	}
    public void modifyBF(){
    	// Applies the merged style at once, even while hidden, without clearing StyleTot.
    	textComponent.setStyle(getStyleAll());
    }
    
    /**
     * b must not be null, as contains is called on it before the class is set.
     */
    public void setSclass(String b) {
    	// Unless the new class contains "veltera_entryfield", the inline style is reduced to the
    	// position part alone. This drops border, case, alignment, font and colour styles until
    	// modifyBF or another style setter rebuilds them.
    	if (!b.contains("veltera_entryfield")) textComponent.setStyle(positionstr);
    	textComponent.setSclass(b);
    }

	

}
