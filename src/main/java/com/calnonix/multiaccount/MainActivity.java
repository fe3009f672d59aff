package com.calnonix.multiaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calnonix.multiaccount.adapter.InstalledAdapter;
import com.welvoria.privatealbum.AlbumActivity;
import com.welvoria.securespaceaccount.R;

/**
 * The app's start: lists the cloned apps. A tap on a row offers the adapter's actions on it.
 */
public class MainActivity extends AppCompatActivity {

    RecyclerView view;
    InstalledAdapter adapter;
    View noApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        noApps = findViewById(R.id.no_apps);
        view = (RecyclerView) findViewById(R.id.recycler_view);
        view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InstalledAdapter(this);
        view.setAdapter(adapter);
        view.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View row, final int position) {
                new AlertDialog.Builder(MainActivity.this)
                        .setItems(R.array.app_actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: adapter.startApp(position); break;
                                    case 1: adapter.addShortcut(position); break;
                                    case 2: adapter.clearAppData(position); break;
                                    case 3: adapter.reinstallApp(position); break;
                                    default: adapter.uninstallApp(position);
                                }
                            }
                        }).show();
            }
        }));
        findViewById(R.id.add_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddAppActivity.class));
            }
        });

        NotificationManager.enableNotification(this);
        startService(new Intent(this, KeepAliveService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so a clone added in AddAppActivity shows up.
        noApps.setVisibility(View.GONE);
        adapter.startLoad();
    }

    public void setNoApps() {
        noApps.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        adapter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.privacy_policy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.album) {
            startActivity(new Intent(this, AlbumActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
