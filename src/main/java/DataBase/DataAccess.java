/*
 * Wraps SqlHelper calls on the attention table, turning cursor rows into ChatEntity lists and
 * ChatEntity fields into ContentValues for inserts and updates. The constructor seeds the static
 * NumOfAttention from the first column of the last row it reads, and InsertIntoAttention
 * increments that counter to make each new row's ID, so a DataAccess must be built before any
 * insert. The counter is static, so every instance shares it. Deletes and updates find rows by
 * comparing the ID column with a string.
 */
package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.quavetor.trans.main.ChatEntity;

import java.util.ArrayList;

public class DataAccess
{
	private SqlHelper helper = new SqlHelper();// 操作辅助类
	public Context context;
	/**
	 * Shared by all instances and holds the last ID handed out. DeleteFromAttention and DeleteAll
	 * leave it unchanged, so IDs keep rising after rows are removed.
	 */
	public static int NumOfAttention;
	public static boolean ifContinue;
	public DataAccess(Context context)
	{
		// The constructor queries through its parameter, because the context field is only
		// assigned at the end.
		Cursor cursor = helper.Query(context, SqlHelper.ATTENTION_TABLE, null, null, null, null, null, null);
		if(cursor == null)
		{
			NumOfAttention = 0;
		}else if(cursor.getCount() == 0)
		{
			NumOfAttention = 0;
		}else
		{
			// The last row's first column is parsed as the counter. If that row holds ID "7", the
			// counter becomes 7 and the next insert uses "8". A non-numeric value there throws
			// NumberFormatException.
			if(cursor.moveToLast())
			{
				NumOfAttention = Integer.parseInt(cursor.getString(0));
			}
		}
		if(cursor != null)
		{
			cursor.close();
		}
		this.context =context;
		
	}
	/*****************************************************************************************************/
	/**
	 *  Parameters : selection : string format for the " where " command
	 *               
	 *               String[] selectionArgs : string array for the "?" mark inside selection,
	 *               
	 * for example: DbHelper.COL_ID + " = " + " ? and " + DbHelper.COL_NAME + " = " + "?";
	 *              selectionArgs: new String[]{ "1", "Alptug" }; 
	 */

/**
	 *                 QueryAttention 方法用于查询出数据记录  
	 *                  每一条记录读取5个属性(ID,SOURCE,TARGET,TIME,ISCOME)
	 * @param selection ： 查询用的格式是 DbHelper.COL_ID + " = " + " ? and " + DbHelper.COL_NAME + " = " + "?"
	 * @param SelectionArr：值数组 如上面的语句 您可以使用  new String[]{ "1", "Alptug" }; 
	 * @return 查找到的值，返回类型为Arraylist<ChatEntity>
	 */
	public ArrayList<ChatEntity> QueryAttention(String selection,String[] SelectionArr)
	{
		String table = SqlHelper.ATTENTION_TABLE;
		Cursor cursor=helper.Query(context, table,null,selection, SelectionArr, null, null, null);
		ArrayList<ChatEntity> ChatList = new ArrayList<ChatEntity>();

		// moveToFirst is false on an empty result, so the method returns an empty list rather than
		// null. Columns are read by position in the order ID, SOURCE, TARGET, TIME, ISCOME.
		if(cursor !=null&&cursor.moveToFirst()){
			do{
				ChatEntity chat=new ChatEntity();
				chat.setId(cursor.getString(0));
				chat.setSource(cursor.getString(1));
				chat.setTarget(cursor.getString(2));
				chat.setChatTime(cursor.getString(3));
				// ISCOME is stored as 1 for a received message, so any other value reads back as
				// false.
				chat.setComeMsg(cursor.getInt(4)==1); 
				ChatList.add(chat);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return ChatList;
	}
	/**
	 * Same row mapping as the two-argument version, with orderBy passed through as the sort clause
	 * and each row's ID printed to standard output.
	 */
	public ArrayList<ChatEntity> QueryAttention(String selection,String[] SelectionArr,String orderBy)
	{
		String table = SqlHelper.ATTENTION_TABLE;
		Cursor cursor=helper.Query(context, table,null,selection, SelectionArr, null, null, orderBy);
		ArrayList<ChatEntity> ChatList = new ArrayList<ChatEntity>();
		
		if(cursor !=null&&cursor.moveToFirst()){
			do{
				ChatEntity chat=new ChatEntity();
				System.out.println("order id:"+cursor.getString(0));
				chat.setId(cursor.getString(0));
				chat.setSource(cursor.getString(1));
				chat.setTarget(cursor.getString(2));
				chat.setChatTime(cursor.getString(3));
				chat.setComeMsg(cursor.getInt(4)==1); 
				ChatList.add(chat);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return ChatList;
	}
	/*****************************************************************************************************/
	/**
	 * 用于将数据插入到Attention表格中，ID为当前记录数加1
	 */
	public void InsertIntoAttention(ChatEntity chat)
	{
	
		ContentValues cv=new ContentValues();
		// The new ID is one past NumOfAttention, which then counts the new row.
		cv.put("ID", String.valueOf(++NumOfAttention));
		Log.i("insert id :", (String)cv.get("ID"));
		cv.put("SOURCE", chat.getSource());
		cv.put("TARGET", chat.getTarget());
		cv.put("TIME", chat.getChatTime());
		// Written as 1 or 0 so that the getInt(4)==1 test in QueryAttention reads the flag back.
		cv.put("ISCOME", (chat.isComeMsg())?1:0);

		cv.put("Setnetwork", chat.getSetnetwork());
		cv.put("isPinyin", chat.getisPinyin());

		helper.Insert(context, SqlHelper.ATTENTION_TABLE, cv);
	}
	/**
	 * 用于从表格中删除指定ID的数据
	 */
	public void DeleteFromAttention(String id){
		// id is passed to String.valueOf(Object), so a null id becomes the text "null" and matches
		// no numeric ID.
		helper.Delete(context, SqlHelper.ATTENTION_TABLE, "ID = ?", new String[]{String.valueOf(id)});
	}
	
	public void DeleteAll(){
		// NumOfAttention is not reset, so inserts after this continue from the old count.
		helper.DeleteTable(context, SqlHelper.ATTENTION_TABLE);
	}
	/**
	 * 用于更新表格中的数据
	 */
	public void UpdateAttention(ChatEntity chat){
		ContentValues cv=new ContentValues();
		cv.put("ID", chat.getId());
		cv.put("SOURCE", chat.getSource());
		cv.put("TARGET", chat.getTarget());
		cv.put("TIME", chat.getChatTime());
		cv.put("ISCOME", chat.isComeMsg()?1:0);
		cv.put("Setnetwork", chat.getSetnetwork());
		
		cv.put("isPinyin", chat.getisPinyin());

		// Every column, including ID, is rewritten on the row whose ID equals chat.getId().
		helper.Update(context, SqlHelper.ATTENTION_TABLE, cv, "ID = ?", new String[]{String.valueOf(chat.getId())});
	}
	
}
