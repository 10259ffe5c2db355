/*
 * Shows a five-page onboarding pager of tip fragments with a row of five dot images underneath.
 * Tapping dot n jumps the pager to page n-1, and each page change redraws the dots so that only
 * the selected one uses the full image. The Entrar button opens Login on top of this activity,
 * which stays in the back stack.
 */
package com.dravovio.life3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class TipsScreen extends ActionBarActivity {

    /**
     * Each tip fragment is created once per activity instance, and SectionsPagerAdapter hands out
     * these same instances instead of building new ones.
     */
    Tip1 tip1 = new Tip1();
    Tip2 tip2 = new Tip2();
    Tip3 tip3 = new Tip3();
    Tip4 tip4 = new Tip4();
    Tip5 tip5 = new Tip5();

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    ImageView point1, point2, point3, point4, point5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_screen);

        setupEntrarButton();

        point1 = (ImageView) findViewById(R.id.point1);
        point2 = (ImageView) findViewById(R.id.point2);
        point3 = (ImageView) findViewById(R.id.point3);
        point4 = (ImageView) findViewById(R.id.point4);
        point5 = (ImageView) findViewById(R.id.point5);
        
        // These listeners read mViewPager only when clicked, which is why it can be assigned
        // further down in onCreate.
        point1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        point2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        point3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });

        point4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(3);
            }
        });

        point5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(4);
            }
        });

        // The adapter is built on the support fragment manager, so the tip fragments are attached
        // through it into the fragment_container pager.
        mViewPager = (ViewPager) findViewById(R.id.fragment_container);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mSectionsPagerAdapter);


        // The listener is registered after setAdapter, so onPageSelected is not called for the
        // first page, and the dots' starting images come from the layout.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // For position 2, point3 gets ptfull and the other four dots get ptempty.
                // Positions outside 0 to 4 would leave the dots unchanged, but they do not arise
                // while getCount returns 5.
                switch (position){
                    case 0:
                        point1.setImageDrawable(getResources().getDrawable(R.mipmap.ptfull));
                        point2.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point3.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point4.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point5.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));

                        break;
                    case 1:
                        point2.setImageDrawable(getResources().getDrawable(R.mipmap.ptfull));
                        point1.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point3.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point4.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point5.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        break;
                    case 2:
                        point3.setImageDrawable(getResources().getDrawable(R.mipmap.ptfull));
                        point2.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point1.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point4.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point5.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        break;
                    case 3:
                        point4.setImageDrawable(getResources().getDrawable(R.mipmap.ptfull));
                        point2.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point1.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point3.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point5.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        break;
                    case 4:
                        point5.setImageDrawable(getResources().getDrawable(R.mipmap.ptfull));
                        point1.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point2.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point3.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        point4.setImageDrawable(getResources().getDrawable(R.mipmap.ptempty));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Login is started without finish, so pressing back from Login returns to these tips.
     */
    private void setupEntrarButton() {
        Button entrarButton = (Button)findViewById(R.id.btnEntrar);

        entrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TipsScreen.this, Login.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Maps pager positions to the prebuilt fragments: positions 0 to 4 give tip1 to tip5, and any
     * other value also falls through to tip5.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{
        public SectionsPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? tip1 : position == 1 ? tip2  : position == 2 ? tip3  :position == 3 ? tip4  : tip5;
        }

        @Override
        public int getCount(){
            // Changing this count also needs matching dots, click listeners and switch cases,
            // because the indicator code handles exactly five pages.
            return 5;
        }
    }
}
