/*
 * Posts text to a translation server on a new background thread and hands the outcome to
 * MainActivity.mHandler as a Message. The Message's Bundle carries the source, direction flag,
 * result, success flag and time. The what field is 1 for input requests and 2 otherwise, so the
 * handler can tell the two kinds of caller apart. The endpoint is chosen only by the target
 * language, and its direction is fixed in the URL's query string.
 */
package Tookit;

import DataBase.ACache;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quavetor.trans.main.ConstantNet;
import com.quavetor.trans.main.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class OnLineTranslate {

	private final static String E2C_SERVER = ConstantNet.SERVER + "/trans/ts/rq?from=cw&to=zh";
	private final static String C2E_SERVER = ConstantNet.SERVER + "/trans/ts/rq?from=zh&to=cw";
	
	public static void Translate(final String content,final String from,final String To,final Context context,final boolean IsInput )
	{
		new Thread(new Runnable() {            
            @Override  
            public void run() {
        		boolean IsSuccess=true;
        		Bundle bundle = new Bundle();
        		// The Bundle is attached before it is filled. setData keeps a reference to that
        		// same Bundle object, so the later puts still reach the handler.
        		Message datamsg = new Message();
        		if(IsInput)
        		{
        			datamsg.what = 1;
        		}else{
        			datamsg.what = 2;
        		}
        		datamsg.setData(bundle);
        		
        		try {
        			
        			bundle.putString("source", content);
        			HttpClient httpClient = new DefaultHttpClient();
        			HttpParams httpParameters = httpClient.getParams();
        			// Connection and read each time out after 6000 ms, and a timeout lands in the
        			// catch block below.
        			HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
        			HttpConnectionParams.setSoTimeout(httpParameters, 6000);
					//连接超时和Socket超时，他们的单位毫秒
        			
					//声明一个StringBuilder
        			StringBuilder sb = new StringBuilder();
        			ACache mCache = ACache.get(context);
        			mCache.getAsString("wzfy");
        			mCache.getAsString("anInt");
        			
					//连接
        			String curURL = "";
        			// Any target other than "zh" uses the Chinese-to-other endpoint and marks the
        			// source as Chinese. To="zh" uses the reverse endpoint with IsChinese false.
        			if(!To.equals("zh"))
        			{
        				//源语言是中文
        				bundle.putBoolean("IsChinese", true);
        				curURL = C2E_SERVER;
        			}else
        			{
        				bundle.putBoolean("IsChinese", false);
        				curURL = E2C_SERVER;
        			}
        			Log.i("ly", curURL);
					HttpPost request = new HttpPost(curURL);  
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("content", content));
					
					params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
					params.add(new BasicNameValuePair("appsecret", "YOUR_APP_SECRET"));
					try {
						request.setEntity(
							    new UrlEncodedFormEntity(params, "UTF-8"));
						request.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
					} catch (UnsupportedEncodingException e) {}
					
					
					// 发送请求   
					HttpResponse httpResponse = httpClient.execute(request); 	
					BufferedReader buffReader = new BufferedReader(
							new InputStreamReader(
									httpResponse.getEntity().getContent()));
					// Lines are joined without separators, so the JSON is parsed from one
					// continuous string.
					String strLine = buffReader.readLine();
					while (strLine != null) {
						sb.append(strLine);
						strLine = buffReader.readLine();

					}	    		    
					buffReader.close();
					httpClient.getConnectionManager().shutdown();
					
					System.out.println(sb.toString());

					JSONObject jb = new JSONObject(sb.toString());
					String  transResult;
					// A nonzero status field marks failure. The message from a second field is
					// then returned with an error prefix, and IsSuccess becomes false.
					if((int)jb.get("abc")!=0)
					{
						transResult = "出错："+jb.getString("abd");
						IsSuccess=false;
					}else
					{
						
						sb.delete(0, sb.length());
						sb.append(jb.getString("translation_result_app"));
						transResult = sb.toString();
						// Only one trailing newline is stripped, e.g. "你好\n" becomes "你好".
						if(transResult.endsWith("\n"))
							transResult=transResult.substring(0, transResult.length()-1);
						
					}
        			bundle.putString("target", transResult);
        			bundle.putBoolean("IsSuccess", IsSuccess);

        			SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			System.out.println(formatter.format(new Date()));
        			bundle.putString("time", formatter.format(new Date()));
				
        			// The message is sent from this worker thread, and the handler processes it on
        			// its own looper thread.
        			MainActivity.mHandler.sendMessage(datamsg);
				} catch (Exception e) {
					// On failure the text goes under the key transResult rather than target. Keys
					// already put before the exception, such as source and IsChinese, stay in the
					// Bundle.
					bundle.putString("transResult", "连接服务器失败！");
        			bundle.putBoolean("IsSuccess", false);

					e.printStackTrace();
					// the handler learns of the failure too
					MainActivity.mHandler.sendMessage(datamsg);
				}
            }
        }).start();
	}
}
