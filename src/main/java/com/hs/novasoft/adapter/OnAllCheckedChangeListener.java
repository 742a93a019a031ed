package com.hs.novasoft.adapter;

/**
 * 监听全部选择标识的改变
 *
 */
public interface OnAllCheckedChangeListener {

    /**
     *是否为全部选中
     */
    public void isAllChecked(boolean allChecked);
}
