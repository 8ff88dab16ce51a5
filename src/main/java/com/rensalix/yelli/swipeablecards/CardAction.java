package com.rensalix.yelli.swipeablecards;

/**
 * Enum determining all the possible actions associated to a card.
 */
public enum CardAction {
	/**
	 * Codes start at 1, unlike Likes.Like, where 0 means None.
	 */
	LIKE(1),
	DISLIKE(2);
	
	private int value;
	
	CardAction(int value) {
		this.value = value;
	}
	
	public int getValue()  {
		return this.value;
	}
}
