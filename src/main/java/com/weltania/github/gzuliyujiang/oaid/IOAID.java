package com.weltania.github.gzuliyujiang.oaid;

/**
 * 设备匿名标识符接口
 */
public interface IOAID {
    /**
     * 判断设备是否支持匿名标识符
     *
     * @return true / false 支持 / 不支持
     */
    boolean supported();

    /**
     * 获取匿名设备标识符，获取到结果会通过 {@link IGetter#onOAIDGetComplete(String)} 回调。
     */
    void doGet(IGetter listener);
}
