/*
 * Dialog button callback built by ScoreClickListener that only closes the dialog the button was
 * pressed in; the button index and the stored owner are not used.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

// Referenced classes of package com.netease.mobimail.fragment:
//            ScoreClickListener

class DialogDismissListener
    implements DialogButtonListener
{

    final ScoreClickListener owner;

    DialogDismissListener(ScoreClickListener scoreclicklistener)
    {
        owner = scoreclicklistener;
    }

    @Override
    public void onButtonClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
