/*
 * Switch callback for one folder row of the notification settings. Turning the switch on
 * subscribes the fragment's current account to the folder's key, and turning it off unsubscribes
 * it.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.widget.OnSwitchChangedListener;

// Referenced classes of package com.netease.mobimail.fragment:
//            NotificationPrefFragment

class FolderSwitchListener
    implements OnSwitchChangedListener
{

    final com.netease.mobimail.model.Folder folder;
    final NotificationPrefFragment fragment;

    FolderSwitchListener(NotificationPrefFragment notificationprefragment, com.netease.mobimail.model.Folder targetFolder)
    {
        fragment = notificationprefragment;
        folder = targetFolder;
    }

    @Override
    public void onCheckedChanged(boolean flag)
    {
        if (flag)
            fragment.account.subscribeFolder(folder.getKey());
        else
            fragment.account.unsubscribeFolder(folder.getKey());
    }
}
