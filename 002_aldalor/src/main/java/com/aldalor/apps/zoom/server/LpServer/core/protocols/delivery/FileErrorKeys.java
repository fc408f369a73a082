/*
 * Holds the resource keys for delivery protocol error messages. FileDeliveryProtocol passes these
 * same strings as literals, so a renamed key must match those literals and the resource bundle.
 */
package com.aldalor.apps.zoom.server.LpServer.core.protocols.delivery;

/**
 * Constants class holding key strings for Delivery protocol errors.
 */
public class FileErrorKeys {
  public static final String DISABLED_ERROR_KEY = "File.Error.disabled";
  public static final String MISSING_REQUEST_OBJECT_KEY = "File.Error.missingRequestObject";
  public static final String MISSING_REQUEST_OBJECT_VALUE_KEY = "File.Error.missingRequestObjectValue";
  public static final String MISSING_COMMAND_KEY = "File.Error.missingCommand";
  public static final String UNKNOWN_TOKEN_KEY = "File.Error.unknownToken";
  public static final String UNKNOWN_COMMAND_KEY = "File.Error.unknownCommand";
}
