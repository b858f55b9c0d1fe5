/*
 * Loads resources by 32-bit id through static state shared by every method, with one Hashtable
 * cache for byte arrays and decoded strings. An id is first redirected through the remap table
 * when its bits 24-28 equal 6. It is then served from the cache, from an entry in a pack, or from
 * a classpath file. readIndex must run before remapped or locale ids are used, and selectLocale
 * chooses which pack stands in for pack number 0xFF. A pack is read forward only: packStream and
 * packStreamPos record how far it has been consumed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceLoader {

	public static int lastLength;
	public static boolean showStringIds;
	public static boolean noCache;
	public static int loadIndex;
	public static int loadCount;
	public static boolean paused;
	public static int  currentPack, packStreamPos;
	public static int[]  entryIds, entryOffsets;
	public static DataInputStream packStream;
	public static byte[] lastData;
	private static byte[] buf = new byte[128];
	public static Hashtable cache = new Hashtable();
	public static String[] localeCodes, localeNames;
	public static int[]  localePacks, remap;
	public static int selectedLocale;

	public static void readIndex() {
		try {
			// The index holds an int count, then that many remap ints, then a byte count of
			// locales, each with a code, a name and a pack id.
			DataInputStream in = openStream(0x200901EF);

			remap = new int[in.readInt()];

			for(int i = 0; i < remap.length; i++)
				remap[i] = in.readInt();

			int count = in.readUnsignedByte();
			localeCodes = new String[count];
			localeNames = new String[count];
			localePacks = new int[count];

			for(int i = 0; i < count; i++) {
				localeCodes[i] = in.readUTF();
				localeNames[i] = in.readUTF();
				localePacks[i] = in.readInt();
			}
		} catch(IOException ioe) {
		}
	}

	public static void selectLocale(String name) {
		selectedLocale = 0;
		// An unknown code leaves locale 0 selected. The cache is cleared so that text loaded for
		// the previous locale is not returned again.
		if(!"multi".equals(name)) {
			for(int i = 0; i < localeCodes.length; i++)
				if(localeCodes[i].equals(name)) {
					selectedLocale = i;
					break;
				}
		} else
			selectedLocale = -1;
		cache.clear();
	}

	public static byte[] loadBytes(int id) {
		if((id & 0x1F000000) == 0x06000000)
			id = remap[id & 0x7FFF];

		byte[] data = null;
		Integer key = new Integer(id);

		// Ids whose bits 24-28 equal 1 skip the cache lookup and are read again on each call.
		if((id & 0x1F000000) != 0x01000000)
			data = (byte[])cache.get(key);

		if(data == null) {
			DataInputStream in;
			in = ResourceLoader.openStream(id);
			if(in != null) {
				try {
					// lastData is set when openStream has already read a pack entry in full.
					// Otherwise a non-negative lastLength gives an exact size to read, and a
					// negative one means the stream is read to its end in 128-byte chunks.
					if(lastData != null)
						data = lastData;
					else if(lastLength >= 0) {
						data = StreamUtil.readBytes(in, lastLength);
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int read;

						while((read = in.read(buf)) != -1)
							out.write(buf, 0, read);
						in.close();

						data = out.toByteArray();
					}
					if(data != null)
						cache.put(key, data);
				} catch(IOException ioe) {
				}
			}
		}

		if(noCache)
			cache.remove(key);

		return data;
	}

	public static DataInputStream openStream(int id) {
		if((id & 0x1F000000) == 0x06000000)
			id = remap[id & 0x7FFF];

		// These are reset on every call so that loadBytes sees only this call's outcome.
		lastLength = -1;
		lastData = null;

		try {
			Integer key = new Integer(id);
			byte[] data = null;

			if((id & 0x1F000000) != 0x01000000)
				data = (byte[])cache.get(key);

			if(noCache)
				cache.remove(key);

			if(data != null) {
				lastLength = data.length;
				return new DataInputStream(new ByteArrayInputStream(data));
			} else if((id & 0x20000000) != 0) {
				// For example, id 0x20030005 gives pack 3 and entry 5.
				int pack = (id & 0xFF0000) >>> 16, index = (id & 0x7FFF),
						offset;

				if(pack == 0xFF)
					pack = localePacks[selectedLocale] & 0x7FFF;

				if(pack != currentPack)
					openPack(pack);

				// A linear search on the low 15 bits. The next entry's offset marks where this one
				// ends, which is why entryOffsets has count + 1 slots.
				for(index = 0; index < entryIds.length; index++)
					if((entryIds[index] & 0x7FFF) == (id & 0x7FFF))
						break;

				offset = entryOffsets[index];

				int length = entryOffsets[index + 1] - offset;

				// An entry behind the current position forces the pack to reopen. For example,
				// with the position at 100 and an entry at 140 of length 20, the code skips 40,
				// reads 20 and leaves the position at 160.
				if(offset < packStreamPos)
					openPack(pack);

				if((offset -= packStreamPos) > 0)
					packStream.skip(offset);

				data = StreamUtil.readBytes(packStream, length);
				DataInputStream stream = new DataInputStream(
						new ByteArrayInputStream(lastData = data));

				packStreamPos += offset + length;

				return stream;
			} else {
				// A missing file gives null. For example, id 0x1A opens "/1a".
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

	/**
	 * Pack header: flags (bit 15 means sequential ids, bit 14 means 4-byte offsets), a count, an
	 * optional first id, per-entry ids and offsets, and a final int end offset.
	 */
	public static void openPack(int id) {
		try {
			if(packStream != null)
				packStream.close();

			currentPack = id & 0x7FFF;
			packStream = openStream(currentPack);

			int flags = packStream.readUnsignedShort();
			boolean sequential = (flags & 0x8000) != 0;
			boolean wideOffsets = (flags & 0x4000) != 0;

			int count = packStream.readUnsignedShort();
			entryIds = new int[count];
			entryOffsets = new int[count + 1];

			// Position of the stream after the header.
			packStreamPos = 4 + count * 2 + 4;
			if(wideOffsets)
				packStreamPos += count * 2;

			int firstId = 0;

			if(sequential) {
				firstId = packStream.readUnsignedShort();
				packStreamPos += 2;
			}

			for(int i = 0; i < count; i++) {
				if(sequential)
					entryIds[i] = firstId + i;
				else {
					entryIds[i] = packStream.readUnsignedShort();
					packStreamPos += 2;
				}

				// Entry ids carry the pack number and bit 0x20000000, so they can be passed
				// straight back to openStream.
				entryIds[i] |= (id & 0x7FFF) << 16 | 0x20000000;
				entryOffsets[i] = wideOffsets ? packStream.readInt() :
						packStream.readUnsignedShort();
			}

			entryOffsets[count] = packStream.readInt();

		} catch(IOException ioe) {
		}
	}

	/**
	 * Ids in pack 0xFF appear as decimal text while showStringIds is set. The decoded String
	 * overwrites the cached bytes under the same key, and any exception yields null.
	 */
	public static String loadString(int id) {
		if(showStringIds && (id & 0x20000000) != 0 &&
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
		// Ids of type 5 hold an unsigned-short count and then that many ints. Ids of type 8 give
		// the entry ids of that pack, and any other id comes back as a one-element array.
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
			openPack(id);
			return entryIds;
		} else
			return new int[] { id };
	}

	public static byte[][] loadAll(int[] ids) {
		byte[][] data = new byte[ids.length][];

		// loadIndex and loadCount show progress. While paused is set, the loop polls every 100 ms
		// before the next item.
		for(loadIndex = 0, loadCount = ids.length;
				loadIndex < ids.length; loadIndex++) {
			while(paused) MathUtil.sleep(100);

			data[loadIndex] = loadBytes(ids[loadIndex]);
		}

		return data;
	}

	public static void evict(int id) {
		cache.remove(new Integer(id));
	}
}
