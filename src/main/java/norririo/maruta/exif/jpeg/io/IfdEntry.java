/*
 * Holds one IFD entry; reset allocates two ten-slot rational arrays, and assign copies all ten
 * pairs into the existing arrays while sharing the bytes array by reference.
 */
package norririo.maruta.exif.jpeg.io;

/**
 * IFDの1エントリ(タグ、型、個数、値)です. 有理数は分子・分母を10組まで持ちます.
 */
public class IfdEntry {
	public short tag;
	public short type;
	public int count;
	public int value;
	public int[] numerators = null;
	public int[] denominators = null;
	public byte[] bytes = null;

	public IfdEntry() {
		reset();
	}

	/**
	 * The copy gets its own rational arrays but the same bytes array as src.
	 */
	public static IfdEntry duplicate(IfdEntry src) {
		IfdEntry entry = new IfdEntry();
		entry.assign(src);
		return entry;
	}

	public void reset() {
		tag = 0;
		type = 0;
		count = 0;
		value = 0;
		numerators = new int[10];
		denominators = new int[10];
		bytes = null;
	}

	public void assign(IfdEntry src) {
		System.arraycopy(src.numerators, 0, numerators, 0, 10);
		System.arraycopy(src.denominators, 0, denominators, 0, 10);
		tag = src.tag;
		type = src.type;
		count = src.count;
		value = src.value;
		bytes = src.bytes;
	}
}
