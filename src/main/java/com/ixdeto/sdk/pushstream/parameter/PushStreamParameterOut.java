package com.ixdeto.sdk.pushstream.parameter;

/**
 * 推流输出参数
 */
public class PushStreamParameterOut {
}
