/**
 * Loads resource bytes, overlaying patch data when present. Ids matching mask 0x6000000 with clear
 * 0x00FF0000 bits load through ResourceLoader.remap, taking entry index as base and index+2 as
 * patch; other ids load directly.
 */
public class PatchedResourceLoader
{
    public static byte[] applyPatch(byte[] source, byte[] patchData)
    {
        // A null patch returns the source unchanged.
        if (patchData == null)
        {
            return source;
        }
        return BufferPatcher.overlayPalette(source, patchData);
    }

    public static byte[] loadResource(int resourceId)
    {
        if ((resourceId & 0x1F000000) == 0x6000000)
        {
            int index = resourceId & 0x7FFF;
            int check = resourceId & 0x00FF0000;
            if (check == 0)
            {
                byte[] src = ResourceLoader.loadBytes(ResourceLoader.remap[index]);
                byte[] patch = ResourceLoader.loadBytes(ResourceLoader.remap[index + 2]);

                return applyPatch(src, patch);
            }
        }
        return ResourceLoader.loadBytes(resourceId);
    }

    public static byte[] loadCombinedResource(int imageId, int patchId)
    {
        byte[] data = loadResource(imageId);
        byte[] patch = ResourceLoader.loadBytes(patchId);
        return applyPatch(data, patch);
    }
}
