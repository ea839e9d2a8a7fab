package com.zalravel.android.simple.base;

/** 可以发起跳转的页面 */
public interface PageHost {
}
