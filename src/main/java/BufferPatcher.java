/**
 * Copies a byte array and overwrites bytes from a fixed offset with a second array.
 */
public class BufferPatcher
{
	private static int[] scratchBuffer = new int[3];
	public static byte[] overlayPalette(byte[] src, byte[] palette)
	{
		byte[] result = new byte[src.length];
		System.arraycopy(src, 0, result, 0, src.length);
		System.arraycopy(palette, 0, result, 41, palette.length);
		return result;
	}
}
