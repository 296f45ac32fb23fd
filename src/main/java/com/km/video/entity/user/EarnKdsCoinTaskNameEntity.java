/*
 * Parcelable holder for one task group's name, type code, totals and intro, all kept as strings,
 * with a getter that turns finish_total into an int.
 */
package com.km.video.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

public class EarnKdsCoinTaskNameEntity implements Parcelable{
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

    public EarnKdsCoinTaskNameEntity() {

    }

    /**
     * Reads intro before total, which differs from the field declaration order but matches
     * writeToParcel; the two methods must keep the same sequence.
     */
    public EarnKdsCoinTaskNameEntity(Parcel in) {
		name = in.readString();
		moudle_type = in.readString();
		intro = in.readString();
		total = in.readString();
		finish_total = in.readString();
	}

	public static final Creator<EarnKdsCoinTaskNameEntity> CREATOR = new Creator<EarnKdsCoinTaskNameEntity>() {
		public EarnKdsCoinTaskNameEntity createFromParcel(Parcel source) {
			return new EarnKdsCoinTaskNameEntity(source);
		}

		public EarnKdsCoinTaskNameEntity[] newArray(int size) {
			return new EarnKdsCoinTaskNameEntity[size];
		}
	};

    /**
     * Returns 0 when finish_total is null or not a whole number, so "1" gives 1 but "1.5" gives 0.
     */
    public int getFinish_total(){
    	try{
    		return Integer.valueOf(finish_total);
    	} catch (Exception ex){
    		return 0;
    	}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(moudle_type);
		dest.writeString(intro);
		dest.writeString(total);
		dest.writeString(finish_total);
	}
}
