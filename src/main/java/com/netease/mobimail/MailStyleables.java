package com.netease.mobimail;

/**
 * Attribute arrays of the custom views, as declared in res/values/attrs.xml.
 */
public final class MailStyleables {
	/** [0] max height, [1] scroll to bottom after layout */
	public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
	/** [0] line spacing, [1] item spacing */
	public static final int[] MailAddressViewContainer = R.styleable.MailAddressViewContainer;

	private MailStyleables() {
	}
}
