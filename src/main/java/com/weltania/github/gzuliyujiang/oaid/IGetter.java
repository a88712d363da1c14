package com.weltania.github.gzuliyujiang.oaid;

/**
 * 设备标识获取回调接口
 */
public interface IGetter {
    /**
     * 成功获取OAID时回调
     */
    void onOAIDGetComplete(String oaid);

    /**
     * 获取OAID出错时回调
     */
    void onOAIDGetError(Exception error);
}
