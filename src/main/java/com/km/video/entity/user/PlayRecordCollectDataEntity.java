/*
 * Wraps a paged list of PlayRecordCollectEntity items behind read-only getters: a status, a notice
 * and an info object holding a page number and the item list. Both levels are Parcelable; the
 * outer object writes info with writeParcelable, and info writes its page before the list. The
 * list travels through writeList and readList, which store each element together with its type, so
 * the class loader passed on reading lets the items be rebuilt as PlayRecordCollectEntity objects.
 */
package com.km.video.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordCollectDataEntity implements Parcelable{

	/**
	 * status : success
	 * notice : string
	 * info : {"page":2,"list":[{"vid":"str","title":"str","pic":"str","duration":"str","pv":"str","author":"str"}]}
	 */

	private String status;
	private String notice;
	private PlayRecordCollectInfoEntity info;

	public String getStatus() {
		return status;
	}

	public String getNotice() {
		return notice;
	}

	public PlayRecordCollectInfoEntity getInfo() {
		return info;
	}

	protected PlayRecordCollectDataEntity(Parcel in) {
		status = in.readString();
		notice = in.readString();
		// A null info written by writeParcelable reads back as null, so callers of getInfo must
		// allow for it.
		info = in.readParcelable(PlayRecordCollectInfoEntity.class.getClassLoader());
	}

	public static final Creator<PlayRecordCollectDataEntity> CREATOR = new Creator<PlayRecordCollectDataEntity>() {
		@Override
		public PlayRecordCollectDataEntity createFromParcel(Parcel in) {
			return new PlayRecordCollectDataEntity(in);
		}

		@Override
		public PlayRecordCollectDataEntity[] newArray(int size) {
			return new PlayRecordCollectDataEntity[size];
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

	public static class PlayRecordCollectInfoEntity implements Parcelable {
		/**
		 * page : 2
		 * list : [{"vid":"str","title":"str","pic":"str","duration":"str","pv":"str","author":"str"}]
		 */

		private int page;
		private List<PlayRecordCollectEntity> list;

		public int getPage() {
			return page;
		}

		public List<PlayRecordCollectEntity> getList() {
			return list;
		}

		protected PlayRecordCollectInfoEntity(Parcel in) {
			page = in.readInt();
			// readList appends into an existing list, so a fresh ArrayList is created first; a
			// list written as null therefore comes back empty rather than null.
			list = new ArrayList<>();
			in.readList(list, PlayRecordCollectEntity.class.getClassLoader());
		}

		public static final Creator<PlayRecordCollectInfoEntity> CREATOR = new Creator<PlayRecordCollectInfoEntity>() {
			@Override
			public PlayRecordCollectInfoEntity createFromParcel(Parcel in) {
				return new PlayRecordCollectInfoEntity(in);
			}

			@Override
			public PlayRecordCollectInfoEntity[] newArray(int size) {
				return new PlayRecordCollectInfoEntity[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(page);
			dest.writeList(list);
		}
	}
}
