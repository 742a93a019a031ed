/*
 * Pairs an int image id with a subtitle for one card entry and has no logic beyond its
 * constructors, getters and setters.
 */
package com.hs.novasoft.itemclass;

/**
 * 我的校园卡对象
 */
public class OneCard {

	private int imgId;
	private String subTitle;

	/**
	 * Leaves imgId at 0 and subTitle null until the setters are called.
	 */
	public OneCard()
	{

	}
	
	/**
	 * 构造方法,用于设置卡的相应属性
	 * @param imgId
	 * @param subTitel
	 */
	public OneCard(int imgId,String subTitel)
	{
		this.imgId = imgId;
		this.subTitle = subTitel;
	}
	
	

	/**
	 * 获得图标ID
	 * @return
	 */
	public int getImgId() {
		return imgId;
	}

	/**
	 * 设置图标ID
	 * @param imgId
	 */
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	/**
	 * 获得小标题
	 * @return
	 */
	public String getSubTitel() {
		return subTitle;
	}

	/**
	 * 设置小标题
	 * @param subTitel
	 */
	public void setSubTitel(String subTitel) {
		this.subTitle = subTitel;
	}

	@Override
	public String toString() {
		return "OneCard [imgId=" + imgId + ", subTitel=" + subTitle + "]";
	}
	
	
	
}
