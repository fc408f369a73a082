package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;

import java.awt.Color;
import java.util.Locale;

/**
 * An interface for accessing extended graphics state.
 * 
 */
public interface GraphicsState {
    Color getBackground();

    Locale getLocale();

    int getFlags();

    Color getForeground();

    int getKey();

    int getMode();

    int getPaletteIndex();

    int getPositionX();

    int getPositionY();

    /**
     * The setters throw ConfigException once the policy is locked, so callers must handle failure
     * on each step.
     */
    void setErrorDetails(int errorClass, int number, String message) throws ConfigException;

    void setTypeB() throws ConfigException;
}
