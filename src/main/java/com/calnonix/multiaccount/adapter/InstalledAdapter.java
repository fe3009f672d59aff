/*
 * Shows the apps already added as parallel copies and runs per-entry actions on them for
 * MainActivity. startLoad clears the list, then fetches entries from ParallelEngine and sorts them
 * by display name in the background. Afterwards it either fills the list or tells the activity
 * there are none. uninstallApp, clearAppData and reinstallApp each capture the entry at a
 * position, show a progress dialog, make the engine call on a background thread and report with a
 * toast; only uninstallApp reloads the list afterwards. addShortcut and startApp call the engine
 * directly on the calling thread.
 */
package com.calnonix.multiaccount.adapter;

import android.app.ProgressDialog;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonix.multiaccount.MainActivity;
import com.calnonix.multiaccount.ParallelEngine;
import com.welvoria.securespaceaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstalledAdapter extends RecyclerView.Adapter<InstalledAdapter.ViewHolder> {
    /**
     * Replaced by each task's onPreExecute; onDestroy dismisses whichever dialog it holds at that
     * moment.
     */
    ProgressDialog progress;
    /**
     * Empty until startLoad delivers results; the positions passed to the action methods index
     * into it.
     */
    private ArrayList<ResolveInfo> mDataset;

    /**
     * Only appends, so the clear in startLoad is what keeps a reload from duplicating entries.
     */
    public void setItems(List<ResolveInfo> data) {
        mDataset.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The constructor does not call this, so the owner must call it to fill the list; uninstallApp
     * calls it again afterwards.
     */
    public void startLoad() {
        new AsyncTask<Void, Void, List<ResolveInfo>>() {
            @Override
            protected void onPreExecute() {
                mDataset.clear();
                notifyDataSetChanged();
            }

            @Override
            protected List<ResolveInfo> doInBackground(Void... param) {
                // May return null, which the null checks here and in onPostExecute handle.
                List<ResolveInfo> info = ParallelEngine.getInstalledApps(activity);
                if (info != null)
                    Collections.sort(info, new ResolveInfo.DisplayNameComparator(activity.getPackageManager()));
                return info;
            }

            @Override
            protected void onPostExecute(List<ResolveInfo> item) {
                // A null result and an empty result both lead to setNoApps, and the list stays
                // empty from the clear in onPreExecute.
                if (item != null && item.size() > 0)
                    setItems(item);
                else
                    activity.setNoApps();
            }
        }.execute();
    }

    /**
     * The host activity, used as the Context and for the empty-state callback.
     */
    MainActivity activity;

    public InstalledAdapter(MainActivity activity) {
        this.activity = activity;
        mDataset = new ArrayList<ResolveInfo>();
    }

    @Override
    public InstalledAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.installed_app, parent, false);
        return new ViewHolder(v);
    }

    public void uninstallApp(int position) {
        final ResolveInfo app = mDataset.get(position);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(activity, activity.getString(R.string.uninstalling_apps), activity.getString(R.string.wait), true);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Stays -1 when the package is not a plugin package; in that case nothing is
                // uninstalled, and -1 is what goes to the message lookup.
                int result = -1;
                if (ParallelEngine.isPluginPackage(app.activityInfo.packageName)) {
                    // The return value is not used, so result becomes 1 whenever the package
                    // passed the plugin check.
                    ParallelEngine.uninstallApp(activity, app.activityInfo.packageName, 0);
                    // A failed shortcut removal is only logged and does not change the result.
                    try {
                        ParallelEngine.removeShortcut(activity, app.activityInfo.packageName, app.loadLabel(activity.getPackageManager()).toString());
                    } catch (Exception er) {
                        Log.e("Error", "er", er);
                    }
                    result = 1;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer res) {
                if (progress.isShowing()) progress.dismiss();
                Toast.makeText(activity, ParallelEngine.toUninstallMessage(activity, res), Toast.LENGTH_LONG).show();
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        startLoad();
                    }
                }, 500);
            }
        }.execute();
    }

    public void clearAppData(final int position) {
        final ResolveInfo app = mDataset.get(position);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(activity, activity.getString(R.string.clearing_cache), activity.getString(R.string.wait), true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Nothing is returned or checked, so the success toast appears once this call
                // returns.
                ParallelEngine.clearCache(app.activityInfo.packageName, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
                Toast.makeText(activity, activity.getString(R.string.cache_clear_success), Toast.LENGTH_LONG).show();
                if (progress.isShowing()) progress.dismiss();
            }
        }.execute();
    }

    public void addShortcut(final int position) {
        final ResolveInfo info = mDataset.get(position);
        // Runs on the calling thread and loads the label and icon synchronously.
        ParallelEngine.createShortCut(activity, info.activityInfo.packageName, info.loadLabel(activity.getPackageManager()).toString(), info.loadIcon(activity.getPackageManager()));
    }

    public void reinstallApp(int position) {
        final ResolveInfo app = mDataset.get(position);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(activity, activity.getString(R.string.reinstalling_apps), activity.getString(R.string.wait), true);
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // The same engine call as in adding an app, but with 2 as the third argument; the
                // list is not reloaded afterwards.
                return ParallelEngine.installApp(activity, app.activityInfo.packageName, 2);
            }

            @Override
            protected void onPostExecute(Integer res) {
                Toast.makeText(activity, ParallelEngine.toInstallMessage(activity, res), Toast.LENGTH_LONG).show();
                if (progress.isShowing()) progress.dismiss();
            }
        }.execute();

    }

    /**
     * Call during the host's teardown to close a dialog left open by an unfinished task.
     */
    public void onDestroy() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void startApp(int pos) {
        // Launches the entry by its package name alone.
        ParallelEngine.startApp(activity, mDataset.get(pos).activityInfo.packageName);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ResolveInfo app = mDataset.get(position);
        holder.name.setText(app.loadLabel(activity.getPackageManager()));
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.icon.setImageDrawable(app.loadIcon(activity.getPackageManager()));

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView icon;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            // Enables long-press on each row; no long-click listener is set in this class.
            view.setLongClickable(true);
            // The icon id comes from a separate library's R class, and the name id from the app's
            // own R.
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
