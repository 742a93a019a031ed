package com.hs.novasoft.customView;

/**
 * 对自定义控件拉动的实现
 *
 */
public interface Pullable {
	
	/**
	 * 判断是否可以下拉
	 */
	boolean canPullDown();
	/**
	 * 判断是否可以上拉
	 */
    public boolean canPullUp();
    
    
}
