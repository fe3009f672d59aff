/*
 * Lists launchable apps that can be added as parallel copies, and runs the add flow for a chosen
 * entry. The constructor starts a background query of launcher activities right away. The query
 * filters the results, sorts them by display name, then appends them to the backing list through
 * setItems while a progress dialog is shown. installApp takes an entry by list position and passes
 * its package to ParallelEngine on a background thread. On a result of 1 it offers a home-screen
 * shortcut and then returns to MainActivity, and onDestroy dismisses whichever dialog the progress
 * field holds last.
 */
package com.calnonix.multiaccount.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonix.multiaccount.AddAppActivity;
import com.calnonix.multiaccount.MainActivity;
import com.calnonix.multiaccount.ParallelEngine;
import com.welvoria.securespaceaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddAppAdapter extends RecyclerView.Adapter<AddAppAdapter.ViewHolder> {
    /**
     * Each task's onPreExecute replaces this reference, so it always points at the most recently
     * opened dialog.
     */
    ProgressDialog progress;
    /**
     * Used for strings, the package manager, dialogs and starting activities. The shortcut
     * prompt's buttons cast it to AddAppActivity, so it must be one for that path.
     */
    Context context;
    /**
     * Read by position in binding, in counting and in installApp.
     */
    private ArrayList<ResolveInfo> mDataset;

    /**
     * Appends to whatever is already in the list; notifyDataSetChanged then redraws every row.
     */
    public void setItems(List<ResolveInfo> data) {
        mDataset.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Runs once, from the constructor. The dialog is indeterminate because the last argument is
     * true, and it is dismissed after the list is filled.
     */
    private void startLoad() {
        new AsyncTask<Void, Void, List<ResolveInfo>>() {
            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(AddAppAdapter.this.context, AddAppAdapter.this.context.getString(R.string.loading_apps), AddAppAdapter.this.context.getString(R.string.wait), true);
            }

            @Override
            protected List<ResolveInfo> doInBackground(Void... param) {
                List<ResolveInfo> app = new ArrayList<ResolveInfo>();
                PackageManager pm = context.getPackageManager();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // Every activity that can appear in a launcher, so one package can yield several
                // entries.
                List<ResolveInfo> ris = pm.queryIntentActivities(i, 0);
                // Trace of the filter: a plugin package that ParallelEngine reports as disabled
                // passes the OR through its second clause and is listed. A plugin package that is
                // not disabled fails both clauses and is dropped.
                for (ResolveInfo ri : ris) {
                    // Leave out this app itself and enabled plugin packages
                    if ((!ParallelEngine.isPluginPackage(ri.activityInfo.packageName) || ParallelEngine.isDisabled(context, ri.activityInfo.packageName)) && !context.getPackageName().equals(ri.activityInfo.packageName))
                        app.add(ri);
                }
                // Sorted here, off the UI thread, because DisplayNameComparator loads each label.
                Collections.sort(app, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
                return app;
            }

            @Override
            protected void onPostExecute(List<ResolveInfo> item) {
                // Runs on the UI thread, where changing the adapter is allowed.
                setItems(item);
                if (progress.isShowing()) progress.dismiss();
            }
        }.execute();
    }

    /**
     * Call during the host's teardown so that a dialog left open by an unfinished task is closed.
     */
    public void onDestroy() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * The position indexes mDataset at call time. The entry is captured as final before the task
     * starts, so later list changes do not alter which app is installed.
     */
    public void installApp(int position) {
        final ResolveInfo app = mDataset.get(position);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(AddAppAdapter.this.context, AddAppAdapter.this.context.getString(R.string.installing_apps), AddAppAdapter.this.context.getString(R.string.wait), true);
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // The third argument is 0 here. The returned code drives both the toast text and
                // whether the shortcut prompt appears.
                return ParallelEngine.installApp(context, app.activityInfo.packageName, 0);

            }

            @Override
            protected void onPostExecute(Integer res) {
                Toast.makeText(context, ParallelEngine.toInstallMessage(context, res), Toast.LENGTH_LONG).show();

                if (progress.isShowing()) progress.dismiss();

                // Only a result of 1 opens the prompt; any other code leaves the user on this
                // screen with just the toast.
                if (res == 1) {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.add_shortcut))
                            .setMessage(context.getString(R.string.add_shortcut_desc))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                // Both buttons finish this screen before opening MainActivity;
                                // this one first creates a shortcut using the original app's label
                                // and icon.
                                public void onClick(DialogInterface dialog, int which) {
                                    ParallelEngine.createShortCut(context, app.activityInfo.packageName, app.loadLabel(context.getPackageManager()).toString(), app.loadIcon(context.getPackageManager()));
                                    ((AddAppActivity) context).finish();
                                    context.startActivity(new Intent(context, MainActivity.class));


                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ((AddAppActivity) context).finish();

                                    context.startActivity(new Intent(context, MainActivity.class));

                                }
                            })
                            .show();
                }

            }
        }.execute();
    }


    /**
     * Loading starts here, so the list begins filling as soon as the adapter exists; the context
     * must be able to show dialogs.
     */
    public AddAppAdapter(Context context) {
        this.context = context;
        mDataset = new ArrayList<ResolveInfo>();
        startLoad();
    }

    @Override
    public AddAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_app, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ResolveInfo app = mDataset.get(position);
        // The label and icon are loaded through the package manager on every bind, on the UI
        // thread.
        holder.name.setText(app.loadLabel(context.getPackageManager()));
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.icon.setImageDrawable(app.loadIcon(context.getPackageManager()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView icon;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            // The icon id comes from a separate library's R class, while the name id comes from
            // the app's own R.
            icon = (ImageView) v.findViewById(com.example.ptnlib.R.id.icon);
            name = (TextView) v.findViewById(R.id.name);
        }

        public View getView() {
            return view;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
