/*
 * Shared base for printer library calls. It turns a parameter keyword into a fixed integer code.
 * It also builds a java.awt.Color from call arguments, either three RGB numbers or a color name
 * with an optional lightening percentage. Both lookups read two static maps that the static
 * initializer fills once when the class loads, and nothing here changes them afterwards.
 * Subclasses use getParam to dispatch on keywords and getColor to read a color at any argument
 * offset; perform and finalize are empty.
 */
package com.veltera.lib;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;

import java.awt.Color;
import java.util.HashMap;

public abstract class P$BaseGeneric implements VelteraCall {

   /**
    * Maps upper-case keywords, with words separated by single spaces, to the code constants below.
    * getParam reads it and returns -1 for any key not present.
    */
   private static final HashMap PARAMS;
   /**
    * Codes fall in groups (1-15, 20-35, 41-57, 60-80, 82-97) with unused numbers between them. All
    * are positive, so the -1 that getParam returns for an unknown keyword cannot collide with a
    * real code.
    */
   protected static final int HEIGHT = 1;
   protected static final int WIDTH = 2;
   protected static final int ESCAPEMENT = 3;
   protected static final int ORIENTATION = 4;
   protected static final int WEIGHT = 5;
   protected static final int ITALIC = 6;
   protected static final int UNDERLINE = 7;
   protected static final int STRIKE_OUT = 8;
   protected static final int CHAR_SET = 9;
   protected static final int OUT_PRECISION = 10;
   protected static final int CLIP_PRECISION = 11;
   protected static final int QUALITY = 12;
   protected static final int PITCH = 13;
   protected static final int FAMILY = 14;
   protected static final int FACE_NAME = 15;
   
   protected static final int ASCENT = 20;
   protected static final int DESCENT = 21;
   protected static final int INTERNAL_LEADING = 22;
   protected static final int EXTERNAL_LEADING = 23;
   protected static final int AVERAGE_CHARACTER_WIDTH = 24;
   protected static final int MAXIMUM_CHARACTER_WIDTH = 25;
   protected static final int OVERHANG = 26;
   protected static final int DIGITIZED_ASPECT_X = 27;
   protected static final int DIGITIZED_ASPECT_Y = 28;
   protected static final int FIRST_CHARACTER = 29;
   protected static final int LAST_CHARACTER = 30;
   protected static final int DEFAULT_CHARACTER = 31;
   protected static final int BREAK_CHARACTER = 32;
   protected static final int UNDERLINED = 33;
   protected static final int STRUCK_OUT = 34;
   protected static final int CHARACTER_SET = 35;
   
   protected static final int DRIVER_VERSION = 41;
   protected static final int TECHNOLOGY = 42;
   protected static final int HORIZONTAL_SIZE = 43;
   protected static final int VERTICAL_SIZE = 44;
   protected static final int HORIZONTAL_RESOLUTION = 45;
   protected static final int VERTICAL_RESOLUTION = 46;
   protected static final int LOGICAL_PIXELS_X = 47;
   protected static final int LOGICAL_PIXELS_Y = 48;
   protected static final int ASPECT_X = 49;
   protected static final int ASPECT_Y = 50;
   protected static final int ASPECT_XY = 51;
   protected static final int PHYSICAL_WIDTH = 52;
   protected static final int PHYSICAL_HEIGHT = 53;
   protected static final int PHYSICAL_OFFSET_X = 54;
   protected static final int PHYSICAL_OFFSET_Y = 55;
   protected static final int SCALING_FACTOR_X = 56;
   protected static final int SCALING_FACTOR_Y = 57;
   
   protected static final int RETURN = 60;
   protected static final int EXTENDED_ERROR = 61;
   protected static final int ALL_PAGES_FLAG = 62;
   protected static final int SELECTION_FLAG = 63;
   protected static final int PAGE_NUMBERS_FLAG = 64;
   protected static final int NO_SELECTION_FLAG = 65;
   protected static final int NO_PAGE_NUMBERS_FLAG = 66;
   protected static final int COLLATE_FLAG = 67;
   protected static final int PRINT_SETUP_FLAG = 68;
   protected static final int PRINT_TO_FILE_FLAG = 69;
   protected static final int NO_WARNING_FLAG = 70;
   protected static final int USE_DEVICE_MODE_COPIES_FLAG = 71;
   protected static final int DISABLE_PRINT_TO_FILE_FLAG = 72;
   protected static final int HIDE_PRINT_TO_FILE_FLAG = 73;
   protected static final int NO_NETWORK_BUTTON_FLAG = 74;
   protected static final int FROM_PAGE = 75;
   protected static final int TO_PAGE = 76;
   protected static final int MIN_PAGE = 77;
   protected static final int MAX_PAGE = 78;
   protected static final int PRINT_DIALOG_COPIES = 79;
   protected static final int DEVICE_NAME = 80;
   
   protected static final int PAPER_SIZE = 82;
   protected static final int PAPER_LENGTH = 83;
   protected static final int PAPER_WIDTH = 84;
   protected static final int SCALE = 85; 
   protected static final int DEVICE_MODE_COPIES = 86;
   protected static final int DEFAULT_SOURCE = 87;
   protected static final int PRINT_QUALITY = 88;
   protected static final int COLOR = 89;
   protected static final int DUPLEX = 90;
   protected static final int Y_RESOLUTION = 91;
   protected static final int TRUE_TYPE_OPTION = 92;
   protected static final int COLLATE = 93;
   protected static final int ICM_METHOD = 94;
   protected static final int ICM_INTENT = 95;
   protected static final int MEDIA_TYPE = 96;
   protected static final int DITHER_TYPE = 97;
   
   /**
    * The pen style and pitch constants are not entered in PARAMS, so getParam never returns them.
    * Pen style values 0 to 5 overlap numerically with parameter codes such as HEIGHT = 1, so the
    * two kinds of value are only told apart by where they are used.
    */
   protected static final int PENSTYLESOLID = 0; 
   protected static final int PENSTYLEDASH = 1; 
   protected static final int PENSTYLEDOT = 2; 
   protected static final int PENSTYLEDASHDOT = 3; 
   protected static final int PENSTYLEDASHDOTDOT = 4; 
   protected static final int PENSTYLENULL = 5;
   
   protected static final char PITCHNORMAL = 'n'; 
   protected static final char PITCHEXPANDED = 'e'; 
   protected static final char PITCHCOMPRESSED = 'c';
   
   /**
    * Maps upper-case color names to colors. BROWN and the DARK names other than DARK GRAY use 127
    * in each active channel, while the unqualified names use the java.awt.Color constants at full
    * intensity.
    */
   private static final HashMap COLORS;   

   static {
      // Runs once at class load. The keys must already be upper case with single spaces, because
      // lookups only upper-case and trim the incoming text.
      PARAMS = new HashMap();
      PARAMS.put("HEIGHT", new Integer(HEIGHT));
      PARAMS.put("WIDTH", new Integer(WIDTH));
      PARAMS.put("ESCAPEMENT", new Integer(ESCAPEMENT));
      PARAMS.put("ORIENTATION", new Integer(ORIENTATION));
      PARAMS.put("WEIGHT", new Integer(WEIGHT));
      PARAMS.put("ITALIC", new Integer(ITALIC));
      PARAMS.put("UNDERLINE", new Integer(UNDERLINE));
      // Multi-word keys use spaces, not the underscores of the constant names: "STRIKE OUT" is
      // found, "STRIKE_OUT" is not.
      PARAMS.put("STRIKE OUT", new Integer(STRIKE_OUT));
      PARAMS.put("CHAR SET", new Integer(CHAR_SET));
      PARAMS.put("OUT PRECISION", new Integer(OUT_PRECISION));
      PARAMS.put("CLIP PRECISION", new Integer(CLIP_PRECISION));
      PARAMS.put("QUALITY", new Integer(QUALITY));
      PARAMS.put("PITCH", new Integer(PITCH));
      PARAMS.put("FAMILY", new Integer(FAMILY));
      PARAMS.put("FACE NAME", new Integer(FACE_NAME));

      PARAMS.put("ASCENT", new Integer(ASCENT));
      PARAMS.put("DESCENT", new Integer(DESCENT));
      PARAMS.put("INTERNAL LEADING", new Integer(INTERNAL_LEADING));
      PARAMS.put("EXTERNAL LEADING", new Integer(EXTERNAL_LEADING));
      PARAMS.put("AVERAGE CHARACTER WIDTH", new Integer(AVERAGE_CHARACTER_WIDTH));
      PARAMS.put("MAXIMUM CHARACTER WIDTH", new Integer(MAXIMUM_CHARACTER_WIDTH));
      PARAMS.put("OVERHANG", new Integer(OVERHANG));
      PARAMS.put("DIGITIZED ASPECT X", new Integer(DIGITIZED_ASPECT_X));
      PARAMS.put("DIGITIZED ASPECT Y", new Integer(DIGITIZED_ASPECT_Y));
      PARAMS.put("FIRST CHARACTER", new Integer(FIRST_CHARACTER));
      PARAMS.put("LAST CHARACTER", new Integer(LAST_CHARACTER));
      PARAMS.put("DEFAULT CHARACTER", new Integer(DEFAULT_CHARACTER));
      PARAMS.put("BREAK CHARACTER", new Integer(BREAK_CHARACTER));
      PARAMS.put("UNDERLINED", new Integer(UNDERLINED));
      PARAMS.put("STRUCK OUT", new Integer(STRUCK_OUT));
      PARAMS.put("CHARACTER SET", new Integer(CHARACTER_SET));
      
      PARAMS.put("DRIVER VERSION", new Integer(DRIVER_VERSION));
      PARAMS.put("TECHNOLOGY", new Integer(TECHNOLOGY));
      PARAMS.put("HORIZONTAL SIZE", new Integer(HORIZONTAL_SIZE));
      PARAMS.put("VERTICAL SIZE", new Integer(VERTICAL_SIZE));
      PARAMS.put("HORIZONTAL RESOLUTION", new Integer(HORIZONTAL_RESOLUTION));
      PARAMS.put("VERTICAL RESOLUTION", new Integer(VERTICAL_RESOLUTION));
      PARAMS.put("LOGICAL PIXELS X", new Integer(LOGICAL_PIXELS_X));
      PARAMS.put("LOGICAL PIXELS Y", new Integer(LOGICAL_PIXELS_Y));
      PARAMS.put("ASPECT X", new Integer(ASPECT_X));
      PARAMS.put("ASPECT Y", new Integer(ASPECT_Y));
      PARAMS.put("ASPECT XY", new Integer(ASPECT_XY));
      PARAMS.put("PHYSICAL WIDTH", new Integer(PHYSICAL_WIDTH));
      PARAMS.put("PHYSICAL HEIGHT", new Integer(PHYSICAL_HEIGHT));
      PARAMS.put("PHYSICAL OFFSET X", new Integer(PHYSICAL_OFFSET_X));
      PARAMS.put("PHYSICAL OFFSET Y", new Integer(PHYSICAL_OFFSET_Y));
      PARAMS.put("SCALING FACTOR X", new Integer(SCALING_FACTOR_X));
      PARAMS.put("SCALING FACTOR Y", new Integer(SCALING_FACTOR_Y));
      
      PARAMS.put("RETURN", new Integer(RETURN));
      PARAMS.put("EXTENDED ERROR", new Integer(EXTENDED_ERROR));
      PARAMS.put("ALL PAGES FLAG", new Integer(ALL_PAGES_FLAG));
      PARAMS.put("SELECTION FLAG", new Integer(SELECTION_FLAG));
      PARAMS.put("PAGE NUMBERS FLAG", new Integer(PAGE_NUMBERS_FLAG));
      PARAMS.put("NO SELECTION FLAG", new Integer(NO_SELECTION_FLAG));
      PARAMS.put("NO PAGE NUMBERS FLAG", new Integer(NO_PAGE_NUMBERS_FLAG));
      PARAMS.put("COLLATE FLAG", new Integer(COLLATE_FLAG));
      PARAMS.put("PRINT SETUP FLAG", new Integer(PRINT_SETUP_FLAG));
      PARAMS.put("PRINT TO FILE FLAG", new Integer(PRINT_TO_FILE_FLAG));
      PARAMS.put("NO WARNING FLAG", new Integer(NO_WARNING_FLAG));
      PARAMS.put("USE DEVICE MODE COPIES FLAG", new Integer(USE_DEVICE_MODE_COPIES_FLAG));
      PARAMS.put("DISABLE PRINT TO FILE FLAG", new Integer(DISABLE_PRINT_TO_FILE_FLAG));
      PARAMS.put("HIDE PRINT TO FILE FLAG", new Integer(HIDE_PRINT_TO_FILE_FLAG));
      PARAMS.put("NO NETWORK BUTTON FLAG", new Integer(NO_NETWORK_BUTTON_FLAG));
      PARAMS.put("FROM PAGE", new Integer(FROM_PAGE));
      PARAMS.put("TO PAGE", new Integer(TO_PAGE));
      PARAMS.put("MIN PAGE", new Integer(MIN_PAGE));
      PARAMS.put("MAX PAGE", new Integer(MAX_PAGE));
      PARAMS.put("PRINT DIALOG COPIES", new Integer(PRINT_DIALOG_COPIES));
      PARAMS.put("DEVICE NAME", new Integer(DEVICE_NAME));
      
      PARAMS.put("PAPER SIZE", new Integer(PAPER_SIZE));
      PARAMS.put("PAPER LENGTH", new Integer(PAPER_LENGTH));
      PARAMS.put("PAPER WIDTH", new Integer(PAPER_WIDTH));
      PARAMS.put("SCALE", new Integer(SCALE));
      PARAMS.put("DEVICE MODE COPIES", new Integer(DEVICE_MODE_COPIES));
      PARAMS.put("DEFAULT SOURCE", new Integer(DEFAULT_SOURCE));
      PARAMS.put("PRINT QUALITY", new Integer(PRINT_QUALITY));
      PARAMS.put("COLOR", new Integer(COLOR));
      PARAMS.put("DUPLEX", new Integer(DUPLEX));
      PARAMS.put("Y RESOLUTION", new Integer(Y_RESOLUTION));
      PARAMS.put("TRUE TYPE OPTION", new Integer(TRUE_TYPE_OPTION));
      PARAMS.put("COLLATE", new Integer(COLLATE));
      PARAMS.put("ICM METHOD", new Integer(ICM_METHOD));
      PARAMS.put("ICM INTENT", new Integer(ICM_INTENT));
      PARAMS.put("MEDIA TYPE", new Integer(MEDIA_TYPE));
      PARAMS.put("DITHER TYPE", new Integer(DITHER_TYPE));
      
      COLORS = new HashMap();
      COLORS.put("BLACK", Color.BLACK);
      COLORS.put("DARK BLUE", new Color(0, 0, 127));
      COLORS.put("DARK GREEN", new Color(0, 127, 0));
      COLORS.put("DARK CYAN", new Color(0, 127, 127));
      COLORS.put("DARK RED", new Color(127, 0, 0));
      COLORS.put("DARK MAGENTA", new Color(127, 0, 127));
      COLORS.put("BROWN", new Color(127, 127, 0));
      COLORS.put("DARK GRAY", new Color(85, 85, 85));
      COLORS.put("LIGHT GRAY", new Color(192, 192, 192));
      COLORS.put("BLUE", Color.BLUE);
      COLORS.put("GREEN", Color.GREEN);
      COLORS.put("CYAN", Color.CYAN);
      COLORS.put("RED", Color.RED);
      COLORS.put("MAGENTA", Color.MAGENTA);
      COLORS.put("YELLOW", Color.YELLOW);
      COLORS.put("WHITE", Color.WHITE);
   }

   /**
    * Upper-cases and then trims the keyword, so " face name " gives FACE_NAME = 15. Internal
    * spacing must match exactly, so "FACE  NAME" gives -1. A null keyword throws
    * NullPointerException.
    */
   protected final static int getParam(String param) {
      Integer i = (Integer) PARAMS.get(param.toUpperCase().trim());
      return i == null ? -1 : (i.intValue());
   }

   /**
    * Chooses its form by how many arguments remain from pos. Three or more are read as red, green
    * and blue through ICobolVar.toint; one or two are read as a color name plus an optional
    * percentage; none gives null. The choice uses the count alone, so a name followed by two
    * further arguments is cast as RGB numbers.
    */
   protected final static Color getColor(Object[] args, int pos) {
      Color color = null;
      if (args.length - pos > 2) {
         // Each of the three arguments must be an ICobolVar or the cast fails, and java.awt.Color
         // throws IllegalArgumentException for channel values outside 0 to 255.
         color = new Color(((ICobolVar) args[pos]).toint(), ((ICobolVar) args[pos + 1]).toint(),
               ((ICobolVar) args[pos + 2]).toint());
      } else if (args.length - pos > 0) {
         // The name may be any object. Its string form is trimmed and upper-cased to match the
         // COLORS keys, and an unknown name leaves color null.
         String colorName = args[pos].toString().trim().toUpperCase();
         // 100 means the named color exactly as defined, and it is the value used when no
         // percentage argument follows the name.
         int progress = 100;
         if (args.length - pos > 1) {
            progress = ((ICobolVar) args[pos + 1]).toint();
         }
         color = (Color) COLORS.get(colorName);
         // Only percentages 0 to 99 lighten. A value of 100, anything above it and any negative
         // value leave the named color unchanged.
         if (color != null && progress >= 0 && progress < 100) {
            // lighten the named color towards white
            float f = ((100 - progress) / 100f);
            int r[] = { color.getRed(), color.getGreen(), color.getBlue() };
            for (int i = 0; i < r.length; ++i) {
               // Each channel moves toward 255 by the fraction f, truncated. DARK RED at 50 gives
               // f = 0.5, so red is 127 + (int)(128 * 0.5) = 191, green is 0 + (int)127.5 = 127
               // and blue is 127, giving (191, 127, 127). A percentage of 0 gives white.
               r[i] += (int) ((255 - r[i]) * f);
            }
            color = new Color(r[0], r[1], r[2]);
         }
      }
      // Null comes back both when no argument is left at pos and when the name is unknown, so
      // callers have to check for it.
      return color;
   }

   /**
    * Empty, so performing on a subclass that does not override it has no effect.
    */
   public void perform(int statNum, int off) { }

   /**
    * Empty override of Object.finalize; nothing is released when an instance is collected.
    */
   public void finalize() { }

}
