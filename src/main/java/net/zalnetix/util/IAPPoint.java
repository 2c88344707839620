/*
 * Plain holder for one purchase point's settings, with a getter and setter per field. IAPJosnUtil
 * sets only position, isClear, isTwice, isShow and percent. Until set, price is 0, isShow and
 * isClear are true, isTwice is false and percent is 50.
 */
package net.zalnetix.util;

public class IAPPoint {
	private int position;
	private int price = 0;
	/**
	 * The string fields skuID, name, productID, desc and type stay null until set.
	 */
	private String skuID;
	private String name;
	private String productID;
	private String desc;
	public String getDesc() {
		return desc;
	}

	private String type;
	private boolean isShow = true;
	private boolean isTwice = false;
	private boolean isClear = true;
	private int percent = 50;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSkuID(String skuID) {
		this.skuID = skuID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setIsTwice(boolean isTwice) {
		this.isTwice = isTwice;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setIsClear(boolean isClear) {
		this.isClear = isClear;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getPosition() {
		return position;
	}

	public String getSkuID() {
		return skuID;
	}

	public String getName() {
		return name;
	}

	public String getProductID() {
		return productID;
	}

	public String getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getPercent() {
		return percent;
	}

	public boolean getIsClear() {
		return isClear;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public boolean getIsTwice() {
		return isTwice;
	}
}
