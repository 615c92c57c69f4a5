/*
 * Declares an empty public class with no fields or methods.
 */
package com.letv.lecloud.solar.utils;

public class FormatSpeed {
}
