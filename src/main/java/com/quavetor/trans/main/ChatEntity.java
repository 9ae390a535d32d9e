/*
 * A chat record that Android can pass between components as a Parcelable; the parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package com.quavetor.trans.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One translation in the chat list: the text, its translation, when, and which side it came from.
 */
public class ChatEntity implements Parcelable {
	private String source;
	private String target;
	private String chatTime;
	private boolean comeMsg;
	/**
	 * readChatLog in LoadingActivity never sets this, so entries loaded from the log have it
	 * false.
	 */
	private boolean pinyin;

	public ChatEntity() {
	}

	protected ChatEntity(Parcel in) {
		source = in.readString();
		target = in.readString();
		chatTime = in.readString();
		// Booleans travel as ints, and any non-zero value reads back as true.
		comeMsg = in.readInt() != 0;
		pinyin = in.readInt() != 0;
	}

	/**
	 * Required by the Parcelable contract: Android looks up this static field by name to rebuild
	 * single entries and arrays.
	 */
	public static final Creator<ChatEntity> CREATOR = new Creator<ChatEntity>() {
		@Override
		public ChatEntity createFromParcel(Parcel in) {
			return new ChatEntity(in);
		}

		@Override
		public ChatEntity[] newArray(int size) {
			return new ChatEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// If this order changes without the same change in the parcel constructor, the reading
		// side would assign values to the wrong fields.
		dest.writeString(source);
		dest.writeString(target);
		dest.writeString(chatTime);
		dest.writeInt(comeMsg ? 1 : 0);
		dest.writeInt(pinyin ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public boolean isComeMsg() {
		return comeMsg;
	}

	public void setComeMsg(boolean comeMsg) {
		this.comeMsg = comeMsg;
	}

	public boolean isPinyin() {
		return pinyin;
	}

	public void setPinyin(boolean pinyin) {
		this.pinyin = pinyin;
	}
}
