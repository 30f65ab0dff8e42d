/*
 * Immutable value whose three public fields are set once in the constructor; nothing here reads
 * type or builds addresses from the suffixes.
 */
package cn.peldarel.baobao.sdk;

/**
 * A picture size that the picture server serves, with the suffixes of its addresses.
 */
public class ImageStyle {

    public final int type;
    public final String suffix;
    public final String ssSuffix;

    public ImageStyle(int type, String suffix, String ssSuffix) {
        this.type = type;
        this.suffix = suffix;
        this.ssSuffix = ssSuffix;
    }
}
