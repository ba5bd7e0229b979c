/*
 * Lets Dagger construct and inject ApplicationOpenHelper. attach must run first: it resolves
 * bindings for the Context constructor argument, the UpgradeHelper field and the members of the
 * OrmLiteSqliteOpenHelper supertype. get then builds the helper with the resolved Context and
 * calls injectMembers. That call sets _upgradeHelper and then passes the object on to the
 * supertype binding.
 */
package au.com.nordario.digital.virginaust.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> contextBinding;
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true argument marks this binding as a singleton, matching @Singleton on the class; the
    // second key is the one used for members-only injection.
    super("au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper", "members/au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("au.com.nordario.digital.virginaust.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    // The extra arguments are mustHaveInjections false and library true, so linking succeeds even
    // if the superclass has no injectable members.
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context is needed only to call the constructor, hence the get set; the other two bindings
    // serve members injection.
    getBindings.add(contextBinding);
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(supertype);
  }

  @Override public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ApplicationOpenHelper object) {
    // The constructor has already run by this point, so _upgradeHelper is still null inside the
    // constructor.
    object._upgradeHelper = upgradeHelperBinding.get();
    supertype.injectMembers(object);
  }
}
