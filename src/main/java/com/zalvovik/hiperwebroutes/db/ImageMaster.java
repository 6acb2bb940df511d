/*
 * Carries one photo record for the images table: member, user and module codes, the id of the
 * record the photo belongs to, and the file's name and path. DatabaseHandler.addImageRow copies
 * each getter into the column of the same name, and SQLite supplies image_id_PK, which this class
 * does not hold.
 */
package com.zalvovik.hiperwebroutes.db;

public class ImageMaster {
	String _member_id;
	String _user_code;
	String _module_code;
	String _rec_id;
	String _file_name;
	String _file_path;

	
	public ImageMaster(){
	}
	
	public String get_user_code() {
		return _user_code;
	}


	public void set_user_code(String _user_code) {
		this._user_code = _user_code;
	}


	public String get_module_code() {
		return _module_code;
	}


	public void set_module_code(String _module_code) {
		this._module_code = _module_code;
	}


	public String get_rec_id() {
		return _rec_id;
	}


	public void set_rec_id(String _rec_id) {
		this._rec_id = _rec_id;
	}


	public String get_file_name() {
		return _file_name;
	}


	public void set_file_name(String _file_name) {
		this._file_name = _file_name;
	}


	public String get_file_path() {
		return _file_path;
	}


	public void set_file_path(String _file_path) {
		this._file_path = _file_path;
	}

    
    
    
	public String get_member_id() {
		return _member_id;
	}




	public void set_member_id(String _member_id) {
		this._member_id = _member_id;
	}




	/**
	 * The arguments are positional Strings with module_code before rec_id, so swapped values still
	 * compile and end up under the wrong columns.
	 */
	public ImageMaster(
			String member_id, String user_code, String module_code, String rec_id, String file_name, String file_path){
		
		this._member_id = member_id;
		this._user_code= user_code;
		this._module_code = module_code;
		this._rec_id = rec_id;
		this._file_name = file_name;
		this._file_path = file_path;
		
	}
	
	
	
	
}
