/*
 * Holds a client device's descriptive attributes (hardware flags, telephony and cell identifiers,
 * location, device identifiers, maker and model) as plain strings, extending ParamList. Every one
 * of its 21 fields has a matching getter and setter that store or return the value as given, with
 * no parsing, validation or defaults, so a field is null until its setter is called.
 */
package com.jalsavan.analytics.objects;

public class ClientDataList extends ParamList {
	/**
	 * Yes/no facts such as is_mobile_device, have_wifi or is_jail_break are kept as strings rather
	 * than booleans, so their encoding is whatever the caller sets; this class never interprets
	 * them.
	 */
	private String cell_id;
	private String is_mobile_device;
	private String have_wifi;
	private String network;
	private String lac;
	private String phone_type;
	private String have_bt;
	private String producer;
	private String have_gps;
	private String mccmnc;
	/**
	 * Coordinates are stored as text, so any numeric format or precision is decided by whoever
	 * calls setLon and setLat.
	 */
	private String lon;
	private String imsi;
	private String lat;
	private String have_gravity;
	private String is_jail_break;
	
	
	/**
	 * The underscore-prefixed identifiers keep the underscore in their accessor names, such as
	 * get_imei and set_mac, unlike the camel-case accessors of the other fields.
	 */
	private String _imei;
	private String _androidid;
	private String _mac;

	private String _openudid;

	private String manufacturer;
	private String model;

	/**
	 * Leaves every field null; callers fill the object through the setters.
	 */
	public ClientDataList() {

	}



	public String get_imei() {
		return _imei;
	}

	public void set_imei(String _imei) {
		this._imei = _imei;
	}

	public String get_androidid() {
		return _androidid;
	}

	public void set_androidid(String _androidid) {
		this._androidid = _androidid;
	}

	public String get_mac() {
		return _mac;
	}

	public String get_openudid() {
		return _openudid;
	}

	public void set_openudid(String _openudid) {
		this._openudid = _openudid;
	}
	public void set_mac(String _mac) {
		this._mac = _mac;
	}
	
	
	


	/**
	 * Like every getter here, returns null when the matching setter has not been called, so
	 * callers must handle a missing value.
	 */
	public String getIsJailBreak() {
		return this.is_jail_break;
	}

	public void setIsJailBreak(String is_jail_break) {
		this.is_jail_break = is_jail_break;
	}

	public String getCellId() {
		return this.cell_id;
	}

	public void setCellId(String cell_id) {
		this.cell_id = cell_id;
	}

	public String getIsMobileDevice() {
		return this.is_mobile_device;
	}

	public void setIsMobileDevice(String is_mobile_device) {
		this.is_mobile_device = is_mobile_device;
	}

	public String getHaveWifi() {
		return this.have_wifi;
	}

	public void setHaveWifi(String have_wifi) {
		this.have_wifi = have_wifi;
	}

	public String getNetwork() {
		return this.network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getLac() {
		return this.lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getPhoneType() {
		return this.phone_type;
	}

	public void setPhoneType(String phone_type) {
		this.phone_type = phone_type;
	}

	public String getHaveBt() {
		return this.have_bt;
	}

	public void setHaveBt(String have_bt) {
		this.have_bt = have_bt;
	}

	public String getProducer() {
		return this.producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getHaveGps() {
		return this.have_gps;
	}

	public void setHaveGps(String have_gps) {
		this.have_gps = have_gps;
	}

	public String getMccmnc() {
		return this.mccmnc;
	}

	public void setMccmnc(String mccmnc) {
		this.mccmnc = mccmnc;
	}

	public String getLon() {
		return this.lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getImsi() {
		return this.imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getLat() {
		return this.lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getHaveGravity() {
		return this.have_gravity;
	}

	public void setHaveGravity(String have_gravity) {
		this.have_gravity = have_gravity;
	}



	public String getManufacturer() {
		return this.manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = model;
	}

}
