/*
 * Progress dialog with a custom layout holding a card network logo and a progress bar, drawn on a
 * transparent window. hideCardNetworkLogo can be called before or after showing: the flag is
 * applied when onCreate builds the content, and the views are changed at once if they already
 * exist. The views live in static fields, so they always refer to the layout of the WaitDialog
 * that most recently ran onCreate.
 */
package com.elvevio.threeds2.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevio.threeds2.sdk.R;

import java.io.Serializable;

/**
 *This class is used to load the dialog box along with the card network logo loader.
 */
public class WaitDialog extends ProgressDialog implements Serializable {

	private View dialogView;
    public static LinearLayout progressBarLayout;
	public static ImageView cardNetworkImage;
	/**
	 * Remembers the hide request for onCreate, which may run after hideCardNetworkLogo.
	 */
	private boolean logoHidden;


    public WaitDialog(Context context) {
		super(context);
    }

    /** Hide the card network logo **/
	public void hideCardNetworkLogo() {
	    logoHidden = true;
	    if (cardNetworkImage != null) {
			cardNetworkImage.setVisibility(View.GONE);
			progressBarLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

    @Override
    public void dismiss() {
    	super.dismiss();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// A color value of 0 is fully transparent, so only the inflated layout shows.
		window.setBackgroundDrawable(new ColorDrawable(0));

		dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_3ds_custom_wait_dialog, null);
		setContentView(dialogView);

		cardNetworkImage = dialogView.findViewById(R.id.card_network);
		progressBarLayout = dialogView.findViewById(R.id.progressBarLinearLayout);

		// Visible logo sits on a white bar; a hidden logo leaves the bar transparent.
		if(logoHidden) {
            cardNetworkImage.setVisibility(View.GONE);
            progressBarLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            cardNetworkImage.setVisibility(View.VISIBLE);
            progressBarLayout.setBackgroundColor(Color.WHITE);
        }
	}

    @Override
    public void show() {
    	super.show();
    }
}
