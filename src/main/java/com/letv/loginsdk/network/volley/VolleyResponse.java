package com.letv.loginsdk.network.volley;

/**
 * 网络请求结果状态
 */
public class VolleyResponse {

    public enum NetworkResponseState {
        /** 请求成功并解析出结果 */
        SUCCESS,
        /** 请求未能发出, 例如地址为空 */
        PRE_FAIL,
        /** 没有网络 */
        NETWORK_NOT_AVAILABLE,
        /** 连接或读取失败, 或服务器返回非2xx */
        NETWORK_ERROR,
        /** 返回内容无法解析 */
        RESULT_ERROR,
        /** 结果没有更新 */
        RESULT_NOT_UPDATE
    }
}
