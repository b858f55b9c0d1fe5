public class BufferPatcher
{
	private static int[] scratchBuffer = new int[3];
	public static byte[] overlayPayload(byte[] src, byte[] payload)
	{
		byte[] result = new byte[src.length];
		System.arraycopy(src, 0, result, 0, src.length);
		System.arraycopy(payload, 0, result, 41, payload.length);
		return result;
	}
}
