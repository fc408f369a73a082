/*
 * Renders a cropped, scaled region of a multi-resolution image as a JPEG written to the given
 * stream, and returns a status code. The crop comes from the style's margins as fractions of the
 * image, and the output size comes from its padding and X. From these it picks the smallest
 * resolution level that still covers the request, then reads and scales the visible part of that
 * level. Parts of the crop that fall outside the image are padded with a background colour. An
 * overlay or watermark is then applied as the render policy selects, before encoding at the
 * requested quality.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.StyledElement;
import com.aldalor.apps.zoom.server.accesscontrol.AccessPolicy;
import com.aldalor.codecs.AbstractImageReader;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.OutputStream;

public class IipCvtRetrieve {

	private Watermarker watermarker;
	private GraphicsState context;
	private int maxPixels;

	public IipCvtRetrieve(GraphicsState ctx) {
		context = ctx;
		watermarker = Watermarker.getDefault();
		maxPixels   = context.getMode() * 1024;
	}

	public int execCvtRetrieve(GraphicsState render, AbstractImageReader images, StyledElement style, OutputStream os, Request request) {
	    try {
			// memory availability.
			int maxPixels = render.getMode() * 1024;

			// normalized crop coordinates.
			float x = style.getMarginLeft(),   y = style.getMarginBottom(),
			      w = style.getMarginRight(),  h = style.getMarginTop();
	  		// A crop extent below 0.001, including zero or a negative value, becomes 1, the whole
	  		// image.
	  		if (w < 0.001f) w = 1; // XXX div by zero
	  		if (h < 0.001f) h = 1; // XXX div by zero
	  
  			// default values for resolution level.
	  		int width = images.getImageWidth(),
    			height = images.getImageHeight();
  			int    level = images.getNumImages() - 1;
		
		  	// requested output size.
		  	int outWidth  = style.getPadding();
		  	int outHeight = style.getX();
		  	// At least one output dimension must be given; the other one is derived below.
		  	if (outWidth <= 0 && outHeight <= 0) return 902;

		  	// scale solver.
		  	if (outWidth  < 0) outWidth = outHeight * width / height;
		  	if (outHeight < 0) outHeight = outWidth * height / width;
		  
		  	// wu and hu are the size the whole image would need for the crop to fill the output.
		  	// For example, outWidth 400 with w 0.5 gives wu 800, and x 0.25 then gives ox 200.
		  	int wu = (int)(outWidth / w), hu = (int)(outHeight / h);
		  	int ox = (int)(x * wu), oy = (int)(y * hu);
		  	// Halves while the next level is still at least wu by hu. With width 4000 and wu 900,
		  	// the loop stops at 1000, two levels down.
		  	while (level > 0 && (width / 2 >= wu) &&
		                      (height / 2 >= hu)) {
	            	           width  /= 2;
	            	           height /= 2;
		                       level--;
		  	}

		  	// bad crop normals.
		  	if (w < 0 || h < 0) return 902;
		  	if (outWidth <= 1 || outHeight <= 1) return 902;

			// total security check.
	      	long pixels = (long)outWidth * outHeight;
	  		// The pixel budget is the policy's mode times 1024, so mode 2048 allows 2,097,152
	  		// pixels.
	  		if (pixels > maxPixels) return 904;

			// clipping.
			Rectangle image_rect = new Rectangle(0,  0, width, height);		// selected level size.

			// Maps the output-space crop onto the chosen level by the ratio width/wu, which is at
			// least 1 in the common case.
			Rectangle pass0_rect = new Rectangle(
				ox * width / wu, oy * height / hu,								// offset to the level resolution size.
				outWidth * width / wu, outHeight * height / hu					// region size at the level resolution.
			);

			Rectangle pass1_rect = pass0_rect.intersection(image_rect);

			// Output size of only the in-image part: outWidth 200, crop width 100 and visible
			// width 50 give sw 100.
			int sw = outWidth * pass1_rect.width / pass0_rect.width;
			int sh = outHeight * pass1_rect.height / pass0_rect.height;
				
			// access policy limits the usable resolution levels.
			int accuracy = images.getNumImages() - 1;
			AccessPolicy ap = (AccessPolicy)request.getAttributes().getUserProperty("ACCESS_POLICY");
			double percent = ap != null ? ap.getResolutionPercent() : 100d;
			// With five levels (accuracy 4) and 50 percent, the threshold is 2, so levels 0 to 2
			// switch to the default render policy.
			int threshold = (int)Math.floor(accuracy * (percent / 100.0d));
			if (level <= threshold) render = RenderPolicy.getDefaultPolicy();
			
			// read source raster.
			RenderedImage image = images.readImageAt(0, level);
			ColorModel colorModel = image.getColorModel();
			WritableRaster raster = null;
			
			// crop and scale the visible part.
			if (! pass1_rect.isEmpty()) {
				// Translated to origin 0,0 because a BufferedImage built from this raster later
				// needs its minimum x and y at zero.
				Raster source = image.getData(pass1_rect).createTranslatedChild(0, 0);
				if (pass1_rect.width == sw &&
					pass1_rect.height == sh) raster = (WritableRaster)source;
				else {
					AffineTransform at = new AffineTransform();
					at.scale((float)sw / pass1_rect.width, (float)sh / pass1_rect.height);
					boolean hq = true;
					try {
						// Keeps bilinear filtering when the property lookup throws.
						hq = ServerGateway.getPropertyController().getBooleanProperty("MGIServer.Image.QualityOverSpeed");
					} catch (PropertyException e) {}
					AffineTransformOp op = new AffineTransformOp(at, hq ? AffineTransformOp.TYPE_BILINEAR : AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
					raster = op.filter(source, null);
				}
			}
			
			// need padding.
			if (sw != outWidth ||
 			    sh != outHeight) {
				// When clipping removed part of the crop, the visible part is drawn onto a canvas
				// filled with the background color (BGC, else the policy's); the canvas's colour
				// model goes with its raster from here on.
				BufferedImage canvas = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D gc = canvas.createGraphics();
				// The style's colour wins over the policy's background.
				gc.setColor(style.getColor() != null ? style.getColor() : render.getBackground());
				gc.fillRect(0, 0, outWidth, outHeight);
				if (sw > 0 && sh > 0) {
					BufferedImage source = new BufferedImage(image.getColorModel(), raster, false, null);
					AffineTransform at = new AffineTransform();
					// Places the visible part at its offset inside the unclipped crop, in output
					// pixels.
					at.translate((pass1_rect.x - pass0_rect.x) * sw / pass1_rect.width, (pass1_rect.y - pass0_rect.y) * sh / pass1_rect.height);
					gc.drawImage(source, at, null);
				}
				gc.dispose();
				raster = canvas.getRaster();
				colorModel = canvas.getColorModel();
			}
			
			// overlay.
			if (render.getKey() == 7) {
				watermarker.applyOverlay(64, 64, render.getPositionX(), render.getPositionY(), render.getForeground(), raster, colorModel);
			} else
			if (render.getKey() == 5) {
				// The palette index is 1-based; zero or less means no watermark.
				int index = render.getPaletteIndex() - 1;
				if (index >= 0) {
					String[] watermarks = ServerGateway.getExtensionController().getDatabase().getRuntimeCache().getDefaultPolicy().getImagePaths();
					if (watermarker.isWatermarkBad(watermarks[index])) return 916;
					watermarker.applyWatermark(render.getPositionX(), render.getPositionY(), watermarks[index], level, raster, colorModel);
				}
			}
			
			// create target image.
			BufferedImage target = new BufferedImage(colorModel, raster, false, null);

			// quality and conversion.
			float Q = style.getY();

			// A style quality of zero or less falls back to the configured QFactor.
			if (Q <= 0) {
				Q = Float.parseFloat(ServerGateway.getPropertyController().getProperty("MGIServer.Image.QFactor"));
			} // QFactor set.

			JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(target);
			// Quality is a percentage, so 75 becomes 0.75; true forces baseline quantisation
			// tables.
			param.setQuality(Q / 100.0f, true);

			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os, param);
			encoder.encode(target);

	    } catch (Throwable e) {
	        // Any failure, including an encoding error or a missing watermark entry, yields status
	        // 1; success returns 0.
	        return 1;
	    }
	    return 0;
	}

}
