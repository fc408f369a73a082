package com.aldalor.apps.zoom.server.LpServer.api;

import java.awt.Color;

/**
 * A command request that also carries drawing style: color, position, margins and padding.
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

}
