/*
 * Holds a coin-earning response: status and notice strings, then an info object that pairs one
 * user summary with a list of task groups, each carrying its own list of task items. Every level
 * except the plain EarnKdsCoinEntity holder implements Parcelable, so the outer class flattens
 * that holder itself by writing a presence byte followed by the user and the task list. Each
 * Parcel constructor must read exactly what the matching writeToParcel wrote, in the same order,
 * or every later field shifts. Numeric values stay strings, and small getters parse them with a
 * fixed fallback when the text is null or not an integer.
 */
package com.km.video.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EarnKdsCoinDataEntity implements Parcelable{

	/**
	 * status : success
	 * notice : string
	 * info : {"user":{"vaild_money":"有效金额:0.00","string_total":"累计金额:0.00","can_award":5,"can_accept_num":1,"accept_limit":5,"next_need_time":"距领取下个积分还剩 2小时","need_time":60,"type":1},"list":[{"name":"观看作品","moudle_type":"1","total":"0.01","intro":"单个有效视频","finish_total":"1"},{"name":"原创作品","moudle_type":"2","total":"0.01","intro":"单个有效视频","finish_total":"0"},{"name":"有效播放","moudle_type":"3","total":"0.01","intro":"单个有效视频","finish_total":"0"}]}
	 */

	public String status;
	public String notice;
	/**
	 * Not Parcelable itself, so it is carried field by field; when it is null only a zero byte is
	 * written, and it stays null after reading.
	 */
	public EarnKdsCoinEntity info;

	/**
	 * Reads fields in the same order writeToParcel writes them; the two methods must change
	 * together.
	 */
	protected EarnKdsCoinDataEntity(Parcel in) {
		status = in.readString();
		notice = in.readString();
		// The flag byte written by writeToParcel says whether info was present; a zero leaves info
		// null instead of building an empty holder.
		if (in.readByte() != 0) {
			info = new EarnKdsCoinEntity();
			// readParcelable first reads the class name that writeParcelable stored, so a null
			// user comes back as null.
			info.user = in.readParcelable(EarnKdsCoinUserEntity.class.getClassLoader());
			// A list written as null by writeTypedList reads back as null here, not as an empty
			// list.
			info.list = in.createTypedArrayList(EarnKdsCoinTaskEntity.CREATOR);
		}
	}

	public static final Creator<EarnKdsCoinDataEntity> CREATOR = new Creator<EarnKdsCoinDataEntity>() {
		@Override
		public EarnKdsCoinDataEntity createFromParcel(Parcel in) {
			return new EarnKdsCoinDataEntity(in);
		}

		@Override
		public EarnKdsCoinDataEntity[] newArray(int size) {
			return new EarnKdsCoinDataEntity[size];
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
		// 1 marks info present and 0 absent; the constructor checks this byte before it reads the
		// two nested values.
		dest.writeByte((byte) (info != null ? 1 : 0));
		if (info != null) {
			dest.writeParcelable(info.user, flags);
			dest.writeTypedList(info.list);
		}
	}

	/**
	 * Plain holder with no Parcel support, which is why the outer class writes user and list
	 * itself.
	 */
	public static class EarnKdsCoinEntity {
		public EarnKdsCoinUserEntity user;
		public List<EarnKdsCoinTaskEntity> list;
	}

	public static class EarnKdsCoinUserEntity implements Parcelable {
		/**
		 * vaild_money : 有效金额:0.00
		 * string_total : 累计金额:0.00
		 * can_award : 5
		 * can_accept_num : 1
		 * accept_limit : 5
		 * next_need_time : 距领取下个积分还剩 2小时
		 * need_time : 60
		 * type : 1
		 */

		public String vaild_money;
		public String string_total;
		public String can_award;
		public String can_accept_num;
		public String accept_limit;
		public String next_need_time;
		public String need_time;
		public String type;
		public String is_award;

		/**
		 * True only when is_award parses to exactly 1; "0", "2", null or non-numeric text all give
		 * false because the parse failure is caught.
		 */
		public boolean getIs_award(){
			try{
				return 1 == Integer.valueOf(is_award);
			} catch (Exception ex){
				return false;
			}
		}

		/**
		 * Nine strings in the order writeToParcel writes them, vaild_money first and is_award last. A
		 * new field goes at the same position in both methods.
		 */
		protected EarnKdsCoinUserEntity(Parcel in) {
			vaild_money = in.readString();
			string_total = in.readString();
			can_award = in.readString();
			can_accept_num = in.readString();
			accept_limit = in.readString();
			next_need_time = in.readString();
			need_time = in.readString();
			type = in.readString();
			is_award = in.readString();
		}

		public static final Creator<EarnKdsCoinUserEntity> CREATOR = new Creator<EarnKdsCoinUserEntity>() {
			@Override
			public EarnKdsCoinUserEntity createFromParcel(Parcel in) {
				return new EarnKdsCoinUserEntity(in);
			}

			@Override
			public EarnKdsCoinUserEntity[] newArray(int size) {
				return new EarnKdsCoinUserEntity[size];
			}
		};

		/**
		 * Parses can_accept_num, falling back to 0 when it is null or not an integer.
		 */
		public int getCan_accept_num() {
			try {
				return Integer.valueOf(can_accept_num);
			} catch (Exception ex) {
				return 0;
			}
		}

		/**
		 * Unlike the other getters, an unparsable accept_limit falls back to 5 rather than 0, so
		 * null or "" returns 5.
		 */
		public int getAccept_limit() {
			try {
				return Integer.valueOf(accept_limit);
			} catch (Exception ex) {
				return 5;
			}
		}

		/**
		 * Returns can_award as an int, so "5" gives 5, and returns 0 when it is missing or
		 * malformed.
		 */
		public int getCan_award() {
			try {
				return Integer.valueOf(can_award);
			} catch (Exception ex) {
				return 0;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(vaild_money);
			dest.writeString(string_total);
			dest.writeString(can_award);
			dest.writeString(can_accept_num);
			dest.writeString(accept_limit);
			dest.writeString(next_need_time);
			dest.writeString(need_time);
			dest.writeString(type);
			dest.writeString(is_award);
		}
	}

	public static class EarnKdsCoinTaskEntity implements Parcelable {
		/**
		 * name : 观看作品
		 * moudle_type : 1
		 * total : 0.01
		 * intro : 单个有效视频
		 * finish_total : 1
		 */

		public String name;
		public String moudle_type;
		public String total;
		public String intro;
		public String finish_total;
		/**
		 * Nested task items, written with writeTypedList after the five strings; a list that was
		 * null when written reads back as null.
		 */
		public List<EarnKdsCoinTaskContentEntity> list;

		/**
		 * Five strings, then the content list, in the order writeToParcel writes them.
		 */
		protected EarnKdsCoinTaskEntity(Parcel in) {
			name = in.readString();
			moudle_type = in.readString();
			total = in.readString();
			intro = in.readString();
			finish_total = in.readString();
			list = in.createTypedArrayList(EarnKdsCoinTaskContentEntity.CREATOR);
		}

		public static final Creator<EarnKdsCoinTaskEntity> CREATOR = new Creator<EarnKdsCoinTaskEntity>() {
			@Override
			public EarnKdsCoinTaskEntity createFromParcel(Parcel in) {
				return new EarnKdsCoinTaskEntity(in);
			}

			@Override
			public EarnKdsCoinTaskEntity[] newArray(int size) {
				return new EarnKdsCoinTaskEntity[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(moudle_type);
			dest.writeString(total);
			dest.writeString(intro);
			dest.writeString(finish_total);
			dest.writeTypedList(list);
		}
	}

	public static class EarnKdsCoinTaskContentEntity implements Parcelable{
		/**
		 * "title": "发表评论",
         *"coin": "0.01",
         *"type": "1",
         *"status": "1",
         *"descrition": "",
         *"button": "立即评论"
		 */
		public String title;
		public String coin;
		public String type;
		public String status;//          //0未完成 1完成
		public String button;//      1.立即评论  评论2.立即投稿 原创3.立即观看  播放4.立即录视频  原创5.点击一下  分享&引荐6.去下载  下载
		public String descrition;
		public String new_task_type;//    1新任务 (2任务完成后跳视频,进度累加)

		/**
		 * Seven strings read in the same order writeToParcel writes them, title first and
		 * new_task_type last.
		 */
		protected EarnKdsCoinTaskContentEntity(Parcel in) {
			title = in.readString();
			coin = in.readString();
			type = in.readString();
			status = in.readString();
			button = in.readString();
			descrition = in.readString();
			new_task_type = in.readString();
		}

		public static final Creator<EarnKdsCoinTaskContentEntity> CREATOR = new Creator<EarnKdsCoinTaskContentEntity>() {
			@Override
			public EarnKdsCoinTaskContentEntity createFromParcel(Parcel in) {
				return new EarnKdsCoinTaskContentEntity(in);
			}

			@Override
			public EarnKdsCoinTaskContentEntity[] newArray(int size) {
				return new EarnKdsCoinTaskContentEntity[size];
			}
		};

		/**
		 * Falls back to 1, not 0, when status is null or not an integer, so an unparsable value
		 * reads the same as "1".
		 */
		public int getStatus(){
			try{
				return Integer.valueOf(status);
			} catch (Exception ex){
				return 1;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(coin);
			dest.writeString(type);
			dest.writeString(status);
			dest.writeString(button);
			dest.writeString(descrition);
			dest.writeString(new_task_type);
		}
	}
}
