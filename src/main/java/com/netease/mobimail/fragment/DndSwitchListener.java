/*
 * Passes each change of the settings page's do-not-disturb switch straight to
 * MailCommands.setDndEnabled; the stored fragment is never read.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.widget.OnSwitchChangedListener;

// Referenced classes of package com.netease.mobimail.fragment:
//            PrefMainFragment

class DndSwitchListener
    implements OnSwitchChangedListener
{

    final PrefMainFragment fragment;

    DndSwitchListener(PrefMainFragment prefmainfragment)
    {
        fragment = prefmainfragment;
    }

    @Override
    public void onCheckedChanged(boolean flag)
    {
        MailCommands.setDndEnabled(flag);
    }
}
