/*
 * Builds an alpha fade between two opacities with a given duration in milliseconds and repeat
 * count, without starting it.
 */
package com.syrovia.common;

import android.view.animation.AlphaAnimation;

public class DzAnimation {
	public static AlphaAnimation setAlphaAnimation(float fromAlpha, float toAlpha, int timeDuration, int repeatCount) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(timeDuration);
		animation.setRepeatCount(repeatCount);
		return animation;
	}
}
