package com.zalravel.android.simple.base;

/** 交给每个页面构造函数的宿主回调 */
public interface PageCallback extends IPageCallback {
}
