package com.dalridex;

/**
 * Holds one entry of a list with its link, icon and lock state.
 */
public class LockableItem {

	String title;
	String marketLink;
	String iconLink;
	LockState lockState;

	public LockableItem(String title, String marketLink, String iconLink,
			LockState lockState) {
		super();
		this.title = title;
		this.marketLink = marketLink;
		this.lockState = lockState;
		this.iconLink = iconLink;
	}
	public enum LockState {
		/**
		 * getCode exposes these fixed numbers, so reordering the constants does not change them.
		 */
		UNLOCKED(0), LOCKED(1), LINK(2);
		private final int code;
		private LockState(int code) {
	      this.code = code;
	   }
	   public int getCode() {
	      return code;
	   }
		};
}
