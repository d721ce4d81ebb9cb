/*
 * Replaces a measured container with a scroll view that holds two tables: rewards still to be
 * redeemed and rewards already redeemed. The tables are then filled from an asynchronous
 * getRedeemedRewards call. buildRedeemableRewards stores the passed rewards, the user and the
 * container size in static fields, then starts the call. handleAPIResponse runs later on a fresh
 * instance, matches each returned entry to a passed reward by reward id, and adds a row to one
 * table. Tapping a redeemable row asks for confirmation and posts PG_redeemValidatedReward. The
 * static justRedeemed flag tells handleAPIResponse which kind of reply it holds, and the statics
 * v, tickHold and redeemNow carry the tapped row to the success branch, which moves that row into
 * the redeemed table.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Represents a class to build the contents of the redeemableRewards layout.
 * It first generates a list of layouts and adds them to a scrollable view, it then fills a table with rewards that need to be redeemed
 * and one with rewards that have been redeemed.  It simply then has an onclick event to redeem.
 */
public class HSRedeemableRewards implements HSAPIHandler {

    /**
     * Measured width of the replaced container, copied at build time. It is used as the width of
     * the tables, rows, titles and dividers, both here and in handleAPIResponse.
     */
    public static int screenWidth;

    /**
     * Measured height of the replaced container, taken in the same step as screenWidth.
     */
    public static int screenHeight;

    /**
     * Row last tapped in the redeemable table. On a successful redeem reply this exact view is
     * moved into redeemedRewards.
     */
    public static View v;

    /**
     * User decoded from the context at build time. Its id is sent with both the list request and
     * the redeem request.
     */
    public static HSUser user;

    /**
     * Rewards passed to the build. Response entries are matched against these by reward id to get
     * the title each row shows.
     */
    public static ArrayList<HSReward> rewards;

    /**
     * Table of unredeemed rewards. It is created at build time with only its header, and
     * handleAPIResponse appends a tappable row per unredeemed entry.
     */
    public static TableLayout redeemableRewards;

    /**
     * Table of redeemed rewards. It starts with its header and gets rows from the response and
     * from successful redeems.
     */
    public static TableLayout redeemedRewards;

    public static TextView redeemNow;

    /**
     * Tick container of the row last tapped, made visible on success. The redeemed branch also
     * assigns it while building each row, so it briefly points at those rows too.
     */
    public static LinearLayout tickHold;

    /**
     * Shared by every instance because it is static. It is true only between confirming a redeem
     * and handling that reply, so handleAPIResponse can tell a redeem result from a reward list.
     */
    public static boolean justRedeemed = false;

    /**
     * Matched reward of the most recently processed response entry, overwritten on each loop pass.
     */
    public static HSReward passReward;

    /**
     * Builds the contents of the redeemableRewards layout.
     * @param viewToBuild represents the view object that will be written into.
     * @param activity represents the calling activity.
     * @param rewardsPassed represents the reward objects stored as an ArrayList to be displayed
     */
    public static void buildRedeemableRewards( final ViewGroup viewToBuild, Context activity, ArrayList<HSReward> rewardsPassed ) {

        // With a null view nothing is built, no static field changes, and no API call is made.
        if ( viewToBuild != null ){

            rewards = rewardsPassed;
            viewToBuild.removeAllViewsInLayout();
            // Bitmaps that earlier builds registered in the activity's allocatedBitmaps are handed
            // to clearBitmaps before new ones are decoded below.
            HSMenuActivity.getSingleton().clearBitmaps();
            System.gc();
            user = HSUser.decode( activity );
            // These are sizes from the last measure pass, so they are zero if the view has not
            // been measured yet. Every width set in this class derives from them.
            screenWidth = viewToBuild.getMeasuredWidth();
            screenHeight = viewToBuild.getMeasuredHeight();

            //Replace viewToBuild with a scroll view holding both reward tables
            ViewGroup parent = ( ViewGroup ) viewToBuild.getParent();
            // The scroll view takes the old view's place in the parent, at pos.
            int pos = parent.indexOfChild(viewToBuild);
            parent.removeViewAt(pos);

            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams( screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT );

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( screenWidth,  viewToBuild.getMeasuredHeight() );

            LinearLayout.LayoutParams wwPadding = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final ScrollView scrollView = new ScrollView(activity);
            // The scroll view takes the old view's id, so a lookup by that id finds the
            // replacement.
            scrollView.setId( viewToBuild.getId() );

            // Its height is the old view's measured height, so the scroll view fills the same
            // space and scrolls anything taller.
            scrollView.setLayoutParams(llp);

            LinearLayout tablesHold = new LinearLayout( activity );

            tablesHold.setLayoutParams(wlp);
            tablesHold.setOrientation(LinearLayout.VERTICAL);

            TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout redeemableTableHold = new LinearLayout( activity );
            redeemableTableHold.setLayoutParams( wlp );
            TableRow.LayoutParams trowlp = new TableRow.LayoutParams(screenWidth, Constants.convertToPx(80));

            redeemableRewards = new TableLayout(activity);
            redeemableRewards.setLayoutParams(tlp);
            redeemableRewards.setOrientation(LinearLayout.VERTICAL);

            TableRow row1 = new TableRow( activity );
            row1.setLayoutParams(trowlp);

            LinearLayout link1 = new LinearLayout( activity );
            link1.setBackgroundColor( Constants.projectColor );
            link1.setLayoutParams(wlp);

            ImageView tickCircle = new ImageView( activity );

            Bitmap tickCircleImage = BitmapFactory.decodeResource( activity.getResources(), R.drawable.circular );
            // Only the decoded original is registered for clearBitmaps; the scaled copy returned
            // by createScaledBitmap is not added to the list.
            HSMenuActivity.getSingleton().allocatedBitmaps.add( tickCircleImage );
            Bitmap tickCircleImageResized = Bitmap.createScaledBitmap(tickCircleImage, Constants.convertToPx( 30 ) , Constants.convertToPx( 30 ), true);
            tickCircle.setImageBitmap( tickCircleImageResized );
            tickCircle.setPadding( Constants.convertToPx( 5 ), Constants.convertToPx( 5 ), Constants.convertToPx( 10 ), Constants.convertToPx( 5 ));
            link1.addView( tickCircle );

            TextView title1 = new TextView( activity );
            title1.setTextColor(Color.WHITE);
            title1.setText( "Rewards to be redeemed" );
            title1.setTextSize( 18 );
            title1.setPadding(0, Constants.convertToPx( 5 ), 0, 0);
            link1.addView( title1 );

            // The header strip is the table's first child, so rows appended later by
            // handleAPIResponse sit below it.
            redeemableRewards.addView(link1);

            redeemableTableHold.addView(redeemableRewards);

            tablesHold.addView(redeemableTableHold);

            LinearLayout redeemedTableHold = new LinearLayout( activity );
            redeemedTableHold.setLayoutParams(wlp);

            redeemedRewards = new TableLayout(activity);
            redeemedRewards.setLayoutParams(tlp);
            redeemedRewards.setOrientation(LinearLayout.VERTICAL);

            TableRow row2 = new TableRow( activity );
            row2.setLayoutParams( trowlp );

            LinearLayout link2 = new LinearLayout( activity );
            link2.setBackgroundColor( Constants.projectColor );
            link2.setLayoutParams(wlp);

            ImageView tickCircle2 = new ImageView( activity );

            Bitmap tickCircleImage2 = BitmapFactory.decodeResource( activity.getResources(), R.drawable.circular_tick );
            HSMenuActivity.getSingleton().allocatedBitmaps.add( tickCircleImage2 );
            Bitmap tickCircleImageResized2 = Bitmap.createScaledBitmap(tickCircleImage2, Constants.convertToPx( 30 ) , Constants.convertToPx( 30 ), true);
            tickCircle2.setImageBitmap( tickCircleImageResized2 );
            tickCircle2.setPadding( Constants.convertToPx( 5 ), Constants.convertToPx( 5 ), Constants.convertToPx( 10 ), Constants.convertToPx( 5 ));
            link2.addView( tickCircle2 );

            TextView title2 = new TextView( activity );
            title2.setTextColor(Color.WHITE);
            title2.setText("Redeemed rewards");
            title2.setTextSize(18);
            title2.setPadding(0, Constants.convertToPx( 5 ), 0, 0);
            link2.addView( title2 );

            redeemedRewards.addView(link2);

            redeemedTableHold.addView(redeemedRewards);

            tablesHold.addView(redeemedTableHold);

            // Request parameters: the project API key and the decoded user's id.
            final HashMap<String, String> getValidatedRewardsHashMap = new HashMap<String, String>();
            getValidatedRewardsHashMap.put("apiKey", Constants.apiKey);
            getValidatedRewardsHashMap.put("user_id", user.getUser_id());

            // The call is asynchronous, so the tables are attached showing only their headers and
            // rows arrive later in handleAPIResponse on a new instance. That works because all the
            // state it needs is static. justRedeemed must be false when this reply arrives, or it
            // is read as a redeem result.
            new HSAPICall().execute("getRedeemedRewards", new HSRedeemableRewards(), getValidatedRewardsHashMap );

            scrollView.addView(tablesHold);

            // Inserting at pos keeps the replacement in the old view's place among its siblings.
            parent.addView(scrollView, pos);

        }
    }

    @Override
    public void handleAPIResponse(Object response) {

        // A false flag means the response is the reward list from getRedeemedRewards; a true flag
        // means it is the key/value map from a redeem.
        if ( !justRedeemed ) {

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth,  LinearLayout.LayoutParams.WRAP_CONTENT  );
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(screenWidth,  screenHeight );

            LinearLayout.LayoutParams wwPadding = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //Define row params
            TableRow.LayoutParams trp = new TableRow.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            // The unchecked cast expects a list of HSReward. Any other type throws
            // ClassCastException here.
            ArrayList<HSReward> rewardsToGo = (ArrayList<HSReward>) response;
            HSReward singleReward = null;

            int i = 0;
            // i numbers the rows in response order across both tables. For example, three entries
            // give row ids 0, 1 and 2, whichever table each lands in.
            for (Object singleObject : rewardsToGo) {
                final HSReward checkedReward = (HSReward)singleObject;

                // Scans every passed reward and keeps the last one whose id matches. If none
                // matches, singleReward keeps the previous entry's match, or stays null for the
                // first entry.
                for (Object readInReward : rewards ) {
                    if (checkedReward.getReward_id().equals (((HSReward) readInReward).getReward_id() )) {
                        singleReward = (HSReward) readInReward;
                    }
                }

                passReward = singleReward;

                    // Row views are built with the application context taken from the activity
                    // singleton, not the context passed to the build.
                    TableRow trNoDataPoints = new TableRow( HSMenuActivity.getSingleton().getApplicationContext() );
                    trNoDataPoints.setLayoutParams( trp );
                    trNoDataPoints.setId(i);
                    i++;
                    LinearLayout cellNoDatapoints = new LinearLayout( HSMenuActivity.getSingleton().getApplicationContext() );
                    cellNoDatapoints.setLayoutParams(trp);
                    cellNoDatapoints.setBackgroundColor( Color.rgb( 242, 242, 242 ) );
                    cellNoDatapoints.setOrientation(LinearLayout.VERTICAL);

                    if ( checkedReward != null ) {
                        // A redeemed value of "1" puts the entry in the redeemed table with its
                        // tick shown. Any other value puts it in the redeemable table with a tap
                        // handler.
                        if ( checkedReward.getRedeemed().equals( "1" ) ){
                        TextView availableRewardNoDatapoints = new TextView( HSMenuActivity.getSingleton().getApplicationContext() );
                        // The title comes from the matched passed reward, not from the response
                        // entry.
                        availableRewardNoDatapoints.setText ( singleReward.getTitle() );
                        availableRewardNoDatapoints.setTextSize(16);
                        availableRewardNoDatapoints.setTextColor(Color.BLACK);
                        availableRewardNoDatapoints.setWidth( screenWidth );
                        availableRewardNoDatapoints.setTextColor(Color.BLACK);
                        availableRewardNoDatapoints.setGravity( Gravity.CENTER_HORIZONTAL );
                        availableRewardNoDatapoints.setPadding( 0, Constants.convertToPx( 10 ) , 0 ,Constants.convertToPx( 10 ) );

                        cellNoDatapoints.addView( availableRewardNoDatapoints );

                        LinearLayout.LayoutParams tickllp = new LinearLayout.LayoutParams( Constants.convertToPx( 30 ), Constants.convertToPx( 30 ) );

                        // Assigning the static field here leaves it pointing at the last redeemed
                        // row built until a tap replaces it.
                        tickHold = new LinearLayout( HSMenuActivity.getSingleton().getApplicationContext() );

                        tickllp.gravity = Gravity.RIGHT;
                        tickllp.setMargins( 0, 0, Constants.convertToPx( 40 ), 0 );
                        tickHold.setLayoutParams( tickllp );

                        ImageView tick = new ImageView( HSMenuActivity.getSingleton().getApplicationContext() );

                        Bitmap tickBitmap = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getApplicationContext().getResources(), R.drawable.tick);
                        HSMenuActivity.getSingleton().allocatedBitmaps.add( tickBitmap );
                        Bitmap tickBitmapResized = Bitmap.createScaledBitmap(tickBitmap, Constants.convertToPx( 30 ), Constants.convertToPx( 30 ), true);

                        tick.setImageBitmap( tickBitmapResized );

                        tick.setPadding( 0, 0, 0, Constants.convertToPx( 10 ) );
                        tickHold.addView( tick );
                        cellNoDatapoints.addView(tickHold);

                        // validated_on is read as a decimal count of seconds and multiplied by
                        // 1000L to get milliseconds. The long operand keeps the product from
                        // overflowing int: 1,500,000,000 seconds gives 1,500,000,000,000 ms. A
                        // non-numeric string makes Integer.valueOf throw NumberFormatException.
                        long unv = Integer.valueOf( checkedReward.getValidated_on() ).intValue() * 1000L;
                        Date timeValidated = new Date( unv );

                        TextView validatedOnNoDatapoints = new TextView( HSMenuActivity.getSingleton().getApplicationContext() );
                        // Date.toString formats the instant in the device's default time zone.
                        validatedOnNoDatapoints.setText ("Validated On: " + timeValidated.toString() );
                        validatedOnNoDatapoints.setTextSize(14);
                        validatedOnNoDatapoints.setPadding( Constants.convertToPx( 5 ), 0, 0 ,Constants.convertToPx( 5 ) );
                        validatedOnNoDatapoints.setTextColor(Color.BLACK);
                        cellNoDatapoints.addView( validatedOnNoDatapoints );

                        // redeemed_on is converted the same way, from seconds to milliseconds.
                        unv = Integer.valueOf( checkedReward.getRedeemed_on() ).intValue() * 1000L;
                        Date timeRedeemed = new Date( unv );

                        TextView rewardRedeemed = new TextView( HSMenuActivity.getSingleton().getApplicationContext() );
                        rewardRedeemed.setText ("Redeemed On: " + timeRedeemed.toString() );
                        rewardRedeemed.setTextSize(14);
                        rewardRedeemed.setPadding( Constants.convertToPx( 5 ), 0, 0 ,Constants.convertToPx( 5 ) );
                        rewardRedeemed.setTextColor(Color.BLACK);
                        cellNoDatapoints.addView( rewardRedeemed );

                                        //Add the separator line
                                        View listViewSingleDivider2 = new View( HSMenuActivity.getSingleton().getApplicationContext() );
                                        // A 1-pixel-high view spanning the width serves as the row
                                        // divider.
                                        ViewGroup.LayoutParams dividerLP2 = new ViewGroup.LayoutParams( screenWidth, 1);
                                        listViewSingleDivider2.setLayoutParams( dividerLP2 );
                                        listViewSingleDivider2.setBackgroundColor( Color.rgb( 51, 51, 51 ) );

                                        cellNoDatapoints.addView( listViewSingleDivider2 );

                                        trNoDataPoints.addView( cellNoDatapoints );
                                        redeemedRewards.addView( trNoDataPoints );

                                    } else {


                                        TextView availableRewardNoDatapoints = new TextView( HSMenuActivity.getSingleton().getApplicationContext() );
                                        availableRewardNoDatapoints.setText ( singleReward.getTitle() );
                                        availableRewardNoDatapoints.setTextSize(16);
                                        availableRewardNoDatapoints.setWidth( screenWidth );
                                        availableRewardNoDatapoints.setTextColor(Color.BLACK);
                                        availableRewardNoDatapoints.setGravity( Gravity.CENTER_HORIZONTAL );
                                        availableRewardNoDatapoints.setPadding( 0, Constants.convertToPx( 10 ) , 0 ,Constants.convertToPx( 10 ) );

                                        cellNoDatapoints.addView( availableRewardNoDatapoints );

                                        LinearLayout.LayoutParams tickllp = new LinearLayout.LayoutParams( Constants.convertToPx( 30 ), Constants.convertToPx( 30 ) );

                                        // This row's own tick: a tap on the row hands it to the
                                        // static field that the success branch makes visible.
                                        LinearLayout tickHold = new LinearLayout( HSMenuActivity.getSingleton().getApplicationContext() );

                                        // The tick is hidden until a redeem of this row succeeds
                                        // and the success branch sets it visible through the
                                        // static field.
                                        tickHold.setVisibility( View.GONE );

                                        tickllp.gravity = Gravity.RIGHT;
                                        tickllp.setMargins( 0, 0, Constants.convertToPx( 40 ), 0 );
                                        tickHold.setLayoutParams( tickllp );

                                        ImageView tick = new ImageView( HSMenuActivity.getSingleton().getApplicationContext() );

                                        Bitmap tickBitmap = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getApplicationContext().getResources(), R.drawable.tick);
                                        HSMenuActivity.getSingleton().allocatedBitmaps.add( tickBitmap );
                                        Bitmap tickBitmapResized = Bitmap.createScaledBitmap(tickBitmap, Constants.convertToPx( 30 ), Constants.convertToPx( 30 ), true);

                                        tick.setImageBitmap( tickBitmapResized );

                                        tick.setPadding( 0, 0, 0, Constants.convertToPx( 10 ) );
                                        tickHold.addView( tick );

                                        cellNoDatapoints.addView(tickHold);


                                        // The same seconds-to-milliseconds conversion as in the
                                        // redeemed branch.
                                        long unv = Integer.valueOf( checkedReward.getValidated_on() ).intValue() * 1000L;
                                        Date timeValidated = new Date( unv );

                                        TextView validatedOnNoDatapoints = new TextView( HSMenuActivity.getSingleton().getApplicationContext() );
                                        validatedOnNoDatapoints.setText ("Validated On: " + timeValidated.toString() );
                                        validatedOnNoDatapoints.setTextSize(14);
                                        validatedOnNoDatapoints.setTextColor(Color.BLACK);
                                        validatedOnNoDatapoints.setPadding( Constants.convertToPx( 5 ), 0, 0 ,Constants.convertToPx( 5 ) );

                                        cellNoDatapoints.addView( validatedOnNoDatapoints );

                                        // The static redeemNow is overwritten for each redeemable
                                        // row; a tap on the row hands it this row's label again.
                                        redeemNow = new TextView( HSMenuActivity.getSingleton().getApplicationContext() );
                                        // This label stays "Redeem Now" until the success branch
                                        // overwrites it with the redemption time.
                                        redeemNow.setText ( "Redeem Now (Tap Me)" );
                                        redeemNow.setTextSize(14);
                                        redeemNow.setPadding( Constants.convertToPx( 5 ), 0, 0 ,Constants.convertToPx( 5 ) );
                                        redeemNow.setTextColor(Color.BLACK);
                                        redeemNow.setTypeface(null, Typeface.ITALIC);

                                        cellNoDatapoints.addView( redeemNow );

                                        //Add the separator line
                                        View listViewSingleDivider = new View( HSMenuActivity.getSingleton().getApplicationContext() );
                                        ViewGroup.LayoutParams dividerLP = new ViewGroup.LayoutParams( screenWidth, 1);
                                        listViewSingleDivider.setLayoutParams( dividerLP );
                                        listViewSingleDivider.setBackgroundColor( Color.rgb( 51, 51, 51 ) );

                                        cellNoDatapoints.addView( listViewSingleDivider );

                                        trNoDataPoints.addView( cellNoDatapoints );
                                        // Unredeemed rows are appended to the redeemable table
                                        // below its header.
                                        redeemableRewards.addView( trNoDataPoints );

                                        trNoDataPoints.setClickable( true );
                                        // Captured now because the static redeemNow will point at
                                        // the last redeemable row built by the time any row is
                                        // tapped.
                                        final TextView rowRedeemNow = redeemNow;
                                        trNoDataPoints.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {

                                                // The tapped row, its tick and its label are kept
                                                // statically so the success branch can move and mark
                                                // it. Only one pending redemption is tracked, and a
                                                // second tap before the reply replaces it.
                                                HSRedeemableRewards.v = v;
                                                // The local tickHold declared above shadows the
                                                // static field, so the class-qualified name is
                                                // needed to store this row's tick in the field.
                                                HSRedeemableRewards.tickHold = tickHold;
                                                redeemNow = rowRedeemNow;

                                                // The dialog is built on the activity singleton, an
                                                // Activity context, while the row views use the
                                                // application context.
                                                AlertDialog.Builder builder = new AlertDialog.Builder( HSMenuActivity.getSingleton() );
                                                builder.setMessage("Are you sure you would like to redeem this reward?")
                                                        .setTitle("Redeemable Reward");
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();

                                                        final HashMap<String, String> postRedeemedHashMap = new HashMap<String, String>();
                                                        postRedeemedHashMap.put("apiKey", Constants.apiKey);
                                                        postRedeemedHashMap.put("user_id", user.getUser_id() );
                                                        // The reward id comes from the response entry for
                                                        // this row, captured as the final checkedReward.
                                                        postRedeemedHashMap.put("reward_id", checkedReward.getReward_id() );

                                                        //Set the justRedeemed flag
                                                        justRedeemed = true;
                                                        // The flag is set before the call and is static, so
                                                        // the fresh instance that receives the reply takes
                                                        // the redeem branch.
                                                        new HSAPICall().execute("PG_redeemValidatedReward", new HSRedeemableRewards(), postRedeemedHashMap);

                                                    }
                                                });
                                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Declining only closes the dialog. The statics set
                                                        // by the tap stay pointing at this row until the
                                                        // next tap.
                                                        dialog.dismiss();
                                                    }
                                                });
                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                            }
                                        });
                                    }

                    }
                }

        } else { //The redeem action was just taken

            //Define a hash map from the API call callback to receive the response
            HashMap<String, String> responses =(HashMap<String,String>) response;

            // The redeem reply is read through its "type" and "response" keys; the text under
            // "response" is shown as the dialog message.
            String type = responses.get("type");
            String responseString = responses.get("response");

            // The flag is cleared whatever the type, so the next reply is read as a reward list.
            justRedeemed = false;
            // Only a success changes the tables. An error only shows a dialog, and any other type
            // shows nothing.
            if ( type.equals( "success" ) ) {
                // The row is removed before it is added because a view can have only one parent;
                // adding it while still attached throws IllegalStateException.
                redeemableRewards.removeView( v );
                redeemedRewards.addView( v );
                // Shows the tick hidden when this row was built.
                tickHold.setVisibility( View.VISIBLE );
                // The local clock already gives milliseconds, so no conversion is needed, unlike
                // the server's second counts.
                long unv = System.currentTimeMillis();
                Date timeRedeemed = new Date( unv );
                // The tapped row's label changes from "Redeem Now" to the local redemption time.
                redeemNow.setText( "Redeemed On: " + timeRedeemed.toString() );
                //Show an alert informing that the redeem was successful
                AlertDialog.Builder builder = new AlertDialog.Builder(HSMenuActivity.getSingleton());
                builder.setMessage( responseString )
                        .setTitle("Success");
                builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Just dismiss
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            } else if ( type.equals( "error" ) ) {
                //Show an alert informing that the redeem failed
                AlertDialog.Builder builder = new AlertDialog.Builder(HSMenuActivity.getSingleton());
                // The server's error text is the dialog message, and the row stays in the
                // redeemable table.
                builder.setMessage( responseString )
                        .setTitle("Error Redeeming");
                builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Just dismiss
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        }

    }

}
