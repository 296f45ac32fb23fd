/*
 * Serializable holder for a detail page's header data, with public fields filled by callers. A few
 * helpers turn the numeric and string flags into booleans.
 */
package com.km.video.entity;

import com.km.video.entity.special.TabEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情页_头部数据实体
 */

public class NavEntitiy implements Serializable {

	public String title;  //标题
	public int is_follow;
	public List<TopicEntity> linkTopic;
	public String share_url;
	public int vid;  //视频id
	public int videos; // 页签下视频总数
	public int fans;
	public String intro;
	public String logo;
	public String is_original;  // 1：是
	public String update_time;  ///更新情况
	public String actor;
	public String type;
	public String area;
	public String upshow;
	public String downshow;
	public String sales; // 1：可购，0：不可购
	public String corner_mark;
	public ArrayList<TabEntity> nav_list; // 页签列表---详情页_更多
	public String point; // 播放权限
	public String levelIcon;
	
	/**
	 * `is_follow` of 1 means followed; -1 is reported by `isFollowInvalid`; any other value is
	 * false for both.
	 */
	public boolean getIs_follow() {
		return is_follow == 1 ? true : false;
	}
	
	public boolean isFollowInvalid(){
		return is_follow == -1 ? true : false;
	}
	
	public boolean isOriginal() {
		// True only for the exact string "1"; any other value is false.
		return is_original.equals("1") ? true : false;
	}
	
	@Override
	public String toString() {
		return "NavEntitiy{title='" + title + "', is_follow=" + is_follow + ", linkTopic=" + linkTopic + ", share_url='"
				+ share_url + "', vid=" + vid + ", videos=" + videos + ", fans=" + fans + ", intro='" + intro
				+ "', logo='" + logo + "', is_original=" + is_original + ", update_time='" + update_time + "', actor='"
				+ actor + "', type='" + type + "', area='" + area + "', upshow='" + upshow + "', downshow='" + downshow
				+ "', sales='" + sales + "', corner_mark='" + corner_mark + "', point='" + point + "', nav_list="
				+ nav_list + "}";
	}
}
