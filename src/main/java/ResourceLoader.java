import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceLoader {

	public static int lastLength;
	public static boolean compactMode;
	public static boolean noCache;
	public static int loadIndex;
	public static int loadCount;
	public static boolean paused;
	public static int  currentFile, streamPos;
	public static int[]  entryIds, entryOffsets;
	public static DataInputStream in;
	public static byte[] lastData;
	private static byte[] buf = new byte[128];
	public static Hashtable cache = new Hashtable();
	public static String[] names, values;
	public static int[]  lengths, remap;
	public static int selected;

	public static void readIndex() {
		try {
			DataInputStream in = openStream(0x200901EF);

			remap = new int[in.readInt()];

			for(int i = 0; i < remap.length; i++)
				remap[i] = in.readInt();

			int count = in.readUnsignedByte();
			names = new String[count];
			values = new String[count];
			lengths = new int[count];

			for(int i = 0; i < count; i++) {
				names[i] = in.readUTF();
				values[i] = in.readUTF();
				lengths[i] = in.readInt();
			}
		} catch(IOException ioe) {
		}
	}

	public static void selectBank(String name) {
		selected = 0;
		if(!"multi".equals(name)) {
			for(int i = 0; i < names.length; i++)
				if(names[i].equals(name)) {
					selected = i;
					break;
				}
		} else
			selected = -1;
		cache.clear();
	}

	public static byte[] loadBytes(int id) {
		if((id & 0x1F000000) == 0x06000000)
			id = remap[id & 0x7FFF];

		byte[] r = null;
		Integer key = new Integer(id);

		if((id & 0x1F000000) != 0x01000000)
			r = (byte[])cache.get(key);

		if(r == null) {
			DataInputStream in;
			in = ResourceLoader.openStream(id);
			if(in != null) {
				try {
					if(lastData != null)
						r = lastData;
					else if(lastLength >= 0) {
						r = StreamUtil.readBytes(in, lastLength);
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int read;

						while((read = in.read(buf)) != -1)
							out.write(buf, 0, read);
						in.close();

						r = out.toByteArray();
					}
					if(r != null)
						cache.put(key, r);
				} catch(IOException ioe) {
				}
			}
		}

		if(noCache)
			cache.remove(key);

		return r;
	}

	public static DataInputStream openStream(int id) {
		if((id & 0x1F000000) == 0x06000000)
			id = remap[id & 0x7FFF];

		lastLength = -1;
		lastData = null;

		try {
			Integer key = new Integer(id);
			byte[] r = null;

			if((id & 0x1F000000) != 0x01000000)
				r = (byte[])cache.get(key);

			if(noCache)
				cache.remove(key);

			if(r != null) {
				lastLength = r.length;
				return new DataInputStream(new ByteArrayInputStream(r));
			} else if((id & 0x20000000) != 0) {
				int file = (id & 0xFF0000) >>> 16, index = (id & 0x7FFF),
						offset;

				if(file == 0xFF)
					file = lengths[selected] & 0x7FFF;

				if(file != currentFile)
					openFile(file);

				for(index = 0; index < entryIds.length; index++)
					if((entryIds[index] & 0x7FFF) == (id & 0x7FFF))
						break;

				offset = entryOffsets[index];

				int skip = entryOffsets[index + 1] - offset;

				if(offset < streamPos)
					openFile(file);

				if((offset -= streamPos) > 0)
					in.skip(offset);

				r = StreamUtil.readBytes(in, skip);
				DataInputStream de = new DataInputStream(
						new ByteArrayInputStream(lastData = r));

				streamPos += offset + skip;

				return de;
			} else {
				String path = "/" + Integer.toHexString(id & 0x7FFF);

				InputStream in =
						(ResourceLoader.class.getResourceAsStream(path));

				if(in == null)
					return null;

				return new DataInputStream(in);
			}

		} catch(IOException ioe) {
		}

		return null;
	}

	public static void openFile(int id) {
		try {
			if(in != null)
				in.close();

			currentFile = id & 0x7FFF;
			in = openStream(currentFile);

			int flags = in.readUnsignedShort();
			boolean sequential = (flags & 0x8000) != 0;
			boolean wideOffsets = (flags & 0x4000) != 0;

			int count = in.readUnsignedShort();
			entryIds = new int[count];
			entryOffsets = new int[count + 1];

			// Position of the stream after the header.
			streamPos = 4 + count * 2 + 4;
			if(wideOffsets)
				streamPos += count * 2;

			int firstId = 0;

			if(sequential) {
				firstId = in.readUnsignedShort();
				streamPos += 2;
			}

			for(int i = 0; i < count; i++) {
				if(sequential)
					entryIds[i] = firstId + i;
				else {
					entryIds[i] = in.readUnsignedShort();
					streamPos += 2;
				}

				entryIds[i] |= (id & 0x7FFF) << 16 | 0x20000000;
				entryOffsets[i] = wideOffsets ? in.readInt() :
						in.readUnsignedShort();
			}

			entryOffsets[count] = in.readInt();

		} catch(IOException ioe) {
		}
	}

	public static String loadString(int id) {
		if(compactMode && (id & 0x20000000) != 0 &&
				(id & 0xFF0000) >> 16 == 0xFF)
			return String.valueOf(id);

		if(id == 0 || id == 0x7FFF)
			return null;

		try {
			Integer key = new Integer(id);
			Object o = cache.get(key);

			if(o instanceof String)
				return (String)o;

			String s = new String(loadBytes(id), "UTF-8");

			if(noCache)
				cache.remove(key);
			else {
				cache.put(key, s);
			}

			return s;
		} catch(Exception e) {
		}

		return null;
	}

	public static int[] loadIntArray(int id) {
		if((id & 0x1F000000) == 0x05000000) {
			try {
				DataInputStream in = openStream(id);
				int[] array = new int[in.readUnsignedShort()];

				for(int i = 0; i < array.length; i++)
					array[i] = in.readInt();

				in.close();
				return array;
			} catch(IOException e) {
			}
		}
		if((id & 0x1F000000) == 0x08000000) {
			openFile(id);
			return entryIds;
		} else
			return new int[] { id };
	}

	public static byte[][] loadAll(int[] ids) {
		byte[][] r = new byte[ids.length][];

		for(loadIndex = 0, loadCount = ids.length;
				loadIndex < ids.length; loadIndex++) {
			while(paused) MathUtil.sleep(100);

			r[loadIndex] = loadBytes(ids[loadIndex]);
		}

		return r;
	}

	public static void evict(int id) {
		cache.remove(new Integer(id));
	}
}
