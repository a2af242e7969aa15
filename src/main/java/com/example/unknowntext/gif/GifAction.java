/*
 * Callback reporting whether decoding a GIF frame succeeded, and its index.
 */
package com.example.unknowntext.gif;

public interface GifAction {
	/** Gif解码使用
	 * 下面这个接口是为Gif解码过程定义的，正常是不用管的 
	 */
	public void parseOk(boolean parseStatus,int frameIndex);
}
