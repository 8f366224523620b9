/*
 * Receives the loaded contact card: a null card closes the screen, and any other card puts a new
 * ContactDetailFragment into the contact_view_info container.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.R;
import com.netease.mobimail.command.ValueListener;
import com.netease.mobimail.fragment.ContactDetailFragment;
import com.netease.mobimail.model.ContactCard;

class ContactViewCallback implements ValueListener {
  final ContactViewActivity activity;
  
  ContactViewCallback(ContactViewActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onValue(Object value) {
    if(activity.isFinishing())
      return;
    // The card is kept on the activity, and the fragment is built with no arguments.
    activity.contact = (ContactCard) value;
    if(activity.contact
        == null) 
      activity.finish();
    else {
      activity.pendingFragment = new ContactDetailFragment();
      android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager()
          .beginTransaction();
      transaction.replace(R.id.contact_view_info, activity.pendingFragment);
      // A commit is scheduled rather than run at once, so the fragment is attached later on the
      // main thread.
      transaction.commit();
    }
  }
  
}
