/** Records 170-172, a colour script: the sequence of ball colours ColorPicker plays. */
class ColorScript {
    int format;

    int height;

    int sequenceLength;

    int packedLength;

    /**
     * Each byte is read & 127 and taken modulo the wave's colour count.
     */
    byte[] sequence;
}
