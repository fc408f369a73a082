/*
 * Holds the header settings for an IVU image and turns them to and from a flat XML string. Each
 * field starts with a default, and every public setter passes its value through a matching check
 * method that throws RuntimeException on a bad value; several string fields accept just one
 * constant declared below. getXml rebuilds the XML from the current fields on each call, while
 * setXml reads each property back by text search and assigns the fields directly, without those
 * checks. getResolution and setResolution always throw.
 */
package com.aldalor.codecs;

import com.aldalor.media.codec.core.EncodeParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * <span style="font-weight: bold;">
 * Class that holds the encoding configuration settings that when
 * applied will create IVU compliant images. The header properties
 * can be read and written as an XML string.
 * </span>
 * </p>
 */
public class IVUEncodeParam
    extends ResolutionOptions
    implements EncodeParam
{
  /**
   * The values the check methods accept: each of these constants is the only string allowed for
   * its field, except the three storage prefixes, any one of which is accepted.
   */
  public static final String VERSION                 = "IVU 1.0.0";
  public static final String DPI_UNITS               = "dpi";
  public static final String COLOUR_SPACE_SRGB       = "sRGB";
  public static final String RESOLUTION_ORG_HIGH_TO_LOW = "highToLow";
  public static final String TILE_ORG_SEQUENTIAL     = "sequential";
  public static final String COMPRESSION_JPEG        = "jpeg";
  public static final String COMPRESSION_TABLE_INDEX = "index";
  public static final String STORAGE_ORG_PREFIX_DOT  = "IVU.";
  public static final String STORAGE_ORG_PREFIX_TILDE = "IVU~";
  public static final String STORAGE_ORG_PREFIX_STAR = "IVU*";

  private String type = VERSION;
  private String author = "N/A";
  /**
   * Defaults to the moment the object is built; only the day survives a trip through the XML,
   * because formatDate writes no time of day.
   */
  private Date date = Calendar.getInstance().getTime();
  private String description = "N/A";
  private int imageResolution = 72;
  private String resolutionUnits = DPI_UNITS;
  private int resolutionCount = 0;
  private int imageWidth = 0;
  private int imageHeight = 0;
  private String colourSpace = COLOUR_SPACE_SRGB;
  private String resolutionOrganization = RESOLUTION_ORG_HIGH_TO_LOW;
  private int tileWidth = 64;
  private int tileHeight = 64;
  private String tileOrganization = TILE_ORG_SEQUENTIAL;
  private String compressionType = COMPRESSION_JPEG;
  private String compressionTable = COMPRESSION_TABLE_INDEX;
  /**
   * Must stay within 0 to 1 inclusive when set through setCompressionQuality.
   */
  private float compressionQuality = 0.85f;
  private String storageOrganization = STORAGE_ORG_PREFIX_DOT;


  public IVUEncodeParam()
  {
  }


  /**
   * Copies every field through the source's getters. The Date reference is shared, not cloned, so
   * changing that Date object later through either instance affects both.
   */
  public IVUEncodeParam(IVUEncodeParam source)
  {
    type = source.getType();
    author = source.getAuthor();
    date = source.getDate();
    description = source.getDescription();
    imageResolution = source.getImageResolution();
    resolutionUnits = source.getResolutionUnits();
    resolutionCount = source.getResolutionCount();
    imageWidth = source.getImageWidth();
    imageHeight = source.getImageHeight();
    colourSpace = source.getColourSpace();
    resolutionOrganization = source.getResolutionOrganization();
    tileWidth = source.getTileWidth();
    tileHeight = source.getTileHeight();
    tileOrganization = source.getTileOrganization();
    compressionType = source.getCompressionType();
    compressionTable = source.getCompressionTable();
    compressionQuality = source.getCompressionQuality();
    storageOrganization = source.getStorageOrganization();
  }


  /**
   * Writes month abbreviation, day and year only, so hours and minutes are dropped; parseDate
   * turns the text back into midnight of that day in the default time zone.
   */
  private String formatDate(Date date)
  {
    // The pattern and locale must match the ones in parseDate or the date cannot be read back.
    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    return formatter.format(date);
  }

  private String buildXml()
  {
    // Element order matters to findPropertyValue, which takes the first match of a name anywhere
    // in the string: imageResolution must come before imageResolutionUnits and
    // imageResolutionCount, otherwise a search for imageResolution would land on one of those
    // longer names and return its value, such as "dpi", which parseInt rejects.
    StringBuffer xmlString = new StringBuffer();

    // Layout is a FILE root holding ID, SCHEMA (with IMAGE, RESOLUTION and TILE groups) and
    // STORAGE, each property written as an empty PROP element with name and value attributes.
    xmlString.append("<FILE>");
    xmlString.append("<ID>");
    xmlString.append(xmlProperty("idType", getType()));
    xmlString.append(xmlProperty("idAuthor", getAuthor()));
    xmlString.append(xmlProperty("idDate", formatDate(getDate())));
    xmlString.append(xmlProperty("idDescription", getDescription()));
    xmlString.append("</ID>");

    xmlString.append("<SCHEMA>");
    xmlString.append("<IMAGE>");
    // Numbers are written in decimal through their wrapper's toString, the form parseInt reads
    // back.
    xmlString.append(xmlProperty("imageResolution", new Integer(getImageResolution()).toString()));
    xmlString.append(xmlProperty("imageResolutionUnits", getResolutionUnits()));
    xmlString.append(xmlProperty("imageResolutionCount", new Integer(getResolutionCount()).toString()));
    xmlString.append(xmlProperty("imageWidth", new Integer(getImageWidth()).toString()));
    xmlString.append(xmlProperty("imageHeight", new Integer(getImageHeight()).toString()));
    xmlString.append(xmlProperty("imageColourSpace", getColourSpace()));
    xmlString.append("</IMAGE>");
    xmlString.append("<RESOLUTION>");
    xmlString.append(xmlProperty("resolutionOrganization", getResolutionOrganization()));
    xmlString.append("</RESOLUTION>");
    xmlString.append("<TILE>");
    xmlString.append(xmlProperty("tileWidth", new Integer(getTileWidth()).toString()));
    xmlString.append(xmlProperty("tileHeight", new Integer(getTileHeight()).toString()));
    xmlString.append(xmlProperty("tileOrganization", getTileOrganization()));
    xmlString.append(xmlProperty("tileCompressionType", getCompressionType()));
    xmlString.append(xmlProperty("tileCompressionTable", getCompressionTable()));
    // Float.toString writes the default 0.85f as "0.85", which parseFloat turns back into the same
    // float.
    xmlString.append(xmlProperty("tileCompressionQuality", new Float(getCompressionQuality()).toString()));
    xmlString.append("</TILE>");
    xmlString.append("</SCHEMA>");


    xmlString.append("<STORAGE>");
    xmlString.append(xmlProperty("storageOrganization", getStorageOrganization()));
    xmlString.append("</STORAGE>");

    xmlString.append("</FILE>");

    return xmlString.toString();
  }


  /**
   * Builds one element as name="..." value="..."; the value is appended as is, without escaping,
   * so a value holding a double quote is read back by findPropertyValue only up to that quote. The
   * cast means callers must pass a String, and every caller here does.
   */
  private String xmlProperty(String name, Object value)
  {
    return new StringBuffer("<PROP name=\"").append(name).
        append("\" value=\"").append((String)value).
        append("\"/>").toString();
  }


  //Getters...

  public String getAuthor()
  {
    return author;
  }


  public Date getDate()
  {
    return date;
  }


  public String getDescription()
  {
    return description;
  }


  public String getType()
  {
    return type;
  }


  public String getColourSpace()
  {
    return colourSpace;
  }


  public int getImageHeight()
  {
    return imageHeight;
  }


  public int getImageResolution()
  {
    return imageResolution;
  }


  public int getResolutionCount()
  {
    return resolutionCount;
  }


  public String getResolutionUnits()
  {
    return resolutionUnits;
  }


  public int getImageWidth()
  {
    return imageWidth;
  }


  /**
   * Resolution selection belongs to decoding; on this encode param both this getter and
   * setResolution throw RuntimeException whatever the state.
   */
  public int getResolution()
  {
    throw new RuntimeException("IVUEncodeParam: decode method not allowed on an encode param.");
  }


  public String getResolutionOrganization()
  {
    return resolutionOrganization;
  }


  public String getStorageOrganization()
  {
    return storageOrganization;
  }


  public float getCompressionQuality()
  {
    return compressionQuality;
  }


  public String getCompressionTable()
  {
    return compressionTable;
  }


  public String getCompressionType()
  {
    return compressionType;
  }


  public int getTileHeight()
  {
    return tileHeight;
  }


  public String getTileOrganization()
  {
    return tileOrganization;
  }


  public int getTileWidth()
  {
    return tileWidth;
  }


  /**
   * Builds a fresh string on every call, so it reflects the current field values.
   */
  public String getXml()
  {
    return buildXml();
  }


  /**
   * Looks up the text with findPropertyValue, so a missing property throws before parsing starts;
   * text that does not fit "MMM dd, yyyy" with US English month names raises a RuntimeException
   * carrying the ParseException message.
   */
  private Date parseDate(String propertyName, String xml)
  {
    String dateStr = findPropertyValue(propertyName, xml);

    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    Date date;

    try
    {
      date = formatter.parse(dateStr);
    }
    catch (ParseException e)
    {
      throw new RuntimeException("getXMLDate: " + e.getMessage());
    }

    return date;
  }

  /**
   * Fields are assigned one by one in this order with no rollback, so if a later property is
   * missing or malformed, the exception leaves the earlier fields already overwritten. None of the
   * values pass through the check methods, so any type, units or quality found in the string is
   * stored as read.
   */
  private void parseXml(String xmlString)
  {
    type = findPropertyValue("idType", xmlString);
    author = findPropertyValue("idAuthor", xmlString);
    date = parseDate("idDate", xmlString);
    description = findPropertyValue("idDescription", xmlString);
    imageResolution = parseInt("imageResolution", xmlString);
    resolutionUnits = findPropertyValue("imageResolutionUnits", xmlString);
    resolutionCount = parseInt("imageResolutionCount", xmlString);
    imageWidth = parseInt("imageWidth", xmlString);
    imageHeight = parseInt("imageHeight", xmlString);
    colourSpace = findPropertyValue("imageColourSpace", xmlString);
    resolutionOrganization = findPropertyValue("resolutionOrganization", xmlString);
    tileWidth = parseInt("tileWidth", xmlString);
    tileHeight = parseInt("tileHeight", xmlString);
    tileOrganization = findPropertyValue("tileOrganization", xmlString);
    compressionType = findPropertyValue("tileCompressionType", xmlString);
    compressionTable = findPropertyValue("tileCompressionTable", xmlString);
    compressionQuality = parseFloat("tileCompressionQuality", xmlString);
    storageOrganization = findPropertyValue("storageOrganization", xmlString);
  }


  /**
   * Float's String constructor throws NumberFormatException on text that is not a number.
   */
  private float parseFloat(String propertyName, String xml)
  {
    String floatStr = findPropertyValue(propertyName, xml);
    return(new Float(floatStr).floatValue());
  }


  /**
   * Integer's String constructor accepts only a whole decimal number; "64.0" or empty text throws
   * NumberFormatException.
   */
  private int parseInt(String propertyName, String xml)
  {
    String intStr = findPropertyValue(propertyName, xml);
    return(new Integer(intStr).intValue());
  }


  /**
   * Plain text search, not XML parsing. Finds the first occurrence of the name anywhere in the
   * string, even inside an earlier value, then the next "value" after it, then the text between
   * the next two double quotes. For <PROP name="tileWidth" value="64"/> it cuts at tileWidth, then
   * at value, skips past the first quote to 64"/>..., and keeps what precedes the next quote:
   * "64". Any missing step throws RuntimeException naming the property.
   */
  private String findPropertyValue(String propertyName,
      String xmlString
      )
  {
    String targetString;

    int index = xmlString.indexOf(propertyName);
    if (index != -1)
    {
      targetString = xmlString.substring(index);
      index = targetString.indexOf("value");
      if (index != -1)
      {
        targetString = targetString.substring(index);
        index = targetString.indexOf("\"");
        if (index == -1)
        {
          throw new RuntimeException("IVUEncodeParam: XML Property (" +
              propertyName + ") not found!");
        }
        // The +1 skips the opening quote itself so it is not part of the result.
        targetString = targetString.substring(index +1);

        index = targetString.indexOf("\"");
        if (index == -1)
        {
          throw new RuntimeException("IVUEncodeParam: XML Property (" +
              propertyName + ") not found!");
        }
        else
        {
          targetString = targetString.substring(0, index);
        }
        return targetString;
      }
    }
    // Reached when the name, or the word value after it, is absent.
    throw new RuntimeException("IVUEncodeParam: XML Property (" +
        propertyName + ") not found!");
  }


  //Setters...
  public void setAuthor(String author)
  {
    // Each setter stores only after its check passes, so a rejected value leaves the field
    // unchanged.
    checkAuthor(author);
    this.author = author;
  }


  public void setDate(Date date)
  {
    checkDate(date);
    this.date = date;
  }


  public void setDescription(String description)
  {
    checkDescription(description);
    this.description = description;
  }


  public void setType(String type)
  {
    checkType(type);
    this.type = type;
  }


  public void setColourSpace(String colourSpace)
  {
    checkColourSpace(colourSpace);
    this.colourSpace = colourSpace;
  }


  public void setImageHeight(int imageHeight)
  {
    checkImageHeight(imageHeight);
    this.imageHeight = imageHeight;
  }


  public void setImageResolution(int imageResolution)
  {
    checkImageResolution(imageResolution);
    this.imageResolution = imageResolution;
  }


  public void setResolutionCount(int resolutionCount)
  {
    checkResolutionCount(resolutionCount);
    this.resolutionCount = resolutionCount;
  }


  public void setResolutionUnits(String resolutionUnits)
  {
    checkResolutionUnits(resolutionUnits);
    this.resolutionUnits = resolutionUnits;
  }


  public void setImageWidth(int imageWidth)
  {
    checkImageWidth(imageWidth);
    this.imageWidth = imageWidth;
  }


  public void setResolution(int resolution)
  {
    throw new RuntimeException("IVUEncodeParam: decode method not allowed on an encode param.");
  }


  public void setResolutionOrganization(String resolutionOrganization)
  {
    checkResolutionOrganization(resolutionOrganization);
    this.resolutionOrganization = resolutionOrganization;
  }


  public void setStorageOrganization(String storageOrganization)
  {
    checkStorageOrganization(storageOrganization);
    this.storageOrganization = storageOrganization;
  }


  public void setCompressionQuality(float compressionQuality)
  {
    checkCompressionQuality(compressionQuality);
    this.compressionQuality = compressionQuality;
  }


  public void setCompressionTable(String compressionTable)
  {
    checkCompressionTable(compressionTable);
    this.compressionTable = compressionTable;
  }


  public void setCompressionType(String compressionType)
  {
    checkCompressionType(compressionType);
    this.compressionType = compressionType;
  }


  public void setTileHeight(int tileHeight)
  {
    checkTileHeight(tileHeight);
    this.tileHeight = tileHeight;
  }


  public void setTileOrganization(String tileOrganization)
  {
    checkTileOrganization(tileOrganization);
    this.tileOrganization = tileOrganization;
  }


  public void setTileWidth(int tileWidth)
  {
    checkTileWidth(tileWidth);
    this.tileWidth = tileWidth;
  }


  public void setXml(String xml)
  {
    // Only property names and value attributes matter here; element nesting in the string is
    // ignored.
    parseXml(xml);
  }


  private void checkAuthor(String author)
  {
    // Only null is rejected; empty text is accepted.
    if (author == null)
    {
      throw new RuntimeException("IVUEncodeParam: idAuthor(" + author +
          ") is invalid!");
    }
  }


  private void checkDate(Date date)
  {
    if (date == null)
    {
      throw new RuntimeException("IVUEncodeParam: idDate(" + date +
          ") is invalid!");
    }
  }


  private void checkDescription(String description)
  {
    if (description == null)
    {
      throw new RuntimeException("IVUEncodeParam: idDescription(" + description +
          ") is invalid!");
    }
  }


  private void checkType(String type)
  {
    // Exact, case-sensitive comparison; calling equals on the constant means a null argument fails
    // the check instead of throwing NullPointerException.
    if (!VERSION.equals(type))
    {
      throw new RuntimeException("IVUEncodeParam: idType(" + type +
          ") is invalid!");
    }
  }


  private void checkColourSpace(String colourSpace)
  {
    if (!COLOUR_SPACE_SRGB.equals(colourSpace))
    {
      throw new RuntimeException("IVUEncodeParam: imageColourSpace(" +
          colourSpace + ") is invalid!");
    }
  }


  private void checkImageHeight(int imageHeight)
  {
    // Zero is allowed for image width, height and resolution, unlike resolution count and tile
    // sizes, which must be positive.
    if (imageHeight < 0)
    {
      throw new RuntimeException("IVUEncodeParam: imageHeight(" + imageHeight +
          ") must be ( >= 0 )!");
    }
  }


  private void checkImageResolution(int imageResolution)
  {
    if (imageResolution < 0)
    {
      throw new RuntimeException("IVUEncodeParam: imageResolution(" +
          imageResolution + ") must be ( >= 0 )!");
    }
  }


  private void checkResolutionCount(int resolutionCount)
  {
    // At least one resolution is required; 0 and negatives throw.
    if (resolutionCount <= 0)
    {
      throw new RuntimeException("IVUEncodeParam: imageResolutionCount(" +
          resolutionCount + ") must be ( > 0 )!");
    }
  }


  private void checkResolutionUnits(String resolutionUnits)
  {
    if (!DPI_UNITS.equals(resolutionUnits))
    {
      throw new RuntimeException("IVUEncodeParam: imageResolutionUnits(" +
          resolutionUnits + ") is invalid!");
    }
  }


  private void checkImageWidth(int imageWidth)
  {
    if (imageWidth < 0)
    {
      throw new RuntimeException("IVUEncodeParam: imageWidth(" + imageWidth +
          ") must be ( >= 0 )!");
    }
  }


  //Resolution org is always high to low...
  private void checkResolutionOrganization(String resolutionOrganization)
  {
    if (!RESOLUTION_ORG_HIGH_TO_LOW.equals(resolutionOrganization))
    {
      throw new RuntimeException("IVUEncodeParam: resolutionOrganization(" +
          resolutionOrganization + ") is invalid!");
    }
  }


  private void checkStorageOrganization(String organization)
  {
    // Passes when the value equals any one of the three prefixes; null matches none and is
    // rejected.
    if ((!STORAGE_ORG_PREFIX_DOT.equals(organization))
        && (!STORAGE_ORG_PREFIX_TILDE.equals(organization))
        && (!STORAGE_ORG_PREFIX_STAR.equals(organization)))
    {
      throw new RuntimeException("IVUEncodeParam: storageFatOrganization(" +
          organization + ") is invalid!");
    }
  }


  private void checkCompressionQuality(float compressionQuality)
  {
    // Both ends are inclusive: 0.0f and 1.0f pass, 1.01f throws.
    if ((compressionQuality < 0f) || (compressionQuality > 1f))
    {
      throw new RuntimeException("IVUEncodeParam: tileCompressionQuality(" +
          compressionQuality + ") is invalid!...Must be (0.0f to 1.0f)!");
    }
  }


  private void checkCompressionTable(String compTable)
  {
    if (!COMPRESSION_TABLE_INDEX.equals(compTable))
    {
      throw new RuntimeException("IVUEncodeParam: tileCompressionTable(" +
          compTable + ") is invalid!");
    }
  }


  private void checkCompressionType(String compType)
  {
    if (!COMPRESSION_JPEG.equals(compType))
    {
      throw new RuntimeException("IVUEncodeParam: tileCompressionType(" +
          compType + ") is invalid!");
    }
  }


  private void checkTileHeight(int tileHeight)
  {
    // Tile dimensions must be at least 1; 0 throws.
    if (tileHeight <= 0)
    {
      throw new RuntimeException("IVUEncodeParam: tileHeight(" + tileHeight +
          ") must be ( > 0 )!");
    }
  }


  private void checkTileOrganization(String tileOrg)
  {
    if (!TILE_ORG_SEQUENTIAL.equals(tileOrg))
    {
      throw new RuntimeException("IVUEncodeParam: tileOrganization(" + tileOrg +
          ") is invalid!");
    }
  }


  private void checkTileWidth(int tileWidth)
  {
    if (tileWidth <= 0)
    {
      throw new RuntimeException("IVUEncodeParam: tileWidth(" + tileWidth +
          ") must be ( > 0 )!");
    }
  }
}
