/*
 * Holds a grade response: status and notice strings around an info object that describes the
 * user's current level, progress counts and ratios, and a list of per-level privilege groups, each
 * listing entries with a title and icon. Every nested type is Parcelable, and each Parcel
 * constructor reads back exactly what its writeToParcel wrote, in the same order. Counts, levels
 * and ratios are kept as strings and become numbers only through getters that catch parse failures
 * and return a fixed default. The outer object nests info with writeParcelable, while lists use
 * typed-list writes keyed to each element's CREATOR.
 */
package com.km.video.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyGradeDataEntity implements Parcelable {
	/**
	 * status : success
	 * notice : string
	 * info : {"id":"string","isOri":1,"level":2,"headImage":"string","showExpRatio":0.65,"totalWorkCount":202,"oriWorkCount":22,"upWorkRequire":22,"upWorkRequireTotal":20,"upOriWorkRequire":22,"upOriWorkRequireTotal":20,"levelPrivilege":[{"title":"等级2权益","list":[{"title":"给钱就下载","icon":""}],"isClicked":true},{"title":"等级3权益","list":[{"title":"比2厉害的权益","icon":""},{"title":"给zan权限","icon":""}],"isClicked":false},{"title":"等级4权益","list":[{"title":"比3更厉害的权益","icon":""},{"title":"给wa人的权限","icon":""}],"isClicked":false},{"title":"等级5权益","list":[{"title":"让老子满意的权益","icon":""},{"title":"让老子进行收藏","icon":""}],"isClicked":false}]}
	 */

	public String status;
	public String notice;
	public MyGradeEntity info;

	protected MyGradeDataEntity(Parcel in) {
		status = in.readString();
		notice = in.readString();
		// Reads the class name stored by writeParcelable ahead of the object, so an info that was
		// null when written returns as null.
		info = in.readParcelable(MyGradeEntity.class.getClassLoader());
	}

	public static final Creator<MyGradeDataEntity> CREATOR = new Creator<MyGradeDataEntity>() {
		@Override
		public MyGradeDataEntity createFromParcel(Parcel in) {
			return new MyGradeDataEntity(in);
		}

		@Override
		public MyGradeDataEntity[] newArray(int size) {
			return new MyGradeDataEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(notice);
		dest.writeParcelable(info, flags);
	}

	public static class MyGradeEntity implements Parcelable {
		/**
		 * id : string
		 * isOri : 1
		 * level : 2
		 * headImage : string
		 * showExpRatio : 0.65
		 * totalWorkCount : 202 //总投稿
		 * oriWorkCount : 22   //原创投稿
		 * upWorkRequire : 22
		 * upWorkRequireTotal : 20
		 * upOriWorkRequire : 22
		 * upOriWorkRequireTotal : 20
		 * levelPrivilege : [{"title":"等级2权益","list":[{"title":"给钱就下载","icon":""}],"isClicked":true},{"title":"等级3权益","list":[{"title":"比2厉害的权益","icon":""},{"title":"给zan权限","icon":""}],"isClicked":false},{"title":"等级4权益","list":[{"title":"比3更厉害的权益","icon":""},{"title":"给wa人的权限","icon":""}],"isClicked":false},{"title":"等级5权益","list":[{"title":"让老子满意的权益","icon":""},{"title":"让老子进行收藏","icon":""}],"isClicked":false}]
		 */

		public String id;
		public String isOri;
		public String level;
		public String nextLevel;
		public String headImage;
		public String showExpRatio;//经验比例（ori级别的是oriWorkRequire/upWorkRequire）
		public String showExp;
		public String totalWorkCount;
		public String oriWorkCount;
		public String upWorkRequire;
		public String upWorkRequireTotal;
		public String upOriWorkRequire;
		public String upOriWorkRequireTotal;
		public String levelIcon;
		public String showUpWorkRequire;
		public String showUpOriWorkRequire;
		public String upWorkRatio;//升级比例
		public String upOriWorkRatio;//升级比例（ori级别的是oriWorkRequire/upWorkRequire）
		public List<GradePrivilegeEntity> levelPrivilege;

		/**
		 * True only when isOri parses to 2; "1" as in the sample above, null or non-numeric text
		 * all return false.
		 */
		public boolean getIsOri(){
			try{
				int value = Integer.valueOf(isOri);
				return value == 2 ? true : false;
			} catch (Exception ex){
				return false;
			}
		}

		/**
		 * Falls back to level 1 when level cannot be parsed.
		 */
		public int getLevel(){
			try{
				return Integer.valueOf(level);
			} catch (Exception ex){
				return 1;
			}
		}

		/**
		 * Falls back to 2 when nextLevel cannot be parsed, one above the default of getLevel, so a
		 * response lacking both reads as level 1 heading to level 2.
		 */
		public int getNextLevel(){
			try{
				return Integer.valueOf(nextLevel);
			} catch (Exception ex){
				return 2;
			}
		}

		/**
		 * Parses decimal text such as "0.65" to 0.65; null or non-numeric text gives 0, since the
		 * caught Exception covers both the NumberFormatException for bad text and the
		 * NullPointerException Double.valueOf throws on null.
		 */
		public double getShowExpRatio(){
			try{
				return Double.valueOf(showExpRatio);
			} catch (Exception ex){
				return 0;
			}
		}

		/**
		 * Returns 0 for a missing or malformed requirement, as getUpOriWorkRequire below also
		 * does.
		 */
		public int getUpWorkRequire(){
			try{
				return Integer.valueOf(upWorkRequire);
			} catch (Exception ex){
				return 0;
			}
		}

		public int getUpOriWorkRequire(){
			try{
				return Integer.valueOf(upOriWorkRequire);
			} catch (Exception ex){
				return 0;
			}
		}

		/**
		 * Same rule as getShowExpRatio: decimal text becomes a double and anything unparsable
		 * becomes 0, here and in getUpOriWorkRatio.
		 */
		public double getUpWorkRatio(){
			try{
				return Double.valueOf(upWorkRatio);
			} catch (Exception ex){
				return 0;
			}
		}

		public double getUpOriWorkRatio(){
			try{
				return Double.valueOf(upOriWorkRatio);
			} catch (Exception ex){
				return 0;
			}
		}

		/**
		 * Eighteen strings and then the privilege list, in exactly the order writeToParcel uses.
		 */
		protected MyGradeEntity(Parcel in) {
			id = in.readString();
			isOri = in.readString();
			level = in.readString();
			nextLevel = in.readString();
			headImage = in.readString();
			// showExp is read sixth but showExpRatio only thirteenth, an order that follows
			// writeToParcel rather than the field declarations.
			showExp = in.readString();
			totalWorkCount = in.readString();
			oriWorkCount = in.readString();
			upWorkRequire = in.readString();
			upWorkRequireTotal = in.readString();
			upOriWorkRequire = in.readString();
			upOriWorkRequireTotal = in.readString();
			showExpRatio = in.readString();
			levelIcon = in.readString();
			showUpWorkRequire = in.readString();
			showUpOriWorkRequire = in.readString();
			upWorkRatio = in.readString();
			upOriWorkRatio = in.readString();
			// The privilege list comes last; a list that was null when written by writeTypedList
			// reads back as null.
			levelPrivilege = in.createTypedArrayList(GradePrivilegeEntity.CREATOR);
		}

		public static final Creator<MyGradeEntity> CREATOR = new Creator<MyGradeEntity>() {
			@Override
			public MyGradeEntity createFromParcel(Parcel in) {
				return new MyGradeEntity(in);
			}

			@Override
			public MyGradeEntity[] newArray(int size) {
				return new MyGradeEntity[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(isOri);
			dest.writeString(level);
			dest.writeString(nextLevel);
			dest.writeString(headImage);
			dest.writeString(showExp);
			dest.writeString(totalWorkCount);
			dest.writeString(oriWorkCount);
			dest.writeString(upWorkRequire);
			dest.writeString(upWorkRequireTotal);
			dest.writeString(upOriWorkRequire);
			dest.writeString(upOriWorkRequireTotal);
			dest.writeString(showExpRatio);
			dest.writeString(levelIcon);
			dest.writeString(showUpWorkRequire);
			dest.writeString(showUpOriWorkRequire);
			dest.writeString(upWorkRatio);
			dest.writeString(upOriWorkRatio);
			dest.writeTypedList(levelPrivilege);
		}
	}

	/**
	 * Parcel order is title, then list, then isClicked.
	 */
	public static class GradePrivilegeEntity implements Parcelable {
		/**
		 * title : 等级2权益
		 * list : [{"title":"给钱就下载","icon":""}]
		 * isClicked : true
		 */

		public String title;
		/**
		 * Stored in the parcel as a single byte after the list, 1 for true and 0 for false.
		 */
		public boolean isClicked;
		public List<PrivilegeEntity> list;

		protected GradePrivilegeEntity(Parcel in) {
			title = in.readString();
			list = in.createTypedArrayList(PrivilegeEntity.CREATOR);
			// Any nonzero byte counts as true, which matches the 1 or 0 written by writeToParcel.
			isClicked = in.readByte() != 0;
		}

		public static final Creator<GradePrivilegeEntity> CREATOR = new Creator<GradePrivilegeEntity>() {
			@Override
			public GradePrivilegeEntity createFromParcel(Parcel in) {
				return new GradePrivilegeEntity(in);
			}

			@Override
			public GradePrivilegeEntity[] newArray(int size) {
				return new GradePrivilegeEntity[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeTypedList(list);
			dest.writeByte((byte) (isClicked ? 1 : 0));
		}
	}

	/**
	 * Leaf entry with two strings read and written in title-then-icon order; its Parcel
	 * constructor is public, unlike those of the other nested types.
	 */
	public static class PrivilegeEntity implements Parcelable {
		/**
		 * title : 给钱就下载
		 * icon : 图标地址
		 */

		public String title;
		public String icon;

		public PrivilegeEntity(Parcel in) {
			title = in.readString();
			icon = in.readString();
		}

		public static final Creator<PrivilegeEntity> CREATOR = new Creator<PrivilegeEntity>() {
			@Override
			public PrivilegeEntity createFromParcel(Parcel in) {
				return new PrivilegeEntity(in);
			}

			@Override
			public PrivilegeEntity[] newArray(int size) {
				return new PrivilegeEntity[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(icon);
		}
	}
}
