/*
 * Base for stored network accounts: loadFromCursor reads the _id and account columns, and
 * saveToValues writes account and type, with subclasses adding their own columns. Accounts sort by
 * scheme position in NetworkType.SCHEMES, then by name ignoring case.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class NetworkAccount implements Comparable
{
	public String accountName;
	/**
	 * Stays -1 until loadFromCursor reads the _id column.
	 */
	public int rowId = -1;
	
	/**
	 * The drawable that stands for the account in lists and the drawer.
	 */
	public abstract int getIconRes();
	
	public abstract String getLabel();
	
	public abstract String getAddress();
	
	public abstract int getType();
	
	public abstract String getScheme();
	
	@Override
	public int compareTo(Object other)
	{
		return compareAccount((NetworkAccount)other);
	}
	
	public void loadFromCursor(Cursor cursor)
	{
		this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		this.accountName = cursor.getString(cursor.getColumnIndex("account"));
	}
	public void saveToValues(ContentValues values)
	{
		values.put("account", this.accountName);
		values.put("type", Integer.valueOf(getType()));
	}
	public int compareAccount(NetworkAccount anotherAccount)
	{
		if(anotherAccount == null)
		{
			return 0;
		}
		int result = Integer.valueOf(NetworkType.SCHEMES.indexOf(getScheme())).compareTo(Integer.valueOf(NetworkType.SCHEMES.indexOf(anotherAccount.getScheme())));
		if(result == 0)
		{
			// A null name on either side, like a null other account, compares as equal.
			if(this.accountName == null || anotherAccount.accountName == null)
			{
				return 0;
			}
			else
			{
				return this.accountName.toLowerCase().compareTo(anotherAccount.accountName.toLowerCase());
			}
		}
		else
		{
			return result;
		}
	}
}
