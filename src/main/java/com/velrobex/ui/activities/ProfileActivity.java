/*
 * Drives the main screen: a ProfileViewModel supplies the active profile and the premium state,
 * and observers swap the profile details fragment in or out and add or remove the purchase item in
 * the drawer. Drawer clicks are routed to toggling the service, opening dialogs or other screens,
 * or making the clicked profile active. The activity binds to NotificationService in onStart and
 * unbinds in onStop. While bound, profileService is the SoundService proxy used to add, remove and
 * update profiles, and a ServiceCallback pushes state and current-profile changes back onto the UI
 * thread. Deleting a profile offers an undo snackbar that reinserts it at its old drawer position.
 */
package com.velrobex.ui.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrobex.helpers.ProfileListener;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.services.NotificationService;
import com.velrobex.services.ServiceChangedListener;
import com.velrobex.services.SoundService;
import com.velrobex.services.TimeRangeScheduler;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.dialogs.CreateProfileDialog;
import com.velrobex.ui.dialogs.NotificationAccessDialog;
import com.velrobex.ui.dialogs.RateDialog;
import com.velrobex.ui.drawer.ProfileDrawer;
import com.velrobex.ui.drawer.ProfileItem;
import com.velrobex.ui.drawer.SwitchItem;
import com.velrobex.ui.profile.ProfileFragment;
import com.velrobex.ui.tutorial.DrawerTutorial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.lang.ref.WeakReference;

/**
 * Main screen. It hosts the profile drawer, shows the selected profile's details and binds to
 * NotificationService for the service state and the current profile.
 */
public class ProfileActivity extends AppCompatActivity
		implements ServiceConnection, ProfileListener, Drawer.OnDrawerItemClickListener {
	private ProfileDrawer drawer;
	/**
	 * Set by lockDrawer and cleared by unlockDrawer; while true, back exits at once instead of
	 * asking for a second press.
	 */
	private boolean drawerLocked;
	/**
	 * Null until onServiceConnected runs, so every use before the first connection depends on the
	 * bind having completed.
	 */
	private SoundService profileService;
	/**
	 * True for 2000 ms after a first back press; a second press inside that window finishes the
	 * activity.
	 */
	private boolean doubleBackPending;
	private DrawerTutorial drawerTutorial;
	private ProfileViewModel profileViewModel;
	/**
	 * Replaced on each connection and unregistered in onStop before unbinding.
	 */
	private ServiceCallback serviceCallback;

	/**
	 * Holds the activity only through a WeakReference, so the stub registered with the service
	 * does not keep a finished activity reachable. Service calls may arrive on a binder thread, so
	 * every view change is posted with runOnUiThread.
	 */
	private static class ServiceCallback extends ServiceChangedListener.Stub {
		private final WeakReference<ProfileActivity> activityRef;

		public ServiceCallback(ProfileActivity context) {
			activityRef = new WeakReference<>(context);
		}

		@Override
		public void onStateChanged(boolean enabled) {
			final ProfileActivity activity = activityRef.get();

			// If the activity has already been collected, the event is dropped.
			if (activity != null) {
				activity.runOnUiThread(() -> {
					SwitchItem switchItem = (SwitchItem) activity.drawer
							.getDrawerItem(R.id.drawerEnableService);
					// The label names the action the switch will perform next: enabled shows the
					// disable text, disabled shows the enable text.
					int resId = enabled ? R.string.disable_service : R.string.enable_service;

					switchItem.withChecked(enabled);
					switchItem.withName(resId);

					// Changing the item's fields alone does not redraw it; updateItem refreshes
					// the row.
					activity.drawer.updateItem(switchItem);
				});
			}

		}

		@Override
		public void onProfileChanged(Profile profile) {
			ProfileActivity activity = activityRef.get();

			if (activity != null) activity.runOnUiThread(() -> {
				// Update profile info in drawer
				TextView activeView = (TextView) activity.drawer.getHeader()
						.findViewById(R.id.drawerSubtitle);

				if (profile == null) {
					activeView.setText(activity.getString(R.string.no_profile_active));
				} else {
					activeView.setText(activity.getString(R.string.profile_active, profile.getName()));
				}
			});
		}

	}

	/**
	 * Only the close event does any work; open and slide are ignored.
	 */
	private class DrawerListener implements Drawer.OnDrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {

		}

		@Override
		public void onDrawerSlide(View view, float v) {

		}

		@Override
		public void onDrawerClosed(View view) {
			// The enable tutorial is shown only when the details fragment is attached under its
			// tag and isAdded() holds.
			Fragment details = getSupportFragmentManager().findFragmentByTag("ProfileFragment");

			if (details != null && details.isAdded()) {
				drawerTutorial.showEnableTutorial();
			}
		}
	}

	/**
	 * Adds the details fragment only when none is attached under the "ProfileFragment" tag, so
	 * repeated emissions of the same or another profile reuse the existing fragment. It then
	 * refreshes the selected drawer item's icon from the enabled flag and its name from the
	 * profile, so a rename or enable change shows in the drawer. This assumes the drawer's
	 * selected item is the one for this profile.
	 */
	private void showProfile(Profile profile) {
		final String profileName = getString(R.string.titleProfile,
				profile.getName());
		// Change title in case of profile details
		getSupportActionBar().setTitle(profileName);

		FragmentManager fm = getSupportFragmentManager();
		Fragment profileFragment = fm.findFragmentByTag("ProfileFragment");

		if (profileFragment == null) {
			profileFragment = ProfileFragment.newInstance();

			// Rebuild fragments and contents
			findViewById(R.id.noProfileViewholder).setVisibility(View.GONE);
			findViewById(R.id.tabBar).setVisibility(View.VISIBLE);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.content, profileFragment, "ProfileFragment");
			transaction.commit();
		}

		// The icon mirrors the enabled flag on every emission, not just when the fragment is first
		// added.
		if (profile.isEnabled()) {
			drawer.getSelectedItem().withIcon(R.drawable.profile_enabled);
		} else {
			drawer.getSelectedItem().withIcon(R.drawable.profile_disabled);
		}

		drawer.getSelectedItem().withName(profile.getName());
		drawer.updateItem(drawer.getSelectedItem());
		// Scrolls the drawer list so the selected profile row is visible.
		int pos = drawer.getCurrentSelectedPosition();
		drawer.getRecyclerView().smoothScrollToPosition(pos);
	}

	/**
	 * Inverse of showProfile: restores the app title, removes the tagged fragment if one is
	 * attached, and brings back the empty-state view in place of the tab bar.
	 */
	private void hideProfile() {
		// Change the title
		getSupportActionBar().setTitle(R.string.app_name);

		// Remove the fragment
		FragmentManager fm = getSupportFragmentManager();
		Fragment profileFragment = fm.findFragmentByTag("ProfileFragment");

		if (profileFragment != null) {
			fm.beginTransaction().remove(profileFragment).commit();
		}

		findViewById(R.id.noProfileViewholder).setVisibility(View.VISIBLE);
		findViewById(R.id.tabBar).setVisibility(View.GONE);
	}

	/**
	 * Decides from the service's own isEnabled, not from the switch item's checked state.
	 */
	private void toggleService() {
		// Stop/ Start the service
		try {
			// Both isEnabled and the command are remote calls. On RemoteException the stack trace
			// is printed and the switch is left unchanged. The switch itself is refreshed later by
			// ServiceCallback.onStateChanged, not here.
			if (profileService.isEnabled()) {
				profileService.disable();
			} else {
				profileService.enable();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	private void showCreateDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		CreateProfileDialog createDialog = CreateProfileDialog.newInstance();
		createDialog.show(fragmentManager, "CreateDialog");
	}

	private void openSettings() {
		if (drawer.isDemoMode()) {
			drawer.exitDemoMode();
		}
		startActivity(new Intent(this, SettingsActivity.class));
	}

	private void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void purchasePremium() {
		profileViewModel.purchasePremium(this);
	}

	/**
	 * Reached from onItemClick for any identifier that matches none of the fixed items, so the
	 * cast assumes the selected item is a ProfileItem.
	 */
	private void activateSelectedProfile() {
		ProfileItem selectedProfile = (ProfileItem) drawer.getSelectedItem();
		Profile selected = selectedProfile.getProfile();

		// Make the clicked profile the active one
		profileViewModel.setActiveProfile(selected);
	}

	@Override
	public void onProfileCreated(Profile profile) {
		// setSelection with false does not fire the click listener, so creating a profile selects
		// its row without making it the active profile.
		long identifier = drawer.addProfile(profile);
		drawer.setSelection(identifier, false);

		// Add profile to the service
		try {
			profileService.addProfile(profile);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undo path for onProfileDeleted. It reinserts the profile at its former drawer position,
	 * adds it back to the service and restores it in the view model.
	 */
	public void restoreProfile(int insertAt, Profile profile) {
		// The profile is reinserted by position, not by identifier. setSelectionAtPosition with
		// false selects it without running activateSelectedProfile.
		drawer.addProfile(profile, insertAt);
		drawer.setSelectionAtPosition(insertAt, false);

		// Add profile to the service
		try {
			profileService.addProfile(profile);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		profileViewModel.restoreProfile(profile);
	}

	/**
	 * Long-click handler. Only an active profile with unsaved changes is updated in the service.
	 * It always returns false.
	 */
	public boolean applyActiveProfile() {
		// getValue is null when no profile is active, so the null check comes before isChanged.
		Profile activeProfile = profileViewModel.getActiveProfile().getValue();

		if (activeProfile != null && activeProfile.isChanged()) {
			Log.d("velrobex", activeProfile.getName() + " will change in service!");

			try {
				profileService.updateProfile(activeProfile);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// Returning false tells the drawer the long click was not consumed.
		return false;
	}

	@Override
	public void onProfileDeleted(final Profile profile) {
		// Read before the profile is removed, so Undo can put it back where it was. For example, a
		// profile selected at position 5 is restored by restoreProfile(5, profile).
		int insertAt = drawer.getCurrentSelectedPosition();

		String text = getString(R.string.profile_deleted, profile.getName());
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
				text, Snackbar.LENGTH_LONG);

		snackbar.setAction(R.string.undo, view -> restoreProfile(insertAt, profile));

		snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				// Only Undo leaves the scheduled time ranges in place. Any other dismiss reason,
				// a timeout, a swipe or a newer snackbar, cancels them.
				if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
					TimeRangeScheduler.cancelProfile(ProfileActivity.this, profile);
				}
			}
		});
		snackbar.show();

		try {
			// The profile leaves the service immediately; Undo re-adds it through restoreProfile
			// instead of cancelling the removal.
			profileService.removeProfile(profile);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// removeSelectedProfile returns -1 when no other profile remains to select.
		int nextIndex = drawer.removeSelectedProfile();

		if (nextIndex == -1) {
			// No other profile to select
			profileViewModel.setActiveProfile(null);
		} else {
			// Passing true fires the click listener, so onItemClick runs activateSelectedProfile
			// and the next profile becomes active.
			drawer.setSelectionAtPosition(nextIndex, true);
		}
	}

	@Override
	public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
		// The service switch leaves the drawer open so the user sees the new state. Every other
		// item closes it. The click is always reported as consumed.
		if (drawerItem.getIdentifier() == R.id.drawerEnableService) {
			toggleService();
		} else {
			if (drawerItem.getIdentifier() == R.id.drawerAddProfile) {
				showCreateDialog();
			} else if (drawerItem.getIdentifier() == R.id.drawerSettings) {
				openSettings();
			} else if (drawerItem.getIdentifier() == R.id.drawerAbout) {
				openAbout();
			} else if (drawerItem.getIdentifier() == R.id.drawerPremium) {
				purchasePremium();
			} else {
				activateSelectedProfile();
			}

			drawer.closeDrawer();
		}

		return true;
	}

	/**
	 * Locks the drawer closed and swaps the drawer indicator for an up arrow. Toolbar navigation
	 * then goes to the given action instead of opening the drawer. unlockDrawer reverses the lock
	 * and the indicator but does not reset the navigation listener.
	 */
	public void lockDrawer(Drawer.OnDrawerNavigationListener action) {
		// Change action
		drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawer.setOnDrawerNavigationListener(action);

		drawerLocked = true;
	}

	public void unlockDrawer() {
		// Change action
		drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
		drawerLocked = false;
	}

	/**
	 * Back closes an open drawer first. Otherwise it exits when a press is already pending or the
	 * drawer is locked. Otherwise it arms the flag and shows a toast. For example, presses at 0 ms
	 * and 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast twice.
	 */
	@Override
	public void onBackPressed() {
		if (drawer.isDrawerOpen()) {
			drawer.closeDrawer();
		} else if (doubleBackPending || drawerLocked) {
			super.onBackPressed();
		} else {
			doubleBackPending = true;
			// Display message
			Toast.makeText(this, R.string.double_back_exit, Toast.LENGTH_SHORT)
					.show();

			new Handler().postDelayed(() -> doubleBackPending = false, 2000L);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		// The drawer writes its own state into the bundle before the activity saves the rest.
		super.onSaveInstanceState(drawer.saveInstanceState(savedState));
	}

	public void setupDrawer(Bundle savedInstance) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ProfileDrawer.ProfileDrawerBuilder builder = new ProfileDrawer.ProfileDrawerBuilder(this);
		builder.withSavedInstance(savedInstance);
		builder.withOnDrawerItemClickListener(this);
		builder.withOnDrawerItemLongClickListener(
				(view, position, drawerItem) -> applyActiveProfile());
		builder.withOnDrawerListener(new DrawerListener());
		builder.withHeader(R.layout.nav_header);
		builder.withHeaderDivider(false);
		builder.withToolbar(toolbar);

		drawer = builder.build();
		// With at least one profile, the fixed position 3 is selected; with none, -1 is used. On
		// re-creation the saved drawer state supplies the selection instead.
		int selected = profileViewModel.getProfiles().size() > 0 ? 3 : -1;

		if (savedInstance == null)
			drawer.setSelectionAtPosition(selected);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		OnboardingActivity.showIfNeeded(this);

		// Must be fetched before setupDrawer, which reads the profile count from it.
		profileViewModel = ViewModelProviders.of(this)
				.get(ProfileViewModel.class);

		// Setup drawer, content and state listeners
		setupDrawer(savedInstanceState);

		// Mediate content
		profileViewModel.getActiveProfile().observe(this, profile -> {
			if (profile == null) {
				hideProfile();
			} else {
				showProfile(profile);
			}
		});

		// Mediate drawer state for payments
		profileViewModel.getPremiumState().observe(this, isPremium -> {
			if (!isPremium) {
				drawer.addPurchaseItem();
			} else {
				drawer.removePurchaseItem();
			}
		});

		// Checked only on a fresh start, so a configuration change does not show the access dialog
		// again.
		if (savedInstanceState == null) {
			checkNotificationAccess();
		}

		drawerTutorial = new DrawerTutorial(this, drawer);
		drawerTutorial.showDrawerTutorial();
		RateDialog.newInstance().show(this, "RateDialog");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with the unbindService call in onStop, so the binding lives for the visible
		// lifetime only.
		bindService(new Intent(this, NotificationService.class), this,
				BIND_AUTO_CREATE);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Update profiles setup
		profileViewModel.persistChanges();

		Profile activeProfile = profileViewModel.getActiveProfile().getValue();

		// The listener is unregistered and the active profile updated while still bound, because
		// unbindService follows.
		// profileService is null when the bind has not connected yet.
		if (profileService != null) try {
			profileService.unregisterListener(serviceCallback);
			profileService.updateProfile(activeProfile);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Runs whether or not the connection ever completed, because bindService was requested in
		// onStart.
		unbindService(this);
	}

	public void checkNotificationAccess() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Check for notification access on Lollipop and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ComponentName cn = new ComponentName(this,
					NotificationService.class);
			String flat = Settings.Secure.getString(getContentResolver(),
					"enabled_notification_listeners");
			final boolean hasAccess = flat != null
					&& flat.contains(cn.flattenToString());

			if (!hasAccess) {
				NotificationAccessDialog permissionDialog = NotificationAccessDialog
						.newInstance();
				permissionDialog.show(fragmentManager, "PermissionDialog");
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the raw binder in the SoundService interface; all later service calls go through
		// this proxy.
		profileService = SoundService.Stub.asInterface(service);

		// Set the switch based on running state and update drawer
		try {
			// The initial state is read once here. Later changes arrive through the callback
			// registered below.
			Profile currentProfile = profileService.getCurrentProfile();
			boolean isEnabled = profileService.isEnabled();

			SwitchItem switchItem = (SwitchItem) drawer
					.getDrawerItem(R.id.drawerEnableService);
			int resId = isEnabled ? R.string.disable_service : R.string.enable_service;

			switchItem.withChecked(isEnabled);
			switchItem.withName(resId);

			drawer.updateItem(switchItem);

			// Update profile info in drawer
			TextView activeView = (TextView) drawer.getHeader().findViewById(
					R.id.drawerSubtitle);

			if (currentProfile == null) {
				activeView.setText(getString(R.string.no_profile_active));
			} else {
				activeView.setText(getString(R.string.profile_active,
						currentProfile.getName()));
			}

			// A new callback is created for each connection, and onStop unregisters this same
			// instance.
			serviceCallback = new ServiceCallback(this);
			profileService.registerListener(serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Unused at the moment
	}
}
