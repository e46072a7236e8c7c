// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

/** 地图上的兴趣点（仅作回调参数类型） */
public class MapPoi {
}
