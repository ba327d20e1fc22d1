package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class DriveEntity extends NetworkAccount {
	public static final String SCHEME = "drive://";
	
	public String extra;
	
	@Override
	public void loadFromCursor(Cursor cursor){
		super.loadFromCursor(cursor);
		
		// Column name must match saveToValues.
		extra = cursor.getString(cursor.getColumnIndex("extra"));
	}
	
	@Override
	public void saveToValues(ContentValues values){
		super.saveToValues(values);
		
		values.put("extra", extra);
	}

	@Override
	public String getAddress() {
		return SCHEME + extra + "/";
	}

	@Override
	public int getType() {
		return NetworkType.DRIVE.getCode();
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_drive_24dp;
	}

	@Override
	public String getLabel() {
		return "Google Drive";
	}
	
	@Override
	public String getScheme(){
		return SCHEME;
	}
}
