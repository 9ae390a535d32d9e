/*
 * Copies a named asset into the external cache directory, then asks the system to open the copy as
 * an Android package. It returns false only when an IOException is thrown during the copy.
 */
package Tookit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller {

	/**
	 * Copies the APK from the assets to the external cache and opens the installer on it.
	 */
	public static boolean installFromAssets(Context context, String assetName) {
		try {
			File apk = new File(context.getExternalCacheDir(), assetName);
			InputStream in = context.getAssets().open(assetName);
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[1024];
			int len;
			// The loop ends at end of stream, where read returns -1.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed because the context passed in may be the application rather than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
