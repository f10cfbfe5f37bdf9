/*
 * Dagger factory that builds a new PlaylistViewModel on each get() from a HistoryDao provider and
 * a SettingsStore2 provider.
 */
package app.history;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;

/** PlaylistViewModel 工厂。 */
public final class PlaylistViewModelFactory implements Factory<PlaylistViewModel> {
    public final Provider<HistoryDao> repositoryProvider;
    public final Provider<SettingsStore2> settingsProvider;

    public PlaylistViewModelFactory(Provider<HistoryDao> repositoryProvider, Provider<SettingsStore2> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static PlaylistViewModelFactory create(Provider<HistoryDao> repositoryProvider, Provider<SettingsStore2> settingsProvider) {
        return new PlaylistViewModelFactory(repositoryProvider, settingsProvider);
    }

    /**
     * Builds the view model directly from instances, without going through providers.
     */
    public static PlaylistViewModel newInstance(HistoryDao repository, SettingsStore2 settings) {
        return new PlaylistViewModel(repository, settings);
    }

    @Override
    public PlaylistViewModel get() {
        return newInstance(repositoryProvider.get(), settingsProvider.get());
    }
}
