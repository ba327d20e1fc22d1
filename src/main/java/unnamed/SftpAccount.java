package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class SftpAccount extends NetworkEntity {

	public String keyFilePath;
	
	@Override
	public void loadFromCursor(Cursor cursor) {
		super.loadFromCursor(cursor);
		// Must stay paired with saveToValues on the extra4 column.
		this.keyFilePath = cursor.getString(cursor.getColumnIndex("extra4"));
	}

	@Override
	public void saveToValues(ContentValues row) {
		super.saveToValues(row);
		row.put("extra4", keyFilePath);
	}
	
	@Override
	public int getType() {
		return NetworkType.SFTP.getCode();
	}

	@Override
	public String getLabel() {
		return "SFTP";
	}

	@Override
	public String getScheme() {
		return "sftp://";
	}

}
