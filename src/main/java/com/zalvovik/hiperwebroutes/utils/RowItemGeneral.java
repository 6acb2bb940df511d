package com.zalvovik.hiperwebroutes.utils;

/**
 * Holds one list row in one of two field sets: record rows (title, codes, txt1 to txt8, status,
 * latitude/longitude) or route stops (sort_order, route and asset ids, facility, times, lat/lng).
 * Each constructor fills only its own set. Other String fields stay null, and icon and position
 * stay 0.
 */
public class RowItemGeneral {

	/**
	 * Set only by the position constructor or setPosition; 0 otherwise.
	 */
	private int position;
	private String title;
	private String module_code;
	private String service_type_code;
	/**
	 * No constructor sets this; it stays null until setType is called.
	 */
	private String type;
	private int icon;
	private String status;
	private String txt1;
	private String txt2;
	private String txt3;
	private String txt4;
	private String txt5;
	private String txt6;
	private String txt7;
	private String txt8;
	private String txtPriority;
	private String rec_status;
	/**
	 * latitude/longitude and lat/lng are separate pairs: setLatitude does not change getLat, and
	 * the reverse holds too.
	 */
	private String latitude;
	private String longitude;
	private String rec_id;
	private String request_date;
	private String due_date;
	private String wo_type;
	private String planner_notes;

	// General
	public RowItemGeneral(String titleValue, String module_code, String service_type_code, int icon, String txt1,
			String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
			String priority, String statusRecord, String status, String latitudeValue, String longitudeValue,
			String recID) {
		// The constructors are told apart only by argument count. Since nearly all arguments are
		// Strings, putting two values in the wrong order still compiles. In this one, priority
		// goes to txtPriority, statusRecord to rec_status, and status to status.
		this.title = titleValue;
		this.module_code = module_code;
		this.service_type_code = service_type_code;
		this.icon = icon;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
		this.txtPriority = priority;
		this.rec_status = statusRecord;
		this.status = status;
		this.latitude = latitudeValue;
		this.longitude = longitudeValue;
		this.rec_id = recID;
	}

	/**
	 * This is the only constructor that sets planner_notes; every other one leaves it null.
	 */
	public RowItemGeneral(String titleValue, String module_code, String service_type_code, int icon, String txt1,
			String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
			String priority, String statusRecord, String status, String latitudeValue, String longitudeValue,
			String recID, String request_date, String due_date, String wo_type, String planner_notes) {
		this.title = titleValue;
		this.module_code = module_code;
		this.service_type_code = service_type_code;
		this.icon = icon;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
		this.txtPriority = priority;
		this.rec_status = statusRecord;
		this.status = status;
		this.latitude = latitudeValue;
		this.longitude = longitudeValue;
		this.rec_id = recID;
		this.request_date = request_date;
		this.due_date = due_date;
		this.wo_type = wo_type;
		this.planner_notes = planner_notes;
	}

	/**
	 * Same as the 22-argument form but without planner_notes, which stays null.
	 */
	public RowItemGeneral(String titleValue, String module_code, String service_type_code, int icon, String txt1,
			String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
			String priority, String statusRecord, String status, String latitudeValue, String longitudeValue,
			String recID, String request_date, String due_date, String wo_type) {
		this.title = titleValue;
		this.module_code = module_code;
		this.service_type_code = service_type_code;
		this.icon = icon;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
		this.txtPriority = priority;
		this.rec_status = statusRecord;
		this.status = status;
		this.latitude = latitudeValue;
		this.longitude = longitudeValue;
		this.rec_id = recID;
		this.request_date = request_date;
		this.due_date = due_date;
		this.wo_type = wo_type;
	}

	/**
	 * Leaves module and service codes, icon, status, priority and coordinates unset.
	 * getModuleCode() returns null for these rows.
	 */
	public RowItemGeneral(int position, String title, String txt1, String txt2, String txt3, String txt4, String txt5,
			String txt6, String txt7, String txt8) {
		super();
		this.position = position;
		this.title = title;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
	}

	/**
	 * request_date and due_date are set here, but wo_type and planner_notes stay null.
	 */
	public RowItemGeneral(String titleValue, String module_code, String service_type_code, int icon, String txt1,
						  String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
						  String priority, String statusRecord, String status, String latitudeValue, String longitudeValue,
						  String recID, String request_date, String due_date) {
		this.title = titleValue;
		this.module_code = module_code;
		this.service_type_code = service_type_code;
		this.icon = icon;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
		this.txtPriority = priority;
		this.rec_status = statusRecord;
		this.status = status;
		this.latitude = latitudeValue;
		this.longitude = longitudeValue;
		this.rec_id = recID;
		this.request_date = request_date;
		this.due_date = due_date;
	}

	/**
	 * Leaves latitude, longitude and rec_id null, so map or lookup code must cope with missing
	 * coordinates.
	 */
	public RowItemGeneral(String titleValue, String module_code, String service_type_code, int icon, String txt1,
						  String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
						  String priority, String statusRecord, String status) {
		this.title = titleValue;
		this.module_code = module_code;
		this.service_type_code = service_type_code;
		this.icon = icon;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
		this.txtPriority = priority;
		this.rec_status = statusRecord;
		this.status = status;
	}

	/**
	 * Declared partway through the class; Java allows constructors to assign it regardless of
	 * position. getAsset_type and getAssetType read this same field.
	 */
	private String asset_type;

	/**
	 * The int icon in fourth position keeps this from clashing with the 17-String route
	 * constructor.
	 */
	public RowItemGeneral(String titleValue, String module_code, String service_type_code, int icon, String txt1,
						  String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
						  String priority, String statusRecord, String status, String asset_type) {
		this.title = titleValue;
		this.module_code = module_code;
		this.service_type_code = service_type_code;
		this.icon = icon;
		this.txt1 = txt1;
		this.txt2 = txt2;
		this.txt3 = txt3;
		this.txt4 = txt4;
		this.txt5 = txt5;
		this.txt6 = txt6;
		this.txt7 = txt7;
		this.txt8 = txt8;
		this.txtPriority = priority;
		this.rec_status = statusRecord;
		this.status = status;
		this.asset_type = asset_type;
	}

	/**
	 * Alias of getPriority; both read txtPriority.
	 */
	public String getRequest_date() {
		return request_date;
	}

	public String getDue_date() {
		return due_date;
	}

	public String getWo_type() {
		return wo_type;
	}

	public String getTxtPriority() {
		return txtPriority;
	}

	public void setTxtPriority(String txtPriority) {
		this.txtPriority = txtPriority;
	}

	/**
	 * Alias of getModuleCode; both return the same field.
	 */
	public String getModule_code() {
		return module_code;
	}

	public String getService_type_code() {
		return service_type_code;
	}

	public void setService_type_code(String service_type_code) {
		this.service_type_code = service_type_code;
	}

	public String getAsset_type() {
		return asset_type;
	}

	public void setAsset_type(String asset_type) {
		this.asset_type = asset_type;
	}

	/**
	 * Alias of getRecID; both read rec_id.
	 */
	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	/**
	 * Kept as text. If rows are ordered by comparing this string, "10" sorts before "9".
	 */
	private String sort_order;

	public String getSort_order() {
		return sort_order;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}

	private String route_id;

	public String getRoute_id() {
		return route_id;
	}

	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}

	private String route_detail_id;

	public String getRoute_detail_id() {
		return route_detail_id;
	}

	public void setRoute_detail_id(String route_detail_id) {
		this.route_detail_id = route_detail_id;
	}

	private String asset_id;

	public String getAsset_id() {
		return asset_id;
	}

	public void setAsset_id(String asset_id) {
		this.asset_id = asset_id;
	}

	private String asset_code;

	public String getAsset_code() {
		return asset_code;
	}

	public void setAsset_code(String asset_code) {
		this.asset_code = asset_code;
	}

	private String asset_desc;

	public String getAsset_desc() {
		return asset_desc;
	}

	public void setAsset_desc(String asset_desc) {
		this.asset_desc = asset_desc;
	}

	private String facility_address;

	public String getFacility_address() {
		return facility_address;
	}

	public void setFacility_address(String facility_address) {
		this.facility_address = facility_address;
	}

	private String facility_name;

	public String getFacility_name() {
		return facility_name;
	}

	public void setFacility_name(String facility_name) {
		this.facility_name = facility_name;
	}

	/**
	 * Stored exactly as passed; no unit or number format is checked.
	 */
	private String distance;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * arrival_time, finish_time and service_time are plain strings; no time format is parsed or
	 * enforced.
	 */
	private String arrival_time;

	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	private String finish_time;

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	private String service_time;

	public String getService_time() {
		return service_time;
	}

	public void setService_time(String service_time) {
		this.service_time = service_time;
	}

	private String notes;

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	private String lat;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	private String lng;

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	private String trip_id;

	/**
	 * Route-stop row: title, txt fields, status and latitude/longitude stay null, and asset_notes
	 * stays null too.
	 */
	public RowItemGeneral(String sort_order, String route_id, String route_detail_id, String asset_id, String asset_code,
                          String asset_desc, String facility_address, String facility_name, String distance, String arrival_time,
                          String finish_time, String service_time, String notes, String lat, String lng, String trip_id, String service_days) {
		this.sort_order = sort_order;
		this.route_id = route_id;
		this.route_detail_id = route_detail_id;
		this.asset_id = asset_id;
		this.asset_code = asset_code;
		this.asset_desc = asset_desc;
		this.facility_address = facility_address;
		this.facility_name = facility_name;
		this.distance = distance;
		this.arrival_time = arrival_time;
		this.finish_time = finish_time;
		this.service_time = service_time;
		this.notes = notes;
		this.lat = lat;
		this.lng = lng;
		this.trip_id = trip_id;
		this.service_days = service_days;
	}

	/**
	 * Same as the 17-argument route constructor, plus asset_notes.
	 */
	public RowItemGeneral(String sort_order, String route_id, String route_detail_id, String asset_id, String asset_code,
						  String asset_desc, String facility_address, String facility_name, String distance, String arrival_time,
						  String finish_time, String service_time, String notes, String lat, String lng, String trip_id, String service_days, String asset_notes) {
		this.sort_order = sort_order;
		this.route_id = route_id;
		this.route_detail_id = route_detail_id;
		this.asset_id = asset_id;
		this.asset_code = asset_code;
		this.asset_desc = asset_desc;
		this.facility_address = facility_address;
		this.facility_name = facility_name;
		this.distance = distance;
		this.arrival_time = arrival_time;
		this.finish_time = finish_time;
		this.service_time = service_time;
		this.notes = notes;
		this.lat = lat;
		this.lng = lng;
		this.trip_id = trip_id;
		this.service_days = service_days;
		this.asset_notes = asset_notes;
	}

	/**
	 * Assigned by both route constructors above even though it is declared after them.
	 */
	private String service_days;

	public String getService_days() {
		return service_days;
	}

	public void setService_days(String service_days) {
		this.service_days = service_days;
	}

	/**
	 * Same field as getAsset_type/setAsset_type.
	 */
	public String getAssetType() {
		return asset_type;
	}

	public void setAssetType(String asset_type) {
		this.asset_type = asset_type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRec_status() {
		return rec_status;
	}

	public void setRec_status(String rec_status) {
		this.rec_status = rec_status;
	}

	public String getModuleCode() {
		return module_code;
	}

	public void setModule_code(String module_code) {
		this.module_code = module_code;
	}

	/**
	 * Alias of getService_type_code.
	 */
	public String getServiceTypeCode() {
		return service_type_code;
	}

	public void setServiceTypeCode(String service_type_code) {
		this.service_type_code = service_type_code;
	}

	public String getTxt1() {
		return txt1;
	}

	public void setTxt1(String txt1) {
		this.txt1 = txt1;
	}

	public String getTxt2() {
		return txt2;
	}

	public void setTxt2(String txt2) {
		this.txt2 = txt2;
	}

	public String getTxt3() {
		return txt3;
	}

	public void setTxt3(String txt3) {
		this.txt3 = txt3;
	}

	public String getTxt4() {
		return txt4;
	}

	public void setTxt4(String txt4) {
		this.txt4 = txt4;
	}

	public String getTxt5() {
		return txt5;
	}

	public void setTxt5(String txt5) {
		this.txt5 = txt5;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTxt6(String txt6) {
		this.txt6 = txt6;
	}

	public String getTxt6() {
		return txt6;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setPriority(String txtPriority) {
		this.txtPriority = txtPriority;
	}

	public String getPriority() {
		return this.txtPriority;
	}

	public void setTxt7(String txt7) {
		this.txt7 = txt7;
	}

	public String getTxt7() {
		return txt7;
	}

	public void setTxt8(String txt8) {
		this.txt8 = txt8;
	}

	public String getTxt8() {
		return txt8;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public void setRecID(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getRecID() {
		return this.rec_id;
	}

	public String getPlanner_notes() {
		return planner_notes;
	}

	public void setPlanner_notes(String planner_notes) {
		this.planner_notes = planner_notes;
	}

	public String getTrip_id() {
		return trip_id;
	}

	public void setTrip_id(String trip_id) {
		this.trip_id = trip_id;
	}

	private String asset_notes;

	public String getAsset_notes() {
		return asset_notes;
	}

	public void setAsset_notes(String asset_notes) {
		this.asset_notes = asset_notes;
	}
}
