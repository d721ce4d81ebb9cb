/*
 * Replaces a measured container with a vertical layout that puts register and login image buttons
 * above a web view showing the privacy policy page. The page's query carries the API key from
 * Constants. Each button walks up two parents to reach that new layout and hands it to
 * HSRegisterForm.buildRegisterForm or HSLogin.buildLogin, which build into it in turn. Each button
 * also pushes the builder's name onto HSMenuActivity.activityStack. Bitmaps are decoded once per
 * build and registered with the activity so the next build's clearBitmaps call covers them.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.HSWebViewClient;
import au.com.calmerio.cafpg.R;

/**
 * Represents a class to build the contents of the registration layout.
 * Shows register and login buttons above a webview with the privacy statement, loaded from a web address with the api key from Constants appended.
 */
public class HSRegister {

    /**
     * Builds the contents of the registration layout.
     * @param viewToBuild represents the view object that will be written into.
     * @param activity represents the calling activity.
     */
    public static void buildRegister( final ViewGroup viewToBuild, Context activity ) {

        // With a null view nothing is removed or built.
        if ( viewToBuild != null ){

            viewToBuild.removeAllViewsInLayout();
            HSMenuActivity.getSingleton().clearBitmaps();
            System.gc();

            // Sizes from the last measure pass, zero if the view has not been measured. The outer
            // layout gets exactly these dimensions.
            int screenWidth = viewToBuild.getMeasuredWidth();
            int screenHeight = viewToBuild.getMeasuredHeight();

            //Replace viewToBuild with a layout holding the buttons and the privacy statement
            ViewGroup parent = (ViewGroup) viewToBuild.getParent();
            // The new layout is put back at pos, where the old view was.
            int pos = parent.indexOfChild(viewToBuild);
            parent.removeViewAt(pos);

            LinearLayout linearLayout = new LinearLayout(activity);

            // The replacement carries the old view's id, so a lookup by that id finds it.
            linearLayout.setId(viewToBuild.getId());

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( screenWidth, screenHeight);

            linearLayout.setLayoutParams(llp);

            linearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams wwButtonPadding = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout linearLayoutSignIn = new LinearLayout(activity);

            linearLayoutSignIn.setId( viewToBuild.getId());

            linearLayoutSignIn.setLayoutParams( wwButtonPadding );
            linearLayoutSignIn.setOrientation(LinearLayout.HORIZONTAL);

            ImageView buttonRegister = new ImageView( activity );

            Bitmap registerButton = BitmapFactory.decodeResource( activity.getResources(), R.drawable.register_button );
            HSMenuActivity.getSingleton().allocatedBitmaps.add( registerButton );
            buttonRegister.setImageBitmap( registerButton );
            buttonRegister.setBackgroundColor( Constants.projectColor );

            // Each button is half the width minus a convertToPx(15) allowance for margins. For
            // example, with a width of 1000 and an allowance of 30, each button is 470 wide, and
            // two of them plus two convertToPx(10) left margins of 20 each fill 980.
            LinearLayout.LayoutParams lpSignInButton = new LinearLayout.LayoutParams( (  ( screenWidth /2 )  - Constants.convertToPx( 15 ) ), Constants.convertToPx( 50 ));
            lpSignInButton.setMargins( Constants.convertToPx( 10 ), Constants.convertToPx( 20 ), 0, Constants.convertToPx( 30 ) );

            buttonRegister.setLayoutParams( lpSignInButton );

            buttonRegister.setClickable(true);
            buttonRegister.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    // The button's parent is the button row, and that row's parent is the outer
                    // layout built here. The form therefore replaces the whole screen, in the same
                    // way this method replaced viewToBuild.
                    ViewGroup parentSignInToRegister = (ViewGroup) view.getParent();
                    ViewGroup rootViewSignInToRegister = ( ViewGroup ) parentSignInToRegister.getParent();
                    Context activity = rootViewSignInToRegister.getContext();
                    HSRegisterForm.buildRegisterForm(rootViewSignInToRegister, activity);
                    //Add to the task stack
                    HSMenuActivity.activityStack.push("buildRegisterForm");
                }
            });
            linearLayoutSignIn.addView( buttonRegister );

            ImageView buttonLogin = new ImageView( activity );

            Bitmap loginButton = BitmapFactory.decodeResource( activity.getResources(), R.drawable.login_button );
            HSMenuActivity.getSingleton().allocatedBitmaps.add( loginButton );
            buttonLogin.setBackgroundColor( Constants.projectColor );
            buttonLogin.setImageBitmap( loginButton );

            // Both buttons share one LayoutParams object, so they get the same size and margins.
            buttonLogin.setLayoutParams( lpSignInButton );

            buttonLogin.setClickable(true);
            buttonLogin.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    ViewGroup parentSignInToLogin = (ViewGroup) view.getParent();
                    ViewGroup rootViewSignInToLogin = ( ViewGroup ) parentSignInToLogin.getParent();
                    Context activity = rootViewSignInToLogin.getContext();
                    HSLogin.buildLogin(rootViewSignInToLogin, activity);
                    //Add to the task stack
                    HSMenuActivity.activityStack.push("buildLogin");
                }
            });
            linearLayoutSignIn.addView( buttonLogin );


            String htmlText = "https://www.cms-host.example/CMS/API/privacyPolicy.php?apiKey=" + Constants.apiKey;

            WebView textView = new WebView(activity);
            // The client is attached before loadUrl, so it receives this first page load.
            textView.setWebViewClient( new HSWebViewClient() );
            textView.loadUrl( htmlText );

            linearLayout.addView( linearLayoutSignIn );

            // The web view is added after the button row in the vertical layout, so it sits below
            // the buttons.
            linearLayout.addView( textView );

            // Inserting at pos restores the old view's position among the parent's children.
            parent.addView(linearLayout, pos);

        }
    }
}
