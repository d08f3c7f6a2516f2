package tw.com.beltetia.mycardsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the MyCard SDK's payment activity (MyCard's billing service is not rebuilt here).
 * The player leaves it without paying: it keeps the transaction it was asked for in
 * {@link #lastTransaction} and closes, and the game's server keeps the order unpaid.
 */
public class MyCardActivity_Intent extends Activity {
	public static Bundle lastTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastTransaction = getIntent().getExtras();
		finish();
	}
}
