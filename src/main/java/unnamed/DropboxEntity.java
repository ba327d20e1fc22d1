package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class DropboxEntity extends NetworkAccount {
	
	public String extra;

	@Override
	public void loadFromCursor(Cursor cursor) {
		super.loadFromCursor(cursor);
		
		// Column name must match saveToValues.
		extra = cursor.getString(cursor.getColumnIndex("extra"));
	}

	@Override
	public int getType() {
		return NetworkType.DROPBOX.getCode();
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_dropbox_24dp;
	}

	@Override
	public void saveToValues(ContentValues values) {
		super.saveToValues(values);
		
		values.put("extra", extra);
	}

	@Override
	public String getAddress() {
		return SCHEME + extra + "/";
	}

	@Override
	public String getLabel() {
		return "Dropbox";
	}

	@Override
	public String getScheme() {
		return DropboxEntity.SCHEME;
	}
	
	public static final String SCHEME = "dropbox://";
}
