package com.aldalor.apps.zoom.server.settings;

import java.awt.Color;

/**
 * The overlay colour names of the access file: the 13 java.awt.Color constants.
 */
public class ColorParser {
	private static final String[] NAMES = {"black", "blue", "cyan", "darkGray", "gray", "green",
		"lightGray", "magenta", "orange", "pink", "red", "white", "yellow"};
	private static final Color[] COLORS = {Color.black, Color.blue, Color.cyan, Color.darkGray,
		Color.gray, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink,
		Color.red, Color.white, Color.yellow};

	/**
	 * @param name colour name, any case
	 * @return the colour, or null when the name is not in the table
	 */
	public static Color parse(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return COLORS[i];
			}
		}
		return null;
	}

	/**
	 * @param color colour
	 * @return its name as spelled in the table, or null when it is not one of the table's colours
	 */
	public static String format(Color color) {
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i].equals(color)) {
				return NAMES[i];
			}
		}
		return null;
	}
}
