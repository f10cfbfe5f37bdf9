/*
 * Creates view models by looking the requested class up in a map of providers, first exactly, then
 * by subtype.
 */
package app.di;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;

import java.util.Map;

public class ViewModelFactory implements ViewModelProvider.Factory {

  public final Map<Class<? extends ViewModel>, Provider<ViewModel>> models;

  public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> models) {
    this.models = models;
  }

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    Provider<? extends ViewModel> creator = models.get(modelClass);
    if (creator == null) {
      // Fall back to the first registered class that is a subtype of the requested one
      for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : models.entrySet()) {
        // Which subtype wins depends on the map's iteration order; for example, asking for
        // ViewModel itself takes the first entry, as every key is a ViewModel.
        if (modelClass.isAssignableFrom(entry.getKey())) {
          creator = entry.getValue();
          break;
        }
      }
    }
    if (creator == null) {
      throw new IllegalArgumentException("unknown model class " + modelClass);
    }
    // Failures from the provider come back wrapped in RuntimeException; the unchecked cast relies
    // on the map pairing each class with its own provider.
    try {
      return (T) creator.get();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
