package com.dalridex;

/**
 * Holds one entry of the list with its lock state: a ringtone, with its size in KB and its asset
 * path, or a link to another app, with its icon link and market link.
 */
public class LockableItem {

	String title;
	String sizeOrIconLink;
	String pathOrMarketLink;
	LockState lockState;

	public LockableItem(String title, String sizeOrIconLink, String pathOrMarketLink,
			LockState lockState) {
		super();
		this.title = title;
		this.sizeOrIconLink = sizeOrIconLink;
		this.lockState = lockState;
		this.pathOrMarketLink = pathOrMarketLink;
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
