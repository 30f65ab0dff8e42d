/*
 * Plain settings holder passed to BBSdk.init; its public fields are read directly and default to
 * null and false.
 */
package cn.peldarel.baobao.sdk;

/**
 * SDK配置
 */
public class BBConfig {

    /**
     * 保存图片、字体和缓存的目录
     */
    public String mDefaultFolder;

    /**
     * 是否下载自定义字体
     */
    public boolean mNeedDownloadFont;

    public BBConfig() {
    }
}
