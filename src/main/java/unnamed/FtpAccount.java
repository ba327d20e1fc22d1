/*
 * Holds FTP account settings, defaulting to port 21 and connection mode 2, and stores the mode as
 * text in the extra4 column.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class FtpAccount extends NetworkEntity
{
	public int connectionMode;
	
	public FtpAccount()
	{
		super();
		this.connectionMode = 2;
		this.port = 21;
	}
	
	public void loadFromCursor(Cursor cursor)
	{
		super.loadFromCursor(cursor);
		String extra = cursor.getString(cursor.getColumnIndex("extra4"));
		try
		{
			// Only a stored value of exactly 0 changes the mode; any other number, such as 2 or
			// 21, keeps the default 2, and unparsable text is only logged.
			int flags = Integer.parseInt(extra);
			if(flags == 0)
			{
				this.connectionMode = 0;
			}
		}
		catch(NumberFormatException e)
		{
			AppLog.logException("Error when parsing FTP flags: " + extra, e);
		}
	}
	
	public void saveToValues(ContentValues values)
	{
		super.saveToValues(values);
		values.put("extra4", "" + connectionMode);
	}
	
	public int getType()
	{
		return NetworkType.FTP.getCode();
	}
	
	public String getLabel()
	{
		return "FTP";
	}

	@Override
	public String getScheme()
	{
		return "ftp://";
	}
}
