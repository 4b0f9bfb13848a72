/*
 * Builds the home screen as tabs, each running a list activity inside the tab host: ListeActus
 * first, then ListeEmploi with onglet set to emploi. A third ListeEmploi tab with onglet set to
 * appels_offre is added when the module_emploi_suppl resource is 1. Whenever the user switches
 * tabs, the activity now shown reloads its preferences and refreshes its list adapter, so changes
 * made while it was hidden appear. setTabColor recolors the tab strip.
 */
package com.calvelio.rsslibs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;

import com.calvelio.rsslibs.actus.ListeActus;
import com.calvelio.rsslibs.emploi.ListeEmploi;

public class MainActivity extends TabActivity {

    private TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accueil);
        Resources res = getResources();
        tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        intent = new Intent().setClass(this, ListeActus.class);
        spec = tabHost.newTabSpec("actus")
                      .setIndicator("Actus", res.getDrawable(R.drawable.actus))
                      .setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, ListeEmploi.class);
        // The onglet extra is what lets the same ListeEmploi class serve two tabs; this one gets
        // emploi.
        intent.putExtra("onglet" , "emploi");
        spec = tabHost.newTabSpec("emploi")
                      .setIndicator("Emploi", res.getDrawable(R.drawable.socialgroup))
                      .setContent(intent);
        tabHost.addTab(spec);
        // The string resource is compared with 1, so any other value, such as 0, leaves only two
        // tabs.
        if (getString(R.string.module_emploi_suppl).equals("1")) {
            intent = new Intent().setClass(this, ListeEmploi.class);
            intent.putExtra("onglet" , "appels_offre");
            spec = tabHost.newTabSpec("appels_offre")
                    .setIndicator("Appels d'offre", res.getDrawable(R.drawable.volumeon))
                    .setContent(intent);
            tabHost.addTab(spec);
        }
        // Gère les changements d'onglet
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {
                // On récupère les préférences
                String tag = getTabHost().getCurrentTabTag();
                // LocalActivityManager keeps each tab's activity under the tag given to
                // newTabSpec, so this returns the instance shown in the newly selected tab.
                Activity curActivity = getLocalActivityManager().getActivity(tag);
                // The casts follow the order the tabs were added: index 0 is ListeActus and
                // indexes 1 and 2 are ListeEmploi, so reordering the tabs above must keep these
                // checks in step.
                if (tabHost.getCurrentTab() == 0) {
                    ((ListeActus) curActivity).getPrefs();
                    ((ListeActus) curActivity).adapter.notifyDataSetChanged();
                }
                if (tabHost.getCurrentTab() == 1) {
                    ((ListeEmploi) curActivity).getPrefs();
                    ((ListeEmploi) curActivity).adapter.notifyDataSetChanged();
                }
                if (tabHost.getCurrentTab() == 2) {
                    ((ListeEmploi) curActivity).getPrefs();
                    ((ListeEmploi) curActivity).adapter.notifyDataSetChanged();
                }
            }});
        // Leaves the ListeActus tab selected at start.
        tabHost.setCurrentTab(0);
    }

    /**
     * Paints every tab blue, then turns the selected one red unless it is the first; with three
     * tabs and the third selected, tabs 0 and 1 stay blue and tab 2 turns red.
     */
    public void setTabColor(TabHost tabhost) {
       for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
           tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLUE);
       }
       if (tabHost.getCurrentTab() == 0) {
           tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.BLUE);
        }
       else
           tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.RED);
   }
}
