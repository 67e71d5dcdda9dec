/**
 * Hex dump of a text whose chars are bytes (0-255: the editor reads and writes ISO-8859-1).
 * Used by FileActions' Convert to HEX.
 */
public class HexDumper {

	// a line per 16 bytes: offset, the bytes in hex, the same bytes as characters
	// (non-printable ones as '.'), e.g. "00000000  41 42 0D 0A ...  AB.."
	public String dump(String text) {
		StringBuffer out=new StringBuffer();
		for(int offset=0;offset<text.length();offset+=16) {
			String bytes=text.substring(offset,Math.min(offset+16,text.length()));
			out.append(String.format("%08X ",offset));
			for(int i=0;i<16;i++)
				out.append(i<bytes.length() ? String.format(" %02X",(int)bytes.charAt(i)) : "   ");
			out.append("  ");
			for(int i=0;i<bytes.length();i++) {
				char c=bytes.charAt(i);
				out.append(c>=32 && c<127 ? c : '.');
			}
			out.append('\n');
		}
		return out.toString();
	}
}
