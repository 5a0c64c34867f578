package com.selnozo.fullmp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * A class which provides helper methods to create the about dialogs.
 */
final class AboutDialogs
{
    /**
     * Creates the about dialog.
     * 
     * @param context Reference to the current context.
     */
    static AlertDialog createDialog(final Context context)
    {
        // Create the complete dialog title
        String dialogTitle = context.getString(R.string.about_dialog_title,
                                               context.getString(R.string.app_name));

        // Create a context for the about dialog
        ContextThemeWrapper aboutContext =
            new ContextThemeWrapper(context, R.style.AboutDialog);

        // Inflate the about message contents
        View aboutContents = View.inflate(aboutContext, R.layout.about_dialog, null);

        // Fill in the about dialog - main app version
        TextView version = (TextView)aboutContents.findViewById(R.id.app_version);

        // Every view lookup is null-checked so the same code works with layouts that leave some of
        // these views out.
        if (version != null)
        {
            // The string is passed through Html.fromHtml, so markup in the resource or the version
            // is rendered rather than shown as text.
            version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
                                                            AboutDialogs.getAppVersion(context))));
        }

        // Fill in the about dialog - developer credits text view
        TextView devCredits = (TextView)aboutContents.findViewById(R.id.app_developer);

        if (devCredits != null)
        {
            // The name is wrapped in <b> tags, so it shows in bold once passed through
            // Html.fromHtml.
            devCredits.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
                                                               "<b>Jordan Miles</b>")));
            // Forced visible because the layout may hide this view by default.
            devCredits.setVisibility(View.VISIBLE);
        }

        // Fill in the about dialog - build version text view
        TextView buildVersion = (TextView)aboutContents.findViewById(R.id.build_version);

        if (buildVersion != null)
        {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version,
                                                   "4.6.2/336"));
        }

        // Fill in the about dialog - copyright text view
        TextView copyright = (TextView)aboutContents.findViewById(R.id.copyright);

        if (copyright != null)
        {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        // Configure the Andromo separator line and logo
        View separator = aboutContents.findViewById(R.id.about_separator);

        if (separator != null)
        {
            // The separator is shown while the logo, banner and text below are hidden.
            separator.setVisibility(View.VISIBLE);
        }

        View andromo = aboutContents.findViewById(R.id.about_andromo);

        if (andromo != null)
        {
            andromo.setVisibility(View.GONE);
        }

        View andromoLogo = aboutContents.findViewById(R.id.andromo_logo);

        if (andromoLogo != null)
        {
            andromoLogo.setVisibility(View.GONE);
        }

        // Configure the Andromo banner
        View andromoBanner = aboutContents.findViewById(R.id.andromo_banner);

        if (andromoBanner != null)
        {
            andromoBanner.setVisibility(View.GONE);
        }

        // Configure the custom text
        TextView customText = (TextView)aboutContents.findViewById(R.id.custom_text);

        if (customText != null)
        {
            customText.setVisibility(View.GONE);
        }

        // The return value is ignored; the notice below is hidden whatever the setting is.
        AnalyticsSettings.isEnabled();

        // Hide the analytics notice
        View analyticsNotice = aboutContents.findViewById(R.id.analytics_notice);

        if (analyticsNotice != null)
        {
            analyticsNotice.setVisibility(View.GONE);
        }

        // Create and return the dialog
        return new AlertDialog.Builder(aboutContext)
            .setTitle(dialogTitle)
            .setView(aboutContents)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    /**
     * Returns the application version if available, or empty string.
     */
    private static String getAppVersion(Context context)
    {
        // Stays empty when the package cannot be found, so the dialog still shows with a blank
        // version.
        String appVersion = "";

        try
        {
            PackageManager manager = context.getPackageManager();
            // The package asks about itself, so the lookup is expected to succeed; the catch below
            // only covers the checked exception.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // versionName may be null if the manifest does not declare one.
            appVersion = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Unable to get the application version
        }

        return appVersion;
    }
}
