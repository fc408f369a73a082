package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidValueException;

import java.awt.Color;

/**
 * A command request that also carries drawing style: color, size, position, margins, padding,
 * border, opacity and stacking order.
 */
public interface StyledElement extends CommandRequest {

	//-----------------------------------------------------------------------
	//									API
	//-----------------------------------------------------------------------

	/**
	 * Get current color
	 */
	Color getColor();

	/**
	 * Get width
	 */
	int getWidth();

	/**
	 * Get height
	 */
	int getHeight();

	/**
	 * Get x coordinate
	 */
	int getX();

	/**
	 * Get y coordinate
	 */
	int getY();

	/**
	 * Get margin top value
	 * @return margin top value
	 */
	float getMarginTop();

	/**
	 * Get margin left value
	 * @return margin left value
	 */
	float getMarginLeft();

	/**
	 * Get margin bottom value
	 * @return margin bottom value
	 */
	float getMarginBottom();

	/**
	 * Get margin right value
	 * @return margin right value
	 */
	float getMarginRight();

	/**
	 * Get padding value
	 * @return padding value
	 */
	int getPadding();


	/**
	 * Set color
	 */
	void setColor(Color color);

	/**
	 *	Set border width
	 *	@param width the width value to be set for the border
	 */
	void setBorderWidth(int width);

	/**
	 * Set opacity value
	 * @param opacity new opacity value
	 * @throws InvalidValueException
	 */
	void setOpacity(int opacity) throws InvalidValueException;

	/**
	 * Set margin values
	 * @param mtop margin top
	 * @param mleft margin left
	 * @param mbottom margin bottom
	 * @param mright margin right
	 */
	void setMargins(float mtop, float mleft, float mbottom, float mright);

	/**
	 * Set zIndex of the element
	 * @param zindex
	 */
	void setZIndex(int zindex);

}
