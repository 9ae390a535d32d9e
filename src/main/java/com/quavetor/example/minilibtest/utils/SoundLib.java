/*
 * Holds a file name, a target string and a count that starts at two.
 */
package com.quavetor.example.minilibtest.utils;

/**
 * 負責讀庫的結構
 */
class SoundLib {
	public String fileName;
	public String target;
	public int count = 2;
}
