/*
 * Binds server data into item views for the main screen and the server picker.
 * SetupMainActivityView shows the current selection, and when auto is on and connected it switches
 * to the server actually in use. SetupServerActivityView draws one picker row with a toggle. Both
 * resolve labels through SetServerLabelRu and servers through SelectServerHelper.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Objects;

public class ServerView {
    /**
     * Shows the code itself when nothing matches; the auto label is used only while auto is
     * enabled, otherwise "auto" goes through the list scan like any other code.
     */
    public static void SetServerLabelRu(Context context, TextView textView, String code){
        Server autoServer = SelectServerHelper.GetAutoServer(context);

        String label = code;
        if(AppData.instance.isAutoServerEnabled && autoServer.country_alpha_code.equals(code)){
            label = autoServer.country_label_ru;
        }else {
            for (Server s : AppData.instance.serverList) {
                if (s.country_alpha_code != null && s.country_alpha_code.equals(code)) {
                    label = s.country_label_ru;
                    break;
                }
            }
        }
        textView.setText(label);
    }

    public static void SetupMainActivityView(Context context, View view, Runnable action) {
        view.setClickable(true);
        view.setFocusable(true);

        view.setBackgroundResource(R.drawable.selector_dark_lighter_button);
        view.setOnClickListener(new RunnableClickListener(action, 2));

        ImageView flagImage = view.findViewById(R.id.server_item_flag);
        TextView nameText = view.findViewById(R.id.server_item_name);
        TextView statusText = view.findViewById(R.id.server_item_status);
        ImageView qualityImage = view.findViewById(R.id.server_item_quality);

        boolean isAuto = false;

        // Expects a non-null selected code, since equals is called on it directly.
        String serverCode = AppData.instance.selectedServerCountryAlphaCode;
        if (serverCode.equals(SelectServerHelper.AUTO)) {
            isAuto = true;
        }

        boolean isVpnConnected = AppData.instance.connectionStatus == 30;

        String certServer = Utils.PrefsGetString(context, "start_vpn_cert_server");

        if (isAuto) {
            // When auto is connected and a code is stored under "start_vpn_cert_server", the name
            // row shows the auto label and the status row shows that server's label. serverCode
            // also switches, so the flag and quality below describe the real server.
            if (isVpnConnected && !Utils.IsStringNull(certServer)) {
                SetServerLabelRu(context, nameText, SelectServerHelper.AUTO);
                SetServerLabelRu(context, statusText, certServer);
                serverCode = certServer;
            } else {
                SetServerLabelRu(context, nameText, serverCode);
                statusText.setText(R.string.server_activity_fastest_server);
            }
        } else {
            SetServerLabelRu(context, nameText, serverCode);
            statusText.setText(R.string.server_activity_selected_server);
        }

        Utils.SetFlagImage(flagImage, serverCode);

        Server s = SelectServerHelper.GetServer(context, serverCode);
        // Quality is -1 when no server matches, or when the server is auto and not connected. For
        // example, auto while disconnected resolves to the auto server and gets -1, while auto
        // connected through a stored code shows that server's own quality.
        int quality = (s != null && (!Objects.equals(s.country_alpha_code, SelectServerHelper.AUTO) || isVpnConnected)) ? s.quality : -1;
        Utils.SetServerQualityImage(qualityImage, quality); // показывать качество авто сервера только при соединении
    }

    public static void SetupServerActivityView(Context context, View view, Server server, Runnable action) {
        // A missing server is logged and the row is left unbound instead of throwing.
        if (server == null) {
            DebugHandler.LogAppMetrica(context, "SetupServerActivityView Error");
            return;
        }

        ImageView flagImage = view.findViewById(R.id.server_item_flag);
        TextView nameText = view.findViewById(R.id.server_item_name);
        ToggleButton toggleButton = view.findViewById(R.id.server_item_toggle);
        ImageView qualityImage = view.findViewById(R.id.server_item_quality);

        Utils.SetFlagImage(flagImage, server.country_alpha_code);
        Utils.SetServerQualityImage(qualityImage, server.quality);
        nameText.setText(server.country_label_ru);

        boolean isSelected = false;

        // The server's code must be non-null, because equals is called on it.
        if (server.country_alpha_code.equals(AppData.instance.selectedServerCountryAlphaCode)) {
            isSelected = true;
        }

        toggleButton.setChecked(isSelected);

        view.setBackgroundResource(R.drawable.selector_clear_to_light_with_corners);

        // The selected row gets no click listener, so choosing it again does nothing.
        view.setClickable(!isSelected);
        view.setFocusable(true);

        if (!isSelected) {
            view.setOnClickListener(new IndexedClickListener(action, 2, toggleButton));
        }
    }

    public static void onServerActivityItemClick(Runnable action, ToggleButton button, View v) {
        runServerItemClick(action, button, v);
    }

    public static void onMainActivityItemClick(Runnable action, View v) {
        runMainItemClick(action, v);
    }

    private static void runMainItemClick(Runnable action, View v) {
        action.run();
    }

    /**
     * The action runs before the toggle is checked, so the toggle only flips once the action has
     * returned without throwing.
     */
    private static void runServerItemClick(Runnable action, ToggleButton button, View v) {
        action.run();
        button.setChecked(true);
    }
}
