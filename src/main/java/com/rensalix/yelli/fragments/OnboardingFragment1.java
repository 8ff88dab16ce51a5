/*
 * Inflates the first onboarding layout and restyles its two tutorial TextViews with the bundled
 * Open Sans font, in opaque white at 16 sp. Both fields must be filled from the inflated view
 * before applyFont runs, because applyFont reads them directly.
 */
package com.rensalix.yelli.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensalix.yelli.R;

public class OnboardingFragment1 extends Fragment{
    TextView tutorialText = null;
    TextView tutorial2Text = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.onboarding_screen1, container , false);
        this.tutorialText = (TextView) view.findViewById(R.id.tutorial1_text);
        this.tutorial2Text = (TextView) view.findViewById(R.id.tutorial1_2_text);
        applyFont();
        return view;
    }

    private void applyFont(){
        // A new Typeface is built from the asset on every call, and the call throws if the font
        // file is missing.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open_sans.ttf");
        tutorialText.setTypeface(typeface);
        tutorialText.setTextColor(Color.rgb(255, 255, 255));
        tutorialText.setTextSize(16);

        tutorial2Text.setTypeface(typeface);
        tutorial2Text.setTextColor(Color.rgb(255, 255, 255));
        tutorial2Text.setTextSize(16);
    }
}
