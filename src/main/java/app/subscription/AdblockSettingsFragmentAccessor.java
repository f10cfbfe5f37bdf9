/*
 * Holds static setters that the injector uses to assign AdblockSettingsFragment's public settings
 * and repository fields, each overwriting the field on the given instance.
 */
package app.subscription;

import app.filter.FilterEngine;

import app.settings2.SettingsStore2;

/**
 * Field injection helpers for {@link AdblockSettingsFragment}.
 */
public final class AdblockSettingsFragmentAccessor {

  public static void setRepository(AdblockSettingsFragment instance, FilterEngine repository) {
    instance.repository = repository;
  }

  public static void setSettings(AdblockSettingsFragment instance, SettingsStore2 settings) {
    instance.settings = settings;
  }
}
