/*
 * Inflates the seventh onboarding layout and restyles its tutorial TextView with the bundled Open
 * Sans font, in white at 16 sp. The field must be assigned before applyFont uses it.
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

public class OnboardingFragment7 extends Fragment {

    TextView tutorialText = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_screen7, container, false);
        this.tutorialText = (TextView) view.findViewById(R.id.tutorial7_text);

        applyFont();
        return view;
    }

    private void applyFont() {
        // The activity's assets are needed here, and the activity is available because this runs
        // from onCreateView while the fragment is attached.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open_sans.ttf");
        tutorialText.setTypeface(typeface);
        tutorialText.setTextColor(Color.rgb(255, 255, 255));
        tutorialText.setTextSize(16);
    }
}
