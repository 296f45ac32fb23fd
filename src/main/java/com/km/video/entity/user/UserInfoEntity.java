package com.km.video.entity.user;

/**
 * 登录用户信息（本地保存在user_info表）
 */
public class UserInfoEntity {

	public int id;//用户id
	public String nickname;
	public String avatar;//头像
	public int gender;//性别 0:未知 1:男 2:女
	public String bday;//生日
	public String phone;
	public String qq;
	public String wechat;
	public String token;
	public String type;//登录方式
	public String brief;//简介
	public String reg_type;//认证状态 "1":已认证
	public int pro_num;//作品数
	public int fans;
	public int follows;
	public String pgname_id;//作者id
	public String level;
	public String level_icon;
	public String money;
	public String kds_coin;

	/**
	 * A missing or unparsable level defaults to 1, as in MyGradeDataEntity.
	 */
	public int getLevel() {
		try {
			return Integer.valueOf(level);
		} catch (Exception ex) {
			return 1;
		}
	}

	/**
	 * 未认证：可修改资料，不能上传
	 */
	public boolean isUnAuth() {
		return !"1".equals(reg_type);
	}

	/**
	 * 已认证：可上传视频
	 */
	public boolean isCanUpload() {
		return "1".equals(reg_type);
	}
}
