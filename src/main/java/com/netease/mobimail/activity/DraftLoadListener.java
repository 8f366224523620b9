/*
 * Receives the loaded source message for the compose screen and stores it on the activity. It then
 * handles attachments according to the intent action and reloads the original content.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.model.MessageWrapper;

class DraftLoadListener implements TaskCallback {

    final MailComposeActivity activity;
    
    DraftLoadListener(MailComposeActivity activity) {
        this.activity = activity;
    }
    
    @Override
	public void onResult(int op, Object arg) {
		// A result that arrives after the activity has begun finishing is dropped, so no views of
		// a closing screen are touched.
		if (activity.isFinishing()) {
			return;
		}
		// Any nonzero op, or a payload that is not a MessageWrapper, leaves sourceMail unchanged
		// and skips the reload.
		if (op != 0 || !(arg instanceof MessageWrapper)) {
			return;
		}
        activity.sourceMail = (MessageWrapper) arg;
        if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)) {
            if (activity.sourceMail.isSigned()) {
            	activity.restoreAttachments(activity.sourceMail);
            }
        } else if ("com.netease.mobimail.intent.action.FORWARD".equals(activity.action)) {
        	activity.showForwardAttachmentDialog();
        }
        activity.reloadOriginal();
	}

	@Override
	public void onUpdate(Object arg) {
	}

	@Override
	public void onComplete() {
	}
}
