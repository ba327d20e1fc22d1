package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stores two digits in "extra4": the connection mode, then 1 for implicit TLS or 0 for explicit.
 * For example, mode 2 with implicit TLS gives "21". The port defaults to 990.
 */
public class FtpsAccount extends FtpAccount
{
	public boolean implicitTls;

	public FtpsAccount()
	{
		super();
		this.implicitTls = true;
		this.port = 990;
	}
	
	public void loadFromCursor(Cursor cursor)
	{
		super.loadFromCursor(cursor);
		String extra = cursor.getString(cursor.getColumnIndex("extra4"));
		try
		{
			// If the first digit parses but the rest fails, the mode is already applied and only
			// implicitTls keeps its default. A null or empty value is logged.
			String sMode = extra.substring(0, 1);
			int flags = Integer.parseInt(sMode);
			if(flags == 0)
			{
				this.connectionMode = 0;
			}
			sMode = extra.substring(1);
			flags = Integer.parseInt(sMode);
			if(flags == 0)
			{
				this.implicitTls = false;
			}
		}
		catch(Exception e)
		{
			AppLog.logException("Error when parsing FTPS flags: " + extra, e);
		}
	}
	
	public void saveToValues(ContentValues values)
	{
		super.saveToValues(values);
		values.put("extra4", "" + connectionMode + (this.implicitTls ? 1 : 0));
	}
	
	public int getType()
	{
		return NetworkType.FTPS.getCode();
	}
	
	public String getLabel()
	{
		return "FTPS";
	}

	@Override
	public String getScheme()
	{
		return "ftps://";
	}
}
