package com.dravovio.life3.Tipos;

/**
 * A phone contact offered in the invite list: name, photo URI (Phone.PHOTO_URI, may be null) and
 * phone number.
 */
public class TipoPhoneContact {
	private String name;
	private String picId;
	private String phone;

	public TipoPhoneContact(String name, String picId, String phone) {
		this.name = name;
		this.picId = picId;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}
	public String getPicId() {
		return picId;
	}
	public String getPhone() {
		return phone;
	}
}
