/*
 * Static helpers shared by the app. They classify text by character ranges, append sentence-ending
 * punctuation, keep MainActivity's capped chat list, write that list to a tab-separated file, copy
 * asset trees to storage and load skin backgrounds from assets. The asset helpers read the static
 * context, so setContext must be called before CopyAssetToSdcard or getDrawableFromAssets.
 * Although the class extends Activity, every member is static.
 */
package Tookit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quavetor.trans.main.ChatEntity;
import com.quavetor.trans.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Tool extends Activity {

	private static final String[] punctual = { "，", "。", "？", "！", "’", "；", "：", "－" };
	public static Context context;

	public static void setContext(Context _context) {
		context = _context;
	}

	
	
	/**
	 * 判断文本中的字符是否都在允许的范围内（ASCII、中文及全角符号、代理对字符）
	 * @param strName
	 * @return
	 */
	public static boolean Ischinese(String strName) {
		// Scans UTF-16 units and stops at the first one outside the accepted ranges. An empty
		// string returns true. "ab中" returns true, while Cyrillic "д" (0x0434) and even 0xFF
		// itself return false, because the first range is strictly below 0xFF.
		boolean bIsChinese = true;
		char[] ch = strName.toCharArray();
		for (int i = 0; i < ch.length;) {
			int ci = ch[i] & 0xffff;
			if (ci < 0xFF)
			{
				// latin
				
			}
			else if ((ci >= 0x1D00) && (ci < 0x2C7F))
				;// 音标扩展及其他符号
			else if ((ci >= 0x3000) && (ci <= 0x303F))
				; // CJK_SYMBOLS_AND_PUNCTUATION
			else if ((ci >= 0xFF00) && (ci <= 0xFFEF))
				; // 半角全角字符 char ff00~ffef
			else if ((ci >= 0x4E00) && (ci <= 0x9FBF))
				; // U+4E00~9FBF
			else if ((ci >= 0xF900) && (ci <= 0xFFEF))
				; // U+F900-FFEF
			else if (ci >= 0xD800 && ci <= 0xDFFF)
			{
				
				// Each surrogate unit of a pair is accepted on its own, and continue skips the
				// generic print below.
				System.out.println("emoj:" + String.format("%04X", ci));
				i++;
				//emoji
				continue;
			}
			else
			{
				System.out.println( "no chinese :" + String.format("%04X", ci));
				bIsChinese = false;
				break;
			}
			System.out.println("chinese:" + String.format("%04X", ci));
			i++;
		}
		System.out.println("中文："+bIsChinese);
		return bIsChinese;
	}

	/**
	 * 在文字后补充算符，如果已经有的话，就不补充
	 * @param strName
	 * @param bIsChinese
	 * @return
	 */
	public static String AddPunctual(String strName, boolean bIsChinese) {

		if (strName == null || strName.trim().length() == 0)
			return strName;
		String[] strPunctual = { ".", "?", "!", "。", "？", "！" };
		boolean bHasPunctual = false;
		// Only the final character is checked. "Hello" with bIsChinese false becomes "Hello.", and
		// "Hi " becomes "Hi ." because the trailing space is not punctuation.
		String theEnding = strName.substring(strName.length() - 1);
		System.out.println("ending:" + theEnding);
		for (int i = 0; i < strPunctual.length; i++) {
			if (strPunctual[i].equals(theEnding)) {
				bHasPunctual = true;
				break;
			}
		}
		String strTTS = strName;
		if (!bHasPunctual) {
			if (bIsChinese)
				strTTS += "。";
			else
				strTTS += ".";
		}
		return strTTS;
	}

	/**
	 * 将列表的数据写入到文件中
	 * @param fileName
	 */
	public static void WriteToFile(String fileName) {
		WriteToFile(MainActivity.chatList, fileName);
	}

	/**
	 * Writes one line per entry: source, target, time and true or false, separated by tabs. Any
	 * existing file is replaced, and null fields are written as "null".
	 */
	public static void WriteToFile(List<ChatEntity> chatList, String fileName) {
		FileWriter fw = null;

		System.out.println("write file:" + chatList.size());
		try {
			fw = new FileWriter(fileName);
			for (int i = 0; i < chatList.size(); i++) {
				ChatEntity chat = chatList.get(i);
				fw.write(chat.getSource() + "\t");
				fw.write(chat.getTarget() + "\t");
				fw.write(chat.getChatTime() + "\t");
				fw.write((chat.isComeMsg()==true?"true":"false") + "\n");
			}
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加单个聊天列表实体
	 * @param strSource	显示源文本
	 * @param strTarget	显示目标文本
	 * @param strChatTime	显示翻译时间
	 * @param bComeMsg	是否为收到的消息
	 * @param bPinyin	显示是否启用拼音功能 
	 */
	public static void AddChatEntity(String strSource, String strTarget, String strChatTime, boolean bComeMsg,
			boolean bPinyin) {
		ChatEntity chat = new ChatEntity();
		chat.setSource(strSource);
		chat.setTarget(strTarget);
		chat.setComeMsg(bComeMsg);
		chat.setChatTime(strChatTime);
		chat.setPinyin(bPinyin);
		// Once the list holds saveCount entries, the oldest entry (index 0) is dropped before the
		// new one is added. With saveCount 50 and 50 entries, the size stays 50.
		if (MainActivity.chatList.size() < MainActivity.saveCount) {
			MainActivity.chatList.add(chat);
		} else {
			MainActivity.chatList.remove(0);

			MainActivity.chatList.add(chat);
		}
	}
	/**
	 * 复制assets文件夹及其子目录到sd卡中
	 * @param assetPath
	 * @param savePath
	 */
	public static void CopyAssetToSdcard(String assetPath, String savePath) {
		try {
			// AssetManager.list returns an empty array for a plain file or a missing path, so in
			// that case nothing is copied.
			String fileNames[] = context.getAssets().list(assetPath);// 获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {// 如果是目录
				for (int i = 0; i < fileNames.length; i++) {
					// These three names are skipped at every depth of the tree, not only at the
					// top.
					if (fileNames[i].equals("images") || fileNames[i].equals("webkit")
							|| fileNames[i].equals("sounds"))
						continue;
					String subFileName = "";
					// At the root, the empty path avoids a leading "/" in the asset name.
					if ("".equals(assetPath))
						subFileName = fileNames[i];
					else
						subFileName = assetPath + "/" + fileNames[i];

					// A name without a dot is treated as a directory and recursed into. An
					// extensionless file therefore lists as empty and is not copied.
					if (fileNames[i].indexOf(".") == -1) {
						CopyAssetToSdcard(subFileName, savePath + "/" + fileNames[i]);
					} else {

						File file = new File(savePath, fileNames[i]);
						File pathParent = file.getParentFile();
						if (!pathParent.exists()) {
							pathParent.mkdirs();
						}
						file.createNewFile();
						System.out.println("write file:" + file.getPath());
						FileOutputStream fos = new FileOutputStream(file);
						// The file is copied in 1024-byte chunks until read returns no more bytes.
						byte[] buff = new byte[1024];

						InputStream inputStream = context.getAssets().open(subFileName);
						int len;
						while ((len = inputStream.read(buff)) > 0) {
							fos.write(buff, 0, len);
						}
						inputStream.close();
						fos.close();
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从assets中读取图片背景
	 * @param skinType
	 * @param fileName
	 * @return
	 */
	public static Drawable getDrawableFromAssets(int skinType, String fileName) {
		InputStream inputStream;
		Bitmap bitmap = null;

		// skinType 2 and "bg" give the asset path "skin/2/bg.png".
		fileName = "skin/" + skinType + "/" + fileName + ".png";

		AssetManager assets = context.getResources().getAssets();

		try {
			inputStream = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ImageUtil.bitmapToDrawable(bitmap);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void SetViewBackground(View view, String fileName) {
		if (view == null)
			return;
		// setBackground exists only from API level 16, so older levels use the deprecated
		// setBackgroundDrawable.
		if (MainActivity.API_LEVEL < 16)
			view.setBackgroundDrawable(getDrawableFromAssets(MainActivity.skinType, fileName));
		else
			view.setBackground(getDrawableFromAssets(MainActivity.skinType, fileName));
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void SetViewBackground(View view, Drawable drawable) {
		// Unlike the String overload, this one does not check view for null before using it.
		if (MainActivity.API_LEVEL < 16)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackground(drawable);
	}
	/**
	 * 回收图片占用的内存资源
	 * @param drawable
	 */
	public static void recycleBitmapResource(Drawable drawable) {
		if(null != drawable){
			Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
			// The isRecycled check avoids recycling the same bitmap twice.
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}
}
