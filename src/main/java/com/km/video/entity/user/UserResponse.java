/*
 * Plain holder for a user response with an int status, a notice, and an info object carrying the
 * user record, several integer flags and assorted strings; setters exist only on the three outer
 * fields.
 */
package com.km.video.entity.user;

public class UserResponse{
	/**
	 * status : 1
	 * info : {"user":{"uid":"6","username":"android-test","pic":null,"nickname":null,"register_time":"0","location":null,"birthday":"0","sex":"0","openid":null,"is_check":"0"},"isbind":1,"isreg":0,"isnew":0,"url":"","is_show":"0","token":"","coinRed":"","coinStr":"","type":"1","feedback":"","message":"尊敬的客户 您提交的意见或建议我们会在第一时间处理","follow":"","sendMsg":"1"}
	 * notice : string
	 */
	public int status;
	public DataEntity info;
	public String notice;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInfo(DataEntity info) {
		this.info = info;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public static class DataEntity {
		/**
		 * user : {"uid":"6","username":"android-test","pic":null,"nickname":null,"register_time":"0","location":null,"birthday":"0","sex":"0","openid":null,"is_check":"0"}
		 * isbind : 1
		 * isreg : 0
		 * isnew : 0
		 * url :
		 * is_show : 0
		 * token :
		 * coinRed :
		 * coinStr :
		 * type : 1
		 * feedback :
		 * message : 尊敬的客户 您提交的意见或建议我们会在第一时间处理
		 * follow :
		 * sendMsg : 1
		 */

		public UserInfoEntity user;
		/**
		 * isbind, isreg and isnew are ints while is_show, type and the other values stay strings,
		 * so an unset int field holds 0 by Java default whereas an unset string holds null.
		 */
		public int isbind;
		public int isreg;
		public int isnew;
		public String url;
		public String is_show;
		public String token;
		public String coinRed;
		public String coinStr;
		public String type;
		public String feedback;
		public String message;
		public String follow;
	}
}
