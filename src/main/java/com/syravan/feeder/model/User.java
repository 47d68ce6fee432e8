/*
 * A serializable, cloneable bean for the logged-in user's account and profile. Every field but
 * status is a String, including numeric ones such as height, weight, age and the birth date parts.
 * A caller fills it through the setters and can copy it with clone. The class keeps no invariants
 * between its fields, so any value, including null, is accepted as set.
 */
package com.syravan.feeder.model;

import java.io.Serializable;

/**
 * The logged-in user (table t_user); month is 1-based, sex "0"/"1", avatar a Base64 image.
 */
public class User implements Serializable, Cloneable {
	private String id;
	private String loginId;
	private String password;
	private String phone;
	private String qq;
	private String weixin;
	private String weibo;
	private String email;
	private String name;
	private String nickName;
	private String address;
	private String sex;
	/**
	 * Height, weight, age and the date parts are text. A caller must parse them and handle null,
	 * empty or non-numeric strings itself.
	 */
	private String height;
	private String weight;
	private String exerciseFrequency;
	/**
	 * Stored next to year, month and day. Nothing in this class derives age from them or keeps
	 * them in agreement.
	 */
	private String age;
	private String year;
	private String month;
	private String day;
	private String timeStamp;
	private String signInfo;
	private String identifier;
	private String imageURL;
	/**
	 * The Base64 image text can be large. A clone shares the same String, and the text travels
	 * with the object whenever it is serialized.
	 */
	private String avatar;
	private String country;
	private String province;
	private String city;
	private String profile;
	private String level;
	private String title;
	private String titleDesc;
	private String registerType;
	private String loginStatus;
	private String mobileAuth;
	/**
	 * The only int field, so it defaults to 0 until set, while the String fields default to null.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getExerciseFrequency() {
		return exerciseFrequency;
	}

	public void setExerciseFrequency(String exerciseFrequency) {
		this.exerciseFrequency = exerciseFrequency;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(String signInfo) {
		this.signInfo = signInfo;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleDesc() {
		return titleDesc;
	}

	public void setTitleDesc(String titleDesc) {
		this.titleDesc = titleDesc;
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public String getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getMobileAuth() {
		return mobileAuth;
	}

	public void setMobileAuth(String mobileAuth) {
		this.mobileAuth = mobileAuth;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Object.clone makes a field-by-field copy. Every field is a String or an int, and Strings
	 * cannot change, so calling a setter on the copy leaves the original untouched and the
	 * reverse.
	 */
	@Override
	public Object clone() {
		// The class implements Cloneable, so super.clone does not throw here.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Turns the checked exception into an unchecked error, so callers of clone need no try
			// block.
			throw new AssertionError(e);
		}
	}
}
