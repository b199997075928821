package com.dy.rcp.view;

/**
 * Contract for a view that animates a number rising to a given value.
 */
public interface IRiseNumber {

	void setDuration(long duration);

	/**
	 * Sets the target value; the overloads accept an int or a float.
	 */
	void withNumber(int number);

	void withNumber(float number);

	void start();

	public void setOnEndListener(RiseNumberTextView.EndListener callback);

}
