import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a bundled resource as text.
 */
public final class ResourceReader {
	
	public final String readText(String name) {
		StringBuffer sb;
		String str;
		InputStream is;
		byte[] aByte=new byte[1];

		//a stringbuffer for storing the resource text
		sb = new StringBuffer();
		str = "";
		
		try {
			is = getClass().getResourceAsStream(name);
			// loop until the end of the file
			while (is.read(aByte) != -1)
			{
				str = new String(aByte);
				// now add the string
				sb.append(str);
			}
			// close the inputstream
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch(NullPointerException ex) { //Resource not found: return an empty text
			// A missing resource gives a null stream, which lands here and returns empty text.
			return "";
		}

		// return the java string
		return sb.toString();
	}
	
}
