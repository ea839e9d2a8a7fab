/*
 * Static fields, so every instance and panel reads and writes one single copy.
 */
package com.zalravel.android.simple.layout.hkstocktong;

/** 排序列表请求的参数(面板填写请求时共用): 起始位置、个数、排序字段、方向(1 降序, 0 升序)、代码串. */
public class SortState {
    public static int sortCount, listStartPos, sortStartPos, sortDirection, upDown, sortType;
    public static String stockCode = "";
}
