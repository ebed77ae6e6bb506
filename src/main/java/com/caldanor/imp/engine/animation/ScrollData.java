/*
 * A mutable holder for seven string settings: a background colour, a text colour, and the texts
 * for pulling down, pulling up, releasing at the top or bottom, and loading. Each getter and
 * setter reads or writes its field directly, with no checks or conversion. Every field stays null
 * until it is set, so readers must handle null.
 */
package com.caldanor.imp.engine.animation;

public class ScrollData {
	/**
	 * Colours are stored exactly as given and are neither parsed nor validated here; their format
	 * is left to whatever code reads them.
	 */
	private String bgColor;
	private String pullDownText;
	private String pullUpText;
	private String topReleaseText;
	private String bottomReleaseText;
	private String loadingText;
	private String textColor;

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getPullDownText() {
		return pullDownText;
	}

	public void setPullDownText(String pullDownText) {
		this.pullDownText = pullDownText;
	}

	public String getPullUpText() {
		return pullUpText;
	}

	public void setPullUpText(String pullUpText) {
		this.pullUpText = pullUpText;
	}

	public String getTopReleaseText() {
		return topReleaseText;
	}

	public void setTopReleaseText(String topReleaseText) {
		this.topReleaseText = topReleaseText;
	}

	public String getBottomReleaseText() {
		return bottomReleaseText;
	}

	public void setBottomReleaseText(String bottomReleaseText) {
		this.bottomReleaseText = bottomReleaseText;
	}

	public String getLoadingText() {
		return loadingText;
	}

	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

}
