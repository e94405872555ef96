import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a bundled resource as text.
 */
public final class ResourceReader {
	
	public final String readText(String name) {
		String str;
		InputStream is;
		byte[] aByte=new byte[1];
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();

		str = "";
		
		try {
			is = getClass().getResourceAsStream(name);
			// loop until the end of the file
			while (is.read(aByte) != -1)
			{
				// keep the byte: the text is decoded whole, so a character of several bytes stays one
				bytes.write(aByte[0]);
			}
			// close the inputstream
			is.close();
			str = new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch(NullPointerException ex) { //Resource not found: return an empty text
			// A missing resource gives a null stream, which lands here and returns empty text.
			return "";
		}

		// return the java string
		return str;
	}
	
}
