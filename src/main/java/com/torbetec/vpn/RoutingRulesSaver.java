/*
 * Rebuilds the stored routing settings from the user's routing items and the installed packages.
 * Mode 0 first gathers the domains of enabled items plus three fixed entries. Then, while holding
 * AppUtils.LOCK, it decodes the rulesets, inserts or updates the one marked "custom_rules" and
 * writes them back as JSON, before storing the package list. Any Throwable is caught and logged
 * through DebugHandler, so a failure in the package stage leaves the rulesets already written.
 * Other modes do nothing.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.torbetec.vpn.dto.RulesetItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java.util.Arrays;
import com.torbetec.vpn.util.JsonUtil;
import app.receiver.PrefsHolder;

/**
 * Mode 0 stores the direct-route ruleset and the routed app list.
 */
public final class RoutingRulesSaver implements Runnable {

    public final int mode;
    public final Context context;


    public RoutingRulesSaver(Context context, int i){
        this.mode = i;
        this.context = context;
    }

    @Override
    public void run(){
        switch(mode){
            case 0:
                var currentContext = context;
                try{
                    // LinkedHashSet keeps insertion order and drops duplicates, so user domains
                    // come first, and a user entry equal to a fixed one is stored once, at the
                    // user's position.
                    var domains = new LinkedHashSet();
                    var ok_im_domain = "domain:api.oneme\u2024ru";
                    var loc_ok_domain = "domain:calls.okcdn\u2024ru";
                    var gosuslugi_domain = "domain:gosuslugi\u2024ru";
                    var routingItems = AppUtils.loadAddedLinks(currentContext);

                    if (routingItems != null){
                        var iterator = routingItems.iterator();
                        while(iterator.hasNext()){
                            var item = (RoutingItem) iterator.next();
                            // Null items, disabled items and items without a domain add nothing.
                            if (item == null || !item.enabled){
                                continue;
                            }
                            if (item.domain != null){
                                domains.add(item.domain);
                            }
                        }
                    }
                    domains.add(ok_im_domain);
                    domains.add(loc_ok_domain);
                    domains.add(gosuslugi_domain);

                    // Decoding, editing and writing all happen under one lock, so another holder
                    // of AppUtils.LOCK can't change the rulesets between this read and this write.
                    synchronized(AppUtils.LOCK){
                        var rulesets = PrefsHolder.decodeRoutingRulesets();
                        if (rulesets == null){
                            rulesets = new ArrayList();
                        }
                        var customRuleset = -1;
                        var index = 0;

                        // Locate the existing custom ruleset, if any
                        while(index < rulesets.size()){
                            var current = (RulesetItem) rulesets.get(index);
                            // Objects.equals tolerates a null remark, and only the first match is
                            // used.
                            if (Objects.equals(current.getRemarks(), "custom_rules")){
                                customRuleset = index;
                                break;
                            }
                            index = index + 1;
                        }
                        if (domains.isEmpty()){
                            if (customRuleset >= 0){
                                rulesets.remove(customRuleset);
                            }
                        }else{
                            // An existing custom ruleset only has its domain list replaced and
                            // keeps its other settings. A new one is enabled, sent to the direct
                            // outbound and placed at index 0, ahead of the others.
                            if (customRuleset >= 0){
                                ((RulesetItem) rulesets.get(customRuleset)).setDomain(new ArrayList(domains));
                            }else{
                                var newItem = new RulesetItem();
                                newItem.setEnabled(true);
                                newItem.setOutboundTag("direct");
                                newItem.setDomain(new ArrayList(domains));
                                newItem.setRemarks("custom_rules");
                                rulesets.add(0, newItem);
                            }
                        }
                        // An empty list is stored as an empty string rather than an empty JSON
                        // array.
                        if (rulesets.isEmpty() == true){
                            PrefsHolder.settingsStorage().putString("pref_routing_ruleset", "");
                        }else{
                            var json = JsonUtil.toJson(rulesets);
                            PrefsHolder.settingsStorage().putString("pref_routing_ruleset", json);
                        }
                    }
                    var forcedAppsJson = AppPrefs.getStringValue("force_apps_routing");
                    List forcedApps = null;
                    // Forced apps stay null when the setting is empty or fails to parse into an
                    // array, which skips the forced check below.
                    if (forcedAppsJson.isEmpty() == false){
                        var result = (String[]) JsonUtil.fromJson(forcedAppsJson, String[].class);
                        if (result != null){
                            forcedApps = Arrays.asList(result);
                        }
                    }

                    var applications = currentContext.getPackageManager().getInstalledApplications(0);
                    var result = new ArrayList();

                    var appIterator = applications.iterator();
                    while(appIterator.hasNext()){
                        var app = (ApplicationInfo) appIterator.next();
                        if (AppUtils.isRoutingPackageEnabled(currentContext, app.packageName, false) == true){
                            result.add(app.packageName);
                        }

                        // Forced packages count only if they are installed, and the contains check
                        // stops a package already added by the enabled check from appearing twice.
                        // For example, with a, b and c installed, b enabled, and c and d forced,
                        // the result is [b, c].
                        if (forcedApps != null){
                            if (forcedApps.contains(app.packageName)){
                                if (result.contains(app.packageName) == false){
                                    result.add(app.packageName);
                                }
                            }
                        }
                    }
                    if (result.isEmpty() == true){
                        AppPrefs.putString("apps_routing", "");
                    }else{
                        var resultJson = JsonUtil.toJson(result);
                        AppPrefs.putString("apps_routing", resultJson);
                    }
                }catch(Throwable error){
                    DebugHandler.LogAppMetrica(currentContext, "saveRoutingRulesets Error", "Error", error.toString());
                }
                break;

        }
    }
}
