/*
 * Clickable text span that, when tapped, opens its URL through AppUtils.openLink, passing the
 * stored activity and null as the third argument.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {

    public final Activity activity;
    public final String url;


    public LinkSpan(Activity activity, String url){
        this.activity = activity;
        this.url = url;
    }


    @Override
    public void onClick(View view){
        AppUtils.openLink(this.activity, this.url, null);
    }
}
