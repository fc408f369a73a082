package com.aldalor.media.codec.core;

/**
 * Options given to an encoder.
 */
public interface EncodeParam
{
}
