/*
 * Mutable holder for a byte array, which the callback interfaces take as a parameter.
 */
package com.quavetor.speakit.tts.engine;

public class ByteBuffer {
    public byte[] arrBytes;
}
