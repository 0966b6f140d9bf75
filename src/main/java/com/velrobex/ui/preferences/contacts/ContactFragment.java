/*
 * Lists the phone's contacts that have a phone number, lets the user check them, and saves the
 * checked ones into the active profile. The flow matches the Bluetooth screen: onCreate seeds the
 * ContactViewModel selection, onCreateView binds its observable list and calls onRefresh, and
 * onPause writes the selection back. onRefresh first requires contacts and phone-state permission;
 * once both are granted, EasyPermissions reruns it through the 1001 annotation. A search view
 * filters the adapter by name, and selectedCount, seeded in onActivityCreated, caps non-premium
 * users at two selections.
 */
package com.velrobex.ui.preferences.contacts;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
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
import com.velrobex.profile.model.Contact;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.views.BetterRecyclerView;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.adapters.ContactAdapter;
import com.velrobex.ui.preferences.BaseProfileFragment;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ContactFragment extends BaseProfileFragment
        implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, BaseAdapter.OnItemClickListener<Contact> {

    private ContactViewModel viewModelContact;
    private BetterRecyclerView recyclerView;
    private ContactAdapter contactAdapter;
    private SearchView searchView;
    private SwipeRefreshLayout refreshLayout;
    private int selectedCount;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preference_fullscreen, container, false);

        //SwipeRefreshLayout
        refreshLayout = v.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.color_accent);
        refreshLayout.setOnRefreshListener(this);

        //View Setup
        recyclerView = v.findViewById(R.id.rcvLocations);
        TouchScrollBar scrollBar = v.findViewById(R.id.dragScrollBar);
        scrollBar.setIndicator(new com.turingtechnologies.materialscrollbar.AlphabetIndicator(getContext()), true);
        contactAdapter = new ContactAdapter(this, viewModelContact.getObservableContacts());
        // Case-sensitive substring match on the name: typing "an" matches "Joanna" but not "Ann".
        contactAdapter.setFilterPredicate((contact, s) -> ((Contact) contact).getName().contains(s));

        // Only a fresh start loads contacts; onRefresh may instead ask for permissions and leave
        // the list empty until they are granted.
        if (savedInstanceState == null) {
            onRefresh();
        }

        contactAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(contactAdapter);

        scrollBar.setAutoHide(true);
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions rerun the @AfterPermissionGranted(1001)
        // onRefresh once both permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        //init our ViewModel
        viewModelContact = ViewModelProviders.of(this).get(ContactViewModel.class);

        //Get the selected contacts
        if (savedInstanceState == null) {
            Profile profile = viewModel.getActiveProfile().getValue();
            // Only on first creation; on recreation the retained view model already holds the
            // selection and adding again would duplicate it.
            viewModelContact.getSelectedContacts().addAll(profile.getContacts());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts, menu);

        //Search menu item setup
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE); //fill the whole ActionBar width
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onItemClick(View v, Contact contact, int position) {
        // Premium state is read on every click, so an unlock takes effect without reopening the
        // screen.
        boolean unlocked = viewModel.getPremiumState().getValue();
        CheckBox checkBox = v.findViewById(R.id.contact_action_view);

        // Branches on the state from before the click. The checkbox is toggled only after the view
        // model accepts the change, so a refused selection leaves it unchecked.
        if (contact.isSelected()) {
            viewModelContact.deselectContact(contact);
            selectedCount--;
            checkBox.toggle();

        } else {
            //NON-PREMIUM users can select at most two contacts
            if (!unlocked && selectedCount + 1 > 2) {
                Snackbar.make(getView(), R.string.contacts_premium, Snackbar.LENGTH_LONG)
                        .setAction(R.string.purchase_short, view -> viewModel.purchasePremium(getActivity())).show();
                return;
            }
            viewModelContact.selectContact(contact);
            selectedCount++;
            checkBox.toggle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Shows the info dialog, but the return value still comes from super.
        if (id == R.id.info) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.contact_info_title);
            builder.content(R.string.contact_info_content);
            builder.positiveText(android.R.string.ok);
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only collapses the search view; filtering already happened on each text
        // change.
        searchView.setIconified(true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        contactAdapter.filter(newText);
        // The list jumps to the top because the previous scroll position may lie beyond the
        // shorter filtered list.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onNavigationClickListener(View sender) {
        // The back arrow closes an open search first and leaves the screen only on the next press.
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int appsSelected = viewModel.getAllTriggers().size();
        // The premium limit counts from the size of getAllTriggers(), not from the contacts list.
        selectedCount = appsSelected;

        // A fresh start animates the subtitle in; after recreation it is shown directly with its
        // text set.
        if (savedInstanceState == null) ActivityAnimator.showSubtitleFromRight(getActivity(), R.string.contacts_title);
        else {
            getActivity().findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.subtitle)).setText(R.string.contacts_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Profile profile = viewModel.getActiveProfile().getValue();
        // The profile receives the view model's selection list, and the updated profile is set
        // back as the active one.
        profile.setContacts(viewModelContact.getSelectedContacts());
        viewModel.setActiveProfile(profile);

        ActivityAnimator.showTabs(getActivity());

        ((ProfileActivity) getActivity()).unlockDrawer();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ProfileActivity) getActivity()).lockDrawer(this);
    }

    @Override
    @AfterPermissionGranted(1001)
    public void onRefresh() {
        // Both permissions are required and are requested together under code 1001, the same code
        // the annotation listens for.
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.reason_contacts),
                    1001, perms[0], perms[1]);
        } else {
            viewModelContact.getObservableContacts().clear();

            ContentResolver cr = getContext().getContentResolver();

            String[] projection = new String[] { ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
            };

            // Fetches only the lookup key, name and thumbnail URI of contacts with a phone number,
            // in ascending primary sort-key order to match the alphabet scrollbar.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    projection,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1",
                    null,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");

            // A null cursor leaves the cleared list empty.
            if (cursor != null) {
                ArrayList<Contact> contacts = new ArrayList<>();
                ArrayList<Contact> selected = viewModelContact.getSelectedContacts();

                while (cursor.moveToNext()) {
                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
                    String picUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                    Contact contact = new Contact(lookupKey, name, picUri);
                    // Each refresh builds new Contact objects, so the checked state is restored by
                    // equality against the stored selection.
                    contact.setSelected(selected.contains(contact));
                    contacts.add(contact);
                }

                cursor.close();
            
                viewModelContact.getObservableContacts().addAll(contacts);
            }
        }
        // Runs on every path, so the spinner also stops when permissions are requested instead.
        refreshLayout.setRefreshing(false);
    }
}
