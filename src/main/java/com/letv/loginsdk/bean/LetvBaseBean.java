package com.letv.loginsdk.bean;

import java.io.Serializable;

/**
 * 数据实体基类
 */
public interface LetvBaseBean extends Serializable {
}
