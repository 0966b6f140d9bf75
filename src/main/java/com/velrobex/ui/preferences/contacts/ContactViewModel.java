package com.velrobex.ui.preferences.contacts;

import android.databinding.ObservableArrayList;
import android.arch.lifecycle.ViewModel;

import com.velrobex.profile.model.Contact;

import java.util.ArrayList;

/**
 * Retained across configuration changes. It keeps the listed contacts and the selection apart, so
 * a refresh does not lose the selection.
 */
public class ContactViewModel extends ViewModel {

    //store the observable list of all contacts from the phones AddressBook
    private ObservableArrayList<Contact> observableContacts = new ObservableArrayList<>();

    //also store selected contacts, because the list gets cleared on refresh.
    //we don't want the selected contacts to be cleared too
    private ArrayList<Contact> selectedContacts = new ArrayList<>();

    public ObservableArrayList<Contact> getObservableContacts() {
        return observableContacts;
    }

    public void selectContact(Contact contact) {
        contact.setSelected(true);
        // No duplicate check; selecting an already stored contact adds a second entry.
        selectedContacts.add(contact);
    }

    public void deselectContact(Contact contact) {
        contact.setSelected(false);
        // Removes only the first entry equal to the contact.
        selectedContacts.remove(contact);
    }

    public ArrayList<Contact> getSelectedContacts() {
        return selectedContacts;
    }
}
