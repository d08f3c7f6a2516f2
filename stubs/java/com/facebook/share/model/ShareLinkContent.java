package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent.
 */
public final class ShareLinkContent {
	/**
	 * Description and image URL have no getters here, unlike the SDK's ShareLinkContent, which
	 * offers getContentDescription and getImageUrl.
	 */
	private final String contentTitle;
	private final String contentDescription;
	private final Uri imageUrl;
	private final Uri contentUrl;

	private ShareLinkContent(Builder b) {
		contentTitle = b.contentTitle;
		contentDescription = b.contentDescription;
		imageUrl = b.imageUrl;
		contentUrl = b.contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public static final class Builder {
		private String contentTitle;
		private String contentDescription;
		private Uri imageUrl;
		private Uri contentUrl;

		public Builder setContentTitle(String title) {
			contentTitle = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			contentDescription = description;
			return this;
		}

		public Builder setImageUrl(Uri uri) {
			imageUrl = uri;
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			contentUrl = uri;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
