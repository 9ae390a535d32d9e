/*
 * Holds text-to-speech settings (language, speaker index, read speed, pitch and library directory)
 * and turns language and speaker into voice library file paths. getLibPath builds the pair of
 * Mandarin and English paths. NeedToReInitial compares language and speaker with another option.
 * The object round-trips through a Parcel in a fixed field order.
 */
package com.quavetor.speakit.ttsplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavetor.example.minilibtest.utils.MM;

/**
 * Tts参数类
 *
 */
public class PlayOption implements Parcelable {
    public static final int MANDARIN = 0;
    public static final int CANTONESE = 1;
    public static final int ENGLISH = 2;
    public static final int MAND_ENG = 3;
    public static final int CANT_ENG = 4;// 暂不处理

    public static final int DEF_READ_SPEED = 13;
    public static final int MAX_READ_SPEED = 30;
    public static final int MIN_READ_SPEED = 8;

    /**
     * Read once, when the class loads; the default library directory is its /lib subfolder.
     */
    public static final String sdCardPath = MM.getSDPath();
    // 发音人库文件，按语言和发音人索引
    private static final String[][] libPath = {
            { "/mandarin/xiaoyan.dat", "/mandarin/xiaoxu.dat" }, // 普通话
            {}, // 粤语，暂不实现
            { "/english/Jack.dat", "/english/xiaoxu_Eng.dat" }// 英语
    };

    /**
     * The no-argument constructor keeps these defaults: Mandarin, speaker 0, speed 10, pitch 10.
     */
    private int languageType = MANDARIN;

    private int speaker = 0, readSpeed = 10, pitch = 10;

    // 发音人库所在目录
    private String path = sdCardPath + "/lib";

    /**
     * Returns {mandarinLib, englishLib}, with an empty string for the language not used. For
     * example, MAND_ENG with speaker 1 gives path + "/mandarin/xiaoxu.dat" and path +
     * "/english/xiaoxu_Eng.dat". Each row holds two files, so speaker must be 0 or 1, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public String[] getLibPath() {
        String[] playLib = null;
        switch (languageType) {
        case MANDARIN:
            playLib = new String[] { path + libPath[MANDARIN][speaker], "" };
            break;
        case MAND_ENG:
            playLib = new String[] { path + libPath[MANDARIN][speaker], path + libPath[ENGLISH][speaker] };
            break;
        case ENGLISH:
            playLib = new String[] { "", path + libPath[ENGLISH][speaker] };
            break;
        // CANTONESE, CANT_ENG and any other value land here, so the result is null.
        default:
            break;
        }
        return playLib;
    }

    /**
     *
     * @param path
     *            库目录
     * @param languageType
     *            语言
     * @param speaker
     *            发音人
     * @param readSpeed
     *            朗读速度
     * @param pitch
     *            音调
     */
    public PlayOption(String path, int languageType, int speaker, int readSpeed, int pitch) {
        // Sets the four numeric fields first, then replaces the default library directory.
        this(languageType, speaker, readSpeed, pitch);
        this.path = path;
    }

    public PlayOption(int languageType, int speaker, int readSpeed, int pitch) {
        this.languageType = languageType;
        this.speaker = speaker;
        this.readSpeed = readSpeed;
        this.pitch = pitch;
    }

    /**
     * CREATOR uses this to rebuild an instance from a Parcel.
     */
    public PlayOption(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Debug text: the directory on the first line, the four numeric settings on the second.
     */
    public String PrintParams() {
        return String.format("libpath: %s\nlang:%d speaker:%d speed:%d pitch:%d", path, languageType, speaker, readSpeed, pitch);
    }

    /**
     * True when language or speaker differ, the only fields that choose library files. A change in
     * speed or pitch alone returns false.
     */
    public boolean NeedToReInitial(PlayOption newPlayOption) {
        return !(languageType == newPlayOption.getLanguageType() && speaker == newPlayOption.getSpeaker());
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public PlayOption() {
    }

    public int getLanguageType() {
        return languageType;
    }

    /**
     * 设置语言，在变化时发生改变
     */
    public void setLanguageType(int languageType) {
        if (this.languageType != languageType) {
            this.languageType = languageType;
        }
    }

    public int getSpeaker() {
        return speaker;
    }

    /**
     * The value is used as an index into a libPath row and is not range-checked.
     */
    public void setSpeaker(int sex) {
        if (speaker != sex) {
            speaker = sex;
        }
    }

    public int getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(int readSpeed) {
        if (this.readSpeed != readSpeed) {
            this.readSpeed = readSpeed;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(languageType);
        dest.writeInt(speaker);
        dest.writeInt(readSpeed);
        dest.writeInt(pitch);
        dest.writeString(path);
    }

    public void readFromParcel(Parcel in) {
        languageType = in.readInt();
        speaker = in.readInt();
        readSpeed = in.readInt();
        pitch = in.readInt();
        path = in.readString();
    }

    /**
     * The new instance shares only the path String, which is immutable.
     */
    public PlayOption copy() {
        return new PlayOption(path, languageType, speaker, readSpeed, pitch);
    }

    /**
     * Parcelable requires this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PlayOption> CREATOR = new Creator<PlayOption>() {

        @Override
        public PlayOption[] newArray(int size) {
            return new PlayOption[size];
        }

        @Override
        public PlayOption createFromParcel(Parcel source) {
            return new PlayOption(source);
        }
    };
}
