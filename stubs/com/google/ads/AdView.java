package com.google.ads;

/**
 * Stand-in for the ad service's banner view, which is not rebuilt here. It shows no ads and holds
 * only what the screens call.
 */
public class AdView {
	/**
	 * Release the banner's resources; the stand-in holds none.
	 */
	public void destroy() {
	}
}
