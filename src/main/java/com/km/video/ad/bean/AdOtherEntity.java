/*
 * Wraps a response holding a content item (category, image, video id, topic id, pgc id) behind
 * getters. success() is true only for status "200", and a null status gives false.
 */
package com.km.video.ad.bean;

public class AdOtherEntity {

	private String status;
	private InfoEntity info;

	public String getStatus() {
		return status;
	}

	public boolean success() {
		return "200".equals(status);
	}

	public InfoEntity getInfo() {
		return info;
	}

	public static class InfoEntity {
		/**
		 * 栏目
		 */
		private String cate;
		/**
		 * 图片地址
		 */
		private String img;
		/**
		 * 视频id
		 */
		private String vid;
		/**
		 * 专题id
		 */
		private String topicId;
		/**
		 * pgc id
		 */
		private String pgcId;

		public String getImg() {
			return img;
		}

		public String getCate() {
			return cate;
		}

		public String getVid() {
			return vid;
		}

		public String getTopicId() {
			return topicId;
		}

		public String getPgcId() {
			return pgcId;
		}
	}
}
