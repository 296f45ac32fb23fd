/*
 * Parcelable value object for one list item with six string fields (vid, title, pic, duration, pv,
 * author) exposed through getters only. writeToParcel and the Parcel constructor use the same
 * six-string order, and the public no-argument constructor leaves every field null.
 */
package com.km.video.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayRecordCollectEntity implements Parcelable{

	/**
	 * vid : str
	 * title : str
	 * pic : str
	 * duration : str
	 * pv : str
	 * author : str
	 */

	private String vid;
	private String title;
	private String pic;
	private String duration;
	private String pv;
	private String author;

	public String getVid() {
		return vid;
	}


	public String getTitle() {
		return title;
	}


	public String getPic() {
		return pic;
	}


	public String getDuration() {
		return duration;
	}


	public String getPv() {
		return pv;
	}


	public String getAuthor() {
		return author;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vid);
		dest.writeString(title);
		dest.writeString(pic);
		dest.writeString(duration);
		dest.writeString(pv);
		dest.writeString(author);
	}

	public PlayRecordCollectEntity() {
	}

	/**
	 * Reads the six strings in the order writeToParcel writes them; a new field must go at the
	 * same position in both methods.
	 */
	protected PlayRecordCollectEntity(Parcel in) {
		vid = in.readString();
		title = in.readString();
		pic = in.readString();
		duration = in.readString();
		pv = in.readString();
		author = in.readString();
	}

	public static final Creator<PlayRecordCollectEntity> CREATOR = new Creator<PlayRecordCollectEntity>() {
		@Override
		public PlayRecordCollectEntity createFromParcel(Parcel in) {
			return new PlayRecordCollectEntity(in);
		}

		@Override
		public PlayRecordCollectEntity[] newArray(int size) {
			return new PlayRecordCollectEntity[size];
		}
	};
}
