/*
 * Wraps an ad response: a status string and an InfoEntity with creative fields and lists of
 * tracking URLs. success() is true only when the status is exactly "200"; because the literal is
 * on the left, a null status gives false.
 */
package com.km.video.ad.bean;

import java.util.List;

public class AdCommEntity {

	private String status;
	private InfoEntity info;

	public String getStatus() {
		return status;
	}

	public InfoEntity getInfo() {
		return info;
	}

	public boolean success() {
		return "200".equals(status);
	}

	/**
	 * Creative details for one ad. Its public fields are read and written directly, and only
	 * matype, html and adtype sit behind methods.
	 */
	public static class InfoEntity {
		/**
		 * 广告停留时间
		 */
		public int adstaytime;
		public int show_num;
		/**
		 * 资源类型
		 */
		private String matype;
		private String html;
		public String advertiser;
		/**
		 * 跳转类型(redirect为重定向，否则为下载)
		 */
		private String adtype;
		public String title;
		public String desc;
		public String landing_url;
		public String image;
		public String duration;
		public String url;
		public String deeplink;
		public String iconUrl;
		public List<String> images;
		public List<String> impr_url;
		public List<String> click_url;
		public List<String> start_url;
		/**
		 * 视频播放结束
		 */
		public List<String> over_url;

		public boolean isDownload() {
			// Any adtype other than "redirect", including null, counts as a download.
			return !"redirect".equals(adtype);
		}

		public boolean isVideoAd() {
			// True only for matype "video"; null gives false.
			return "video".equals(matype);
		}

		public String getHtml() {
			return html;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		@Override
		public String toString() {
			// deeplink and iconUrl are left out of this text.
			return "InfoEntity{" + "adstaytime=" + adstaytime
					+ ", show_num=" + show_num + ", matype='" + matype + '\''
					+ ", html='" + html + '\'' + ", advertiser='" + advertiser
					+ '\'' + ", adtype='" + adtype + '\'' + ", title='" + title
					+ '\'' + ", desc='" + desc + '\'' + ", landing_url='"
					+ landing_url + '\'' + ", image='" + image + '\'' + ", duration='" + duration + '\'' + ", url='" + url + '\''
					+ ", images=" + images + ", impr_url=" + impr_url
					+ ", click_url=" + click_url + ", start_url=" + start_url
					+ ", over_url=" + over_url + '}';
		}
	}

	@Override
	public String toString() {
		return "AdCommEntity{" + "status='" + status + '\'' + ", info=" + info
				+ '}';
	}
}
