package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * An entry of GymManager's contact list. Nothing in the app fills or reads an entry yet: GymManager
 * only keeps the list (getContactList / setContactList).
 */
public class Contact implements Serializable {
}
