package com.ixdeto.sdk.pushstream.parameter;

/**
 * 推流输入参数
 */
public class PushStreamParameterIn {
}
