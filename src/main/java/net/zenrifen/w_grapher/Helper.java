/*
 * Static helpers shared by the app's screens. They cover unit-aware formatting of weights stored
 * in pounds, a picker formatter for half pounds, app version text, feedback e-mail and store
 * links, the direction of the user's aim, notification cancelling, and seeding the weight table
 * with sample data. None keeps state of its own; each call reads user settings or the weight table
 * through the context it is given.
 */
package net.zenrifen.w_grapher;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;

import java.util.Date;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.w_grapher.notifications.NotificationPublisher;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;
import net.simonvt.numberpicker.NumberPicker;

public class Helper {

	// shows pound halves: 0, ½, 1, 1½, ...
	public static NumberPicker.Formatter halfPoundFormatter = new NumberPicker.Formatter() {
		@Override
		public String format( int i ) {
			// Whole pounds are i / 2; an odd i appends the half sign, and for i == 1 the leading 0
			// is dropped: 0 gives 0, 1 gives ½, 3 gives 1½, 4 gives 2.
			String s = "" + i / 2;
			if ( ( i & 1 ) != 0 ) {
				if ( i == 1 ) {
					s = "";
				}
				s += "\u00BD";
			}
			return s;
		}
	};

	public static String getMetricName( Context context, int metric ) {
	    // Only metric 1 is kilograms; 2, the stones setting and any other value all get the pounds
	    // label.
	    return metric == 1 ?
	            context.getResources().getString(R.string.kg) :
    			context.getResources().getString(R.string.lbs);

	}

	public static String getAppVersionName( Context context ) {
		// The version is inserted into the app_ver format string resource.
		String version = Utils.getAppVersionName(context);        
    	return String.format( 
    			context.getResources().getString(R.string.app_ver), version );
	}

	public static boolean isOnline( Context context ) {
		return Utils.isOnline( context );
	}

	public static void emailFeedback( Context context ) {
		// The subject joins the feedback subject string with the version text; if no app can
		// handle the e-mail intent, a toast is shown instead of the exception propagating.
		try {
            Utils.emailFeedback(context.getString( R.string.wTrackerFeedbackEmailSubject ) + " "
                            + getAppVersionName( context ),
                    context.getString( R.string.sendEmail ), context );
		} catch ( ActivityNotFoundException ex ) {
			Utils.showLongToasts( context.getResources().getString( R.string.no_email_client ), context );
		}
	}

	public static void goToStore( Context context ) {
        Utils.goToStore(context);
        // The rated flag is set as soon as the store is opened, whether or not the user rates.
        UserProperties.setAppRated(context, true);
	}

	public static String getWeightString( double weight, int metric ) {
		return getWeightString( weight, metric, false );
	}

	/**
	 * Converts a pound weight to display text. Metric 3 uses the stones string, metric 1 converts
	 * to kilograms first, and any other value stays in pounds. For the decimal units the number is
	 * rebuilt from its whole part plus tenths, e.g. {72, 5} becomes 72.5 before DECIMAL_FORMAT.
	 */
	public static String getWeightString( double weight, int metric, boolean withPlus ) {
		String weightStr;
		if ( metric == 3 ) {
			double[] stones = Metrics.lbsToStones( weight );
			weightStr = Metrics.getStonesString( stones );
		} else {
			if ( metric == 1 ) weight = Metrics.lbsToKg( weight );
			int[] r = Metrics.getIntegerAndFractional( weight );
			weightStr = Metrics.DECIMAL_FORMAT.format( ( float ) ( r[0] * 1.0 + r[1] / 10.0 ) );
		}
		// The plus sign is added only to positive values and only when asked, so zero stays
		// unsigned.
		if ( weight > 0 && withPlus ) weightStr = "+" + weightStr;
		return weightStr;
	}

	/**
	 * Returns true when no aim is set or no weight is stored; otherwise it returns true only if
	 * the first stored weight is above the aim.
	 */
	public static boolean isLoosingWeight( Context context ) {
		boolean isAim = UserProperties.isAim( context );
		if ( isAim ) {
			WeightEntry firstWeightEntry = WeightTable.getInstance( context ).getFirstWeight();
			if ( firstWeightEntry != null ) {
				double firstWeight = firstWeightEntry.getWeight();
				float aim = UserProperties.getAim( context );
				return firstWeight > aim;
			}
		}
		return true;
	}

	public static void cancelAllNotification( Context context ) {
		( ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel(
				NotificationPublisher.NOTIFICATION_TAG,
				1
		);
	}

	/**
	 * Inserts a fixed series of sample entries given in kilograms and stored as pounds, a few of
	 * them carrying the comment string. Date(String) parses each month/day/year text in the
	 * default time zone.
	 */
	public static void prepareScreenShotData( Context context ) {
		WeightTable table = WeightTable.getInstance( context );
		// clearAll runs first, so every existing stored weight is lost when this is called.
		table.clearAll();

		WeightEntry weight5 = new WeightEntry(  new Date( "05/26/2016" ), Metrics.kgToLbs( 79.1 ), "" );
		table.addOrUpdateWeight( weight5 );

		WeightEntry weight6 = new WeightEntry(  new Date( "05/20/2016" ), Metrics.kgToLbs( 85.9 ), "" );
		table.addOrUpdateWeight( weight6 );

		WeightEntry weight7 = new WeightEntry(  new Date( "03/27/2016" ), Metrics.kgToLbs( 95.9 ), "" );
		table.addOrUpdateWeight( weight7 );

		WeightEntry weight = new WeightEntry(  new Date( "05/28/2016" ), Metrics.kgToLbs( 77.1 ), context.getString( R.string.comment ) );
		table.addOrUpdateWeight( weight );

		WeightEntry weight2 = new WeightEntry(  new Date( "05/29/2016" ), Metrics.kgToLbs( 76.4 ), "" );
		table.addOrUpdateWeight( weight2 );

		WeightEntry weight3 = new WeightEntry(  new Date( "05/30/2016" ), Metrics.kgToLbs( 75.7 ), "" );
		table.addOrUpdateWeight( weight3 );

		WeightEntry weight4 = new WeightEntry(  new Date( "06/01/2016" ), Metrics.kgToLbs( 74.8 ), "" );
		table.addOrUpdateWeight( weight4 );

		WeightEntry weight8 = new WeightEntry(  new Date( "06/02/2016" ), Metrics.kgToLbs( 74.6 ), "" );
		table.addOrUpdateWeight( weight8 );

		WeightEntry weight9 = new WeightEntry(  new Date( "06/03/2016" ), Metrics.kgToLbs( 78.9 ), "" );
		table.addOrUpdateWeight( weight9 );

		WeightEntry weight10 = new WeightEntry(  new Date( "06/04/2016" ), Metrics.kgToLbs( 77.1 ), context.getString( R.string.comment ) );
		table.addOrUpdateWeight( weight10 );

		WeightEntry weight11 = new WeightEntry(  new Date( "06/05/2016" ), Metrics.kgToLbs( 76.4 ), "" );
		table.addOrUpdateWeight( weight11 );

		WeightEntry weight12 = new WeightEntry(  new Date( "06/06/2016" ), Metrics.kgToLbs( 75.7 ), "" );
		table.addOrUpdateWeight( weight12 );

		WeightEntry weight13 = new WeightEntry(  new Date( "06/07/2016" ), Metrics.kgToLbs( 74.8 ), "" );
		table.addOrUpdateWeight( weight13 );

		WeightEntry weight14 = new WeightEntry(  new Date( "06/08/2016" ), Metrics.kgToLbs( 74.6 ), "" );
		table.addOrUpdateWeight( weight14 );

		WeightEntry weight15 = new WeightEntry(  new Date( "06/09/2016" ), Metrics.kgToLbs( 78.9 ), "" );
		table.addOrUpdateWeight( weight15 );

		WeightEntry weight16 = new WeightEntry(  new Date( "06/10/2016" ), Metrics.kgToLbs( 77.1 ), context.getString( R.string.comment ) );
		table.addOrUpdateWeight( weight16 );

		WeightEntry weight17 = new WeightEntry(  new Date( "06/11/2016" ), Metrics.kgToLbs( 76.4 ), "" );
		table.addOrUpdateWeight( weight17 );

		WeightEntry weight18 = new WeightEntry(  new Date( "06/12/2016" ), Metrics.kgToLbs( 75.7 ), "" );
		table.addOrUpdateWeight( weight18 );

		WeightEntry weight19 = new WeightEntry(  new Date( "06/13/2016" ), Metrics.kgToLbs( 74.8 ), "" );
		table.addOrUpdateWeight( weight19 );

		WeightEntry weight20 = new WeightEntry(  new Date( "06/14/2016" ), Metrics.kgToLbs( 74.6 ), "" );
		table.addOrUpdateWeight( weight20 );

		WeightEntry weight21 = new WeightEntry(  new Date( "06/15/2016" ), Metrics.kgToLbs( 79.1 ), "" );
		table.addOrUpdateWeight( weight21 );

		WeightEntry weight22 = new WeightEntry(  new Date( "06/16/2016" ), Metrics.kgToLbs( 78.9 ), "" );
		table.addOrUpdateWeight( weight22 );

		WeightEntry weight23 = new WeightEntry(  new Date( "06/17/2016" ), Metrics.kgToLbs( 77.1 ), context.getString( R.string.comment ) );
		table.addOrUpdateWeight( weight23 );

		WeightEntry weight24 = new WeightEntry(  new Date( "06/18/2016" ), Metrics.kgToLbs( 76.4 ), "" );
		table.addOrUpdateWeight( weight24 );

		WeightEntry weight25 = new WeightEntry(  new Date( "06/19/2016" ), Metrics.kgToLbs( 75.7 ), "" );
		table.addOrUpdateWeight( weight25 );

		WeightEntry weight26 = new WeightEntry(  new Date( "06/20/2016" ), Metrics.kgToLbs( 74.8 ), "" );
		table.addOrUpdateWeight( weight26 );

		WeightEntry weight27 = new WeightEntry(  new Date( "06/21/2016" ), Metrics.kgToLbs( 74.6 ), "" );
		table.addOrUpdateWeight( weight27 );

		WeightEntry weight28 = new WeightEntry(  new Date( "06/22/2016" ), Metrics.kgToLbs( 74.3 ), "" );
		table.addOrUpdateWeight( weight28 );
	}

}
