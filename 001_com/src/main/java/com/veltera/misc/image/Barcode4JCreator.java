/*
 * Renders text as a barcode image with Barcode4J. createImage picks a bean from the numeric type,
 * then searches for the module width and bar height whose rendered pixel size matches the request.
 * It draws onto a black-and-white bitmap canvas and, when colors other than black on white or a
 * centered overlay image are given, copies the result into an ARGB image. createImageAsStream runs
 * createImage and encodes its result as PNG bytes, and the two sizing helpers change the bean in
 * place, width first, so the height search measures with the module width and font size already
 * set.
 */
package com.veltera.misc.image;

import com.veltera.gui.BarcodeCreator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.codabar.CodabarBean;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code128.EAN128Bean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.impl.datamatrix.DataMatrixBean;
import org.krysalis.barcode4j.impl.datamatrix.SymbolShapeHint;
import org.krysalis.barcode4j.impl.fourstate.RoyalMailCBCBean;
import org.krysalis.barcode4j.impl.fourstate.USPSIntelligentMailBean;
import org.krysalis.barcode4j.impl.int2of5.ITF14Bean;
import org.krysalis.barcode4j.impl.int2of5.Interleaved2Of5Bean;
import org.krysalis.barcode4j.impl.pdf417.PDF417Bean;
import org.krysalis.barcode4j.impl.postnet.POSTNETBean;
import org.krysalis.barcode4j.impl.qr.QRCodeBean;
import org.krysalis.barcode4j.impl.upcean.EAN13Bean;
import org.krysalis.barcode4j.impl.upcean.EAN8Bean;
import org.krysalis.barcode4j.impl.upcean.UPCABean;
import org.krysalis.barcode4j.impl.upcean.UPCEBean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.output.bitmap.BitmapEncoderRegistry;
import org.krysalis.barcode4j.tools.UnitConv;

public class Barcode4JCreator implements BarcodeCreator {

  @Override
  public BufferedImage createImage(String text, int width, int height, int barcodeType, int resolution, int verticalOrientation,
      int antiAlias, int barcodePosition, Color backgroundColor, Color foregroundColor, Image codeImage) throws IOException {

    //the code image to overlay is used only for QR codes
    if (barcodeType != 16) {
      // Type 16 is the QR bean in createBean; every other type drops the overlay image.
      codeImage = null;
    }
    // An unknown type throws IOException here, before any sizing or drawing.
    AbstractBarcodeBean bean = createBean(barcodeType);
    try {                         
      // The quiet zone is turned off so the symbol fills the requested size; an exception from
      // this is ignored and the bean keeps its own setting.
      bean.doQuietZone(false);
    } catch (Exception e) {}
    
    HumanReadablePlacement placement;
    boolean doAnitFitTextInfo;

    // human readable placement
    switch(barcodePosition) {
    // 1 puts the human-readable text below the symbol, 2 above it, and any other value omits it.
    case 1:
      placement = HumanReadablePlacement.HRP_BOTTOM;
      break;
    case 2:
      placement = HumanReadablePlacement.HRP_TOP;
      break;
    default:
      placement = HumanReadablePlacement.HRP_NONE;
    }

    // orientation
    int orientation;
    switch(verticalOrientation) {
    // Vertical output is rotated 90 degrees by the canvas, so width and height swap and sizing
    // works along the unrotated symbol; a request of 50 by 200 is sized as 200 long and 50 high,
    // then rotated.
    case 1:
      orientation = 90;
      // swap 
      int i = width;
      width = height;
      height = i;
      break;
    default:
      orientation = 0;
    }

    // anti-aliasing
    switch(antiAlias) {
    // antiAlias 1 sets the flag that is passed to the canvas and later enables text anti-aliasing
    // on the recolored copy.
    case 1:
      doAnitFitTextInfo = true;
      break;
    default:
      doAnitFitTextInfo = false;
    }

    // set the resolution to use
    if (resolution <= 0) {
      // Zero or negative resolution falls back to the screen's DPI, which then drives every pixel
      // and millimetre conversion below.
      resolution = Toolkit.getDefaultToolkit().getScreenResolution();
    }
    
    switch (barcodeType) {
    case 16:
      // QR symbols are square, so the smaller side wins: 120 by 80 becomes 80 by 80.
      width = height = Math.min(width, height);
      break;
    case 4:
      DataMatrixBean dataMatrixBean = (DataMatrixBean) bean;
      // DataMatrix is forced square when width equals height and rectangular otherwise.
      if (width == height) {
        dataMatrixBean.setShape(SymbolShapeHint.FORCE_SQUARE);
      } else if (width < height) {
        dataMatrixBean.setShape(org.krysalis.barcode4j.impl.datamatrix.SymbolShapeHint.FORCE_RECTANGLE);
      } else {
        dataMatrixBean.setShape(org.krysalis.barcode4j.impl.datamatrix.SymbolShapeHint.FORCE_RECTANGLE);
      }
      break;
    default:
      break;
    }
    
    bean.setMsgPosition(placement);
    // The font size is scaled by the ratio of the fitted module width to the one before fitting,
    // so text grows with the bars; if fitting doubles the module width, the font size doubles too.
    double moduleWidthBackup = bean.getModuleWidth();
      setPreferredWidth(bean, width, resolution, text);
      bean.setFontSize(bean.getFontSize() * bean.getModuleWidth() / moduleWidthBackup);
      setPreferredHeight(bean, height, resolution, text);

    // TYPE_BYTE_BINARY yields only pure black and white pixels, which is what the color filter
    // below matches on exactly.
    BitmapCanvasProvider canvas = new BitmapCanvasProvider(resolution, BufferedImage.TYPE_BYTE_BINARY, doAnitFitTextInfo, orientation);
    bean.generateBarcode(canvas, text);
    // finish completes the bitmap before getBufferedImage reads it.
    canvas.finish();
    BufferedImage image = canvas.getBufferedImage(); 
    // Missing colors default to opaque white and black, the canvas's own colors, so passing null
    // means no recoloring.
    final int bgRgb = 
        (backgroundColor != null)? 
            backgroundColor.getRGB(): 
              0xFFFFFFFF;
              final int fgRgb = 
                  (foregroundColor != null)? 
                      foregroundColor.getRGB(): 
                        0xFF000000;

                        // A new ARGB image is made only for recoloring or an overlay; otherwise
                        // the binary bitmap is returned as is.
                        boolean changeColors = bgRgb != 0xFFFFFFFF || fgRgb != 0xFF000000;
                        if (changeColors || codeImage != null) {
                          BufferedImage image2 = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                          Graphics2D g = image2.createGraphics();
                          if (doAnitFitTextInfo) {
                            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                          }
                          g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                          
                          Image changedColorImage;
                          if (changeColors) {
                            // copy the image replacing the "black" color with the specified
                            // foregroundColor and the "white" color with the specified background color 
                            RGBImageFilter colorFilter = new RGBImageFilter() {
                              @Override
                              public final int filterRGB(int x, int y, int rgbCode) {
                                // Only exact opaque black and white are replaced; other pixel
                                // values pass through unchanged.
                                switch(rgbCode) {
                                case 0xFF000000:
                                  rgbCode = fgRgb;
                                  break;
                                case 0xFFFFFFFF:
                                  rgbCode = bgRgb;
                                  break;

                                }
                                return rgbCode;
                              }
                            };
                            FilteredImageSource ffl = new FilteredImageSource(image.getSource(), colorFilter);
                            changedColorImage = Toolkit.getDefaultToolkit().createImage(ffl);
                          } else {
                            changedColorImage = image;
                          }
                          g.drawImage(changedColorImage, 0, 0, null);
                          // The overlay is centered, so a 40 by 40 image on a 200 by 200 symbol is
                          // drawn at 80, 80.
                          if (codeImage != null) {
                            //draw the code image
                            g.drawImage(codeImage, (image.getWidth() - codeImage.getWidth(null)) / 2, 
                                (image.getHeight() - codeImage.getHeight(null)) / 2, null);
                          }
                          g.dispose();
                          image = image2;
                        }
                        return image;
  }

  @Override
  public byte[] createImageAsStream(String text, int width, int height, int barcodeType, int resolution, int verticalOrientation,
      int antiAlias, int barcodePosition, Color backgroundColor, Color foregroundColor, Image codeImage) throws IOException {
    BufferedImage bufImg = createImage(text, width, height, barcodeType, resolution, verticalOrientation, antiAlias, barcodePosition, backgroundColor, foregroundColor, codeImage);
    // The bytes are read after the stream is closed, which ByteArrayOutputStream allows since its
    // close has no effect.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    String mime = "image/png";
    try {
      BitmapEncoderRegistry.getInstance(mime).encode(bufImg, baos, mime, resolution);
    } finally {
      baos.close();
    }
    byte[] image = baos.toByteArray();
    return image;
  }

  /**
   * Maps type numbers 1 to 16 to Barcode4J beans; any other value throws IOException.
   */
  private static AbstractBarcodeBean createBean(int barcodeType) throws IOException {
    switch (barcodeType) {
    case 1: 
      return new CodabarBean();
    case 2: 
      return new Code128Bean();
    case 3: 
      return new Code39Bean();
    case 4: 
      return new DataMatrixBean();
    case 5: 
      return new RoyalMailCBCBean();
    case 6: 
      return new USPSIntelligentMailBean();
    case 7: 
      return new POSTNETBean();
    case 8: 
      return new Interleaved2Of5Bean();
    case 9: 
      return new ITF14Bean();
    case 10: 
      return new PDF417Bean();
    case 11: 
      return new EAN128Bean();
    case 12: 
      return new EAN13Bean();
    case 13: 
      return new EAN8Bean();
    case 14: 
      return new UPCABean();
    case 15: 
      return new UPCEBean();
    case 16: 
      return new QRCodeBean();
    default:
      throw new IOException("Unknown type: " + barcodeType);
    }
  }

  /**
   * Steps the module width in 0.01-pixel increments from one pixel until the rendered width,
   * rounded to whole pixels, equals width. It returns early once the search crosses the target,
   * leaving the bean on the first value past it. It also returns after ten consecutive iterations
   * with an unchanged pixel width, or once the module width reaches zero.
   */
  static BarcodeDimension setPreferredWidth(AbstractBarcodeBean bean, int width, int resolution, String str) {
    final int MINIMUM_STABLE_ITERATION_COUNT = 10; // prevents endless iteration if it oscilates around a certain value

    BarcodeDimension bd = null;
    double flooredWidth = 1.0d; // module width in pixels; First iteration: 1 pixel
    double flooringIteration = 0.01;
    int pxWidth, lastPxWidth = 0;
    boolean flooredWidthGreaterThanPreferredWidth = false;
    boolean flooredWidthLowerThanPreferredWidth = false;
    int stableIterationCount = 0; //to prevent endless iterations

    // Ends when the shrinking module width reaches zero or below, returning the last measurement.
    while (flooredWidth > 0) {
      // Module width is set in millimetres: pixels divided by DPI give inches, then in2mm; at 96
      // DPI one pixel is 1/96 inch, about 0.2646 mm.
      bean.setModuleWidth(UnitConv.in2mm(flooredWidth / resolution));
      bd = bean.calcDimensions(str);
      pxWidth = Math.round((float) UnitConv.mm2px(bd.getWidth(), resolution));
      // lastPxWidth starts at 0, so the first pass only counts as stable when the result is zero
      // pixels wide.
      if (pxWidth == lastPxWidth) {
        if(++stableIterationCount == MINIMUM_STABLE_ITERATION_COUNT) {
          return bd;
        }
      } else {
        stableIterationCount = 0;
      }
      // The two flags record which side of the target has been seen; reaching the other side means
      // the target was stepped over, and the current measurement is kept.
      if (pxWidth < width) {
        if (flooredWidthGreaterThanPreferredWidth) {
          //we passed the optimal value already in the last iteration
          return bd;
        }
        flooredWidthLowerThanPreferredWidth = true;
        flooredWidth += flooringIteration;
      } else if (pxWidth > width) {
        if (flooredWidthLowerThanPreferredWidth) {
          //we passed the optimal value already in the last iteration
          return bd;
        }
        flooredWidthGreaterThanPreferredWidth = true;
        flooredWidth -= flooringIteration;
      } else {
        return bd;
      }
      lastPxWidth = pxWidth;        
    }      
    return bd;
  }

  /**
   * Fits the bar height by trying preferredHeight plus p pixels and moving p one pixel at a time
   * toward the target, because the measured height can differ from the bar height set, for example
   * by the human-readable text. It stops on the same rules as setPreferredWidth: an exact match,
   * crossing the target, or ten unchanged measurements.
   */
  static BarcodeDimension setPreferredHeight(AbstractBarcodeBean bean, int preferredHeight, int resolution, String str) {
    final int MINIMUM_STABLE_ITERATION_COUNT = 10; // prevents endless iteration if it oscilates around a certain value

    //height of one pixel in mm
    double pixelHeight = 1.0 / UnitConv.mm2px(1.0, resolution);
    BarcodeDimension bd = null;
    int pxHeight;
    int lastPxHeight = 0;
    int p = 0;
    boolean flooredHeightGreaterThanPreferredHeight = false;
    boolean flooredHeightLowerThanPreferredHeight = false;
    int stableIterationCount = 0; //to prevent endless iterations

    for (;;) {
      // The bar height is given in mm as pixels times pixelHeight; at 96 DPI mm2px(1.0) is 96 /
      // 25.4, about 3.78, so one pixel is about 0.2646 mm.
      bean.setHeight((preferredHeight + p) * pixelHeight);
      bd = bean.calcDimensions(str);
      pxHeight = Math.round((float) UnitConv.mm2px(bd.getHeight(), resolution));
      //the next line prevents endless iteration
      if (pxHeight == lastPxHeight) {
        if(++stableIterationCount == MINIMUM_STABLE_ITERATION_COUNT) {
          return bd;
        }
      } else {
        stableIterationCount = 0;
      }
      // A measurement that is too short raises the bar by a pixel and one that is too tall lowers
      // it; once both sides have been seen, the search ends on the current value.
      if (pxHeight < preferredHeight) {
        if (flooredHeightGreaterThanPreferredHeight) {
          //we passed the optimal value already in the last iteration                
          return bd;
        }
        flooredHeightLowerThanPreferredHeight = true;
        p++;
      } else if (pxHeight > preferredHeight) {
        if (flooredHeightLowerThanPreferredHeight) {
          //we passed the optimal value already in the last iteration
          return bd;
        }
        flooredHeightGreaterThanPreferredHeight = true;
        p--;
      } else {
        // An exact match leaves the loop, and this measurement is returned.
        break;
      }
      lastPxHeight = pxHeight;
    }

    return bd;
  }	

}
