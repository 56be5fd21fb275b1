/*
 * Shows the stored weight entries in a list backed by a database cursor, with buttons that open
 * the entry details, graph and user screens. onCreate binds the views and click handlers once.
 * Each time the screen resumes, it refreshes the change widget, swaps in a new cursor and adapter
 * built with the current metric setting, and calls PopupManager. onDestroy closes the last cursor,
 * and the hardware menu key opens settings in place of an options menu.
 */
package net.zenrifen.w_grapher;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.zenrifen.w_grapher.db.NewWeightListAdapter;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.popup.PopupManager;
import net.zenrifen.w_grapher.widgets.WeightChanges;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;

/**
 * Table activity class
 * */
public class TableActivity extends AdsBaseActivity {

    private ListView listView;

    private LinearLayout emptyListView;

    private WeightTable weightTable;

    private NewWeightListAdapter newWeightListAdapter;

    /**
     * Cursor read by the current adapter; it has to stay open while the list shows rows from it.
     */
    private Cursor weightsListCursor;

    private static final String LOG_TAG = "EC_TABLE_ACTIVITY";

    private WeightChanges weightChanges;

    @Override
    protected void onResume() {
        super.onResume();
        // The table is fetched on the first resume and reused after that.
        if( weightTable == null ) {
            weightTable = WeightTable.getInstance(this);
        }
        // weightChanges is set in onCreate, which the lifecycle always runs before the first
        // onResume.
        weightChanges.update();

        // The metric is read on every resume, so a unit changed elsewhere shows in the list when
        // the user comes back.
        int metric = UserProperties.getMetric(this);
        // A new cursor is opened on each resume; the one from the previous resume is closed first,
        // and the last one in onDestroy.
        if( weightsListCursor != null ) {
            weightsListCursor.close();
        }
        weightsListCursor = weightTable.getWeightsList();
        // A new adapter is built around the new cursor rather than reusing the old one, whose
        // cursor has just been closed.
        newWeightListAdapter = new NewWeightListAdapter( this, weightsListCursor, metric );
        listView.setAdapter(newWeightListAdapter);
        listView.invalidate();

        PopupManager.INSTANCE.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( weightsListCursor != null ) {
            weightsListCursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portraitOnly();
        setContentView(R.layout.activity_table);

        listView = (ListView) findViewById(R.id.listView);
        emptyListView = (LinearLayout) findViewById(R.id.emptyListView);
        weightChanges = (WeightChanges) findViewById(R.id.weight_changes);

        // With an adapter that has zero rows, the list hides itself and emptyListView is shown
        // instead.
        listView.setEmptyView(emptyListView);
        listView.setSelector(  getResources().getDrawable(R.drawable.list_row_selected) );
        initHandlers();
    }

    @Override
    protected void layoutAdvertisementBlock() {
        super.layoutAdvertisementBlock();
        // When ads are hidden, the list gets a 70dp bottom margin; the cast needs the list's
        // layout params to be LinearLayout.LayoutParams, or it throws ClassCastException.
        if (!isAdsVisible()) {
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            ((LinearLayout.LayoutParams)lp).setMargins(
                    Utils.dpToPx(0), Utils.dpToPx(0), Utils.dpToPx(0), Utils.dpToPx(70)
            );
            listView.setLayoutParams(lp);
        }
    }

    @Override
    protected Class getActivityClass() {
        return TableActivity.class;
    }

    private void initHandlers() {
        CircleButton addWeightButton = (CircleButton) findViewById(R.id.addWeight);
        addWeightButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TableActivity.this, DetailsActivity.class);
                // The "TABLE" value under ResultActivity.CALLED_ACTIVITY is the same tag
                // showDetailsActivity sends; this path passes no entry id.
                intent.putExtra( ResultActivity.CALLED_ACTIVITY, "TABLE" );
                startActivity(intent);
            }
        });

        CircleButton showGraphButton = (CircleButton) findViewById(R.id.showGraph);
        showGraphButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMainActivity();
            }
        });

        CircleButton profileButton = (CircleButton) findViewById(R.id.profileButton);
        profileButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUserActivity();
            }
        } );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id the adapter reports for the tapped row is passed on as the weight
                // entry id.
                showDetailsActivity( id );
            }
        } );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown; the menu key is handled in onKeyDown
        // instead.
        return false;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the menu key is consumed here; every other key, including back, goes to the default
        // handling.
        if( keyCode == KeyEvent.KEYCODE_MENU){
            //if menu key pressed
            Intent intent = new Intent( this, SettingsActivity.class );
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void goToUserActivity() {
        Intent intent = new Intent(this, UserActivity.class);
        startActivity(intent);
        // Both navigation methods use the same slide-in and slide-out animation pair.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    private void showDetailsActivity( long weightId ) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // Unlike the add button, this path sends the entry id along with the caller tag.
        intent.putExtra( DetailsActivity.WEIGHT_ENTITY_ID, weightId );
        intent.putExtra( ResultActivity.CALLED_ACTIVITY, "TABLE" );
        startActivity(intent);
    }

}
