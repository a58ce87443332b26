/*
 * Implements the font routines that programs call: the first argument picks an operation, the
 * second carries a font handle and the third a font record. The WFONT_* fields overlay that record
 * once WFONT_DATA is linked to it. call(Object[]) converts the arguments and hands them to
 * call(CobolVar[]), which switches on the operation. Depending on the operation it opens a font
 * dialog, builds a font through the GUI factory, or describes an existing handle. getAttrs turns
 * the record's style bytes into the attribute table the factory expects. Every outcome goes into
 * the one RESULT field, which is the same object every call returns.
 */
package com.veltera.lib_n;

import com.veltera.gui.DescribeFont;
import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ParamElementFont;
import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.FontCmp;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.PicX;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
  Font routines: report font support, let the user choose a font,
  create font handles and describe existing font handles.
  <p>
  * WFONT_SUPPORTED (operation 1); 
  * WFONT_CHOOSE_FONT (operation 2); 
  * WFONT_GET_FONT (operation 101); 
  * WFONT_GET_CLOSEST_FONT (operation 102); 
  * WFONT_DESCRIBE_FONT (operation 106); 
  */
public class W$FONT implements VelteraCall
{
  /**
   * Point size used when the record's size is zero or negative, both for the dialog's starting
   * font and for created fonts.
   */
  public final int DEFAULT_SIZE = 12;
	
  /**
   * Layout of the caller's font record; the fields below are views at fixed byte offsets and hold
   * caller data only after call links WFONT_DATA to the third argument.
   */
  PicX WFONT_DATA =  Factory.getVarAlphanum((Memory) null,0,54,false,null, null, null,"WFONT-DATA",false,false);
  PicX WFONT_FACE_DATA = Factory.getVarAlphanum(WFONT_DATA,0,45,false,null, null, null,"WFONT-FACE-DATA",false,false);
  ObjectVar WFONT_DEVICE = Factory.getVarObject(WFONT_FACE_DATA,0,4,false,Factory.getAllNumLiteral(0,1,0,false), null, null,"WFONT-DEVICE",false,0,0,false, false,false);
  PicX WFONT_NAME = Factory.getVarAlphanum(WFONT_FACE_DATA,4,33,false,null, null, null,"WFONT-NAME",false,false);
  NumericVar WFONT_CHAR_SET = Factory.getVarCompX(WFONT_FACE_DATA,37,1,false,null, null, null,"WFONT-CHAR-SET",false,1,0,false,false,false);
  NumericVar WFONT_SIZE = Factory.getVarCompX(WFONT_FACE_DATA,38,1,false,null, null, null,"WFONT-SIZE",false,1,0,false,false,false);
  NumericVar WFONT_BOLD_STATE = Factory.getVarCompX(WFONT_FACE_DATA,39,1,false,null, null, null,"WFONT-BOLD-STATE",false,1,0,false,false,false);
  NumericVar WFONT_ITALIC_STATE = Factory.getVarCompX(WFONT_FACE_DATA,40,1,false,null, null, null,"WFONT-ITALIC-STATE",false,1,0,false,false,false);
  NumericVar WFONT_UNDERLINE_STATE = Factory.getVarCompX(WFONT_FACE_DATA,41,1,false,null, null, null,"WFONT-UNDERLINE-STATE",false,1,0,false,false,false);
  NumericVar WFONT_STRIKEOUT_STATE = Factory.getVarCompX(WFONT_FACE_DATA,42,1,false,null, null, null,"WFONT-STRIKEOUT-STATE",false,1,0,false,false,false);
  NumericVar WFONT_PITCH_STATE = Factory.getVarCompX(WFONT_FACE_DATA,43,1,false,null, null, null,"WFONT-PITCH-STATE",false,1,0,false,false,false);
  NumericVar WFONT_FAMILY	= Factory.getVarCompX(WFONT_FACE_DATA,44,1,false,null, null, null,"WFONT-FAMILY",false,1,0,false,false,false);
	
  PicX WFONT_CHOOSE_DATA = Factory.getVarAlphanum(WFONT_DATA,45,7,false,null, null, null,"WFONT-CHOOSE-DATA",false,false);
  NumericVar WFONT_CHOOSE_FLAGS = Factory.getVarCompX(WFONT_CHOOSE_DATA,45,1,false,null, null, null,"WFONT-CHOOSE-FLAGS",false,1,0,false,false,false);
  NumericVar WFONT_CHOOSE_MIN_SIZE = Factory.getVarCompX(WFONT_CHOOSE_DATA,46,1,false,null, null, null,"WFONT-CHOOSE-MIN-SIZE",false,1,0,false,false,false);
  NumericVar WFONT_CHOOSE_MAX_SIZE = Factory.getVarCompX(WFONT_CHOOSE_DATA,47,1,false,null, null, null,"WFONT-CHOOSE-MAX-SIZE",false,1,0,false,false,false);
  NumericVar WFONT_CHOOSE_RED      = Factory.getVarCompX(WFONT_CHOOSE_DATA,48,1,false,null, null, null,"WFONT-CHOOSE-RED",false,1,0,false,false,false);
  NumericVar WFONT_CHOOSE_GREEN    = Factory.getVarCompX(WFONT_CHOOSE_DATA,49,1,false,null, null, null,"WFONT-CHOOSE-GREEN",false,1,0,false,false,false);
  NumericVar WFONT_CHOOSE_BLUE     = Factory.getVarCompX(WFONT_CHOOSE_DATA,50,1,false,null, null, null,"WFONT-CHOOSE-BLUE",false,1,0,false,false,false);
  NumericVar WFONT_CHOOSE_COLOR_NUM = Factory.getVarCompX(WFONT_CHOOSE_DATA,51,1,false,null, null, null,"WFONT-CHOOSE-COLOR-NUM",false,1,0,false,false,false);
  
  /**
   * Angle and scale lie past the face and choose parts; call reads them only when the passed
   * record is at least 54 or 62 bytes long.
   */
  NumericVar WFONT_ANGLE = Factory.getVarCompX(WFONT_DATA,52,2,false,null, null, null,"WFONT-ANGLE",false,5,0,false,false,false);
  NumericVar WFONT_SCALE_X = Factory.getVarFloat(WFONT_DATA,54,4,false,null, null, null,"WFONT-SCALE-X",false,0,0,true,false,false);
  NumericVar WFONT_SCALE_Y = Factory.getVarFloat(WFONT_DATA,58,4,false,null, null, null,"WFONT-SCALE-Y",false,0,0,true,false,false);
	
  /**
   * RESULT has its own 8-byte memory and is returned by every path, so its value is overwritten by
   * the next call.
   */
  Memory RESULT_MEM = Factory.getNotOptmzdMem(8);
  NumericVar RESULT = Factory.getVarBinary(RESULT_MEM,0,8,false,null, null, null,"RETURN-CODE",false,18,0,true,false,false);
    
  // WFONTS
  public static final int WFONT_SUPPORTED = 1;
  public static final int WFONT_CHOOSE_FONT = 2;
  public static final int WFONT_GET_FONT = 101;
  public static final int WFONT_GET_CLOSEST_FONT = 102;
  public static final int WFONT_DESCRIBE_FONT = 106;
    
  /**
    code returned by WFONT_SUPPORTED
    */
  public static final int WFONT_FONT_SUPPORT = 1;
  /**
    code returned by WFONT_SUPPORTED
    */
  public static final int WFONT_FULL_SUPPORT = 2;
    
  // STATUS

  public static final int WFONTERR_UNSUPPORTED = 0;
  /**
   * Negative status codes; WFONTERR_UNSUPPORTED is 0 and also covers unknown operations and wrong
   * argument shapes.
   */
  public static final int WFONTERR_CANCELLED = -1;
  public static final int WFONTERR_FONT_NOT_FOUND = -2;
  public static final int WFONTERR_INVALID_HANDLE = -3;
    
  /* (non-Javadoc)
    * @see VelteraCall#call(Object[])
    */
  public Object call(Object[] object)
  {
    // A null array is forwarded as null so the typed overload returns WFONTERR_UNSUPPORTED;
    // otherwise each element is cast, and a non-CobolVar argument throws ClassCastException.
    if(object==null){
      return call((CobolVar[])null);
    }
    CobolVar[] vars = new CobolVar[object.length];
    for(int i = 0; i < object.length; i++){
      vars[i] = (CobolVar)object[i];
    }
    return call(vars);
  }
    
  public CobolVar call(CobolVar[] vars)
  {
    // Only a numeric first argument selects an operation; anything else falls to the final else
    // and returns WFONTERR_UNSUPPORTED.
    if(vars!=null&&vars.length>0&&vars[0] instanceof NumericVar){
      GuiFactory guiFactory = ScreenUtility.getGuiFactory();
      try
	{
	  switch (((NumericVar)vars[0]).integer()){
	  case WFONT_SUPPORTED:
	    {
	      // Reports font-only support (1) when ScreenUtility.isWD2() is true, and full support (2)
	      // otherwise.
	      RESULT.set(
			 ScreenUtility.isWD2() ?
			 WFONT_FONT_SUPPORT :
			 WFONT_FULL_SUPPORT); 
	    } break;
	  case WFONT_CHOOSE_FONT:
	  case WFONT_GET_FONT:
	  case WFONT_GET_CLOSEST_FONT:
	    {
	      // Choose, get and get-closest all need exactly three arguments: operation, handle and
	      // font record.
	      if(vars.length==3){
						
		if(((NumericVar)vars[0]).integer()==WFONT_CHOOSE_FONT){
		  // Success is set first and is overwritten below when the dialog is cancelled or cannot
		  // be shown.
		  RESULT.set(WFONT_FONT_SUPPORT);

		  WFONT_DATA.link(vars[2]);

		  String familyName = WFONT_NAME.toString().trim();
		  int size = WFONT_SIZE.integer();
		  if(size<=0){
		    size = DEFAULT_SIZE;
		  }

		  // The current screen is refreshed before the dialog opens; the dialog starts from the
		  // record's family, size and style and is bounded by the choose flags and min/max size
		  // bytes.
		  ScrFactory.getGUIEnviroment().refreshCurrent();
		  RemoteFontComponent sf=
		    guiFactory.chooseFont(WFONT_CHOOSE_FLAGS.toint(),	WFONT_CHOOSE_MIN_SIZE.toint(), WFONT_CHOOSE_MAX_SIZE.toint(),getAttrs(familyName,size));
		  // A null component gives 0, a description with object id 0 means the user cancelled and
		  // gives -1, and otherwise the chosen font is copied back into the record.
		  if(sf!=null){
		    DescribeFont df=sf.getDescribeFont();

		    if(df.getTheObjectId()==0){
		      RESULT.set(WFONTERR_CANCELLED);
		    }
		    else
		      {
		    	// Underline and strikeout are read from the attribute map rather than from
		    	// description methods; a missing key counts as off.
		    	Map attrs=df.getAttributes();

		    	// Family
		    	WFONT_NAME.set(new PicX(df.getFamily()));
		    	// Size
		    	WFONT_SIZE.set(df.getSize());
		    	// Bold
		    	if(df.isBold()){
		    	  WFONT_BOLD_STATE.set(1);
		    	}else{
		    	  WFONT_BOLD_STATE.set(0);
		    	}

		    	// Italic
		    	if(df.isItalic()){
		    	  WFONT_ITALIC_STATE.set(1);
		    	}else{
		    	  WFONT_ITALIC_STATE.set(0);
		    	}

		    	Object a=null;

		    	// Underline
		    	if((a=attrs.get(FontAttribute.UNDERLINE))!=null&&a.equals(FontAttribute.UNDERLINE_ON)){
		    	  WFONT_UNDERLINE_STATE.set(1);
		    	}else{
		    	  WFONT_UNDERLINE_STATE.set(0);
		    	}

		    	// Strikeout
		    	if((a=attrs.get(FontAttribute.STRIKETHROUGH))!=null&&a.equals(FontAttribute.STRIKETHROUGH_ON)){
		    	  WFONT_STRIKEOUT_STATE.set(1);
		    	}else{
		    	  WFONT_STRIKEOUT_STATE.set(0);
		    	}
		    	// Pitch
		    	if(df.isFixedPitch()){
		    	  WFONT_PITCH_STATE.set(1);
		    	}else{
		    	  WFONT_PITCH_STATE.set(0);
		    	}
		      }
		  }else{
		    RESULT.set(WFONTERR_UNSUPPORTED);
		  }
		}
		else if(vars[1] instanceof NumericVar){
		  RESULT.set(WFONT_FONT_SUPPORT);
		  NumericVar nvar=(NumericVar)vars[1];
		  WFONT_DATA.link(vars[2]);
		  ParamElementFont pe=null;
		  RemoteFontComponent fontPeer=null;
		  int fontPeerId=0;

		  // Get Device
		  boolean isPrinter = (WFONT_DEVICE.toint()==1);

		  String fn = WFONT_NAME.toString().trim();
		  int sz = WFONT_SIZE.integer();
		  if(sz<=0)sz=DEFAULT_SIZE;
		  Hashtable attrs = getAttrs(fn,sz);

		  // Manage Angle attribute
		  AffineTransform transform=null;
		  // An angle of 90 becomes rotate(-2π·90/360), which is rotate(-π/2); an angle of 0 adds
		  // no transform.
		  if(vars[2].length()>=54){ // Angle occupies 2 bytes
		    if(WFONT_ANGLE.toint()!=0){ // Angle specified
		      transform = new AffineTransform();
		      transform.rotate(-2.0*Math.PI*(double)WFONT_ANGLE.toint()/360.0);
		      attrs.put(FontAttribute.TRANSFORM,transform);
		    }
		      
		  }

		  // Manage scale attributes
		  if(vars[2].length()>=62){  // Scale-X and Scale-Y occupy 8 bytes
		    // A scale of zero is treated as 1.0, and when both are 1.0 no transform is added; sx=2
		    // with sy=0 gives scale(2,1). With a rotation present, the scale is applied to the
		    // transform object already stored in attrs, so no second put is needed.
		    double sx=WFONT_SCALE_X.todouble();
		    double sy=WFONT_SCALE_Y.todouble();
		    if(sx==0)sx=1.0;
		    if(sy==0)sy=1.0;
		    if(sx!=1.0||sy!=1.0){
		      if(transform==null){
			transform=new AffineTransform();
			transform.scale(sx, sy);
			attrs.put(FontAttribute.TRANSFORM,transform);
		      }else{
			// Combine rotation and scale if specified
			transform.scale(sx, sy);
		      }
		    }
		  }
		  
		  // Cell width and height stay 0 unless a configuration entry supplies them.
		  int cw=0;
		  int ch=0;

		  // Configured cell size key: name[-bolditalic|-italic|-bold][-size]
		  String key=fn;
		  if(WFONT_ITALIC_STATE.integer()==1&&WFONT_BOLD_STATE.integer()==1){
		    key+="-bolditalic";
		  }else{
		    if(WFONT_ITALIC_STATE.integer()==1){
		      key+="-italic";
		    }
		    if(WFONT_BOLD_STATE.integer()==1){
		      key+="-bold";
		    }
		  } 
		  if(WFONT_SIZE.integer()>0){
		    key+="-"+sz;
		  }
		  String res = Config.a(".font."+key+".cell",(String)null);

		  if(res!=null){
		    StringTokenizer st=new StringTokenizer(res,",");
		    // A malformed entry is ignored; if only the first token parses, cw keeps that value
		    // and ch stays 0.
		    try{
		      cw=Integer.parseInt(st.nextToken());
		      ch=Integer.parseInt(st.nextToken());
		    }catch(Exception e){}
		  }
						
		  pe = guiFactory.getFontPE(attrs,cw,ch,isPrinter);
		  fontPeer=pe.getFontPeer();
		  fontPeerId=pe.getFontPeerId();
						
		  // The returned font differs from the requested family
		  if(!pe.getName().equalsIgnoreCase(fn)){
		    // Get-font fails with -2 on any substitution and returns before a handle is set;
		    // get-closest keeps the substitute unless the pitch byte is 1, in which case it
		    // retries with the logical Monospaced family and the same size, style and transform.
		    if(((NumericVar)vars[0]).integer()==WFONT_GET_FONT){
		      RESULT.set(WFONTERR_FONT_NOT_FOUND);
		      return RESULT;
		    } if(WFONT_PITCH_STATE.integer()==1){
		      // Tries with logical font
		      attrs.put(FontAttribute.FAMILY,"Monospaced");
		      pe = guiFactory.getFontPE(attrs,cw,ch,isPrinter);
		      fontPeer=pe.getFontPeer();
		      fontPeerId=pe.getFontPeerId();
		    }
		  }
		  // The handle keeps the peer, its id and the attribute table; describe later asks it for
		  // the screen or printer font.
		  FontCmp fc=new FontCmp(fontPeer,fontPeerId,attrs);
		  nvar.setId(fc);
		  	
		}else{
		  RESULT.set(WFONTERR_UNSUPPORTED);
		}
	      }
	      else{
		RESULT.set(WFONTERR_UNSUPPORTED);
	      }
	    }break;
	  case WFONT_DESCRIBE_FONT:
	    {
	      // Describe needs a numeric second argument whose attached id is a FontCmp made by get or
	      // get-closest; any other id gives -3.
	      if(vars.length==3&&vars[1] instanceof NumericVar){
						
		// Data
		WFONT_DATA.link(vars[2]);
						
		// Get device
		boolean isPrinter = WFONT_DEVICE.toint()==1;
		
		// Call
		RESULT.set(WFONT_FONT_SUPPORT);
						
		Object fontId = ((NumericVar)vars[1]).getId();
		
		if(fontId instanceof FontCmp){
		  DescribeFont df=((FontCmp)fontId).getFont(isPrinter).getDescribeFont();
		  Map attrs=df.getAttributes();

		  // Family
		  WFONT_NAME.set(new PicX(df.getFamily()));
		  // Size
		  WFONT_SIZE.set(df.getSize());
		  
		  // Bold
		  if(df.isBold()){
		    WFONT_BOLD_STATE.set(1);
		  }else{
		    WFONT_BOLD_STATE.set(0);
		  }
		  // Italic
		  if(df.isItalic()){
		    WFONT_ITALIC_STATE.set(1);
		  }else{
		    WFONT_ITALIC_STATE.set(0);
		  }
		  Object a=null;
		  // Underline
		  if((a=attrs.get(FontAttribute.UNDERLINE))!=null&&a.equals(FontAttribute.UNDERLINE_ON)){
		    WFONT_UNDERLINE_STATE.set(1);
		  }else{
		    WFONT_UNDERLINE_STATE.set(0);
		  }
		  // Strikeout
		  if((a=attrs.get(FontAttribute.STRIKETHROUGH))!=null&&a.equals(FontAttribute.STRIKETHROUGH_ON)){
		    WFONT_STRIKEOUT_STATE.set(1);
		  }else{
		    WFONT_STRIKEOUT_STATE.set(0);
		  }
		  // Pitch
		  if(df.isFixedPitch()){
		    WFONT_PITCH_STATE.set(1);
		  }else{
		    WFONT_PITCH_STATE.set(0);
		  }
		  // Printer
		  if(df.isPrinter()){
		    WFONT_DEVICE.set(1);
		  }else{
		    WFONT_DEVICE.set(0);
		  }
						
		}else{
		  RESULT.set(WFONTERR_INVALID_HANDLE);
		}
	      }
	      else{
		RESULT.set(WFONTERR_UNSUPPORTED);
	      }
	    }break;
	  default:
	    {
	      RESULT.set(WFONTERR_UNSUPPORTED);
	    }
	  }
	}catch(IOException e){
	  ScreenUtility.handleIOException(e);
	}
    }
    else{
      RESULT.set(WFONTERR_UNSUPPORTED);
    }
    return RESULT;
  }
    
  /**
   * The family comes from WFONT_NAME, not from fn, and the size comes from sz. Each style byte
   * equal to exactly 1 adds its attribute, while any other value leaves that style off. A new
   * table is built every time, so call can add a transform or swap the family without touching
   * other fonts.
   */
  private Hashtable getAttrs(String fn,int sz){
    Hashtable attrs = new Hashtable();
    attrs.put(FontAttribute.FAMILY,WFONT_NAME.toString().trim());
    attrs.put(FontAttribute.SIZE,new Float(sz));
    if(WFONT_BOLD_STATE.integer()==1){
      attrs.put(FontAttribute.WEIGHT,FontAttribute.WEIGHT_BOLD);
    }
    if(WFONT_ITALIC_STATE.integer()==1){
      attrs.put(FontAttribute.POSTURE,FontAttribute.POSTURE_OBLIQUE);
    }
    if(WFONT_UNDERLINE_STATE.integer()==1){
      attrs.put(FontAttribute.UNDERLINE,FontAttribute.UNDERLINE_ON);
    }
    if(WFONT_STRIKEOUT_STATE.integer()==1){
      attrs.put(FontAttribute.STRIKETHROUGH,FontAttribute.STRIKETHROUGH_ON);
    }
    return attrs;
  }

  public void finalize(){}

  /**
   * perform and finalize do nothing; all work happens in call.
   */
  public void perform(int arg0, int arg1){}
    
}
