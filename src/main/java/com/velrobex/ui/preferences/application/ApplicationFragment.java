/*
 * Lists apps for the user to pick, loading them off the main thread. On first creation, onCreate
 * seeds ApplicationViewModel's selected list from the active profile. onCreateView binds the
 * adapter to the view model's app list and starts a load. AppLoadTask fills that list and checks
 * each item found in the selected list, and row clicks then move items in and out of it. Both
 * lists live in the fragment-scoped view model and survive re-creation, while the activity's
 * drawer stays locked from onStart until onPause.
 */
package com.velrobex.ui.preferences.application;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.ActivityAnimator;
import com.velrobex.model.Profile;
import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.views.BetterRecyclerView;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.adapters.ApplicationAdapter;
import com.velrobex.ui.preferences.BaseProfileFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen app picker for the active profile; the selection is written back to the profile in
 * onPause().
 */
public class ApplicationFragment extends BaseProfileFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseAdapter.OnItemClickListener<ApplicationItem> {

    /**
     * onRefresh turns its spinner on and AppLoadTask.onPostExecute turns it off again.
     */
    private SwipeRefreshLayout swipeLayout;
    /**
     * Scoped to this fragment, unlike the activity-scoped viewModel from the base class.
     */
    private ApplicationViewModel appViewModel;

    public static ApplicationFragment newInstance() {
        return new ApplicationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preference_fullscreen,
                viewGroup, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.color_accent);
        swipeLayout.setOnRefreshListener(this);

        BetterRecyclerView recyclerView = (BetterRecyclerView) view.findViewById(R.id.rcvLocations);
        // Needs appViewModel, which onCreate(Bundle) assigns.
        ApplicationAdapter appAdapter = new ApplicationAdapter(this, appViewModel.getApps());

        // Must follow the swipeLayout setup, since onRefresh uses it. On re-creation no reload
        // starts, and the adapter shows whatever appViewModel.getApps() still holds.
        if (savedInstanceState == null)
            onRefresh();

        appAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(appAdapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appViewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        // Only on first creation; after re-creation the view model still holds the edited
        // selection, and addAll would append the profile's apps a second time.
        if (savedInstanceState == null) {
            Profile profile = viewModel.getActiveProfile().getValue();
            appViewModel.getSelectedApps().addAll(profile.getApplications());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apps, menu);
    }

    @Override
    public void onItemClick(View view, ApplicationItem app, int position) {
        // The row's checkbox and the item's flag are flipped separately, one after the other.
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.app_action_view);
        checkbox.toggle();

        app.setSelected(!app.isSelected());

        // The flipped flag picks the call; deselectApp removes by equals(), the same test
        // contains() uses when a load marks items as selected.
        if (app.isSelected())
            appViewModel.selectApp(app);
        else
            appViewModel.deselectApp(app);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set to true for the info and system_apps items; any other item goes to the superclass.
        boolean wasConsumed = true;
        switch (item.getItemId()) {
            case R.id.info:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.app_info_title);
                builder.content(R.string.app_info_content);
                builder.positiveText(android.R.string.ok);
                builder.show();
                break;
            case R.id.system_apps:
                net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(getContext());
                // Flips the stored flag (default false) and reloads, because AppLoadTask reads
                // this flag when choosing which apps to list.
                boolean showSystemApps = !preferences.getBoolean("show_system_apps", false);
                preferences.put("show_system_apps", showSystemApps);
                onRefresh();
                break;
            default:
                wasConsumed = super.onOptionsItemSelected(item);
        }

        return wasConsumed;
    }

    @Override
    public boolean onNavigationClickListener(View view) {
        // Acts as back, which pops the back stack entry that ApplicationPreference.showFragment
        // adds.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The subtitle is animated in only on first creation; after re-creation it is made visible
        // and set directly.
        if (savedInstanceState == null) {
            ActivityAnimator.showSubtitle(getActivity(), R.string.applications_title);
        } else {
            getActivity().findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.subtitle)).setText(R.string.applications_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view model's selected list goes into the active profile, which is then republished
        // through setActiveProfile.
        Profile profile = viewModel.getActiveProfile().getValue();

        profile.setApplications(appViewModel.getSelectedApps());
        viewModel.setActiveProfile(profile);
        // Restores the tabs and undoes the drawer lock taken in onStart.
        ActivityAnimator.showTabs(getActivity());
        ((ProfileActivity) getActivity()).unlockDrawer();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ProfileActivity) getActivity()).lockDrawer(this);
    }

    @Override
    public void onRefresh() {
        // Clearing first leaves the list empty while the load runs.
        appViewModel.getApps().clear();
        swipeLayout.setRefreshing(true);

        // Each refresh starts its own task, so a pull-to-refresh and a menu toggle can have two
        // loads running at once.
        new AppLoadTask(this).execute();
    }

    /**
     * Holds the fragment only weakly, so a pending load does not keep a destroyed fragment
     * reachable.
     */
    private static class AppLoadTask extends AsyncTask<Void, Void, ArrayList<ApplicationItem>> {

        private WeakReference<ApplicationFragment> fragmentRef;

        public AppLoadTask(ApplicationFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Lists every installed application (flags 0), labelled and checked against the current
         * selection.
         */
        private ArrayList<ApplicationItem> loadAllApps() {
            ApplicationFragment fragment = fragmentRef.get();
            PackageManager pm = fragment.getContext().getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            ArrayList<ApplicationItem> apps = new ArrayList<>();
            ArrayList<ApplicationItem> selectedApps = fragment.appViewModel.getSelectedApps();

            for (ApplicationInfo packageInfo : packages) {
                String packageName = packageInfo.packageName;
                String appName = packageInfo.loadLabel(pm).toString();
                ApplicationItem app = new ApplicationItem(packageName, appName);
                app.setSelected(selectedApps.contains(app));
                apps.add(app);
            }

            return apps;
        }

        /**
         * Lists one item per activity that handles MAIN with the LAUNCHER category, so a package
         * with two launcher activities yields two items.
         */
        private ArrayList<ApplicationItem> loadLauncherApps() {
            ApplicationFragment fragment = fragmentRef.get();
            PackageManager pm = fragment.getContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
            ArrayList<ApplicationItem> apps = new ArrayList<>();
            ArrayList<ApplicationItem> selectedApps = fragment.appViewModel.getSelectedApps();

            for (ResolveInfo packageInfo : packages) {
                String packageName = packageInfo.activityInfo.packageName;
                String appName = packageInfo.loadLabel(pm).toString();
                ApplicationItem app = new ApplicationItem(packageName, appName);
                app.setSelected(selectedApps.contains(app));
                apps.add(app);
            }

            return apps;
        }

        @Override
        protected ArrayList<ApplicationItem> doInBackground(Void... voids) {
            // Returns null when the fragment is gone or no longer has a context; onPostExecute
            // then skips the update.
            if (fragmentRef.get() == null || fragmentRef.get().getContext() == null)
                return null;

            ApplicationFragment fragment = fragmentRef.get();
            net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(fragment.getContext());
            // The default of false means only apps with a launcher entry are listed.
            boolean showSystemApps = preferences.getBoolean("show_system_apps", false);

            ArrayList<ApplicationItem> apps;

            // Without system apps only apps with a launcher entry are listed
            if (!showSystemApps)
                apps = loadLauncherApps();
            else
                apps = loadAllApps();

            return apps;
        }

        @Override
        protected void onPostExecute(ArrayList<ApplicationItem> apps) {
            // Nothing is touched once the fragment is gone or the load was skipped.
            if (fragmentRef.get() == null || apps == null)
                return;

            ApplicationFragment fragment = fragmentRef.get();
            // Runs on the main thread, so the list is only changed there.
            // A later load replaces the list of an earlier one.
            fragment.appViewModel.getApps().clear();
            fragment.appViewModel.getApps().addAll(apps);
            fragment.swipeLayout.setRefreshing(false);
        }
    }
}
