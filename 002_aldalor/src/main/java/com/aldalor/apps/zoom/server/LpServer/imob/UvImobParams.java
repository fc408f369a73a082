/*
 * Holds the mutable view settings for one image request as public fields shared by the viewer and
 * UvImobRenderCommand. The command fills in the source size, tile counts, output size and frame
 * before rendering. toString flattens a subset of the fields into a semicolon-separated string,
 * which the command returns as its hash key.
 */
package com.aldalor.apps.zoom.server.LpServer.imob;

import java.awt.Color;

class UvImobParams {

	//////////////////////
	// Display options  //
	//////////////////////

	public int offsetX                = 0;
	public int offsetY                = 0;
	public int zoomLevel              = 1;
	public float zoomFactor           = 0.50F;
	public int quality                = 100;          // Image quality
	public int renderMode             = 0;            // Render command
	public int outputWidth            = 0;            // Output image width 
	public int outputHeight           = 0;            // Output image height
	/**
	 * Used as a divisor for the aspect ratio and the tile counts in UvImobRenderCommand; the
	 * default of 1 keeps those divisions defined.
	 */
	public int sourceTileWidth        = 1;
	public int sourceTileHeight       = 1;
	/**
	 * Filled from frame the first time the command runs. Render mode 3, and the default mode when
	 * frame is null, restore it.
	 */
	public ViewRect originalFrame	      = null;				// Frame orientation coming in
	public ViewRect frame	      = null;				// Frame orientation for the image request
	public ViewRect regionFrame	      = null;
	public int rotation               = 0;
	public int pageIndex              = 0;  
	public int panStart               = 0;
	public int currentPage			  	  = 0;
	public int panEnd						  = 0;
	public int tileColumn	  	  			  = 0;	    	  // Tile column index
	public int tileRow                = 0;            // Tile row index
	public String fileName            = null;         // Image file name
 	public String baseUrl			      = null;
	public String sourceUrl				  = null;
	public String title					  = null;
	
	public Color backgroundColor      = Color.white;  // Background color
	public boolean enablePastMaxZoom  = false;        // Zooming past the max zoom workflag
	
	public int frameCount             = 1;
	public int layerCount             = 1;
	
	public int tileColumns            = 1;
	public int tileRows               = 1;
	
	/**
	 * Overwritten from the session's server info on each implement call when that info is present.
	 */
	public int sourceWidth              = 1;
	public int sourceHeight              = 1;
	
	/**
	 * The tile width is divided by this to give the source span of one tile when counting tile
	 * columns.
	 */
	public float pixelWidth	        = 1;
	public float pixelHeight          = 1;
   
	public boolean padded			  = true;
	public boolean reversed		  	  = false;
	public boolean wrapLayers		  = false;          // Vertical wrap of layers
	public boolean cacheEnabled		  = false;
	
	private final char SEPARATOR = ';';
	
	
	public UvImobParams()
	{
	}
	
	/**
	 * Leaves out rotation, fileName, the source and tile sizes, the frame and layer counts, and
	 * every flag except enablePastMaxZoom. Two parameter sets that differ only in those fields
	 * therefore produce the same string.
	 */
	public String toString()
	{
		
		StringBuffer buf = new StringBuffer( 256 );
		
		buf.append( offsetX ).append( SEPARATOR );
		
		buf.append( offsetY ).append( SEPARATOR );
		
		buf.append( zoomLevel ).append( SEPARATOR );
		
		buf.append( zoomFactor ).append( SEPARATOR );
		
		buf.append( quality ).append( SEPARATOR );
		
		buf.append( renderMode ).append( SEPARATOR );
		
		buf.append( outputWidth ).append( SEPARATOR );
		
		buf.append( outputHeight ).append( SEPARATOR );
		
		// ViewRect.toString writes x1,y1,x2,y2 separated by commas inside this semicolon field,
		// and a null frame appears as the text null.
		buf.append( originalFrame ).append( SEPARATOR );
		
		buf.append( frame ).append( SEPARATOR );
		
		buf.append( regionFrame ).append( SEPARATOR );
		
		buf.append( pageIndex ).append( SEPARATOR );
		
		buf.append( panStart ).append( SEPARATOR );
		
		buf.append( currentPage ).append( SEPARATOR );
		
		buf.append( panEnd ).append( SEPARATOR );
		
		buf.append( tileColumn ).append( SEPARATOR );
		
		buf.append( tileRow ).append( SEPARATOR );
		
		// fileName is not appended
		
		buf.append( baseUrl ).append( SEPARATOR );
		
		buf.append( sourceUrl ).append( SEPARATOR );
		
		buf.append( title ).append( SEPARATOR );
		
		buf.append( backgroundColor ).append( SEPARATOR );
		
		// The last field has no trailing separator.
		buf.append( enablePastMaxZoom );
		
		return buf.toString();
	}
}
