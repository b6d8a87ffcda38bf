package com.torbetec.vpn;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog button pressed is ignored; every click opens an email to the stored value.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final String value;


    public DialogActionListener(Context context, String str){
        this.context = context;
        this.value = str;
    }


    @Override
    public void onClick(DialogInterface dialog, int which){
        AppUtils.openEmail(context, this.value, null);
    }
}
