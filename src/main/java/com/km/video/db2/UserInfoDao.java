/*
 * Persists the user's profile in the user info table, keyed on uid, and reads back the row with
 * the latest ucdate stamp. Every call goes through getDatabase, which asks DbHelper's shared
 * helper for a writable handle. If no context is held, it falls back to
 * KmApplicationLike.mContext. saveUserInfo only updates an existing row by uid, so it fails until
 * a row exists; saveContentValues is the method here that can insert one. getUserInfo then
 * rebuilds the entity using the same column-to-field mapping in reverse.
 */
package com.km.video.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.km.video.activity.KmApplicationLike;
import com.km.video.db.DbConstants;
import com.km.video.db.DbHelper;
import com.km.video.entity.user.UserInfoEntity;

public class UserInfoDao {
	private static volatile UserInfoDao instance;

	private String tableName = DbConstants.USER_INFO_TABLE;
	private Context context;

	/**
	 * A null context is replaced with KmApplicationLike.mContext before the application context is
	 * taken from it.
	 */
	public UserInfoDao(Context context) {
		if (context == null) {
			context = KmApplicationLike.mContext;
		}
		this.context = context.getApplicationContext();
	}

	/**
	 * Double-checked singleton: the first caller's context is kept, and later ones are ignored.
	 */
	public static UserInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoDao.class) {
				if (instance == null) {
					instance = new UserInfoDao(context);
				}
			}
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (context == null) {
			context = KmApplicationLike.mContext;
		}
		return DbHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * replace inserts the row or, on a uid conflict, deletes the old row and inserts the given
	 * values. Columns missing from mContentValues therefore end up NULL instead of keeping their
	 * old values. Returns true for any row id other than -1, and false on -1 or an exception.
	 */
	public Boolean saveContentValues(ContentValues mContentValues) {
		Boolean flag = false;
		try {
			long valueID = getDatabase()
					.replace(tableName, null, mContentValues);
			if (valueID != -1) {
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 保存用户信息
	 *
	 * @param userInfoEntity
	 */
	public Boolean saveUserInfo(UserInfoEntity userInfoEntity) {
		// Copies every profile field except id into the values. The id only selects the row in the
		// where clause below.
		ContentValues values = new ContentValues();
		values.put(DbConstants.UserInfoColumns.UAVATAR,
				userInfoEntity.avatar);
		values.put(DbConstants.UserInfoColumns.UTYPE,
				userInfoEntity.type);
		values.put(DbConstants.UserInfoColumns.UQQ, userInfoEntity.qq);
		values.put(DbConstants.UserInfoColumns.UWECHAT,
				userInfoEntity.wechat);
		values.put(DbConstants.UserInfoColumns.TOKEN, userInfoEntity.token);
		// Current time in milliseconds, stored as text. getUserInfo sorts this column as text,
		// which matches numeric order when the stamps have equal digit counts.
		values.put(DbConstants.UserInfoColumns.UCDATE,
				System.currentTimeMillis() + "");
		values.put(DbConstants.UserInfoColumns.UTEL, userInfoEntity.phone);
		values.put(DbConstants.UserInfoColumns.USEX, userInfoEntity.gender);
		values.put(DbConstants.UserInfoColumns.BIRTHDAY, userInfoEntity.bday);
		values.put(DbConstants.UserInfoColumns.UNIKE, userInfoEntity.nickname);
		values.put(DbConstants.UserInfoColumns.BRIEF, userInfoEntity.brief);
		values.put(DbConstants.UserInfoColumns.REG_TYPE, userInfoEntity.reg_type);
		values.put(DbConstants.UserInfoColumns.PRO_NUM, userInfoEntity.pro_num);
		values.put(DbConstants.UserInfoColumns.FANS, userInfoEntity.fans);
		values.put(DbConstants.UserInfoColumns.FOLLOWS, userInfoEntity.follows);
		values.put(DbConstants.UserInfoColumns.PGNAME_ID, userInfoEntity.pgname_id);
		values.put(DbConstants.UserInfoColumns.LEVEL, userInfoEntity.level);
		values.put(DbConstants.UserInfoColumns.LEVEL_ICON, userInfoEntity.level_icon);
		values.put(DbConstants.UserInfoColumns.MONEY, userInfoEntity.money);
		values.put(DbConstants.UserInfoColumns.KDS_COIN, userInfoEntity.kds_coin);
		Boolean flag = false;
		try {

			// Uses update, not replace, so no row is ever created here. flag is true only when
			// exactly one row matched the uid. It stays false when no row matched or the update
			// threw.
			int valueID = getDatabase().update(tableName, values,
					DbConstants.UserInfoColumns.UID + "=?", new String[] { String.valueOf(userInfoEntity.id) });
			if (valueID == 1) {
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 更新用户信息
	 *
	 * @param mContentValues
	 * @param id
	 */
	public void updateUserInfo(ContentValues mContentValues, int id) {
		// Changes only the columns present in mContentValues on the row with that uid. An absent
		// uid changes nothing, no result is reported, and exceptions are only printed.
		try {
			getDatabase().update(tableName, mContentValues, DbConstants.UserInfoColumns.UID + " = ?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除用户信息
	 *
	 * @param id
	 */
	public void deleteUserInfo(int id) {
		try {
			// Removes the row for that uid. Exceptions are printed and otherwise ignored.
			getDatabase().delete(tableName, DbConstants.UserInfoColumns.UID + " = ?", new String[]{"" + id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前用户
	 */
	public UserInfoEntity getUserInfo() {
		// Stays null when the table is empty or the query throws before a row is read.
		UserInfoEntity userInfoEntity = null;
		Cursor cursor = null;
		try {
			// "limit 0,1" keeps only the row whose ucdate sorts highest, so the loop body runs at
			// most once.
			String how = "Select * from " + tableName + " where 1 order by "
					+ DbConstants.UserInfoColumns.UCDATE + " desc limit 0,1";
			cursor = getDatabase().rawQuery(how, null);
			while (cursor.moveToNext()) {
				userInfoEntity = new UserInfoEntity();
				int uid = cursor.getInt(cursor
						.getColumnIndex(DbConstants.UserInfoColumns.UID));
				String uqq = cursor
						.getString(cursor
								.getColumnIndex(DbConstants.UserInfoColumns.UQQ));
				String uwechat = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.UWECHAT));
				String utel = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.UTEL));
				String unike = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.UNIKE));
				int usex = cursor.getInt(cursor.getColumnIndex(DbConstants.UserInfoColumns.USEX));
				String utype = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.UTYPE));
				String uavatar = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.UAVATAR));
				String token = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.TOKEN));
				String birthday = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.BIRTHDAY));
				String brief = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.BRIEF));
				String reg_type = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.REG_TYPE));
				int pro_num = cursor.getInt(cursor.getColumnIndex(DbConstants.UserInfoColumns.PRO_NUM));
				int fans = cursor.getInt(cursor.getColumnIndex(DbConstants.UserInfoColumns.FANS));
				int follows = cursor.getInt(cursor.getColumnIndex(DbConstants.UserInfoColumns.FOLLOWS));
				String pgname_id = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.PGNAME_ID));
				String level = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.LEVEL));
				String level_icon = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.LEVEL_ICON));
				String money = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.MONEY));
				String kds_coin = cursor.getString(cursor.getColumnIndex(DbConstants.UserInfoColumns.KDS_COIN));

				// These field names differ from the column names (utel to phone, unike to
				// nickname, usex to gender, birthday to bday). They mirror saveUserInfo's mapping,
				// and both must change together for a round trip to keep values. ucdate is not
				// copied back.
				userInfoEntity.id = uid;
				userInfoEntity.qq = uqq;
				userInfoEntity.wechat = uwechat;
				userInfoEntity.phone = utel;
				userInfoEntity.nickname = unike;
				userInfoEntity.gender = usex;
				userInfoEntity.type = utype;
				userInfoEntity.avatar = uavatar;
				userInfoEntity.bday = birthday;
				userInfoEntity.token = token;
				userInfoEntity.brief = brief;
				userInfoEntity.reg_type = reg_type;
				userInfoEntity.pro_num = pro_num;
				userInfoEntity.fans = fans;
				userInfoEntity.follows = follows;
				userInfoEntity.pgname_id = pgname_id;
				userInfoEntity.level = level;
				userInfoEntity.level_icon = level_icon;
				userInfoEntity.money = money;
				userInfoEntity.kds_coin = kds_coin;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userInfoEntity;
	}
}
