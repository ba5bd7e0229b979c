/*
 * Injection binding that builds HttpUrlConnectionFactory through its no-argument constructor, with
 * no dependencies to resolve.
 */
package au.com.nordario.digital.virginaust.net;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory> implements Provider<HttpUrlConnectionFactory> {
  public HttpUrlConnectionFactory$$InjectAdapter() {
    // Keys the binding by the full class name plus a members key; the true flag makes it a
    // singleton, matching the class annotation.
    super("au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory", "members/au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
  }

  @Override
  public HttpUrlConnectionFactory get() {
    return new HttpUrlConnectionFactory();
  }

}
