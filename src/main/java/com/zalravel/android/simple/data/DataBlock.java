package com.zalravel.android.simple.data;

/** 服务器返回的原始数据块 */
public class DataBlock {
}
