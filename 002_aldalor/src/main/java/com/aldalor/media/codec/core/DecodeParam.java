package com.aldalor.media.codec.core;

/**
 * Options given to a decoder.
 */
public interface DecodeParam
{
}
