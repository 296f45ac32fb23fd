package com.km.video.entity.user;

public class UserUpdateInfo {

	/**
	 * status : success
	 * notice : string
	 * info : {"pro_num":"10"}
	 */

	private String pro_num;

	/**
	 * Integer.parseInt throws NumberFormatException for both null and non-numeric text. Both cases
	 * print the trace and return 0.
	 */
	public int getPro_num() {
		try {
			return Integer.parseInt(pro_num);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
