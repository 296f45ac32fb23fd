/*
 * Plain holder for a coin-claim reply: outer status and notice strings plus an info object whose
 * getters parse its string fields.
 */
package com.km.video.entity.user;

public class ReceiveKdsCoinDataEntity {

	/**
	 * status : success/error
	 * notice : string  提示文字
	 * info : {"status":"string","message":"kds币领取成功,继续领取还有0.02枚kds币 65个已观看有效视频累计金额:10.00","num":139,"is_award":1}
	 */

	public String status;
	public String notice;
	public ReceiveKdsCoinEntity info;

	public static class ReceiveKdsCoinEntity {
		/**
		 * status : string
		 * message : kds币领取成功,继续领取还有0.02枚kds币 65个已观看有效视频累计金额:10.00
		 * num : 139
		 * is_award : 1
		 */

		public String status;
		public String message;
		public String num;
		public String is_award;
		public String task_finish;

		/**
		 * Returns 0 when status is null or not an integer; unlike the outer status, this one is
		 * read as a number.
		 */
		public int getStatus(){
			try{
				return Integer.valueOf(status);
			} catch (Exception ex){
				return 0;
			}
		}

		/**
		 * True only when is_award parses to exactly 1.
		 */
		public boolean getIs_award() {
			try {
				return 1 == Integer.valueOf(is_award);
			} catch (Exception ex) {
				return false;
			}
		}
	}
}
