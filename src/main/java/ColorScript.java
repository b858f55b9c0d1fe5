/** Plain data record: four ints and a byte buffer. */
class ColorScript {
    int format;

    int height;

    int frameCount;

    int duration;

    byte[] pixels;
}
