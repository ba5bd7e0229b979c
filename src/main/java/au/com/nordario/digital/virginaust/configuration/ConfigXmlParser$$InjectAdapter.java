package au.com.nordario.digital.virginaust.configuration;

import au.com.nordario.digital.virginaust.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that uses the public constructor and injects fields.
 */
public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
  /**
   * Only the superclass's members are injected; this class declares no injected fields of its own.
   */
  private Binding<BaseXmlParser> supertype;

  public ConfigXmlParser$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.configuration.ConfigXmlParser", "members/au.com.nordario.digital.virginaust.configuration.ConfigXmlParser", true, ConfigXmlParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Requested by its "members/" key, so only field injection of BaseXmlParser is linked, not a
    // way to construct one.
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/au.com.nordario.digital.virginaust.utils.BaseXmlParser", ConfigXmlParser.class, false, true);
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // A members dependency, not a constructor one, so getBindings stays empty.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of ConfigXmlParser.  In
   * order to create an instance, this method first invokes the
   * public no-arg constructor to get an  instance.  Once it has an
   * instance, it then injects members into the new instance's
   * @Inject-annotated fields and methods.
   *
   * Note that the same instance that was used to inject members is
   * returned from this method.  Injection occurs before any instance escapes.
   */
  @Override
  public ConfigXmlParser get() {
    ConfigXmlParser result = new ConfigXmlParser();
    // Injection happens before the instance is returned, so callers never see uninjected
    // superclass fields.
    injectMembers(result);
    return result;
  }

  /**
   * Injects field values for the given object.
   */
  @Override
  public void injectMembers(ConfigXmlParser object) {
    // The cast routes injection through the superclass binding, which fills any injected fields
    // BaseXmlParser declares.
    supertype.injectMembers(((BaseXmlParser)object) );
  }
}
