package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidHexException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidPropertyException;

/**
 * Descriptive data of a document: author, version, path, size, dates, key, tag and properties.
 */
public interface DocumentInfo extends ObjectBase {

	/**
	 * Author of the document
	 */
	String getAuthor();

	/**
	 * Document version
	 */
	short getVersion();

	/**
	 * Document filepath
	 */
	String getPath();

	/**
	 * Document size
	 */
	long getSize();

	/**
	 * Date of document modification
	 */
	long getModified();

	/**
	 * Document path key
	 */
	String getKey();

	/**
	 * Document tag
	 */
	String getTag();

	/**
	 * Document creation date
	 */
	long getCreated();

	/**
	 * Throws InvalidHexException when the owner string is not accepted as hex.
	 */
	void setOwner(String owner) throws InvalidHexException;

	void setComment(String comment);

	/**
	 * May throw InvalidHexException or InvalidPropertyException when the group or name is
	 * rejected.
	 */
	void setProperty(String group, String name) throws InvalidHexException, InvalidPropertyException;

}
