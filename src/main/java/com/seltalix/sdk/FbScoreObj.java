/*
 * Holds one player's leaderboard entry, set only in the constructors and read through getters. It
 * is built either with a Facebook id or with a picture link plus a login-type flag.
 */
package com.seltalix.sdk;

public class FbScoreObj {
	private String name;
	private int score;
	private String fbId;
	private String imgUrl;
	private boolean fbFlag = true;

	public FbScoreObj(String name, int score, String fbId) {
		this.name = name;
		this.score = score;
		this.fbId = fbId;
		// The first constructor always marks the entry as Facebook and leaves imgUrl null.
		fbFlag = true;
	}

	/**
	 * @param pic
	 *            头像连接
	 * @param flag
	 *            true代表FB登录，flase代表GV登录
	 */
	public FbScoreObj(String name, int score, String pic, boolean flag) {
		this.name = name;
		this.score = score;
		this.imgUrl = pic;
		// This path leaves fbId null, so the picture source depends on isFbFlag.
		this.fbFlag = flag;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public String getFbId() {
		return fbId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isFbFlag() {
		return fbFlag;
	}
}
