/*
 * Holds one ring's fields as strings. Besides the getters and setters, get(name) reads any
 * declared field by its name through reflection, so a caller can pick a field with a string key.
 */
package com.zenvidor.qjcl.api.entity;

/**
 * 铃音信息
 */
public class RingInfo {
	private String image;// 封面地址
	private String price;// 价格
	private String ringcode;// 铃音代码
	/**
	 * Has a setter and no getter; it can still be read through get("ringid").
	 */
	private String ringid;
	private String ringname;
	private String ringurl;// 试听地址
	private String singer;
	private String usefullife;// 有效期
	private String mr;// 1 默认铃音

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRingcode() {
		return ringcode;
	}

	public void setRingcode(String ringcode) {
		this.ringcode = ringcode;
	}

	public void setRingid(String ringid) {
		this.ringid = ringid;
	}

	public String getRingname() {
		return ringname;
	}

	public void setRingname(String ringname) {
		this.ringname = ringname;
	}

	public String getRingurl() {
		return ringurl;
	}

	public void setRingurl(String ringurl) {
		this.ringurl = ringurl;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getUsefullife() {
		return usefullife;
	}

	public void setUsefullife(String usefullife) {
		this.usefullife = usefullife;
	}

	public String getMr() {
		return mr;
	}

	public void setMr(String mr) {
		this.mr = mr;
	}

	/**
	 * 按属性名取值，如 "ringcode"；没有该属性时抛出 IllegalArgumentException
	 */
	public String get(String name) {
		try {
			// getDeclaredField finds RingInfo's own fields, private ones included. A null value
			// makes toString throw, and that is caught and rethrown as IllegalArgumentException
			// too, so a field never set fails like an unknown name. Renaming a field changes the
			// key callers must pass.
			return RingInfo.class.getDeclaredField(name).get(this).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
