/*
 * Shows the list of apps that can be added as clones, under a toolbar and above a banner ad, and
 * loads an interstitial ad in the background. A tap on a row hands its position to the adapter's
 * installApp, and the adapter gets its own onDestroy call when the activity is destroyed.
 */
package com.calnonix.multiaccount;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calnonix.multiaccount.adapter.AddAppAdapter;
import com.welvoria.securespaceaccount.R;

public class AddAppActivity extends AppCompatActivity {

    RecyclerView view;
    AddAppAdapter adapter;

    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call, or the toolbar, ad and list
        // lookups would return null.
        setContentView(R.layout.activity_add_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);

        view = (RecyclerView) findViewById(R.id.recycler_view);
        view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddAppAdapter(this);
        view.setAdapter(adapter);
        // Taps arrive through RecyclerItemClickListener rather than through the adapter's own row
        // views, so the only thing passed on is the tapped position.
        view.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener()  {
            @Override
            public void onItemClick(View view, int position) {
                adapter.installApp(position);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // The adapter created in onCreate is told to clean up first, before the activity's own
        // teardown runs.
        adapter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        // Returning true makes the menu inflated from R.menu.empty show in the action bar.
        return true;
    }
}
