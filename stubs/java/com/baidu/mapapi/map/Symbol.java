// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

/** 样式：填充色、填充状态、线宽、边线 */
public class Symbol {
	private Color color;
	private int status, lineWidth;
	private Stroke stroke;

	/** 颜色，各分量0-255 */
	public class Color {
		public int red, green, blue, alpha;

		public Color() {
		}

		// ARGB整数
		public Color(int argb) {
			alpha = argb >>> 24;
			red = (argb >> 16) & 0xFF;
			green = (argb >> 8) & 0xFF;
			blue = argb & 0xFF;
		}
	}

	/** 边线 */
	public static class Stroke {
		public int strokeWidth;
		public Color color;

		public Stroke(int strokeWidth, Color color) {
			this.strokeWidth = strokeWidth;
			this.color = color;
		}
	}

	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		this.color = color;
		this.status = status;
		this.lineWidth = lineWidth;
		this.stroke = stroke;
	}
}
