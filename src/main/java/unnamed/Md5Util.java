/*
 * Hashes a string with MD5 and returns the 32-character lowercase hex digest, padding each
 * single-digit byte with a leading zero; any exception returns an empty string.
 */
package unnamed;

import java.security.MessageDigest;

public class Md5Util
{
	public static String md5(String data)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = messageDigest.digest(data.getBytes());
			StringBuilder stringBuilder = new StringBuilder();
			for(byte md5Byte:md5Bytes)
			{
				int number = md5Byte & 0xff;
				String hex = Integer.toHexString(number);
				if(hex.length() < 2)
				{
					stringBuilder.append(0);
				}
				stringBuilder.append(hex);
			}
			return stringBuilder.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

}
