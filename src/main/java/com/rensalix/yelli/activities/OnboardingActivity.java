/*
 * Runs a fixed eight-page tutorial whose single button both moves forward and closes it. The
 * adapter builds one fragment per position, the page-change listener relabels the button, and
 * onClick either steps to the next page or, on the last one, clears the flag and finishes.
 * getCount, the "Done" label and the last-page check all read PAGE_COUNT, so adding a page means
 * changing this constant and the switch in getItem together.
 */
package com.rensalix.yelli.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.rensalix.yelli.R;
import com.rensalix.yelli.fragments.OnboardingFragment1;
import com.rensalix.yelli.fragments.OnboardingFragment2;
import com.rensalix.yelli.fragments.OnboardingFragment3;
import com.rensalix.yelli.fragments.OnboardingFragment4;
import com.rensalix.yelli.fragments.OnboardingFragment5;
import com.rensalix.yelli.fragments.OnboardingFragment6;
import com.rensalix.yelli.fragments.OnboardingFragment7;
import com.rensalix.yelli.fragments.OnboardingFragment8;
import com.rensalix.yelli.utility.SessionManager;

/**
 * The first-login tutorial, started by MainActivity.proceedToUI: eight pages in a ViewPager. The
 * button moves to the next page and, on the last one, finishes the tutorial: the login tutorial flag
 * is turned off and this activity finishes, which returns to the MainActivity that started it.
 */
public class OnboardingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Must equal the number of pages getItem builds; any position past 6 falls to the default case
	 * and gets OnboardingFragment8.
	 */
	private static final int PAGE_COUNT = 8;
	private ViewPager mPager;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);
		mPager = (ViewPager) findViewById(R.id.onboarding_pager);
		btnNext = (Button) findViewById(R.id.btn_onboarding_next);
		mPager.setAdapter(new OnboardingPagerAdapter(getSupportFragmentManager()));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With eight pages, index 7 shows "Done" and indexes 0 to 6 show "Next", whether
				// the page was reached by button or by swiping.
				btnNext.setText(position == PAGE_COUNT - 1 ? "Done" : "Next");
			}
		});
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reads the pager's current item, so a user who swiped to index 7 finishes on the next
		// click without stepping through the other pages.
		if (mPager.getCurrentItem() < PAGE_COUNT - 1) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		} else {
			new SessionManager(this).setShouldShowFirstTimeLoginTutorial(false);
			finish();
		}
	}

	private static class OnboardingPagerAdapter extends FragmentPagerAdapter {

		public OnboardingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new OnboardingFragment1();
			case 1:
				return new OnboardingFragment2();
			case 2:
				return new OnboardingFragment3();
			case 3:
				return new OnboardingFragment4();
			case 4:
				return new OnboardingFragment5();
			case 5:
				return new OnboardingFragment6();
			case 6:
				return new OnboardingFragment7();
			default:
				// Covers index 7; getCount keeps the pager within 0 to 7.
				return new OnboardingFragment8();
			}
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}
}
