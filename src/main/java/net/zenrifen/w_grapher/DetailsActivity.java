/*
 * Lets the user create, edit or delete one weight entry. onCreate picks the entry from intent
 * extras or the database, binds the date and comment buttons, and sets up two number pickers.
 * onResume then reads the unit setting, reshapes the pickers and fills them from the entry, so
 * metric must be set before updateWeight runs. The entry keeps its weight in pounds, and values
 * are converted to and from the pickers' units. Every button goes through onClick, which saves,
 * deletes, cancels or opens a date or text dialog, and most paths end in goBack, which returns to
 * the table or main screen.
 */
package net.zenrifen.w_grapher;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.zenrifen.w_grapher.db.BaseTable;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.widgets.Callback;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.dialogs.TextPickerDialog;
import net.simonvt.numberpicker.NumberPicker;

public class DetailsActivity extends AdsBaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys; onCreate checks them in the order id, date, then serialized entry.
	 */
	public static String WEIGHT_ENTITY_ID = "WEIGHT_ENTITY_ID";
	public static String WEIGHT_ENTITY_DATE = "WEIGHT_ENTITY_DATE";
	public static String WEIGHT_ENTITY_ENTRY = "WEIGHT_ENTITY_ENTRY";

	/**
	 * The entry being edited, with its weight in pounds; a null id means it has no stored row yet,
	 * which also keeps the delete button hidden.
	 */
	private WeightEntry entry;

	private RoundButton dateButton;
	private RoundButton commentButton;
	private CircleButton cancelButton;
	private CircleButton doneButton;
	private CircleButton deleteButton;
	private NumberPicker weightPicker1;
	private NumberPicker weightPicker2;
	private TextView metricLabel;
	/**
	 * Unit setting read in onResume: 1 shows kilograms, 2 shows pounds, and any other value shows
	 * stones with half pounds.
	 */
	private int metric;
	private int editTextColor;
    /**
     * Value of ResultActivity.CALLED_ACTIVITY from the intent; goBack uses it to choose the screen
     * to return to, and it is forwarded to ResultActivity.
     */
    private String calledActivity;
	private DateFormat dateFormat = BaseTable.FULL_DATE_FORMAT;
	private TextView weightSeparator;
	private LinearLayout mainContainer;
	/**
	 * Set by the cancel button; once true, onClick ignores every further tap during the delay
	 * before goBack.
	 */
	private boolean isCanceled;


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		portraitOnly();
		setContentView( R.layout.activity_details );

		Intent intent = getIntent();

		// -1 marks an absent extra for both the id and the date.
		long id = intent.getLongExtra( WEIGHT_ENTITY_ID, -1 );
		long date = intent.getLongExtra( WEIGHT_ENTITY_DATE, -1 );
        calledActivity = intent.getStringExtra(ResultActivity.CALLED_ACTIVITY );

		WeightTable weightTable = WeightTable.getInstance( this );

		if ( id != -1 ) {
			entry = weightTable.getWeight( id );
		} else if ( date != -1 ) {
			entry = weightTable.getWeightByDate( new Date( date ) );
		} else {
			// Falls back first to an entry passed whole in the intent, then to a copy of the
			// latest stored weight, then to a blank entry.
			entry = ( WeightEntry ) intent.getSerializableExtra( WEIGHT_ENTITY_ENTRY );
			if ( entry == null ) {
				entry = weightTable.getLastWeight();

				if ( entry == null ) {
					entry = new WeightEntry();
				} else {
					// start a new entry from the last weight
					entry.setId(null);
					entry.setComment( "" );
					entry.setDate( new Date() );
				}
			}
		}

		mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

		dateButton = (RoundButton) findViewById( R.id.buttonDate );
		updateDate();
		commentButton = (RoundButton) findViewById( R.id.commentButton );
		updateComment();

		deleteButton = (CircleButton) findViewById( R.id.deleteButton );
		if ( entry.getId() != null ) {
			deleteButton.setVisibility( View.VISIBLE );
		}

		metricLabel = ( TextView ) findViewById( R.id.metricLabel );

		// These ranges are provisional; onResume overwrites the maximums for the current unit
		// before any value is set.
		weightPicker1 = (NumberPicker) findViewById( R.id.weightPicker1 );
		weightPicker1.setFocusable( false );
		weightPicker1.setMinValue( 1 );
		weightPicker1.setMaxValue( 499 );
		editTextColor = getResources().getColor( R.color.white_text_color );
		weightPicker1.setTextColor( editTextColor );
		weightSeparator = ( TextView ) findViewById( R.id.weightSeparator );
		weightPicker2 = (NumberPicker) findViewById( R.id.weightPicker2 );
		weightPicker2.setFocusable( false );
		weightPicker2.setMinValue( 0 );
		weightPicker2.setMaxValue( 9 );
		weightPicker2.setTextColor( editTextColor );

		initHandlers();
	}

	@Override
	protected Class getActivityClass() {
		return DetailsActivity.class;
	}

	@Override
	protected void layoutAdvertisementBlock() {
		super.layoutAdvertisementBlock();

		// Without ads the content keeps an 80 dp bottom margin; the cast requires the container to
		// sit in a RelativeLayout.
		if ( !isAdsVisible() ) {
			ViewGroup.LayoutParams lp = mainContainer.getLayoutParams();
            ((RelativeLayout.LayoutParams)lp).setMargins( Utils.dpToPx( 0 ), Utils.dpToPx( 0 ), Utils.dpToPx( 0 ), Utils.dpToPx( 80 ) );
			mainContainer.setLayoutParams( lp );
		}
	}

	/**
	 * Splits the stored pound value into the two picker values for the current unit. For stones
	 * the second picker counts half pounds, and any fraction of a pound adds one half: if
	 * lbsToStones gives 12 and 5.3, or 12 and 5.7, the pickers get 12 and 11, shown as 5½.
	 */
	private void updateWeight() {
		double weight = entry.getWeight();

		int[] r = { 0, 0 };

		if ( metric == 1 ) {
			double kg = Metrics.lbsToKg( weight );
			r = Metrics.getIntegerAndFractional( kg );
		} else if ( metric == 2 ) {
			r = Metrics.getIntegerAndFractional( weight );
		} else {
			// stones and pounds, pounds counted in halves
			double[] d = Metrics.lbsToStones( weight );
			int d1Floor = ( int ) Math.floor( d[1] );
			r[0] = ( int ) d[0];
			r[1] = d1Floor * 2;
			if ( d[1] > d1Floor ) {
				r[1]++;
			}
		}
		weightPicker1.setValue( r[0] );
		weightPicker2.setValue( r[1] );
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so a unit changed on another screen applies on return.
		metric = UserProperties.getMetric( this );

		// Maximums per unit are 250 kg, 550 lb, or 25 st with the second picker at 0–28 half
		// pounds; the formatter is cleared for the decimal units because the same pickers are
		// reused.
		if ( metric == 1 ) {
			weightPicker2.setFormatter( null );
			weightPicker1.setMaxValue( 250 );
			weightPicker2.setMaxValue( 9 );
			weightSeparator.setText( "." );
			metricLabel.setText( getResources().getString( R.string.kg ) );
		} else if ( metric == 2 ) {
			weightPicker2.setFormatter( null );
			weightPicker1.setMaxValue( 550 );
			weightPicker2.setMaxValue( 9 );
			weightSeparator.setText( "." );
			metricLabel.setText( getResources().getString( R.string.lbs ) );
		} else {
			weightPicker2.setFormatter( Helper.halfPoundFormatter );
			weightPicker1.setMaxValue( 25 );
			weightPicker2.setMaxValue( 28 );
			weightSeparator.setText( getResources().getString( R.string.st ) );
			metricLabel.setText( getResources().getString( R.string.lbs ) );
		}
		weightPicker1.clearFocus();
		// Runs after the ranges are set, so the values land inside the new bounds.
		updateWeight();
	}

	private void updateComment() {
		String comment = entry.getComment();
		// A null or empty comment shows the button's default label instead.
		if ( comment == null || comment.isEmpty() ) {
			comment = getResources().getString( R.string.comment_button );
		}
		commentButton.setText( comment );
	}

	private void updateDate() {
		String date = dateFormat.format( entry.getDate() );
		dateButton.setText( date );
	}

	private void initHandlers() {
		dateButton.setOnClickListener( this );
		commentButton.setOnClickListener( this );

		cancelButton = (CircleButton) findViewById( R.id.cancelButton );
		cancelButton.setOnClickListener( this );
		doneButton = (CircleButton) findViewById( R.id.doneButton );
		doneButton.setOnClickListener( this );
		deleteButton.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
	    if ( !isCanceled ) {

		    if ( v.equals( doneButton ) ) {
			    // The entry is saved before the ad is shown; result is the weight change against
			    // the previous date's entry, or null.
			    final Double result = createUpdateWeight();
                showInterstitialAd(new Callback() {
                    @Override
                    public void callback() {

                        // The result screen opens only when there is a change to report and an aim
                        // is set.
                        boolean showCongratulation = result != null && UserProperties.isAim(DetailsActivity.this);

                        if (showCongratulation) {
                            Intent intent = new Intent(DetailsActivity.this, ResultActivity.class);
                            intent.putExtra(ResultActivity.CALLED_ACTIVITY, calledActivity);
                            intent.putExtra(ResultActivity.RESULT, result);
                            startActivity(intent);
                        } else {
                            goBack();
                            // The message is chosen by whether the entry's id is null at this
                            // point.
                            Utils.showLongToasts( entry.getId() == null ?
                                    getString(R.string.weightWasCreated) :
                                    getString(R.string.weightWasUpdated), DetailsActivity.this);
                        }
                    }
                });
		    } else if (v.equals( deleteButton )) {
			    deleteWeight();
		    } else if ( v.equals( cancelButton ) ) {
			    // The views are redrawn from the entry and the screen leaves after 500 ms; the
			    // flag blocks other taps in between.
			    isCanceled = true;
			    updateComment();
			    updateDate();
			    updateWeight();
			    Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
				    @Override
				    public void run() {
					    goBack();
				    }
			    }, 500L);
		    } else if ( v.equals( dateButton ) ) {
			    Calendar cal = Calendar.getInstance();
			    Date date = entry.getDate();
			    // A null date leaves the calendar at the current date.
			    if (date != null) {
				    cal.setTime(date);
			    }
			    int year = cal.get( Calendar.YEAR );
			    int month = cal.get( Calendar.MONTH );
			    int day = cal.get( Calendar.DAY_OF_MONTH );
			    Context context = this;
			    // On one manufacturer's devices at API 21 or 22 the dialog gets an explicit Holo
			    // light dialog theme.
			    if ( isBrokenSamsungDevice() ) {
				    context = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog );
			    }
			    DatePickerDialog dlg = new DatePickerDialog( context, new DatePickerDialog.OnDateSetListener() {
				    @Override
				    public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
					    // Starts from the current time, so the stored date keeps the present time
					    // of day with the picked year, zero-based month and day.
					    Calendar date = Calendar.getInstance();
					    date.set( year, monthOfYear, dayOfMonth );
					    entry.setDate( date.getTime() );
					    updateDate();
				    }
			    }, year, month, day );
			    dlg.show();
		    } else if ( v.equals( commentButton ) ) {
			    // The dialog is seeded with the current comment; the entry and button change only
			    // when it reports text.
			    TextPickerDialog dlg = new TextPickerDialog( entry.getComment(), this, new TextPickerDialog.OnTextSetListener() {
                    @Override
				    public void onTextSet( String text ) {
					    entry.setComment( text );
					    updateComment();
				    }
			    } );
			    dlg.setTextColor( editTextColor );
			    dlg.show();
		    }
		}
	}

	private static boolean isBrokenSamsungDevice() {
		return ( Build.MANUFACTURER.equalsIgnoreCase( "samsung" ) && isBetweenAndroidVersions( 21, 22 ) );
	}

	private static boolean isBetweenAndroidVersions( int min, int max ) {
		// Both bounds are inclusive.
		return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
	}

	private void goBack() {
		// Only the exact value TABLE returns to TableActivity; null or any other value goes to
		// MainActivity. The extra flag is set on both paths.
		Intent intent = !"TABLE".equals( calledActivity ) ?
				new Intent( DetailsActivity.this, MainActivity.class ) :
				new Intent( DetailsActivity.this, TableActivity.class );
		intent.putExtra(Constants.RETURN_AFTER_DETAILS_EXTRA, true);
		startActivity( intent );
	}

	private void deleteWeight() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Only the positive button deletes; the negative button just closes the dialog.
				switch ( which ) {
					case DialogInterface.BUTTON_POSITIVE:
						WeightTable weightTable = WeightTable.getInstance( DetailsActivity.this );
						weightTable.removeWeight( entry );
						goBack();
						Utils.showLongToasts( getString(R.string.weightWasDeleted), DetailsActivity.this );
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setMessage( getString(R.string.askDeleteWeight) ).
				setPositiveButton( getString(R.string.yesDeleteWeight), dialogClickListener ).
				setNegativeButton( getString(R.string.noDeleteWeight), dialogClickListener ).show();
	}

	private Double createUpdateWeight() {
		// The pickers are read only here, so the entry's weight changes only on save.
		entry.setWeight( getWeightValue() );
		WeightTable weightTable = WeightTable.getInstance( this );
		weightTable.addOrUpdateWeight( entry );
		Date todayDate = new Date();
		String todayDateHash = DateUtils.getDateHash( todayDate );
		String entryDateHash = DateUtils.getDateHash( entry.getDate() );
		Log.i( "date_hash", "today: " + todayDateHash );
		Log.i( "date_hash", "entry: " + entryDateHash );
		// difference to the previous weight, only for today's entry
		if (todayDateHash.equals( entryDateHash )) {
			WeightEntry previousEntry = weightTable.getWeightPreviousDate( todayDate );
            if (previousEntry != null) {
                return entry.getWeight() - previousEntry.getWeight();
            }
        }
		return null;
	}

	/**
	 * Turns the picker values into pounds. For the decimal units, value2 is read as tenths, so 72
	 * and 5 give 72.5. For metric 1 that value is converted from kilograms and capped at 550 lb;
	 * for metric 2 it is used as pounds. Both are narrowed to float precision. For stones, value2
	 * counts half pounds: 11 gives 5 + 0.5 = 5.5 lb added to the stones.
	 */
	private double getWeightValue() {
		int value1 = weightPicker1.getValue();
		int value2 = weightPicker2.getValue();
		double v = value1 + value2 * 1.0 / 10;
		if ( metric == 1 ) {
			return   ( float ) Math.min( 550, Metrics.kgToLbs( v ) );
		} else if ( metric == 2 ) {
			return ( float ) v;
		} else {
			double lbs = Math.floor( value2 / 2 );
			if ( ( value2 & 1 ) != 0 ) {
				lbs += 0.5;
			}
			return   Metrics.stonesToLbs( value1, lbs );
		}
	}
}
