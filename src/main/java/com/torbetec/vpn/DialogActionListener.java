package com.torbetec.vpn;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog button pressed is ignored; every click opens an email to the stored address.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final String address;


    public DialogActionListener(Context context, String address){
        this.context = context;
        this.address = address;
    }


    @Override
    public void onClick(DialogInterface dialog, int which){
        AppUtils.openEmail(context, this.address, null);
    }
}
