/*
 * Paints a solid color or a cached watermark image into a raster on a grid of cells, marking only
 * every (skip+1)-th column and row counted from coordinate zero. Both painting methods wrap the
 * raster in a BufferedImage through a child translated to 0,0 and draw on it with Graphics2D.
 * Because that child shares the raster's data buffer, the drawing lands in the caller's raster.
 * loadWatermarkImage decodes a named image once through ImageLoader, copies it to ARGB and caches
 * it under the name plus a frame index. A name that fails to load goes into badWatermarks, and
 * applyWatermark rejects such names before loading.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.codecs.AbstractImageReader;
import com.aldalor.media.codec.core.DecodedImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Watermarker {

   public static final int TILED = 1;
   private static Watermarker instance;
   /**
    * imageCache maps a name-plus-index string to the ARGB copy, and rasterCache maps that same
    * image object to the Raster taken from it at load time.
    */
   private HashMap imageCache;
   private HashMap rasterCache;
   /**
    * Nothing here removes entries, so a name that failed once stays rejected for the life of this
    * instance.
    */
   private Set badWatermarks;
   private ImageLoader imageLoader;


   public Watermarker() {
      this.imageCache = new HashMap();
      this.rasterCache = new HashMap();
      this.badWatermarks = new HashSet();
      this.imageLoader = ImageLoader.getDefault();
   }

   // Fills every (skipX + 1)-th cell column of every (skipY + 1)-th cell row with the color.
   public void applyOverlay(int cellWidth, int cellHeight, int skipX, int skipY, Color color, WritableRaster raster, ColorModel model) {
      Graphics2D graphics = (new BufferedImage(model, raster.createWritableTranslatedChild(0, 0), false, null)).createGraphics();
      graphics.setColor(color);
      Rectangle bounds = raster.getBounds();

      // The start is rounded down to a cell boundary. For example, bounds.y = 250 and cellHeight =
      // 100 give rows at 200 and 300, and with skipY = 1 only the row with index 200 / 100 = 2,
      // which is even, is filled.
      for(int y = bounds.y - bounds.y % cellHeight; y < bounds.y + bounds.height; y += cellHeight) {
         if(y / cellHeight % (skipY + 1) == 0) {
            for(int x = bounds.x - bounds.x % cellWidth; x < bounds.x + bounds.width; x += cellWidth) {
               if(x / cellWidth % (skipX + 1) == 0) {
                  // Intersecting with the bounds clips edge cells, so a partly covered cell fills
                  // only the part inside the raster.
                  Rectangle cell = bounds.intersection(new Rectangle(x, y, cellWidth, cellHeight));
                  graphics.fill(cell);
               }
            }
         }
      }

      graphics.dispose();
   }

   public void applyWatermark(int skipX, int skipY, String name, int mode, WritableRaster raster, ColorModel model) throws IOException {
      // A known-bad name fails at once with IOException instead of retrying the decode.
      if(this.isWatermarkBad(name)) {
         throw new IOException(new StringBuffer("Watermark bad: ").append(name).toString());
      } else {
         // Frame 0 is always used here.
         RenderedImage image = this.loadWatermarkImage(name, 0);
         Graphics2D graphics = (new BufferedImage(model, raster.createWritableTranslatedChild(0, 0), false, null)).createGraphics();
         Rectangle bounds = raster.getBounds();
         int width = image.getWidth();
         int height = image.getHeight();

         for(int y = bounds.y - bounds.y % height; y < bounds.y + bounds.height; y += height) {
            if(y / height % (skipY + 1) == 0) {
               for(int x = bounds.x - bounds.x % width; x < bounds.x + bounds.width; x += width) {
                  if(x / width % (skipX + 1) == 0) {
                     bounds.intersection(new Rectangle(x, y, width, height));
                     AffineTransform transform = new AffineTransform();
                     // This translation moves the tile corner from raster coordinates into the
                     // translated child's coordinates. For example, with bounds.x = 250 and an
                     // image width of 100, the first x is 200 and is drawn at -50, so only the
                     // tile's right half falls inside.
                     transform.translate((double)(x - bounds.x), (double)(y - bounds.y));
                     graphics.drawRenderedImage(image, transform);
                  }
               }
            }
         }

         graphics.dispose();
      }
   }

   /**
    * Creates the shared instance on the first call that finds it null, and later calls return the
    * stored one.
    */
   public static Watermarker getDefault() {
      if(instance == null) {
         synchronized(Watermarker.class) {
            instance = new Watermarker();
         }
      }

      return instance;
   }

   /**
    * The method is synchronized because the two HashMaps it fills are not thread-safe, so
    * concurrent loads must not update them at the same time.
    */
   private synchronized RenderedImage loadWatermarkImage(String name, int index) throws IOException {
      try {
         // The key is the name with the index appended, for example "logo.png" with 0 gives
         // "logo.png0".
         RenderedImage image = (RenderedImage)this.imageCache.get((new StringBuffer(String.valueOf(name))).append(index).toString());
         if(image == null) {
            DecodedImage decoded = this.imageLoader.getImage(name);
            RenderedImage source;
            if(decoded instanceof AbstractImageReader) {
               AbstractImageReader reader = (AbstractImageReader)decoded;
               int imageCount = reader.getNumImages();
               // An index past the last frame is clamped to it, for example with 3 frames an index
               // of 5 reads frame 2.
               if(index >= imageCount) {
                  index = imageCount - 1;
               }

               source = reader.readImageAt(0, index);
            } else {
               source = decoded.toRenderedImage();
            }

            // Drawing the source into a TYPE_INT_ARGB image gives every cached watermark the same
            // pixel layout with alpha, whatever the decoder returned.
            BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = copy.createGraphics();
            graphics.drawRenderedImage(source, new AffineTransform());
            graphics.dispose();
            image = copy;
            Raster data = image.getData();
            this.imageCache.put((new StringBuffer(String.valueOf(name))).append(index).toString(), image);
            this.rasterCache.put(image, data);
            return image;
         } else {
            return image;
         }
      } catch (IOException e) {
        recordLoadFailure(name);
        throw e;
      } catch (Throwable e) {
	    recordLoadFailure(name);
	    throw new IOException(e.toString());
      }
   }

   private Raster getRaster(RenderedImage image) throws IOException {
      return (Raster)this.rasterCache.get(image);
   }

   public boolean isWatermarkBad(String name) {
      return this.badWatermarks.contains(name);
   }

   /**
    * Marking the name makes later applyWatermark calls reject it, and the failure is also written
    * to the system log.
    */
   private void recordLoadFailure(String name) {
      this.badWatermarks.add(name);
      SysLog.WriteSystemLog(new StringBuffer("Watermark failed to load: ").append(name).toString(), 1000);
   }

   /**
    * This walks the same grid as applyWatermark without drawing and returns true at the first
    * selected cell. For example, with an image width of 100 and skipX = 1, an area at x = 120 of
    * width 50 checks only column 100, whose index 1 is odd, so it returns false if no other column
    * is reached.
    */
   public boolean willApplyWatermarkDoAnything(int skipX, int skipY, String name, int mode, Rectangle area) throws IOException {
      RenderedImage image = this.loadWatermarkImage(name, 0);
      int width = image.getWidth();
      int height = image.getHeight();

      for(int y = area.y - area.y % height; y < area.y + area.height; y += height) {
         if(y / height % (skipY + 1) == 0) {
            for(int x = area.x - area.x % width; x < area.x + area.width; x += width) {
               if(x / width % (skipX + 1) == 0) {
                  return true;
               }
            }
         }
      }

      return false;
   }
}
