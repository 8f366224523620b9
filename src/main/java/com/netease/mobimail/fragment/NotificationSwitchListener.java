/*
 * Master switch callback for the notification page: it stores the new state on the activity's
 * current account and shows or hides the folder list to match.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.widget.OnSwitchChangedListener;

// Referenced classes of package com.netease.mobimail.fragment:
//            NotificationPrefFragment

class NotificationSwitchListener
    implements OnSwitchChangedListener
{

    final NotificationPrefFragment fragment;

    NotificationSwitchListener(NotificationPrefFragment notificationprefragment)
    {
        fragment = notificationprefragment;
    }

    @Override
    public void onCheckedChanged(boolean flag)
    {
        fragment.activity.getAccount().setNotifyEnabled(flag);
        fragment.setSectionVisible(flag);
    }
}
