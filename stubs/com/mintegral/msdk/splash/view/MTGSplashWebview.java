// Stand-in for the Mintegral ad SDK (not served): the splash ad's content: a coloured placeholder.
package com.mintegral.msdk.splash.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MTGSplashWebview extends TextView {

    public MTGSplashWebview(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3949AB);
    }
}
