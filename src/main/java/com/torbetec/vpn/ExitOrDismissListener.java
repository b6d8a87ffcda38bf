/*
 * Dialog button handler: mode 0 ends the whole process with status 0, while any other mode only
 * dismisses the clicked dialog.
 */
package com.torbetec.vpn;

import android.content.DialogInterface;

public final class ExitOrDismissListener implements DialogInterface.OnClickListener {

    public final int mode;

    public ExitOrDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int id){
        switch(mode){
            case 0: System.exit(0);
                break;

            default: dialog.dismiss();
        }
    }
}
