/*
 * Fills the phone tab by handing itself to ContactsLoader.loadContacts when its list is set up.
 */
package mobi.normerio.app.ptt.client;

/**
 * The "phone" tab of Ctabs: the phone's own contacts, picked to talk to or to save as a favourite.
 */
public class PhoneContacts extends TiklContacts {

    @Override
    void setupList() {
        ContactsLoader.loadContacts(this);
    }
}
