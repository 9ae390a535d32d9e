package com.quavetor.speakit.tts.engine;

/**
 * This class is to implement data type of pointer of long integer
 * 
 */
public class LongInt {
    /**
     * Mutable holder so a native call can write a value back.
     */
    public long nValue;
}
