package calvotec.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecView;

/**
 * Reads the confirmed-deletion view from the module on each get(). The component wraps this
 * factory with DoubleCheck.provider before use.
 */
public final class DeletedViewFactory implements Provider<CalvoTecView> {

  private final CalvoTecModule module;

  public DeletedViewFactory(CalvoTecModule module) {
    this.module = module;
  }

  public static DeletedViewFactory create(CalvoTecModule module) {
    return new DeletedViewFactory(module);
  }

  public static CalvoTecView provideView(CalvoTecModule module) {
    return Preconditions.checkNotNullFromProvides(module.getCalvoTecView());
  }

  @Override
  public CalvoTecView get() {
    return provideView(module);
  }
}
