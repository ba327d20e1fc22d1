/*
 * Lists the network account types with the numeric codes written to the type column, and
 * createAccount maps a stored code back to a new account object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The NetworkType enumeration holds all supported network account type.
 * 
 */
public enum NetworkType
{
	DRIVE(0),
	DROPBOX(1),
	ONEDRIVE(2),
	FTP(3),
	FTPS(4),
	SFTP(5);
	
	private int code;
	
	public static final List<String> SCHEMES;
	
	/**
	 * This order, not the codes, decides account sorting in compareAccount, so the FTP-family
	 * schemes come before the cloud ones.
	 */
	static
	{
		SCHEMES = new ArrayList<String>();
		SCHEMES.add("ftp://");
		SCHEMES.add("ftps://");
		SCHEMES.add("sftp://");
		SCHEMES.add("drive://");
		SCHEMES.add("dropbox://");
		SCHEMES.add("onedrive://");
	}
	
	NetworkType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
	
	public static NetworkAccount createAccount(int type)
	{
		if(type == FTP.getCode())
		{
			return new FtpAccount();
		}
		else if(type == FTPS.code)
		{
			return new FtpsAccount();
		}
		else if(type == SFTP.code)
		{
			return new SftpAccount();
		}
		else if(type == DRIVE.code)
		{
			return new DriveEntity();
		}
		else if(type == DROPBOX.code)
		{
			return new DropboxEntity();
		}
		else if(type == ONEDRIVE.code)
		{
			return new OneDriveAccount();
		}
		else
		{
			// Any code other than 0 to 5 has no account class.
			throw new IllegalArgumentException("Unsupported network type: [" + type + "].");
		}
	}
}
