package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SponsorPay (Fyber) publisher: the offer wall intent it answers names the wall
 * and whether it closes after the first offer.
 */
public class SponsorPayPublisher {
	public static final String OFFER_WALL_ACTION = "com.sponsorpay.publisher.OFFER_WALL";

	public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen) {
		return new Intent(OFFER_WALL_ACTION).putExtra("EXTRA_SHOULD_STAY_OPEN", shouldStayOpen);
	}
}
