package com.veltera.gui;

import com.veltera.rts.BMPImage;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class IsguiUtility implements ImageObserver {
  
  /** no image found */
  public static final int IMG_TYPE_UNKNOWN = 0;
  
  /** native bitmap image */
  public static final int IMG_TYPE_BMP = 1;
  
  /** java image */
  public static final int IMG_TYPE_JAVA = 2;
  
  /** image scaling nomenclature */
  public static final int S_FIT_FULL = 0;
  public static final int S_FIT_ASPECT = 1;
  public static final int S_FIT_WIDTH = 2;
  public static final int S_FIT_HEIGHT = 3;
  public static final int S_NO_FIT = 4;
  
  /** image alignment nomenclature */
  public static final int A_LEFT_BOTTOM = 1;
  public static final int A_CENTER_BOTTOM = 2;
  public static final int A_RIGHT_BOTTOM = 3;
  public static final int A_LEFT = 4;
  public static final int A_CENTER = 5;
  public static final int A_RIGHT = 6;
  public static final int A_LEFT_TOP = 7;
  public static final int A_CENTER_TOP = 8;
  public static final int A_RIGHT_TOP = 9;
  
  private transient boolean fullLoad;
  private transient boolean wrongFormat;
  
  /**
   * The external loader is optional. It is loaded by name through reflection, and any failure,
   * including the class being absent, leaves it null so that fallback is skipped.
   */
  private static final ImageLoader externalLoader;
  static {
    ImageLoader loader;
    try {
      loader = (ImageLoader) Class.forName("com.veltera.misc.image.Image4JLoader").newInstance();
    } catch (Throwable e) {
      loader = null;
    }
    externalLoader = loader;
  }

  /**
   * Create an image optional preparing it.
   * 
   * @param	imgBuf	
   *		the image data buffer
   * @param	xType	
   *		for input: the known image e-type
   * 		for return: the computed image e-type
   * @param	prepare	
   *		true to call Image.prepareImage, prepare.
   * @return  the loaded image, if succesful; or null if the image data 
   *			buffer could not be loaded.
   */
  public static Image createImage( byte[] imgBuf, int[] xType, boolean prepare) {
    return createImage(imgBuf, xType, prepare, true, 1);
  }
  
  /**
   * Create an image optional preparing it.
   * 
   * @param	imgBuf	
   *		the image data buffer
   * @param	xType	
   *		for input: the known image e-type
   * 		for return: the computed image e-type
   * @param	prepare	
   *		true to call Image.prepareImage, prepare.
   * @param canBeRotated
   *		passed on to the native bitmap loader.
   * @return  the loaded image, if succesful; or null if the image data 
   *			buffer could not be loaded.
   */
  public static Image createImage( byte[] imgBuf, int[] xType, boolean prepare, boolean canBeRotated) {
    return createImage(imgBuf, xType, prepare, canBeRotated, 1);
  }

  /**
   * Create an image optional preparing it.
   * 
   * @param	imgBuf	
   *		the image data buffer
   * @param	xType	
   *		for input: the known image e-type
   * 		for return: the computed image e-type
   * @param	prepare	
   *		true to call Image.prepareImage, prepare.
   * @param canBeRotated
   *		passed on to the native bitmap loader.
   * @param mode
   *		the creation mode (2 also tries the built-in BMP decoder)
   * @return  the loaded image, if succesful; or null if the image data 
   *			buffer could not be loaded.
   */
  public static Image createImage( byte[] imgBuf, int[] xType, boolean prepare, boolean canBeRotated, int mode) {
    Image img = null;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    if (imgBuf != null ) {
      ByteArrayInputStream bais = null;
      // xType[0] is both an input and an output. When it is UNKNOWN, the native BMP loader is
      // tried first, and the type that worked is written back so callers can skip probing next
      // time.
      switch (xType[0]) {
        case IMG_TYPE_UNKNOWN:
          bais = new ByteArrayInputStream(imgBuf);
          img = BMPImage.createImage(bais, canBeRotated);
          if(img == null) {
            xType[0] = IMG_TYPE_JAVA;
            img = toolkit.createImage(imgBuf);
          } else {
            xType[0] = IMG_TYPE_BMP;
          }
          break;
        case IMG_TYPE_BMP:
          bais = new ByteArrayInputStream(imgBuf);
          img = BMPImage.createImage(bais, canBeRotated);
          break;
        case IMG_TYPE_JAVA:
          img = toolkit.createImage(imgBuf);
          break;
      }
      // prepareImage returns true when loading ended with an error or an abort. Only then are the
      // fallbacks tried, in order: the built-in BMPDecoder (mode 2 only), then the external loader
      // as a single image, and then as an icon list.
      if(img != null && prepare) {
        boolean wrongFormat = prepareImage(img);
        if(wrongFormat) {
          if (mode == 2) {
            // native load
            if(bais == null) {
              bais = new ByteArrayInputStream(imgBuf);
            } else {
              // reset() goes back to the start of the buffer because no mark was set. Reusing the
              // same stream lets every fallback decoder read the data from the beginning.
              bais.reset();
            }
            img = null;
            try {
              img = BMPDecoder.readImage(bais);
            } catch (IOException e) {	
            }
            if (img != null) {
              wrongFormat = prepareImage(img);
            }
          }
          if (wrongFormat == true) {
            if (externalLoader != null) {
              // try to load image with external loader
              // first load the image, then an icon
              if(bais == null) {
                bais = new ByteArrayInputStream(imgBuf);
              } else {
                bais.reset();
              }
              img = null;
              try {
                img = externalLoader.loadImage(bais);
              } catch (Exception e) {
              }
              if(img == null) {
                bais.reset();
                List icons = null;
                try {
                  icons = externalLoader.loadIcons(bais);
                } catch (Exception e) {
                }
                if( icons != null && !icons.isEmpty()) {
                  img = (Image) icons.get(0);
                }
              }
              // prepare again
              if(img != null) {
                wrongFormat = prepareImage(img);
              }
            }
          }
        }
        // If every attempt failed, the result is null. When prepare is false, the image is
        // returned without any check that it can be decoded.
        img = wrongFormat ? null : img;
      }
    }
    return img;
  }

  /**
   * Get a tiled image for given tile coordinates
   * 
   * @param maxWidth
   *		the tile maximum width
   * @param maxHeight
   *		the tile maximum height
   * @param img
   *		the image
   * @param ix
   *		the tile x coordinate
   * @return  a tile of the given image.
   */
  public static Image getImage(int maxWidth, int maxHeight, Image img, int ix) {
    if(img != null) {
      int width = img.getWidth(null);
      int height = img.getHeight(null);
      // A tile size of 0, a negative size, or one bigger than the image means the full image
      // dimension. When both resolve to the full size, the original image is returned unchanged.
      maxWidth = maxWidth > 0 && maxWidth <= width ? maxWidth : width;
      maxHeight = maxHeight > 0 && maxHeight <= height ? maxHeight : height;
      if( maxWidth == width && maxHeight == height) {
        return img;
      }
      // ix is 1-based. For example, maxWidth 16 and ix 3 give x = 32. A tile that starts past the
      // right edge gives null.
      int x = maxWidth * (ix - 1);
      if( x < width ) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        CropImageFilter filter = new CropImageFilter( x, 0, maxWidth, maxHeight);
        img = toolkit.createImage(new FilteredImageSource(img.getSource(), 
            filter));
        if( img != null && prepareImage(img)) {
          img = null;
        }
        return img;
      }
    }
    return null;
  }
  
  /**
   * Replace a color by transparency
   * 
   * @param   src
   *        the source image
   * @param   rgbColor
   *		the replaced color, 0x1000000 for color at 0,0
   * @return  the new image.
   */
  public static Image makeColorTransparent( Image src, final int rgbColor) {
    RGBImageFilter filter = new RGBImageFilter() {
      // the color we are looking for... set to alpha bits set
      // if color at 0,0 is taken
      final boolean colorAt00  = rgbColor == 0x1000000;
      public int markerRGB = rgbColor | 0xFF000000;

      public final int filterRGB(int x, int y, int rgb) {
        if ( x == 0 && y == 0 && colorAt00) 
          markerRGB = rgb;
        // Alpha is ignored in the comparison, and matching pixels keep their RGB but get alpha 0.
        if ((rgb | 0xFF000000) == markerRGB) 
          return 0x00FFFFFF & rgb; 
        else
          return rgb;
      }
    };
    FilteredImageSource ip = new FilteredImageSource(src.getSource(), filter );
    return Toolkit.getDefaultToolkit().createImage(ip);
  }

  /**
   * Synchronously prepare the image.
   */
  public static boolean prepareImage( Image img ) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    IsguiUtility observer = new IsguiUtility();
    synchronized (observer) {
      // prepareImage returning true means the image was already fully loaded, so no callback is
      // waited for. fullLoad is checked under the observer's lock, which closes the gap where
      // notifyAll might fire before wait.
      while(!(toolkit.prepareImage(img, -1, -1, observer) || observer.fullLoad)) {
        try {
          observer.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
    return observer.wrongFormat;
  }
  
  /**
   * Rotate image by the given angle
   * 
   * @param   img
   *          the image to rotate
   * @param   angle
   *          the rotation angle in radians
   * @return  the rotated image, sized to hold the whole result.
   */
  public static BufferedImage rotate( Image img, double angle) {
    int w = img.getWidth(null);
    int h = img.getHeight(null);
    AffineTransform af = new AffineTransform();
    af.rotate(angle);
    float xmin, ymin, xmax, ymax;
    Point2D.Float pf = new Point2D.Float(0, 0);
    af.transform(pf, pf);
    xmin = xmax = pf.x;
    // ymin and ymax start from pf.x. After rotating the origin both coordinates are 0, so the
    // value is the same.
    ymin = ymax = pf.x;
    //v2
    pf.setLocation(w, 0);
    af.transform(pf, pf);
    if( pf.x < xmin ) {
      xmin = pf.x;
    }
    if( pf.y < ymin ) {
      ymin = pf.y;
    }
    if( pf.x > xmax ) {
      xmax = pf.x;
    }
    if( pf.y > ymax ) {
      ymax = pf.y;
    }
    //v3
    pf.setLocation(0, h);
    af.transform(pf, pf);
    if( pf.x < xmin ) {
      xmin = pf.x;
    }
    if( pf.y < ymin ) {
      ymin = pf.y;
    }
    if( pf.x > xmax ) {
      xmax = pf.x;
    }
    if( pf.y > ymax ) {
      ymax = pf.y;
    }
    //v4
    pf.setLocation(w, h);
    af.transform(pf, pf);
    if( pf.x < xmin ) {
      xmin = pf.x;
    }
    if( pf.y < ymin ) {
      ymin = pf.y;
    }
    if( pf.x > xmax ) {
      xmax = pf.x;
    }
    if( pf.y > ymax ) {
      ymax = pf.y;
    }
    // The bounds of the four rotated corners decide the output size, with 1 added. Translating by
    // -xmin and -ymin moves the rotated image into positive coordinates.
    BufferedImage sImg = new BufferedImage((int)( xmax - xmin + 1 ),
        (int)( ymax - ymin + 1 ),
        BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = sImg.createGraphics();
    g2d.translate( -xmin, -ymin );
    g2d.rotate(angle);
    g2d.drawImage( img, 0, 0, null );
    g2d.dispose();
    return sImg;
  }
  
  /**
   * Scale image for given scale and alignment
   * 
   * @param   img
   *          the image to scale
   * @param   w
   *          the given width
   * @param   h
   *          the given height
   * @param   scaling
   *          the scaling
   * @param   alignment
   *          the alignment
   * @return  the scaled and aligned image.
   */
  public static BufferedImage scale( Image img, double w, double h,
      int scaling, int alignment ) {
    return scale( img, w, h, scaling, alignment, false);
  }

  /**
   * Scale image for given scale and alignment
   * 
   * @param   img
   *          the image to scale
   * @param   w
   *          the given width
   * @param   h
   *          the given height
   * @param   scaling
   *          the scaling
   * @param   alignment
   *          the alignment
   * @param   progressive
   *          true for progressive scaling
   * @return  the scaled and aligned image.
   */
  public static BufferedImage scale( Image img, double w, double h,
      int scaling, int alignment, boolean progressive ) {
    if(progressive) {
      double iw = img.getWidth(null);
      double ih = img.getHeight(null);
      Image im = img;
      do {
        // Each pass halves the size but never goes below the target. For example, 1000 to 300 goes
        // 500, then 300. If the target is larger, it jumps straight there. Every pass uses the
        // same scaling and alignment and returns a w x h canvas from the second pass on.
        iw = iw > w ? (iw *= 0.5) < w ? w : iw : w;
        ih = ih > h ? (ih *= 0.5) < h ? h : ih : h;
        im = scaleImpl(im, iw, ih, scaling, alignment );
      } while( iw != w || ih != h);
      img = im;
    } else {
      img = scaleImpl(img, w, h, scaling, alignment );
    }
    return (BufferedImage)img;
  }
  
  /**
   * Scale the image in a single step and align it in a w x h image.
   */
  private static  BufferedImage scaleImpl( Image img, double w, double h,
      int scaling, int alignment ) {
    double iw = img.getWidth(null);
    double ih = img.getHeight(null);
    double sx = 1;
    double sy = 1;
  
    // S_FIT_FULL and any unknown value stretch each axis on its own. S_FIT_ASPECT uses the smaller
    // ratio, so the whole image fits.
    switch( scaling ) {
      case S_FIT_ASPECT:
        sx = w / iw;
        sy = h / ih;
        if( sx < sy ) {
          sy = sx;
        } else {
          sx = sy;
        }
        break;
      case S_FIT_WIDTH:
        sx = sy = w / iw;
        break;
      case S_FIT_HEIGHT:
        sx = sy = h / ih;
        break;
      case S_NO_FIT:
        break;
      default:
        sx = w / iw;
        sy = h / ih;
        break;
    }
    int sw;
    if( sx != 1 ) {
      sw = (int)( sx*iw );
    } else {
      sw = (int)iw;
    }
    int sh = (int)( sy == 1 ? ih : sy*ih );
    // Sizes are clamped to at least 1 because BufferedImage rejects zero dimensions.
    BufferedImage sImg = new BufferedImage(sw<1?1:sw, sh<1?1:sh, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = sImg.createGraphics();
    if( sx != 1 || sy != 1) {
      g2d.scale( sx, sy );
    }
    Map scalingHints = new HashMap();
    scalingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHints(scalingHints);
    g2d.drawImage( img, 0, 0, null );
    g2d.dispose();
    iw = sImg.getWidth(null);
    ih = sImg.getHeight(null);
    int x = 0;
    int y = 0;
    // When the scaled image is larger than the target, the offsets go negative and the image is
    // cropped. An unknown alignment is placed at the top left.
    switch( alignment ) {
      case A_LEFT:
        x = 0;
        y = (int)( h - ih ) / 2;
        break;
      case A_CENTER:
        x = (int)( w - iw ) / 2;
        y = (int)( h - ih ) / 2;
        break;
      case A_RIGHT:
        x = (int)( w - iw );
        y = (int)( h - ih ) / 2;
        break;
      case A_LEFT_BOTTOM:
        x = 0;
        y = (int)( h - ih );
        break;
      case A_CENTER_BOTTOM:
        x = (int)( w - iw ) / 2;
        y = (int)( h - ih );
        break;
      case A_RIGHT_BOTTOM:
        x = (int)( w - iw );
        y = (int)( h - ih );
        break;
      case A_LEFT_TOP:
        x = 0;
        y = 0;
        break;
      case A_CENTER_TOP:
        x = (int)( w - iw ) / 2;
        y = 0;
        break;
      case A_RIGHT_TOP:
        x = (int)( w - iw );
        y = 0;
        break;
    }
    // The result is always exactly w x h after truncating to int, whatever size was scaled.
    img = new BufferedImage( (int)w, (int)h, BufferedImage.TYPE_INT_ARGB);
    g2d = ((BufferedImage)img).createGraphics();
    g2d.drawImage(sImg, x, y, null);
    g2d.dispose();
    return (BufferedImage)img;
  }
  
  /**
   * Align image for given dimension and alignment
   * 
   * @param   img
   *          the image to scale
   * @param   w
   *          the given width
   * @param   h
   *          the given height
   * @param   alignment
   *          the alignment
   * @return  the aligned image.
   */
  public static BufferedImage align( Image img, double w, double h,
      int alignment ) {
    double iw = img.getWidth(null);
    double ih = img.getHeight(null);
    int x;
    int y;
    switch( alignment ) {
      case A_LEFT:
        x = 0;
        y = (int)( h - ih ) / 2;
        break;
      case A_CENTER:
        x = (int)( w - iw ) / 2;
        y = (int)( h - ih ) / 2;
        break;
      case A_RIGHT:
        x = (int)( w - iw );
        y = (int)( h - ih ) / 2;
        break;
      case A_LEFT_BOTTOM:
        x = 0;
        y = (int)( h - ih );
        break;
      case A_CENTER_BOTTOM:
        x = (int)( w - iw ) / 2;
        y = (int)( h - ih );
        break;
      case A_RIGHT_BOTTOM:
        x = (int)( w - iw );
        y = (int)( h - ih );
        break;
      case A_LEFT_TOP:
        x = 0;
        y = 0;
        break;
      case A_CENTER_TOP:
        x = (int)( w - iw ) / 2;
        y = 0;
        break;
      case A_RIGHT_TOP:
        x = (int)( w - iw );
        y = 0;
        break;
      default:
        x = 0;
        y = 0;
        break;
    }
    BufferedImage aImg = new BufferedImage( (int)w, (int)h, BufferedImage.TYPE_INT_ARGB);
    Graphics g = aImg.createGraphics();
    g.drawImage(img, x, y, null);
    g.dispose();
    return aImg;
  }
                                  
  /**
   * The image observer waits until the image is completely loaded.
   */
  public boolean imageUpdate(Image img, int infoflags,
      int x, int y, int width, int height) {
    // FRAMEBITS counts as complete, so animated images do not block forever. ERROR and ABORT, or
    // several flags at once, mark the format as wrong. Returning false stops further updates.
    int doneFlags = infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS
        | ImageObserver.ERROR | ImageObserver.ABORT);
    if( doneFlags != 0 ) {
      if( doneFlags != ImageObserver.ALLBITS && doneFlags != ImageObserver.FRAMEBITS ) {
        wrongFormat = true;
      }
      synchronized(this) {
        fullLoad = true;
        notifyAll();
      }
    }
    return doneFlags == 0;
  }

  /**
   * Method to create a mask from a date pattern
   * 
   * @param pattern
   *		the date pattern
   * @param maskChar
   *		the mask char
   * @param escape
   *		true to escape against the ' char of dates, false otherwise. 
   */                       
  public static String createMaskFromDatePattern(String pattern, char maskChar,
                                                 boolean escape) {
    // Only the first character of each entry is matched. Every pattern letter becomes maskChar,
    // and all other characters are copied, with a leading quote when escape is true.
    String[] datePatterns = { "G", "y", "M", "d", "k", "H", "m", "s", "S", "E", "D", "F",
        "w", "W", "a", "h", "K", "z", "Z" };
                            
    StringBuffer patternResult = new StringBuffer();
                            
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      boolean found = false;
      for (int j = 0; j < datePatterns.length; j++) {
        String dp = datePatterns[j];
        if (dp.charAt(0) == c) {
          //found
          found = true;
          patternResult.append(maskChar);
          break;
        }
      }
      if (!found) {
        if (escape) {
          patternResult.append('\'');
        }
        patternResult.append(c);
      }
    }
    return patternResult.toString();
  }
  
  /**
   * Get the default short date format
   * 
   * @return the default format
   */
  public static String getDefaultShortDateFormat(){
    DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT);
    if (dateInstance instanceof SimpleDateFormat) {
      return ((SimpleDateFormat)dateInstance).toPattern();
    }  
    //else
    return "dd/MM/yyyy";
                              
  }
  
  /**
   * Get the default long date format
   * 
   * @return the default format
   */
  public static String getDefaultLongDateFormat(){
    DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.FULL);
    if (dateInstance instanceof SimpleDateFormat) {
      return ((SimpleDateFormat)dateInstance).toPattern();
    }  
    //else
    return "EEEE dd MMMM yyyy";
  }
  
  /**
   * Get default century format
   * 
   * @return the default format
   */
  public static String getDefaultCenturyDateFormat(){
    DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT);
    if (dateInstance instanceof SimpleDateFormat) {
      //replace yy with yyyy
      return ((SimpleDateFormat)dateInstance).toPattern().
      replaceAll("\\byy\\b", "yyyy").
      replaceAll("\\by\\b","yyyy");
    }  
    //else
    return "dd/MM/yyyy";
  }
  
  /**
   * Get the default short time format
   * 
   * @return the default format
   */    
  public static String getDefaultTimeDateFormat(){
    DateFormat dateInstance = DateFormat.getTimeInstance(DateFormat.SHORT);
    if (dateInstance instanceof SimpleDateFormat) {
      return ((SimpleDateFormat)dateInstance).toPattern();
    }  
    //else
    return "HH:mm:ss";
                              
  }
  
  /**
   * Parses a font string of the form name-style-size
   * to get the 3 components of a Font: name, style and size.
   */
  public static Object[] parseFontString( String fontStr ) {
    String name = fontStr;
    int style = 0;
    float siz = 12;
    // Only the first '-' splits the string, so a font name cannot contain '-'. Without a '-', the
    // whole string is the name, with plain style and size 12.
    int index = fontStr.indexOf( '-' );
    if ( index >= 0 ) {
      name = fontStr.substring( 0, index );
      if ( index < fontStr.length() ) {
        String styleStr = fontStr.substring( index + 1 )
        .toLowerCase();
        if ( styleStr.startsWith( "bolditalic" ) ) {
          style = Font.BOLD | Font.ITALIC;
          // The length is compared with the word plus one, to skip the separator after the style.
          // For example, "bold-10" gives "10". "bold" alone keeps styleStr as "bold", which then
          // fails to parse and leaves the size at 12.
          if ( styleStr.length() > 11 ) {
            styleStr = styleStr.substring( 11 );
          }
        } else if ( styleStr.startsWith( "bold" ) ) {
          style = Font.BOLD;
          if ( styleStr.length() > 5 ) {
            styleStr = styleStr.substring( 5 );
          }
        } else if ( styleStr.startsWith( "italic" ) ) {
          style = Font.ITALIC;
          if ( styleStr.length() > 7 ) {
            styleStr = styleStr.substring( 7 );
          }
        }
        if ( styleStr.length() > 0 ) {
          try {
            siz = Float.valueOf( styleStr ).floatValue();
          } catch ( NumberFormatException e ) {}
        }
        // A size that parses as 0 falls back to the default of 12.
        if ( siz == 0 ) {
          siz = defaultFontSize;
        }
      }
    }
    return new Object[]{name, Integer.valueOf( style ),
        Float.valueOf( siz )};
  }

  private static final int defaultFontSize = 12;

  /**
   * Utility method to create a KeyListener on the fly.
   */
  public static KeyListener keyPressedAdapter(final Consumer<KeyEvent> c) {
    return new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        c.accept(e);
      }
    };
  }
  
  
  /**
   * Utility method to create a MouseListener on the fly.
   */
  public static MouseListener mouseClickedAdapter(final Consumer<MouseEvent> c) {
    return new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        c.accept(e);
      }
    };
  }

  
  /**
   * Utility method to create a MouseListener on the fly.
   */
  public static MouseListener mousePressedAdapter(final Consumer<MouseEvent> c) {
    return new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        c.accept(e);
      }
    };
  }

  public static MouseListener mouseAdapter(final Consumer<MouseEvent> pressed,
      final Consumer<MouseEvent> released, final Consumer<MouseEvent> clicked) {
    return mouseAdapter(null, null, pressed, released, clicked);
  }

  public static MouseListener mouseAdapter(final Consumer<MouseEvent> entered, final Consumer<MouseEvent> exited,
      final Consumer<MouseEvent> pressed, final Consumer<MouseEvent> released, final Consumer<MouseEvent> clicked) {
    return new MouseListener() {
      public void mousePressed(MouseEvent e) {
        if (pressed != null) {
          pressed.accept(e);
        }
      }
      public void mouseClicked(MouseEvent e) {
        if (clicked != null) {
          clicked.accept(e);
        }
      }
      public void mouseReleased(MouseEvent e) {
        if (released != null) {
          released.accept(e);
        }
      }
      public void mouseEntered(MouseEvent e) {
        if (entered != null) {
          entered.accept(e);
        }
      }
      public void mouseExited(MouseEvent e) {
        if (exited != null) {
          exited.accept(e);
        }
      }
    };
  }

  /**
   * Utility method to create a ComponentListener on the fly.
   */
  public static ComponentListener componentResizedAdapter(final Consumer<ComponentEvent> c) {
    return new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        c.accept(e);
      }
    };
  }

  /**
   * Utility method to create a ComponentListener on the fly.
   */
  public static ComponentListener componentMovedAdapter(final Consumer<ComponentEvent> c) {
    return new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) {
        c.accept(e);
      }
    };
  }

  /**
   * Utility method to create a WindowListener on the fly.
   */
  public static WindowListener windowClosedAdapter(final Consumer<WindowEvent> c) {
    return new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        c.accept(e);
      }
    };
  }

  /**
   * Utility method to create a WindowListener on the fly.
   */
  public static WindowListener windowClosingAdapter(final Consumer<WindowEvent> c) {
    return new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        c.accept(e);
      }
    };
  }

  /**
   * Utility method to create a FocusListener on the fly.
   */
  public static FocusListener focusGainedAdapter(final Consumer<FocusEvent> c) {
    return new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        c.accept(e);
      }
    };
  }

  /**
   * Utility method to create a FocusListener on the fly.
   */
  public static FocusListener focusLostAdapter(final Consumer<FocusEvent> c) {
    return new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        c.accept(e);
      }
    };
  }

  public static FocusListener focusAdapter(final Consumer<FocusEvent> gained, final Consumer<FocusEvent> lost) {
    return new FocusListener() {
      public void focusLost(FocusEvent e) {
        if (lost != null) {
          lost.accept(e);
        }
      }
      public void focusGained(FocusEvent e) {
        if (gained != null) {
          gained.accept(e);
        }
      }
    };
  }

  public static BufferedImage takeScreenshot(final JComponent component) {
    return takeScreenshot(component, false);
  }

  
  /**
   * Take a screenshot of a JComponent.
   * 
   * @param component	the component to screenshot
   * @param alpha	true indicates alpha must be taken in account
   * @return	the new BufferedImage
   */
  public static BufferedImage takeScreenshot(final JComponent component, final boolean alpha) {
    // A frame is necessary to get a container; that is not null to be used for printing.
    JFrame frame = new JFrame();
    frame.setLayout(null);
    frame.enableInputMethods(false);
    final boolean oldOpaque = component.isOpaque();
    // Opacity is switched to capture transparency and put back afterwards. The frame is only
    // packed, never shown, so the canvas gets a peer without any painting on screen.
    component.setOpaque(!alpha);
    // Unexpected paint must be avoided, so an off-screen component is newly created.
    final Canvas canvas = new Canvas() {
      public void paint(Graphics g) {
        component.paint(g);
      }
    };
    canvas.setSize(component.getSize());
    frame.getContentPane().add(canvas);
    // This pack will render a new Graphics2D.
    frame.pack();
    BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                                     alpha ? BufferedImage.TYPE_INT_ARGB :
                                             BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setClip(canvas.getBounds());
    canvas.paint(g);
    g.dispose();
    component.setOpaque(oldOpaque);
    frame.dispose();
    return image;
  }

  private static class BMPDecoder {

    private InputStream stream;
    private int curPos;             // Stream current position
    private int bitmapOffset;
    private int width;              // number of pixels/line
    private int height;             // number of scan lines
    private short bitsPerPixel;     // 1, 4, 8, 24, 32
    private int compression;        // 0: none 1: RLE-8
    private int actualSizeOfBitmap;
    private int scanLineSize;
    private int actualColorsUsed;
    private byte red[];             // RGB color planes
    private byte green[];
    private byte blue[];
    private int noOfEntries;        // no. of colors
    private byte byteData[];
    private int intData[];
    private boolean topDown;        // is top line first, or last?
    /**
     * Reads little-endian values. A read past the end returns -1, which is folded into the result
     * rather than reported as an error.
     */
    private int readInt() throws IOException {
      int ch1 = stream.read();
      int ch2 = stream.read();
      int ch3 = stream.read();
      int ch4 = stream.read();
      curPos += 4;
      return (( ch4 << 24 ) + ( ch3 << 16 ) + ( ch2 << 8 ) + ( ch1 << 0 ));
    }
    private short readShort() throws IOException {
      int ch1 = stream.read();
      int ch2 = stream.read();
      curPos += 2;
      return (short)(( ch2 << 8 ) + ( ch1 << 0 ));
    }

    private void getFileHeader() throws IOException {
      final int bfType = 0x4D42;
      // The number 19778 is 0x4D42, the bytes 'B','M' read little-endian. Any other value rejects
      // the stream before anything else is read.
      if ( readShort() != 19778 ) {
        throw new IOException( "Not a BMP file" ); // wrong magic number
      }
      int bfSize = readInt();
      int bfReserved1 = readShort();
      int bfReserved2 = readShort();
      bitmapOffset = readInt();
    }
    
    private void getBitmapHeader() throws IOException {
      int biSize = readInt();
      width = readInt();
      height = readInt();
      int biPlanes = readShort();
      bitsPerPixel = readShort();
      compression = readInt();
      int biSizeImage = readInt();
      int biXPelsPerMeter = readInt();
      int biYPelsPerMeter = readInt();
      int biClrUsed = readInt();
      int biClrImportant = readInt();

      if ( bitsPerPixel == 24 ) // No palette for 24-bit true color
      {
        biClrUsed = 0;
      }

      // A negative height in the header marks a top-down bitmap. The flag is recorded, and
      // getPixelData uses it to pick the row order.
      topDown = height < 0;
      if ( topDown ) {
        height = -height; // normalize the height
      }

      if ( width <= 0 || height <= 0 ) {
        throw new IOException( "Invalid image size: " + width + "x" + height );
      }
      if ( bitsPerPixel != 1 && bitsPerPixel != 4 && bitsPerPixel != 8
          && bitsPerPixel != 24 && bitsPerPixel != 32 ) {
        throw new IOException( "Unsupported bits-per-pixel value: "
        + bitsPerPixel );
      }
      // Each scan line is padded to a multiple of 4 bytes. For example, width 3 at 24 bpp gives
      // (72+31)/32*4 = 12 bytes, 9 of pixel data plus 3 of padding. The long arithmetic keeps a
      // huge width from overflowing before the size check below.
      long lineSize = (( (long) width * bitsPerPixel + 31 ) / 32 ) * 4;
      long bitmapSize = lineSize * height;
      // width*height is checked as well, because the pixel arrays hold one element per pixel. For
      // 1-bit images that count can go past the int range while the raw byte size still fits.
      if ( bitmapSize > Integer.MAX_VALUE
          || (long) width * height > Integer.MAX_VALUE ) {
        throw new IOException( "Image too large: " + width + "x" + height );
      }
      if ( biClrUsed < 0 ) {
        throw new IOException( "Invalid number of colors: " + biClrUsed );
      }

      scanLineSize = (int) lineSize;
      actualSizeOfBitmap = (int) bitmapSize;

      // When biClrUsed is 0 and the depth is up to 8 bits, the palette is full size, for example
      // 1<<8 = 256 entries. Depths of 24 and 32 bits have no palette.
      if ( biClrUsed != 0 ) {
        actualColorsUsed = biClrUsed;
      } else if ( bitsPerPixel < 16 ) {
        // A biClrUsed value of 0 means the max colors for this bits per pixel
        actualColorsUsed = 1 << bitsPerPixel;
      } else {
        actualColorsUsed = 0;
      }
    }

    private void getPalette() throws IOException {
      noOfEntries = actualColorsUsed;
      if ( noOfEntries > 0 ) {
        // Each palette entry takes 4 bytes, in the order blue, green, red, reserved. This check
        // stops a forged colour count from allocating arrays larger than the data left in the
        // stream.
        if ( noOfEntries > stream.available() / 4 ) {
          throw new IOException( "Palette exceeds image data" );
        }
        red = new byte[noOfEntries];
        green = new byte[noOfEntries];
        blue = new byte[noOfEntries];

        for ( int i = 0; i < noOfEntries; ++i ) {
          blue[i] = (byte)stream.read();
          green[i] = (byte)stream.read();
          red[i] = (byte)stream.read();
          int reserved = stream.read();
          curPos += 4;
        }
      }
    }

    private void unpack( byte rawBits[], int rawOffset,
    int bitsPerPixel, byte pixData[],
    int pixOffset, int w ) throws IOException {
      int test, shiftBits;
      byte data;
      int pixels = 0;
      int srcOffset = rawOffset;
      int dstOffset = pixOffset;
      int components = 1;

      int mask = 0;
      int pixPerByte = 0;

      switch ( bitsPerPixel ) {
        case 1 :
        mask = 0x01;
        pixPerByte = 8;
        break;
        case 4 :
        mask = 0x0F;
        pixPerByte = 2;
        break;
        case 8 :
        mask = 0xFF;
        pixPerByte = 1;
        break;

        default :
        // Should never occur
        throw new IOException( "Unsupported bits-per-pixel value: "
        + bitsPerPixel );
      }

      // The loop ends only once w pixels are written. Any extra bits in the last byte of the line
      // are ignored, and so is the line padding, because the caller moves rawOffset ahead by
      // scanLineSize.
      while ( true ) { 
        // Fetch the byte from the stored DIB
        data = rawBits[srcOffset++];
        // Unpack the pixels contained in the byte
        shiftBits = 8 - bitsPerPixel;
        for ( int i = 0; i < pixPerByte; i++ ) {
          // The top pixel comes first. For 4 bpp, shiftBits goes 4 and then 0, so the byte 0xAB
          // gives 0xA and then 0xB.
          test = (byte)( (byte)( data >> shiftBits ) & mask );

          pixData[pixels * components + dstOffset] = (byte)test;

          pixels++;
          if ( pixels == w ) {
            return;
          }
          //else
          shiftBits -= bitsPerPixel;
        }
      }
    }
    
    private void unpack24(byte rawBits[], int rawOffset, int pixData[], 
    int pixOffset, int w) {
      int srcOffset = rawOffset;
      int dstOffset = pixOffset;
      int bmask = 0xff;
      int vforty = 0xff000000;
      for ( int i = 0; i < w; i++ ) {
        // BMP stores the bytes as blue, green, red. Putting the first byte in bits 0-7 and the
        // third in bits 16-23 gives the default ARGB layout, where red sits in bits 16-23. Alpha
        // is always forced to opaque.
        int r = rawBits[srcOffset++] & bmask;
        int g = (rawBits[srcOffset++] & bmask) << 8;
        int b = (rawBits[srcOffset++] & bmask) << 16;
        pixData[i + dstOffset] = vforty | r | g | b;
      }
    }
    
    private void unpack32(byte rawBits[], int rawOffset, int pixData[], 
    int pixOffset, int w) {
      int srcOffset = rawOffset;
      int dstOffset = pixOffset;
      int bmask = 0xff;
      int vforty = 0xff000000;
      for ( int i = 0; i < w; i++ ) {
        int r = rawBits[srcOffset++] & bmask;
        int g = (rawBits[srcOffset++] & bmask) << 8;
        int b = (rawBits[srcOffset++] & bmask) << 16;
        srcOffset++; // the fourth byte is ignored, pixels are opaque
        pixData[i + dstOffset] = vforty | r | g | b;
      }
    }                      
    
    private void getPixelData() throws IOException {
      // Skips any gap between the end of the palette and the pixel data. curPos only counts bytes
      // this decoder has read, so a header or palette read that does not add to curPos would move
      // every pixel.
      long bytesToSkip = bitmapOffset - curPos;
      if ( bytesToSkip > 0 ) {
        stream.skip(bytesToSkip);
        curPos += bytesToSkip;
      }

      int sizeOfBitmap = actualSizeOfBitmap;
      // The whole bitmap must already be available in the stream, and a short buffer fails here. A
      // ByteArrayInputStream reports its exact remaining byte count, so the check is exact for the
      // streams createImage passes in.
      if ( sizeOfBitmap > stream.available() ) {
        throw new IOException( "Pixel data exceeds image data" );
      }

      if ( bitsPerPixel > 8 ) {
        intData = new int[width * height]; // one int per pixel
      } else {
        byteData = new byte[width * height]; // one byte per pixel
      }
      byte[] rawData;

      rawData = new byte[sizeOfBitmap];
      int bytesRead = 0;
      int rawOffset = 0;
      // scan lines are stored bottom line first, unless the bitmap is top-down
      int pixOffset = topDown ? 0 : ( height - 1 ) * width;

      // Scan lines are read one after another from the stream, usually stored bottom line first.
      // The first line read then fills the last row, and pixOffset moves up by one row per line.
      // For a top-down bitmap the first line fills the first row and pixOffset moves down.
      for ( int i = height - 1; i >= 0; --i ) {
        bytesRead = stream.read(rawData, rawOffset, scanLineSize);
        if ( bytesRead < scanLineSize ) {
          String errStr = "Scan line ended prematurely after "
          + bytesRead + " bytes";
          throw new IOException( errStr );
        }
        if ( bitsPerPixel == 24 ) {
          unpack24(rawData, rawOffset, intData, pixOffset, width);
        } else if ( bitsPerPixel == 32) {
          unpack32(rawData, rawOffset, intData, pixOffset, width);
        } else {
          unpack(rawData, rawOffset, bitsPerPixel, 
                        byteData, pixOffset, width);
        }
        rawOffset += scanLineSize;
        pixOffset += topDown ? width : -width;
      }
    }
    
    void read(InputStream inStream) throws IOException {
      stream = inStream;
      getFileHeader();
      getBitmapHeader();
      if ( compression != 0 ) {
        throw new IOException( "Compression not supported" );
      }
      getPalette();
      getPixelData();
    }

    MemoryImageSource makeImageSource() {
      ColorModel colorModel;
      MemoryImageSource memImgSource;

      // Only images of 8 bits or less use the palette. For 24 and 32 bpp a declared biClrUsed is
      // ignored here, because the pixels are int data.
      if (( noOfEntries > 0 ) && ( bitsPerPixel <= 8 )) {
        colorModel = new IndexColorModel(bitsPerPixel,
        noOfEntries, red, green, blue);
      } else {
        colorModel = ColorModel.getRGBdefault();
      }

      if ( bitsPerPixel > 8 ) {
        memImgSource = new MemoryImageSource(width, height,
        colorModel, intData, 0, width);
      } else {
        memImgSource = new MemoryImageSource(width, height,
        colorModel, byteData, 0, width);
      }
      return memImgSource;
    }

    static Image readImage(InputStream inStream) throws IOException {
      BMPDecoder bd = new BMPDecoder();
      bd.read(inStream);
      MemoryImageSource mis = bd.makeImageSource();
      return Toolkit.getDefaultToolkit().createImage(mis);
    }
  }

	/**
	 * DATA-COLUMNS "(1, 11)" of a grid: each number adds the column starting there to cols (kept
	 * in order, once), as list boxes and tree views take it; 0 takes all off but column 1.
	 */
	public static int[] addColumns(int[] cols, String value) {
		java.util.TreeSet<Integer> set = new java.util.TreeSet<Integer>();
		set.add(1);
		for (int c : cols != null ? cols : new int[0])
			set.add(c);
		for (String s : value.replace("(", " ").replace(")", " ").split("[ ,]+"))
			if (s.length() > 0) {
				int c = (int) Float.parseFloat(s);
				if (c == 0)
					set.clear();
				set.add(Math.max(c, 1));
			}
		int[] r = new int[set.size()];
		int i = 0;
		for (int c : set)
			r[i++] = c;
		return r;
	}

	/**
	 * PANEL-WIDTHS "(10, 20)" of a status bar: the columns where the panels after the first
	 * start (-1: the panel before reaches the end).
	 */
	public static int[] panelStarts(String value) {
		java.util.List<Integer> l = new java.util.ArrayList<Integer>();
		for (String s : value.replace("(", " ").replace(")", " ").split("[ ,]+"))
			try {
				if (Float.parseFloat(s) > 0)
					l.add(Integer.valueOf((int) Float.parseFloat(s)));
			} catch (NumberFormatException e) {
				// an empty part: no panel
			}
		int[] r = new int[l.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = l.get(i).intValue();
		return r;
	}
}
