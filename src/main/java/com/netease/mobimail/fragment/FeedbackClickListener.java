/*
 * Opens the mail compose screen for a feedback message, using a SEND intent aimed explicitly at
 * MailComposeActivity with the feedbackto: URI as its data.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailComposeActivity;

// Referenced classes of package com.netease.mobimail.fragment:
//            PrefMainFragment

class FeedbackClickListener
    implements android.view.View.OnClickListener
{

    final PrefMainFragment fragment;

    FeedbackClickListener(PrefMainFragment prefmainfragment)
    {
        fragment = prefmainfragment;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), MailComposeActivity.class);
        intent.setAction("android.intent.action.SEND");
        intent.setData(Uri.parse("feedbackto:"));
        fragment.startActivity(intent);
        // overridePendingTransition only affects the launch if it follows startActivity, which is
        // why it comes right after it here.
        fragment.getActivity().overridePendingTransition(R.anim.scale_up, R.anim.keep_unchanged);
    }
}
