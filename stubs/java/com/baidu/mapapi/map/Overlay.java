// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

/** 覆盖物基类 */
public abstract class Overlay {
}
