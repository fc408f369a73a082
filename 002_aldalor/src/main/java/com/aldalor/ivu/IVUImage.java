package com.aldalor.ivu;

import com.aldalor.codecs.AbstractTileSource;
import com.aldalor.codecs.IVUEncodeParam;
import com.aldalor.codecs.ResolutionOptions;
import com.aldalor.stream.FileStream;
import com.aldalor.stream.SeekableStream;
import com.aldalor.stream.StreamAdapter;
import com.aldalor.stream.StreamProvider;
import com.aldalor.stream.TempFileStream;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IVUImage {

	// =====================================================================================================
	// Stream numbers
	// =====================================================================================================
	private static final int STREAM_HEADER = 0;
	private static final int STREAM_TILE_RECORDS = 1;
	private static final int STREAM_RESOLUTIONS = 2;
	private static final int STREAM_FIRST_TILE = 3; // First stream number handed out by the IdCounter.
	// =====================================================================================================

	private static final int NO_INDEX = -1;

	public static final int COMPRESSION_JPEG = 111;
	public static final int COMPRESSION_PNG = 222;

	// These are the modes that this codec can be in at runtime...
	private boolean initialized = false;
	private boolean encodable = false;
	private boolean decodable = false;
	private boolean editable = false;

	// These are the inputs we've been given to work with....
	private SeekableStream stream = null;
	private ResolutionOptions storage = null;
	private IVUEncodeParam encodingStorage = null;

	// The chunk storage selected by the format id at the start of the stream.
	private StreamProvider chunkStorage = null;
	private IdCounter idCounter = null;

	private int headerLength = 4;

	private String formatId = null;

	// This is the header Object persisted in XML format and is the 0th/first stream (STREAM_HEADER).
	private ImageHeader header = null;

	// This is the list of compressed tile tables...the actual stream number of each entry is in
	// tiles[i].streamIndex.
	private ArrayList tiles = null;

	// This is the list of resolutions and their respective tiles.
	private HashMap resolutions = null;

	// The image to encode...exists only during the duration of the encode call.
	private RenderedImage sourceImage = null;

	public IVUImage(SeekableStream randomAccessStream, ResolutionOptions storage) {

		this.stream = randomAccessStream;

		// The stream class decides whether this image is decoded or encoded
		if(this.stream instanceof StreamAdapter || this.stream instanceof FileStream) {
			this.decodable = true; 
			this.storage = storage;
		}
		
		else if(this.stream instanceof TempFileStream) {
			this.encodable = true;
			this.encodingStorage = (IVUEncodeParam) storage;
		}
		
		
		else {
			throw new RuntimeException("IVUImage: Constructor() : Unknown randomAccessStream Class(" +
			      this.stream.getClass().getName() + ")");
		}

		// Initialize a StreamCounter at STREAM_FIRST_TILE to make sure that all Resolution
		// Streams created get a streamNumber higher than the fixed streams.
		idCounter = new IdCounter(STREAM_FIRST_TILE);

		// A decodable image is loaded right away, and any IOException is rethrown unchecked.
		if(this.decodable) {
			try {
				load();
			}

			catch(IOException ioe) {
				throw new RuntimeException("IVUImage: Constructor() :" + ioe.getMessage());
			}
		}
	}

	/**
	 * Opens an existing IVU file for reading and editing.
	 */
	public IVUImage(File imageFile) {
		this(new FileStream(imageFile), new ResolutionOptions());
		// Editing is allowed only on images opened from a File, because editable is set only by
		// this constructor.
		this.editable = true;
	}

	/**
	 * Estimates the header length from the size of the source image.
	 * 
	 * @return
	 */
	private int computeHeaderLength() {

		int ret = 3;

		// Accumulator
		int resolutionCounter = 1;

		int tilePixelCount = sourceImage.getWidth() * sourceImage.getHeight();

		int maxDimension = Math.max(sourceImage.getWidth(), sourceImage.getHeight());
		// Example: a 1000x1000 image halves through 500, 250, 125 and 63, giving 5 resolutions.
		// The result is then 3 + 5 + 10 + 2*1000000/4096 (which is 488) = 506.
		int TILE_SIZE = 64;
		while((maxDimension > TILE_SIZE)) {
			// (n+1)>>1 is n/2 rounded up, so 125 becomes 63.
			maxDimension = (maxDimension + 1) >> 1; // rounded up division-by-2.
			resolutionCounter++;
		}

		ret += resolutionCounter; // One for every single resolution counted.
		ret += resolutionCounter * 2; // Two more for every single resolution counted.

		// Finally two per every 64x64 block in image
		ret += 2 * tilePixelCount / (TILE_SIZE * TILE_SIZE);

		return ret;
	}

	private int computeResolutionCount() {

		// Accumulator
		int ret = 1;

		int maxDimension = Math.max(sourceImage.getWidth(), sourceImage.getHeight());
		int tileLevelSize = Math.max(encodingStorage.getTileWidth(), encodingStorage.getTileHeight());
		while((maxDimension > tileLevelSize)) {
			maxDimension = (maxDimension + 1) >> 1;
			ret++;
		}

		return ret;
	}

	private JPEGEncodeParam decodeJpegParam(byte[] jpegBytes) throws IOException {

		JPEGImageDecoder jpegDecoder =
		      JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(jpegBytes));
		jpegDecoder.decodeAsRaster();
		return JPEGCodec.getDefaultJPEGEncodeParam(jpegDecoder.getJPEGDecodeParam());
	}

	private byte[] readStream(int streamIndex) throws IOException {

		// READ THE STUFF FROM THE STREAMSTORAGE
		int chunkSize = chunkStorage.getSize(streamIndex);
		InputStream streamInput = chunkStorage.openInput(streamIndex);
		DataInputStream dataIn = new DataInputStream(streamInput);
		byte[] chunkDatas = readBytes(dataIn, chunkSize);
		dataIn.close();

		return chunkDatas;
	}

	private static byte[] readBytes(DataInputStream dataIn, int length) throws IOException {
		if(length < 0) {
			throw new IOException("IVUImage: Chunk length(" + length + ") is out-of-range.");
		}
		// The initial capacity is capped at 8192, so a large length read from a damaged file does
		// not allocate up front.
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		// read may return fewer bytes than requested, so the loop runs until length bytes have
		// been read. A negative count means end of stream, which throws.
		while(remaining > 0) {
			int count = dataIn.read(buffer, 0, Math.min(buffer.length, remaining));
			if(count < 0) {
				throw new EOFException("IVUImage: Chunk is shorter than its length(" + length + ").");
			}
			bytesOut.write(buffer, 0, count);
			remaining -= count;
		}
		return bytesOut.toByteArray();
	}

	private String readStreamString(int streamIndex) throws IOException {
		byte[] chunkBytes = readStream(streamIndex);
		return new String(chunkBytes);
	}

	private int readStreamInt(int streamIndex) throws IOException {

		// READ THE STUFF FROM THE STREAMSTORAGE
		InputStream streamInput = chunkStorage.openInput(streamIndex);
		DataInputStream dataIn = new DataInputStream(streamInput);
		int ret = dataIn.readInt();
		dataIn.close();

		return ret;
	}

	private int[] readStreamInts(int streamIndex) throws IOException {

		// READ THE STUFF FROM THE STREAMSTORAGE
		int chunkSize = chunkStorage.getSize(streamIndex);
		InputStream streamInput = chunkStorage.openInput(streamIndex);
		DataInputStream dataIn = new DataInputStream(streamInput);
		byte[] chunkBytes = readBytes(dataIn, chunkSize);
		dataIn.close();
		DataInputStream intsIn = new DataInputStream(new ByteArrayInputStream(chunkBytes));
		// Trailing bytes that do not make up a whole int are ignored.
		int[] chunkInts = new int[chunkBytes.length / 4];
		for(int i = 0; i < chunkInts.length; i++) {
			chunkInts[i] = intsIn.readInt();
		}
		intsIn.close();

		return chunkInts;
	}

	private void readTileRecords() throws IOException {
		int tileCount = 0;

		int[] tileStreamIndices = readStreamInts(STREAM_TILE_RECORDS);

		tileCount = tileStreamIndices.length;

		// OUR TILEDATAS LIST
		tiles = new ArrayList(tileCount);

		for(int i = 0; i < tileStreamIndices.length; i++) {
			CompressedTile tileHeader = new CompressedTile(tileStreamIndices[i]);
			tileHeader.readTile();
			tiles.add(tileHeader);
			// Mirrors writeTileRecords, which takes one counter number per tile table. Later calls
			// to idCounter.next() then return numbers beyond every table already stored.
			idCounter.advance(1);
		}
	}

	private void readImageHeader() throws IOException {

		// READ THE STUFF FROM THE STREAMSTORAGE
		header = new ImageHeader(STREAM_HEADER);
		header.readHeader();
	}

	private void readResolutions() throws IOException {
		int[] resolutionIDs;
		resolutionIDs = readStreamInts(STREAM_RESOLUTIONS);

		// THIS IS THE MAP OF RESOLUTIONS BY LEVEL
		resolutions = new HashMap(resolutionIDs.length);
		Resolution tmpResolution;

		// Runs from the last entry down to the first, the same order in which writeResolutions
		// handed out the numbers, so the counter ends up past every number the file uses.
		for(int i = resolutionIDs.length - 1; i >= 0; i--)
		{
			tmpResolution = new Resolution(resolutionIDs[i]);
			tmpResolution.readResolution();
			resolutions.put(new Integer(tmpResolution.level), tmpResolution);
			// Mirrors the encoder, which takes one number for the resolution, one for recordStart
			// and then skips tileCount numbers. Without this skip, tiles added later by setTile
			// would get stream numbers that are already in use.
			idCounter.advance(2 + tmpResolution.tileCount);
		}
	}

	/**
	 * Read image data from input stream.
	 */
	public void load() throws IOException {

		checkDecodable();

		if(!initialized) {
			// A decoder reads the format id from the stream and needs no header estimate.
			initStorage(NO_INDEX);
			readImageHeader();
			readTileRecords();
			readResolutions();
			this.initialized = true;
		}
	}

	/**
	 * Encodes the given image into the stream: the format id, the header, the tile records and the
	 * resolutions. The stream is closed afterwards.
	 * 
	 * @param sourceImage
	 * @throws IOException
	 */
	public void encode(RenderedImage sourceImage) throws IOException {

		checkEncodable(); // Encodable
		checkImage(sourceImage); // Valid Image

		// Runs only once per instance. The stream is closed in the finally block, so a second call
		// could not write anyway.
		if(!initialized) {
			try {

				// The Image to encode is set FIRST...! AND stored for duration of encoding!!
				this.sourceImage = sourceImage;

				// The source image must be set before this call, because computeHeaderLength reads
				// its size.
				initStorage(computeHeaderLength());

				// The 4 byte format id goes at offset 0, where initStorage reads it back when the
				// file is decoded.
				stream.seek(0);
				stream.write(encodingStorage.getStorageOrganization().getBytes());

				// The header has to be written before the resolutions, because the Resolution
				// constructor reads the tile size from the header. The three steps also hand out
				// stream numbers in the order load consumes them, which keeps the counters in
				// step.
				writeImageHeader();
				writeTileRecords();
				writeResolutions();
				this.initialized = true;
			}

			finally {
				this.sourceImage = null;
				stream.close();
			}
		}

	}

	private void checkTileIndex(int tileIndex) throws IOException {
		// 0<=x<tiles.size()
		if(tileIndex < 0 || tileIndex >= tiles.size()) {
			throw new IOException("IVUImage: Specified CompressionIndex is out of range.");
		}
	}

	private void checkImage(RenderedImage image) throws IOException {
		if(image == null) {
			throw new IOException("IVUImage: Encode Image(" + image + ") is Invalid.");
		}
	}

	private void checkDecodable() throws IOException {
		if(!decodable) {
			throw new IOException(
			      "IVUImage: This IVUImage is NOT Decodable...probably due to a WRITE-ONLY OutputStream being used.");
		}
	}

	private void checkEditable() throws IOException {
		if(!editable) {
			throw new IOException(
			      "IVUImage: This IVUImage is NOT Editable...probably due to a READ-ONLY InputStream being used.");
		}
	}

	private void checkEncodable() throws IOException {
		if(!encodable) {
			throw new IOException(
			      "IVUImage: This IVUImage is NOT Encodable...probably due to a READ-ONLY InputStream being used.");
		}
	}

	private void checkInitialized() throws IOException {
		if(!initialized) {
			throw new IOException(
			      "IVUImage: Must FIRST Decode or Encode an IVUImage before calling this method.");
		}
	}

	private void checkResolution(int resolution) throws IOException {
		// A valid resolution must be in the map
		Resolution res = (Resolution) resolutions.get(new Integer(resolution));
		if(res == null) {
			throw new IOException("IVUImage: Resolution(" + resolution + ") is out-of-range.");
		}
	}

	private void checkSolidColor(int resolution, int tileX, int tileY, Color solidColor)
	      throws IOException {
		if(solidColor == null) {
			throw new IOException("IVUImage: setSolidColorTile(" + solidColor + ") for Resolution(" +
			      resolution + ") (x,y)=(" + tileX + "," + tileY + ") is Invalid.");
		}
	}

	private void checkTileImage(BufferedImage tileImage) throws IOException {
		// The tile image must have the header's tile size
		if(!(tileImage.getWidth() == header.getTileWidth() && tileImage.getHeight() == header
		      .getTileHeight())) {
			throw new IOException("IVUImage: Specified Tile Image Must have (width,height)=(" +
			      header.getTileWidth() + "," + header.getTileHeight() + ").");
		}
	}

	private void checkTileCoords(Resolution resolution, int tileX, int tileY) throws IOException {
		// Tile coordinates must lie within the resolution's tile grid
		if(!(tileX >= 0 && tileY >= 0 && tileX <= resolution.getMaxTileX() && tileY <= resolution.getMaxTileY())) {
			throw new IOException("IVUImage: Resolution(" + resolution.level + ") coordinates (x,y)=(" +
			      tileX + "," + tileY + ") are out-of-range.");
		}
	}

	// Replaces the tile at the x and y position passed with a tile of a single color.
	public synchronized void setSolidColorTile(int resolution, int tileX, int tileY, Color solidColor)
	      throws IOException {

		checkEditable();
		checkInitialized();
		checkSolidColor(resolution, tileX, tileY, solidColor);

		checkResolution(resolution);
		Resolution res = (Resolution) getResolution(resolution);
		res.setSolidColor(tileX, tileY, solidColor);
	}

	/**
	 * Replaces the tile at the x and y position passed with the given image.
	 * 
	 * @param resolution
	 * @param tileX
	 * @param tileY
	 * @param tileImage
	 * @throws IOException
	 */
	public synchronized void setTile(int resolution, int tileX, int tileY, BufferedImage tileImage)
	      throws IOException {
		setTileWithCompression(resolution, tileX, tileY, tileImage, resolution);
	}

	/**
	 * Replaces the tile at the x and y position passed with the given image.
	 * 
	 * @param resolution
	 * @param tileX
	 * @param tileY
	 * @param tileImage
	 * @throws IOException
	 */
	public synchronized void setTileWithCompression(int resolution, int tileX, int tileY,
	      BufferedImage tileImage, int compression) throws IOException {

		checkEditable();
		checkInitialized();
		checkResolution(resolution);
		checkTileImage(tileImage);
		checkTileIndex(compression);

		Resolution res = (Resolution) getResolution(resolution);

		// Write the tile at the position specified and update the TileRecord
		res.setTile(tileX, tileY, tileImage, compression);
	}

	public byte[] getTileBytes(int tileIndex) throws IOException {
		checkInitialized();
		checkTileIndex(tileIndex);
		return ((CompressedTile) tiles.get(tileIndex)).bytes;
	}

	public int getTileCompression(int tileIndex) throws IOException {
		checkInitialized();
		checkTileIndex(tileIndex);
		return ((CompressedTile) tiles.get(tileIndex)).compression;
	}

	public int getImageHeight() throws IOException {
		checkInitialized();
		return header.getImageHeight();
	}

	public int getImageWidth() throws IOException {
		checkInitialized();
		return header.getImageWidth();
	}

	public synchronized int getTileCount() throws IOException {
		checkInitialized();
		return tiles.size();
	}

	public int getResolutionCount() throws IOException {
		checkInitialized();
		return resolutions.size();
	}

	public RenderedImage getResolution(int resolutionIndex) throws IOException {
		checkInitialized();
		checkResolution(resolutionIndex);
		return (RenderedImage) resolutions.get(new Integer(resolutionIndex));
	}

	public String getFormatId() throws IOException {
		checkInitialized();
		return formatId;
	}

	private void initStorage(int estimatedHeaderLength) {

		if(encodable) {
			formatId = encodingStorage.getStorageOrganization();
		}

		else if(decodable) {
			try {
				// Read the beginning of the stream/file that contains the 4ByteFormatId.
				byte[] tmpFormatId = new byte[headerLength];

				// The first 4 bytes name the chunk storage layout.
				stream.readFully(tmpFormatId);
				formatId = new String(tmpFormatId);
			}

			catch(IOException ioe) {
				throw new RuntimeException("initStreamStorage: " + ioe.getMessage());
			}
		}

		else {
			throw new RuntimeException("initStreamStorage: Image MUST be either Encodable or Decodable!");
		}

		// Only "IVU." uses the header length estimate. "IVU~" needs only the offset past the id.
		if(formatId.equals("IVU.")) {

			// CREATE THE STREAMSTORAGE INSTANCE
			chunkStorage = new IndexedStreamStorage(stream, "IVU.".length(), estimatedHeaderLength);
		}

		else if(formatId.equals("IVU~")) {

			// CREATE THE STREAMSTORAGE INSTANCE
			chunkStorage = new SimpleStreamStorage(stream, "IVU~".length());
		}

		else if(formatId.equals("IVU*")) {
			throw new RuntimeException("IVUImage: Constructor(): ID(" + formatId +
			      ") StreamStorage format is NOT Implemented yet.");
		}

		else {
			throw new RuntimeException("IVUImage: Constructor(): ID(" + formatId +
			      ") StreamStorage format is NOT Implemented yet.");
		}
	}

	/**
	 * Compresses the tile tables of every level of the source image, writes their stream numbers
	 * to STREAM_TILE_RECORDS and then writes the tables themselves.
	 */
	private void writeTileRecords() throws IOException {

		// CONSTRUCT A TILER BASED ON THE ENCODING STORAGE!
		ImageTiler imageTiler = new ImageTiler(sourceImage, encodingStorage);

		// One slot per level. Each slot is filled at the index of the tiler's current level, not
		// in loop order.
		int[] streamIndices = new int[imageTiler.getLevelCount()];
		int streamIndex = -1;
		int tileNumber = -1;
		int compressionAlgorithm = -1;
		byte[] compressedBytes = null;
		tiles = new ArrayList(streamIndices.length);

		// READ THE TILES FROM THE staticImage After being Tiled/compressed
		while(imageTiler.hasNextResolution()) {
			imageTiler.nextResolution();
			streamIndex = idCounter.next();
			tileNumber = imageTiler.getCurrentLevel();

			// ONLY JPEG is implemented NOW
			compressionAlgorithm = COMPRESSION_JPEG;
			compressedBytes = imageTiler.getEncodedData();

			streamIndices[tileNumber] = streamIndex;
			// Each table is inserted at the front, so tiles ends up in reverse order of
			// production.
			tiles.add(0, new CompressedTile(streamIndex, tileNumber, compressionAlgorithm,
			      compressedBytes));
		}

		writeStreamInts(STREAM_TILE_RECORDS, streamIndices);

		// DUMP THE TILES
		Iterator streamBuffersIter = tiles.iterator();
		while(streamBuffersIter.hasNext()) {
			CompressedTile tileHeader = (CompressedTile) streamBuffersIter.next();
			tileHeader.writeTile();
		}
	}

	private void writeStream(int streamIndex, byte[] chunkDatas) throws IOException {

		OutputStream streamOutput = chunkStorage.openOutput(streamIndex);
		streamOutput.write(chunkDatas);
		streamOutput.close();
	}

	private void writeStreamString(int streamIndex, String chunkString) throws IOException {
		writeStream(streamIndex, chunkString.getBytes());
	}

	private void writeStreamInt(int streamIndex, int chunkInt) throws IOException {
		OutputStream streamOutput = chunkStorage.openOutput(streamIndex);
		DataOutputStream dataOut = new DataOutputStream(streamOutput);
		dataOut.writeInt(chunkInt);
		dataOut.close();
	}

	private void writeStreamInts(int streamIndex, int[] chunkIntArray) throws IOException {
		OutputStream streamOutput = chunkStorage.openOutput(streamIndex);
		DataOutputStream dataOut = new DataOutputStream(streamOutput);
		for(int i = 0; i < chunkIntArray.length; i++) {
			dataOut.writeInt(chunkIntArray[i]);
		}
		dataOut.close();
	}

	/**
	 * Updates the encoding params from the source image and writes them out as the ImageHeader.
	 */
	private void writeImageHeader() throws IOException {
		// CREATE AN UPDATED XML COPY OF THE STORAGE ENCODING PARAMS AND SOURCE IMAGE
		encodingStorage.setResolutionCount(computeResolutionCount());
		encodingStorage.setImageWidth(sourceImage.getWidth());
		encodingStorage.setImageHeight(sourceImage.getHeight());

		header = new ImageHeader(STREAM_HEADER, encodingStorage);
		header.writeHeader();
	}

	/**
	 * Tiles the source image level by level, writes the resolution stream numbers to
	 * STREAM_RESOLUTIONS and then writes every resolution with its tile records.
	 * 
	 * @throws IOException
	 */
	private void writeResolutions() throws IOException {

		// CONSTRUCT A TILER BASED ON THE ENCODING STORAGE!
		ImageTiler imageTiler = new ImageTiler(sourceImage, encodingStorage);

		int[] resolutionIDs = new int[imageTiler.getResolutionCount()];
		resolutions = new HashMap(resolutionIDs.length);
		Resolution tmpResolution;
		int resolutionIDIndex;
		int level;
		int width, height;
		int tilesAcross, tilesDown, tileCount;
		int recordStart;

		// READ THE TILES FROM THE staticImage After being Tiled/compressed
		int compressionAlgorithm;
		byte[] jpegBytes = null;
		int[] recordStreamIndices = null;
		byte[][] recordByteArrays = null;

		// Resolutions are keyed by level i, and the loop runs from the highest index down, taking
		// ids in the order the tiler yields the levels.
		for(int i = resolutionIDs.length - 1; i >= 0; i--) {
			imageTiler.nextResolution();

			resolutionIDIndex = idCounter.next();
			level = i;
			width = (imageTiler.getCurrentLevelSize().width);
			height = (imageTiler.getCurrentLevelSize().height);
			tilesAcross = (imageTiler.getCurrentTileCount().width);
			tilesDown = (imageTiler.getCurrentTileCount().height);
			tileCount = tilesAcross * tilesDown;
			// The record streams of this resolution start at recordStart. The advance below
			// reserves numbers for all tileCount records.
			recordStart = idCounter.next();

			// Advance for tiles in anticipation of their introduction!
			idCounter.advance(tileCount);

			recordStreamIndices = new int[tileCount];
			recordByteArrays = new byte[tileCount][];
			for(int yt = 0; yt < tilesDown; yt++) {
				for(int xt = 0; xt < tilesAcross; xt++) {
					compressionAlgorithm = imageTiler.getCurrentLevel();
					jpegBytes = imageTiler.getTileJpeg(xt, yt);

					// The entries are laid out row by row: index = xt + yt * tilesAcross.
					recordStreamIndices[xt + yt * tilesAcross] = compressionAlgorithm;

					recordByteArrays[xt + yt * tilesAcross] = jpegBytes;
				}
			}

			resolutionIDs[i] = resolutionIDIndex;
			resolutions.put(new Integer(level), new Resolution(resolutionIDIndex, level, width, height,
			      tilesAcross, tilesDown, tileCount, recordStart, recordStreamIndices, recordByteArrays));
		}

		// Store down the resolutionIDs in their streamID.
		writeStreamInts(STREAM_RESOLUTIONS, resolutionIDs);

		// DUMP THE RESOLUTIONS WITH THEIR TILE RECORDS
		Iterator resolutionsIter = resolutions.values().iterator();
		while(resolutionsIter.hasNext()) {
			tmpResolution = (Resolution) resolutionsIter.next();
			tmpResolution.writeResolution();
		}
	}

	/**
	 * TileRecord is a class used internally to represent a single tile of a Resolution: either a
	 * solid color (tileIndex == -1) or compressed data referring to a tile table.
	 */
	class TileRecord {
		public int streamIndex = -1;

		public int tileNumber = -1;

		public int tileIndex = -1;

		public byte[] data = null;

		public Color color = null;

		private InputStream stream = null;

		public TileRecord(int tileNumber, int recordStart) {
			this.tileNumber = tileNumber;
			this.streamIndex = recordStart + tileNumber;
		}

		public void readRecord() throws IOException {

			// READ THE STUFF FROM THE STREAMSTORAGE
			int chunkSize = chunkStorage.getSize(streamIndex);
			InputStream streamInput = chunkStorage.openInput(streamIndex);
			DataInputStream dataIn = new DataInputStream(streamInput);

			tileIndex = dataIn.readInt();

			// A tileIndex of -1 marks a solid tile. In that case only a packed RGB int follows.
			if(tileIndex == -1) {
				data = null;
				color = new Color(dataIn.readInt());
				stream = null;
			}

			else {
				// The record is an int tileIndex followed by the data, so the data is the chunk
				// size minus 4 bytes.
				data = readBytes(dataIn, chunkSize - Integer.SIZE / Byte.SIZE);
				color = null;
				// The input is left open for openDataStream, so it must not be closed here.
				stream = streamInput;
			}
		}

		public void writeRecord() throws IOException {

			// WRITE THE STUFF TO THE STREAMSTORAGE
			OutputStream streamOutput = chunkStorage.openOutput(streamIndex);
			DataOutputStream dataOut = new DataOutputStream(streamOutput);

			dataOut.writeInt(tileIndex);

			// The layout must match readRecord: an int tileIndex, then either an RGB int or the
			// raw data.
			if(tileIndex == -1) {
				dataOut.writeInt(color.getRGB());
			}

			else {
				dataOut.write(data);
			}

			dataOut.close();
		}

		/**
		 * Rewinds the stream kept by readRecord and skips its leading 4 byte tileIndex. This only
		 * works while that stream is still open, and it fails for solid tiles, where no stream is
		 * kept.
		 */
		public InputStream openDataStream() throws IOException {
			stream.reset();
			stream.skip(Integer.SIZE / Byte.SIZE);
			return stream;
		}
	}

	/**
	 * Used for unique StreamNumber generation for: Resolutions and TileRecords of various
	 * resolutions/levels.
	 */
	class IdCounter {

		// So next() returns startingIndex the FIRST time...
		private int value = -1;

		public IdCounter(int startingIndex) {
			this.value = startingIndex - 1;
		}

		// MOVE TO THE NEXT STREAM NUMBER...
		public int next() {
			value++;
			return value;
		}

		// SKIP THE GIVEN NUMBER OF STREAM NUMBERS...
		public void advance(int amount) {
			value += amount;
		}
	}

	class ImageHeader extends IVUEncodeParam {
		public int streamIndex = -1;

		// WITHOUT ENCODING PARAMS (LOADING IVUFILE)
		public ImageHeader(int streamIndex) {
			this.streamIndex = streamIndex;
		}

		// WITH ENCODING PARAMS (WRITING FROM NATIVE IMAGE)
		public ImageHeader(int streamIndex, IVUEncodeParam headerParams) {
			super(headerParams);
			this.streamIndex = streamIndex;
		}

		/**
		 * Reads the ImageHeader XML from its stream.
		 */
		public void readHeader() throws IOException {

			// READ THE STUFF FROM THE STREAMSTORAGE
			int chunkSize = chunkStorage.getSize(streamIndex);
			InputStream streamInput = chunkStorage.openInput(streamIndex);
			DataInputStream dataIn = new DataInputStream(streamInput);

			byte[] chunkBytes = readBytes(dataIn, chunkSize);
			dataIn.close();

			this.setXml(new String(chunkBytes));
		}

		/**
		 * Writes out the ImageHeader XML into STREAM_HEADER.
		 */
		public void writeHeader() throws IOException {

			// WRITE THE STUFF TO THE STREAMSTORAGE
			OutputStream streamOutput = chunkStorage.openOutput(STREAM_HEADER);
			streamOutput.write(this.getXml().getBytes());
			streamOutput.close();
		}

	}

	class CompressedTile {
		public int streamIndex = -1;

		public int tileId = -1;

		public int compression = -1;

		public byte[] bytes = null;

		public JPEGEncodeParam jpegParam = null;

		public CompressedTile(int streamIndex) {
			this.streamIndex = streamIndex;
		}

		public CompressedTile(int streamIndex, int tileId, int compression, byte[] bytes)
		      throws IOException {
			this.streamIndex = streamIndex;
			this.tileId = tileId;
			this.compression = compression;
			this.bytes = bytes;

			// Parse the JpegParams
			this.jpegParam = decodeJpegParam(bytes);
		}

		public void readTile() throws IOException {

			// READ THE STUFF FROM THE STREAMSTORAGE
			int chunkSize = chunkStorage.getSize(streamIndex);
			InputStream streamInput = chunkStorage.openInput(streamIndex);
			DataInputStream dataIn = new DataInputStream(streamInput);

			this.tileId = dataIn.readInt();
			this.compression = dataIn.readInt();
			// The chunk is two ints, tileId and compression, followed by the JPEG bytes, so the
			// data length is the chunk size minus 8 bytes.
			this.bytes = readBytes(dataIn, chunkSize - (Integer.SIZE / Byte.SIZE * 2));

			// Parse the JpegParams
			this.jpegParam = decodeJpegParam(bytes);

			dataIn.close();
		}

		public void writeTile() throws IOException {

			// WRITE THE STUFF TO THE STREAMSTORAGE
			OutputStream streamOutput = chunkStorage.openOutput(streamIndex);
			DataOutputStream dataOut = new DataOutputStream(streamOutput);

			dataOut.writeInt(tileId);
			dataOut.writeInt(compression);
			dataOut.write(bytes);

			dataOut.close();
		}
	}

	public class Resolution extends AbstractTileSource {

		private int streamIndex = -1;

		private int level = -1;

		private int tilesAcross = -1;

		private int tilesDown = -1;

		private int tileCount = -1;

		private int recordStart = -1;

		private int[] tileIds = null;

		private byte[][] tileBytes = null;

		private TileRecord cachedRecord = null;

		Resolution(int streamId) {
			this.streamIndex = streamId;
		}

		/**
		 * Builds a resolution to be written out by the encoder.
		 */
		Resolution(int streamId, int level, int width, int height, int tilesAcross, int tilesDown,
		      int tileCount, int recordStart, int[] tileIds, byte[][] tileBytes) {
			this.streamIndex = streamId;
			this.level = level;
			this.width = width;
			this.height = height;
			this.tilesAcross = tilesAcross;
			this.tilesDown = tilesDown;
			this.tileCount = tileCount;
			this.recordStart = recordStart;
			this.tileIds = tileIds;
			this.tileBytes = tileBytes;

			this.tileWidth = header.getTileWidth();
			this.tileHeight = header.getTileHeight();

			sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, tileWidth, tileHeight, 3,
			      tileWidth * 3, new int[] { 0, 1, 2 });

			colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB), new int[] {
			      8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		}

		/**
		 * With image info off and table info on, the encoder writes only the tables into the
		 * result. The param is then set back to valid for both, so it can be used for full
		 * decoding afterwards.
		 */
		private byte[] encodeJpeg(BufferedImage bufferedImage, JPEGEncodeParam encodeParam) {

			encodeParam.setImageInfoValid(false);
			encodeParam.setTableInfoValid(true);
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			JPEGImageEncoder compressedEncoder = JPEGCodec.createJPEGEncoder(byteArrayOut, encodeParam);
			try {
				compressedEncoder.encode(bufferedImage);
				byteArrayOut.close();
			}

			catch(IOException ioe) {
				throw new RuntimeException("IOException: " + ioe.getMessage());
			}

			encodeParam.setImageInfoValid(true);
			encodeParam.setTableInfoValid(true);

			return byteArrayOut.toByteArray();
		}

		private byte[] encodeTile(BufferedImage bufferedImage, CompressedTile tile) {
			ByteArrayOutputStream streamOutput = new ByteArrayOutputStream();
			try {
				switch(tile.compression) {
				case COMPRESSION_JPEG:
					JPEGEncodeParam encodeParam = tile.jpegParam;

					// With image info on and table info off, the output holds only the image data
					// without tables. getTile decodes it with this same param, which must
					// therefore carry the tables.
					try {
						encodeParam.setImageInfoValid(true);
						encodeParam.setTableInfoValid(false);
						JPEGImageEncoder compressedEncoder = JPEGCodec.createJPEGEncoder(streamOutput,
						      encodeParam);
						compressedEncoder.encode(bufferedImage);
					} finally {
						encodeParam.setImageInfoValid(true);
						encodeParam.setTableInfoValid(true);
					}

					streamOutput.flush();
					streamOutput.close();
					break;

				case COMPRESSION_PNG:
					// TODO: NOT YET IMPLEMENTED
					throw new RuntimeException(
					      "convertTileToCompressedImageBytes(): (PNG) compression type not yet supported");

				default:
					throw new RuntimeException("convertTileToCompressedImageBytes(): (" + tile.compression +
					      ") unknown compression type");
				}
			}

			catch(IOException ioe) {
				throw new RuntimeException("IOException: convertTileToCompressedImageBytes(): " +
				      ioe.getMessage());
			}

			return streamOutput.toByteArray();
		}

		public void readResolution() throws IOException {

			// READ THE STUFF FROM THE STREAMSTORAGE
			int chunkSize = chunkStorage.getSize(streamIndex);
			InputStream streamInput = chunkStorage.openInput(streamIndex);
			DataInputStream dataIn = new DataInputStream(streamInput);

			level = dataIn.readInt();
			width = dataIn.readInt();
			height = dataIn.readInt();
			tilesAcross = dataIn.readInt();
			tilesDown = dataIn.readInt();
			tileCount = dataIn.readInt();
			recordStart = dataIn.readInt();
			dataIn.close();

			// The product is computed in long so that a damaged file cannot slip past the check
			// through int overflow.
			if(tilesAcross < 0 || tilesDown < 0 || tileCount < 0 ||
			      (long) tileCount != (long) tilesAcross * (long) tilesDown) {
				throw new IOException("IVUImage: Resolution(" + level + ") tile counts (" + tilesAcross +
				      "," + tilesDown + "," + tileCount + ") are out-of-range.");
			}

			// A decoded resolution reads its tiles on demand through getRecord. The arrays are
			// used only by the encoder.
			tileIds = null;
			tileBytes = null;

			this.tileWidth = header.getTileWidth();
			this.tileHeight = header.getTileHeight();

			// Take the sample and color model from an RGB image of tile size
			BufferedImage bufferedImage = new BufferedImage(tileWidth, tileHeight,
			      BufferedImage.TYPE_INT_RGB);
			sampleModel = bufferedImage.getSampleModel();
			colorModel = bufferedImage.getColorModel();
		}

		private synchronized TileRecord getRecord(int tileNumber) throws IOException {

			TileRecord tileRecord = cachedRecord;

			// Only one record is cached, keyed by tile number. Any other tile replaces it.
			if(tileRecord == null || tileRecord.tileNumber != tileNumber) {
				tileRecord = new TileRecord(tileNumber, recordStart);
				tileRecord.readRecord();
				cachedRecord = tileRecord;
			}

			return tileRecord;
		}

		public void writeResolution() throws IOException {

			// WRITE THE RESOLUTION ITSELF
			OutputStream streamOutput = chunkStorage.openOutput(streamIndex);
			DataOutputStream dataOut = new DataOutputStream(streamOutput);

			dataOut.writeInt(level);
			dataOut.writeInt(width);
			dataOut.writeInt(height);
			dataOut.writeInt(tilesAcross);
			dataOut.writeInt(tilesDown);
			dataOut.writeInt(tileCount);
			dataOut.writeInt(recordStart);
			dataOut.close();

			// NOW WRITE THE RECORDS
			for(int i = 0; i < tileCount; i++) {
				streamOutput = chunkStorage.openOutput(recordStart + i);
				dataOut = new DataOutputStream(streamOutput);

				dataOut.writeInt(tileIds[i]);
				dataOut.write(tileBytes[i]);

				dataOut.close();
			}

			// Releases the encoded tile data once it has been written.
			tileIds = null;
			tileBytes = null;
		}

		public Object getTileObject(int tileX, int tileY) throws IOException {

			checkTileCoords(this, tileX, tileY);
			// Tiles are numbered row by row, so (x,y) becomes x + y * tilesAcross.
			TileRecord tileRecord = getRecord(tileX + tileY * tilesAcross);
			checkTileIndex(tileRecord.tileIndex);
			CompressedTile compressedTile = (CompressedTile) tiles.get(tileRecord.tileIndex);
			return compressedTile.jpegParam;
		}

		public byte[] getTileAuxData(int tileX, int tileY) throws IOException {

			checkTileCoords(this, tileX, tileY);
			TileRecord tileRecord = getRecord(tileX + tileY * tilesAcross);
			checkTileIndex(tileRecord.tileIndex);
			CompressedTile compressedTile = (CompressedTile) tiles.get(tileRecord.tileIndex);
			return compressedTile.bytes;
		}

		public int getTableIndex(int tileX, int tileY) throws IOException {

			checkTileCoords(this, tileX, tileY);

			TileRecord tileRecord = getRecord(tileX + tileY * tilesAcross);
			return tileRecord.tileIndex;
		}

		public Raster getData(Rectangle rectangle) {

			// Converts pixel bounds into an inclusive tile range. The end pixel is the last pixel
			// inside the rectangle, not one past it.
			int startX = this.xToTileX(rectangle.x);
			int startY = this.yToTileY(rectangle.y);
			int endX = this.xToTileX(rectangle.x + rectangle.width - 1);
			int endY = this.yToTileY(rectangle.y + rectangle.height - 1);

			WritableRaster writeableRaster = Raster.createWritableRaster(this.sampleModel
			      .createCompatibleSampleModel(rectangle.width, rectangle.height), rectangle.getLocation());

			Raster destTile;
			Raster resampledTile;
			Rectangle tileTiler;
			for(int y = startY; y <= endY; ++y) {
				for(int x = startX; x <= endX; ++x) {
					try {
						destTile = this.getTile(x, y);
						if(destTile != null) {
							// Copies only the overlap between the tile and the requested
							// rectangle.
							tileTiler = rectangle.intersection(destTile.getBounds());
							resampledTile = destTile.createChild(tileTiler.x, tileTiler.y, tileTiler.width,
							      tileTiler.height, 0, 0, (int[]) null);
							writeableRaster.setDataElements(tileTiler.x, tileTiler.y, resampledTile);
						}
					}

					catch(ImageFormatException e) {
						// Ignore the tiles of invalid formats
					}
				}
			}

			return writeableRaster;
		}

		public byte[] getRawTile(int tileX, int tileY) throws IOException {

			checkTileCoords(this, tileX, tileY);

			TileRecord tileRecord = getRecord(tileX + tileY * tilesAcross);
			return tileRecord.data;
		}

		public Color getTileColor(int tileX, int tileY) throws IOException {

			checkTileCoords(this, tileX, tileY);

			TileRecord tileRecord = getRecord(tileX + tileY * tilesAcross);
			return tileRecord.color;
		}

		public synchronized Raster getTile(int tileX, int tileY) {
			try {
				checkTileCoords(this, tileX, tileY);

				TileRecord tileRecord = getRecord(tileX + tileY * tilesAcross);

				// IF ITS A SOLID TILE
				if(tileRecord.color != null) {

					// Fill a tile-sized image with the solid color
					BufferedImage bufferedImage = new BufferedImage(tileWidth, tileHeight,
					      BufferedImage.TYPE_INT_RGB);
					Graphics graphics = bufferedImage.createGraphics();
					graphics.setColor(tileRecord.color);
					graphics.fillRect(0, 0, tileWidth, tileHeight);
					graphics.dispose();

					// Return the tile with (tileX,tileY) correct offset
					return bufferedImage.getRaster().createTranslatedChild(tileX * tileWidth,
					      tileY * tileHeight);
				}

				checkTileIndex(tileRecord.tileIndex);

				InputStream stream = tileRecord.openDataStream();

				int tableIndex = tileRecord.tileIndex;
				CompressedTile tileHeader = (CompressedTile) tiles.get(tableIndex);
				int compression = tileHeader.compression;
				JPEGEncodeParam encodeParam = tileHeader.jpegParam;

				switch(compression) {
				case COMPRESSION_JPEG:

					// Decode using the tables of the referenced tile table.
					JPEGImageDecoder jpegDecoderNative = JPEGCodec.createJPEGDecoder(stream, encodeParam);
					// The tile's own data holds no tables, so decoding relies on the tables in the
					// referenced table's param.
					Raster raster = jpegDecoderNative.decodeAsBufferedImage().getData();

					// The record's stream has been consumed, so it must be read again next time
					cachedRecord = null;

					return raster.createTranslatedChild(tileX * tileWidth, tileY * tileHeight);

				case COMPRESSION_PNG:
					System.out.println("getTile(" + tileX + "," + tileY +
					      ") uses unsupported (PNG) compression type (" + compression + ") YET!");
					break;

				default:

					System.out.println("getTile(" + tileX + "," + tileY + ") uses unknown compression type (" +
					      compression + ")");
					break;
				}

				// Returns null for PNG or unknown compression, and also for I/O errors below.
				return null;
			}

			catch(IOException ioe) {
				return null;
			}
		}

		/**
		 * Reads the record first, then overwrites it as a solid tile of the given color.
		 */
		public void setSolidColor(int tileX, int tileY, Color solidColor) throws IOException {

			checkTileCoords(this, tileX, tileY);

			int tileNumber = tileX + tileY * tilesAcross;

			TileRecord tileRecord = new TileRecord(tileNumber, recordStart);
			tileRecord.readRecord();
			tileRecord.tileIndex = -1;
			tileRecord.data = null;
			tileRecord.color = solidColor;
			tileRecord.writeRecord();

			// The cached copy may hold the old contents, so it is dropped.
			cachedRecord = null;
		}

		public void setTile(int tileX, int tileY, BufferedImage bufferedImage, int compression)
		      throws IOException {

			// MUST be within proper range!!
			checkTileCoords(this, tileX, tileY);

			// READ THE STUFF FROM THE STREAMSTORAGE
			int tileNumber = tileX + tileY * tilesAcross;
			TileRecord tileRecord = new TileRecord(tileNumber, recordStart);
			tileRecord.readRecord();

			// The old record's stream is closed here because this record is rewritten below. Solid
			// records keep no stream.
			if(tileRecord.tileIndex != -1) {
				tileRecord.stream.close();
			}

			// OnlyJPEG is now implemented
			CompressedTile compressedTile;
			byte[] bytes;

			JPEGEncodeParam encodeParam = JPEGCodec.getDefaultJPEGEncodeParam(bufferedImage);

			bytes = encodeJpeg(bufferedImage, encodeParam);

			// The new table's tileId is its position in tiles, which is the index that
			// TileRecord.tileIndex refers to. The stream number comes from the counter, which load
			// has moved past all existing numbers.
			compressedTile = new CompressedTile(idCounter.next(), tiles.size(), COMPRESSION_JPEG, bytes);
			compressedTile.jpegParam = encodeParam;
			compressedTile.writeTile();
			tiles.add(compressedTile);

			// WRITE THE TILELIST INDICES ONTO THE TILE RECORDS LIST NOW!!!!
			int[] tileStreamIndices = new int[tiles.size()];
			int[] tmpStreamIndices = readStreamInts(STREAM_TILE_RECORDS);
			System.arraycopy(tmpStreamIndices, 0, tileStreamIndices, 0, tmpStreamIndices.length);
			tileStreamIndices[tileStreamIndices.length - 1] = compressedTile.streamIndex;
			writeStreamInts(STREAM_TILE_RECORDS, tileStreamIndices);

			tileRecord.tileIndex = compressedTile.tileId;
			tileRecord.data = encodeTile(bufferedImage, compressedTile);
			tileRecord.color = null;
			tileRecord.writeRecord();

			// The cached copy may hold the old contents, so it is dropped.
			cachedRecord = null;
		}
	}
}
